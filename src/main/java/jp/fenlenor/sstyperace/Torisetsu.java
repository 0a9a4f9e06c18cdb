/*
 * Runs a self-playing tutorial for a flick-keyboard car race on a SurfaceView. A Timer fires every
 * refreshRate ms and posts to the main thread. There carOder.move advances the scripted pages and
 * the slipstream and car motion, then mySurfaceView.Repaint draws the road, cars, odai strip,
 * keyboard and current message. The script presses and flicks keys through touchPanel.onDn and
 * onUp as a finger would; onUp turns each flick into a code in nyuryoku, checks it against the
 * head of odaiBuf and changes the own car's velocity. Real touches only change page, open the
 * summary page or leave, and leaving stops the timer and recycles the bitmaps before finishing
 * with a result intent.
 */
package jp.fenlenor.sstyperace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Expects the launching intent to carry a float array extra "rate" with at least four entries;
 * "levTemp" and "raceDist" are optional with defaults 1 and 5. The inner classes are non-static,
 * so they read and write these outer fields directly, and all tick work is posted to the main
 * thread, where touches also arrive.
 */
public class Torisetsu extends Activity{

    public boolean runOrSleep=false;

    SurfaceHolder surfaceHolder;
    /**
     * Keyboard bounds as fractions of the surface: [0] left and [2] right of the width, [1] top
     * and [3] bottom of the height. onCreate replaces this array with the intent's, so the
     * initializers below that read it still see zeros; onCreate recomputes those derived values
     * afterwards.
     */
    float [] keyRate=new float[4];
    Torisetsu.mySurfaceView surfaceView;
    /**
     * Top of the road band as a fraction of the height; the strip above it holds the message and
     * the back, top and skip buttons.
     */
    float animeTopRate=(float)1/6;
    float animeBottomRate=keyRate[1]*5/6;
    float carHeightRate=keyRate[1]*2/6;
    /**
     * Car width as a fraction of the surface width; together with trackLimit it fixes xDefLimit,
     * so one car length in track units draws as exactly this share of the screen.
     */
    float carWidthRate=(float)0.2;
    //timer処理========
    Timer mTimer=null;
    /**
     * A TimerTask can be scheduled only once, so resumeTimer builds a new one for each new Timer.
     */
    MyTimerTask timerTask=null;
    /**
     * Created while the activity object is built on the main thread, so runnables posted from the
     * timer thread run there and may touch views and game state.
     */
    Handler mHandler = new Handler();
    /**
     * Tick period in milliseconds, set to 50 in onCreate; it is both the first delay and the
     * repeat interval of the timer.
     */
    int refreshRate;
    touchPanel touch=new touchPanel();

    carOder carOrder;
    /**
     * Turns a down/up pair on the drawn keyboard into one character or a steering change. onDn
     * records which key is held and builds the flick target rects; onUp picks the flick direction,
     * writes nyuryoku, checks it against odaiBuf[0] and pushes the own car. Only the tutorial
     * script in carOder.move calls these two methods.
     */
    private class touchPanel{
        /**
         * Hit rects for flick results around the held key, indexed by direction: 1 centre, 2 left,
         * 3 up, 4 right, 5 down; slot 0 is never filled. Repaint also draws the flick candidates
         * into them.
         */
        Rect[] charHantei;
        /**
         * Number 1..12 of the character key held down, 0 while none is held; onUp acts only when
         * it is non-zero and then resets it.
         */
        int sliding;
        int keyDnPosX;
        int keyDnPosY;
        int keyUpPosX;
        int keyUpPosY;
        /**
         * True when the last flick neither matched nor was an accepted intermediate of the head
         * odai character; it chooses between speeding up and slowing the own car and hides the
         * last-input glyph.
         */
        boolean machigai;
        /**
         * Only index 0 is used, as the own car's brake flag: Xincrease slows car 0 while it is set
         * and Repaint blinks the brake key during page 9.
         */
        boolean []breaking;
        /**
         * Set on an exact match together with seikaiTime; Repaint keeps showing the matched glyph
         * for 500 ms after seikaiTime.
         */
        boolean seikaied;
        long seikaiTime;
        touchPanel(){
            charHantei=new Rect[6];
            sliding=0;
            machigai=false;
            breaking=new boolean[11];
            breaking[0]=false;
            breaking[1]=false;
            breaking[2]=false;
            breaking[3]=false;
            breaking[4]=false;
            seikaied=false;
            seikaiTime=0;

        }
        /**
         * Classifies a press by position. Inside the keyboard rect the middle three of five
         * columns are character keys, the left column holds the three direction keys and the lower
         * right corner stops sideways motion; outside it, a tap in the top 1/20 and right 1/10 of
         * the screen stops the timer. keyPitchx, keyPitchy and keyTopPos are recomputed by Repaint
         * each frame, so this needs at least one Repaint after the surface has its size.
         */
        public void onDn(int x,int y){
            int keyleft=(int)(surfaceView.getWidth()*keyRate[0]);

            touchCount++;
            //key shape
            if (y >= surfaceView.keyTopPos && (y < surfaceView.getHeight() * keyRate[3])
                    && (x > surfaceView.getWidth() * keyRate[0]) && (x < surfaceView.getWidth() * keyRate[2])) {
                // Character keys span columns 1..3 of the five equal columns, so x must lie past
                // one fifth and up to four fifths of the keyboard width.
                if ((x > keyleft + surfaceView.getWidth() * (keyRate[2] - keyRate[0]) / 5)
                        && ((keyleft + surfaceView.getWidth() * (keyRate[2] - keyRate[0]) * 4 / 5) >= x)){
                    //char key
                    Point ptTemp;
                    // toKeyHenkan returns column 0..2 and row 0..3, and sliding numbers the keys
                    // row by row: row 0 column 0 is key 1, row 3 column 2 is key 12.
                    ptTemp = toKeyHenkan(x, y, new Rect(
                            (int) (surfaceView.getWidth() * keyRate[0]),
                            (int) (surfaceView.getHeight() * keyRate[1]),
                            (int) (surfaceView.getWidth() * keyRate[2]),
                            (int) (surfaceView.getHeight() * keyRate[3]))
                    );
                    sliding = ptTemp.y * 3 + ptTemp.x + 1;
                    // i and j are the key's column and row; the rects place the centre one pitch
                    // right of keyleft, past the direction column, then one pitch left, up, right
                    // and down of that centre.
                    int i, j;
                    i = ptTemp.x;
                    j = ptTemp.y;
                    //1:center 2:left 3:up 4:right 5:down
                    charHantei[1] = new Rect(keyleft + surfaceView.keyPitchx * (i + 1), surfaceView.keyTopPos + surfaceView.keyPitchy * j, keyleft + surfaceView.keyPitchx * (i + 2), surfaceView.keyTopPos + surfaceView.keyPitchy * (j + 1));
                    charHantei[2] = new Rect(keyleft + surfaceView.keyPitchx * i, surfaceView.keyTopPos + surfaceView.keyPitchy * j, keyleft + surfaceView.keyPitchx * (i + 1), surfaceView.keyTopPos + surfaceView.keyPitchy * (j + 1));
                    charHantei[3] = new Rect(keyleft + surfaceView.keyPitchx * (i + 1), surfaceView.keyTopPos + surfaceView.keyPitchy * (j - 1), keyleft + surfaceView.keyPitchx * (i + 2), surfaceView.keyTopPos + surfaceView.keyPitchy * j);
                    charHantei[4] = new Rect(keyleft + surfaceView.keyPitchx * (i + 2), surfaceView.keyTopPos + surfaceView.keyPitchy * j, keyleft + surfaceView.keyPitchx * (i + 3), surfaceView.keyTopPos + surfaceView.keyPitchy * (j + 1));
                    charHantei[5] = new Rect(keyleft + surfaceView.keyPitchx * (i + 1), surfaceView.keyTopPos + surfaceView.keyPitchy * (j + 1), keyleft + surfaceView.keyPitchx * (i + 2), surfaceView.keyTopPos + surfaceView.keyPitchy * (j + 2));

                }else if (x < keyleft + surfaceView.keyPitchx) {
                    //direction keys
                    if (y < surfaceView.keyTopPos + surfaceView.keyPitchy) {
                        // Rows 0, 1 and 2 select headMode 0, 1 and 2. Going straight from 2 to 0
                        // or from 0 to 2 zeroes sideways speed first, since those modes push
                        // carV[0][1] in opposite directions in onUp.
                        if (carOrder.headMode[0] == 2) {
                            carOrder.carV[0][1] = 0;
                        }
                        carOrder.headMode[0] = 0;

                    } else if (y < surfaceView.keyTopPos + 2 * surfaceView.keyPitchy) {
                        carOrder.headMode[0] = 1;
                    } else if (y < surfaceView.keyTopPos + 3 * surfaceView.keyPitchy) {
                        if (carOrder.headMode[0] == 0) {
                            carOrder.carV[0][1] = 0;
                        }
                        carOrder.headMode[0] = 2;
                    }

                } else if (x > keyleft + 4 * surfaceView.keyPitchx
                        && y > surfaceView.keyTopPos + 2 * surfaceView.keyPitchy) {
                    //stop sideways movement
                    carOrder.carV[0][1] = 0;
                }
            } else if (y < surfaceView.getHeight() / 20 && x > surfaceView.getWidth() * 9 / 10) {
                // The corner tap cancels the timer through darty and draws one frame; ticks start
                // again only when resumeTimer runs, such as in onResume.
                surfaceView.darty();
                surfaceView.Repaint();
            }

        }
        /**
         * Runs only if a character key was held. It picks direction 1..5 from the release point
         * relative to the centre rect, maps key plus direction to nyuryoku, then compares
         * nyuryoku[0]*10+nyuryoku[1] with odaiBuf[0]. A match advances the buffer; a miss may
         * still be an accepted intermediate. Last, the own car is pushed by headMode or slowed by
         * one unit.
         */
        void onUp(int x,int y){
            if(sliding!=0){
                int i = 0;
                int centerx = (charHantei[1].left + charHantei[1].right) / 2;
                int centery = (charHantei[1].top + charHantei[1].bottom) / 2;
                //direction of the flick
                if (charHantei[1].left <= x && x < charHantei[1].right &&
                        charHantei[1].top <= y && y < charHantei[1].bottom) {
                    i = 1;

                } else if (y - centery > x - centerx) {
                    // Outside the centre rect the two diagonals through its centre split the
                    // plane. Example with centre (100,100): release at (100,160) gives dy=60 >
                    // dx=0 and dy > -dx, so 5 (down); release at (40,100) gives dy=0 > dx=-60 but
                    // not > 60, so 2 (left).
                    if (y - centery > -(x - centerx)) {
                        i = 5;
                    } else {
                        i = 2;
                    }
                } else {
                    if (y - centery > -(x - centerx)) {
                        i = 4;
                    } else {
                        i = 3;
                    }
                }

                if (1 <= i && i <= 5) {
                    // Key 8 accepts only centre, up and down, giving codes 81, 83 and 82; a left
                    // or right flick leaves nyuryoku holding the previous character, which is then
                    // checked again.
                    if(sliding==8){
                        if(i==3){
                            nyuryoku[0] = sliding;
                            nyuryoku[1] = 2;

                        }
                        if(i==5){
                            nyuryoku[0] = sliding;
                            nyuryoku[1] = 3;
                        }
                        if(i==1){
                            nyuryoku[0] = sliding;
                            nyuryoku[1] = 1;
                        }
                    }
                    else if(sliding==11){
                        // Key 11 yields characters stored under other rows: centre 84, left 85, up
                        // 86, right 154. A down flick writes nothing.
                        if(i==1){
                            nyuryoku[0]=8;
                            nyuryoku[1]=4;
                        }
                        if(i==2){
                            nyuryoku[0]=8;
                            nyuryoku[1]=5;
                        }else
                        if(i==3){
                            nyuryoku[0]=8;
                            nyuryoku[1]=6;
                        }else
                        if(i==4){
                            nyuryoku[0]=15;
                            nyuryoku[1]=4;
                        }
                    }
                    else if(sliding==10){
                        //modifier key: changes the last input character
                        if(i==1){
                            // Key 10 only edits the previous character, on a centre tap. Rows 1,
                            // 2, 3 and 6 move to rows 16, 10, 11 and 13, row 13 to 14, and row 8
                            // with direction 1..3 to row 15. In row 4, 43 becomes 46, 46 becomes
                            // 123 and any other becomes row 12; 123 becomes 46 again. Example: 62
                            // becomes 132, a second tap gives 142, a third leaves it unchanged.
                            if(nyuryoku[0]==12&&nyuryoku[1]==3){
                                nyuryoku[0]=4;
                                nyuryoku[1]=6;
                            }
                            else if(nyuryoku[0]==1){
                                nyuryoku[0]=16;
                            }
                            else if(nyuryoku[0]==2){
                                nyuryoku[0]=10;
                            }
                            else if(nyuryoku[0]==3){
                                nyuryoku[0]=11;
                            }
                            else if(nyuryoku[0]==4){
                                if(nyuryoku[1]==3){
                                    nyuryoku[1]=6;
                                }
                                else if(nyuryoku[1]==6){
                                    nyuryoku[1]=3;
                                    nyuryoku[0]=12;
                                }
                                else {
                                    nyuryoku[0]=12;
                                }
                            }
                            else if(nyuryoku[0]==8){
                                if(1<=nyuryoku[1]&&nyuryoku[1]<=3){
                                    nyuryoku[0]=15;
                                }

                            }
                            else if(nyuryoku[0]==13){
                                nyuryoku[0]=14;
                            }
                            else if(nyuryoku[0]==6){
                                nyuryoku[0]=13;
                            }


                        }
                    }
                    else if(sliding==12){

                    }else {
                        // Ordinary keys: the code is key number times ten plus direction, e.g. key
                        // 5 flicked right is 54. Key 12 writes nothing, so the previous character
                        // is checked again.
                        nyuryoku[0] = sliding;
                        nyuryoku[1] = i;
                        sliding=0;
                    }
//####### odaibuf check ###################################################################################
                    sliding=0;
                    // Exact match with the head of the buffer; a buffer entry is drawn as
                    // bmpChar[code/10][code%10].
                    if(odaiBuf[0]==nyuryoku[0]*10+nyuryoku[1]){
                        seikaied=true;
                        seikaiTime=System.currentTimeMillis();
                        // Shifts the 20-slot buffer left and refills slot 19 from odaishu,
                        // repeating while the new head is the separator 186 so the head is always
                        // a character. readingOdai[1] past an entry's length inserts 186; the next
                        // refill, seeing 186 in slot 18, moves to the next entry and takes its
                        // first code.
                        do {
                            for (int k = 0; k < 19; k++) {
                                odaiBuf[k] = odaiBuf[k + 1];
                            }
                            if (readingOdai[1] > odaishu[readingOdai[0]][0]) {
                                readingOdai[1] = 1;
                                odaiBuf[19] = 186;
                                //次のおだいへ
                            } else if(odaiBuf[18]==186){
                                readingOdai[0]++;
                                odaiBuf[19] = odaishu[readingOdai[0]][1];
                                readingOdai[1]=2;
                            } else {
                                odaiBuf[19] = odaishu[readingOdai[0]][readingOdai[1]];
                                readingOdai[1]++;
                            }
                        }while(odaiBuf[0]==186);
                        machigai=false;
                    } else {
                        // Not an exact match. For head codes that key 10 produces, the unmodified
                        // character it starts from counts as correct (machigai false) but does not
                        // advance the buffer, so the car still moves while the character is
                        // finished with key 10.
                        seikaied=false;
                        // 46 accepts 43 or 123, the two characters key 10 turns into 46.
                        if(odaiBuf[0]==46){
                            if((nyuryoku[0]==4&&nyuryoku[1]==3)||(nyuryoku[0]==12&&nyuryoku[1]==3)){
                                machigai=false;
                            } else{
                                machigai=true;
                            }
                        } else if(odaiBuf[0] >=100&& odaiBuf[0]<=129) {
                            // Heads 100..129 accept head minus 80: 101 accepts 21, which key 10
                            // turns into 101.
                            if(odaiBuf[0]-80 ==nyuryoku[0]*10+nyuryoku[1]){
                                machigai=false;
                            }else{
                                machigai=true;
                            }
                        } else if(odaiBuf[0]/10==13){
                            // Heads 130..139 accept head minus 70: 131 accepts 61.
                            if(odaiBuf[0]-70==nyuryoku[0]*10+nyuryoku[1]){
                                machigai=false;
                            }else{
                                machigai=true;
                            }
                        } else if(odaiBuf[0]/10==14){
                            // Heads 140..149 accept two earlier steps: 143 accepts 63 (minus 80)
                            // and 133 (minus 10).
                            if(odaiBuf[0]-80==nyuryoku[0]*10+nyuryoku[1]){
                                machigai=false;
                            }
                            else if(odaiBuf[0]-10==nyuryoku[0]*10+nyuryoku[1]){
                                machigai=false;
                            }
                            else{
                                machigai=true;
                            }
                        } else if(151<=odaiBuf[0]&&odaiBuf[0]<=153){
                            // 151..153 accept head minus 70, e.g. 152 accepts 82, since key 10
                            // turns row 8 directions 1..3 into row 15.
                            if(odaiBuf[0]-70==
                                    nyuryoku[0]*10+nyuryoku[1]){
                                machigai=false;
                            }
                            else{
                                machigai=true;
                            }
                        } else if(odaiBuf[0]/10==16){
                            // Heads 160..169 accept head minus 150: 162 accepts 12.
                            if(odaiBuf[0]-150==
                                    nyuryoku[0]*10+nyuryoku[1]){
                                machigai=false;
                            }
                            else{
                                machigai=true;
                            }
                        } else{
                            machigai=true;
                        }


                    }

                    //####### car move from touch#########
                    if(machigai==false){
                        // headMode picks the axis: 2 adds 2×level to sideways speed, 1 adds level
                        // to forward speed, 0 subtracts 4×level from sideways speed. With
                        // level[0]=3 a correct flick in forward mode adds 3 to carV[0][0].
                        if(carOrder.headMode[0]==2) {
                            carOrder.carV[0][1] += carOrder.level[0] * 2;
                        }
                        else if(carOrder.headMode[0]==1) {
                            carOrder.carV[0][0] += carOrder.level[0];
                        }
                        else if(carOrder.headMode[0]==0) {
                            carOrder.carV[0][1] -=carOrder.level[0]*4;
                        }


                    }else{
                        // A mistake costs one unit of forward speed, but only while that speed is
                        // positive.
                        if(carOrder.carV[0][0]>0){
                            carOrder.carV[0][0]-=1;
                        }
                    }
                } else {
                    sliding = 0;
                }

            }
        }
        //touch position -> key column/row of the character keys
        Point toKeyHenkan(int inx,int iny,Rect keySize){
            // Offsets x by one fifth of the keyboard width to skip the direction column, then
            // scales into five columns and four rows. Example: keyboard at left 0, width 500, top
            // 400, height 400; a press at (250,650) gives tempx 150 and column 1, tempy 250 and
            // row 2, which onDn turns into key 8.
            Point out=new Point();
            float tempx=(float)inx-keySize.left-(keySize.width()/5);
            float tempy=(float)iny-keySize.top;
            out.x=(int)(5*tempx/keySize.width());
            out.y=(int)(4*tempy/keySize.height());
            return out;
        }


    }
    int touchCount;
    int spare;

    /**
     * Last entered character as {key row, direction}, so its code is nyuryoku[0]*10+nyuryoku[1];
     * {0,0} means nothing entered yet and hides the last-input glyph.
     */
    public int [] nyuryoku=new int[2];
    /**
     * Window of the next 20 codes to type: slot 0 is the one checked, slots 0..14 are drawn, and
     * 186 separates the end of one odaishu entry from the start of the next. Each odaishu row
     * holds a length followed by that many codes.
     */
    public int [] odaiBuf=new int[20];
    /**
     * Read cursor into odaishu: [0] is the entry index, [1] the next index inside that entry,
     * counted from 1 because slot 0 holds the length.
     */
    public int [] readingOdai=new int[2];
    /**
     * Tutorial messages indexed [phaseHigh][phaseLow]; Repaint draws the one for the current page
     * and line.
     */
    String [][]iukoto;

    public int numOfOdai=102;
    //{length, character codes...}
    public int [][] odaishu={
            {6,11,91,12,74,86,45},{6,23,95,33,91,12,86},
            {7,11,86,121,154,21,46,45},{7,11,86,121,154,33,44,11},{7,11,86,121,154,63,95,11},
            {8,11,86,42,95,154,93,131,154},{8,13,162,46,32,152,135,154,86},
            {7,13,164,12,45,61,86,124},{6,13,164,11,94,154,45},{5,14,154,11,154,73},
            {5,14,86,112,52,11},{7,14,86,112,86,133,95,154},{7,14,86,125,143,94,154,45},
            {7,15,154,131,154,33,44,11},{6,21,12,44,86,33,13},{8,21,13,86,41,154,33,44,11},
            {4,101,33,24,43},{4,101,94,154,112},{6,102,11,135,46,23,33},
            {7,22,151,33,41,154,21,23},{3,102,81,62},{5,22,151,92,141,154},{4,22,152,13,82},
            {6,22,93,33,12,46,42},{5,22,86,103,142,86},{4,23,91,46,42},{4,103,91,134,93},
            {6,103,94,12,52,86,103},{6,23,95,33,91,12,86},{5,24,46,32,153,13},
            {6,25,46,23,142,46,45},{6,31,12,125,145,46,125},{8,31,12,125,145,86,43,154,86},
            {7,31,33,144,86,32,153,86},{7,31,86,125,45,91,46,143},
            {10,32,154,24,86,32,151,93,32,63,45},{7,32,114,86,22,152,13,22},{4,32,151,25,13},
            {4,32,151,32,154},{8,112,151,86,143,33,41,154,45},{7,33,41,132,91,12,111,154},
            {7,33,41,132,92,44,162,154},{7,33,44,46,143,135,45,73},
            {8,33,51,46,143,15,154,131,154},{9,33,142,154,125,92,72,46,41,154},
            {8,33,143,92,86,103,94,154,45},{9,33,92,46,143,33,45,92,154,73},
            {6,34,21,86,125,95,154},{6,34,72,15,154,45,71},{7,41,154,135,14,86,112,86},
            {5,41,12,95,46,125},{7,121,13,86,63,165,154,33},{4,121,86,141,154},
            {7,42,154,73,15,154,121,154},{7,124,162,63,152,154,111,154},
            {10,124,63,161,94,86,32,151,93,102,81},{5,124,63,95,46,23},{6,44,94,74,45,92,154},
            {5,45,154,11,13,45},{4,45,154,12,86},{7,45,46,143,33,142,154,125},
            {9,125,91,12,131,154,25,13,41,12},{7,125,91,12,133,33,93,154},
            {6,45,91,23,32,153,86},{4,125,91,46,103},{8,45,91,46,23,92,72,46,45},
            {7,125,92,86,23,135,45,93},{4,51,12,11,43},{10,54,101,44,162,133,22,151,86,131,154},
            {4,54,86,11,43},{3,54,86,142},{5,54,86,92,153,13},{4,131,12,111,154},
            {4,141,125,46,23},{6,141,125,93,32,63,45},{2,61,133},{7,61,86,125,133,94,154,22},
            {6,131,86,143,33,44,11},{6,142,46,45,94,154,86},{9,63,161,33,44,33,45,91,46,143},
            {8,143,46,32,152,11,86,121,154},{7,143,46,32,152,95,46,125},
            {7,63,91,46,45,135,45,73},{7,63,92,154,35,13,25,13},{5,133,92,33,41,154},
            {5,143,93,95,46,125},{7,133,94,154,22,15,86,125},{8,133,94,154,22,124,162,33,23},
            {8,63,95,86,45,13,12,86,103},{7,63,95,86,45,41,12,81},{6,63,95,86,45,95,154},
            {6,134,33,45,91,46,143},{5,64,93,74,46,45},{7,65,154,93,32,153,46,45},
            {8,145,154,93,145,112,32,153,86},{5,71,52,152,11,93},{5,74,21,52,46,23},
            {3,83,34,86},{6,91,46,143,41,12,73},{6,92,11,13,12,86,103},{6,92,154,125,91,46,143},
            {5,92,81,41,12,81}};
    /**
     * Lateral track width in units: carPos[i][1] is kept within 0..trackLimit. It also scales
     * drawing, where trackLimit forward units span three screen widths.
     */
    float trackLimit=1000;
    /**
     * When set, Repaint shows the summary page and touches react only to its bottom button.
     */
    boolean hint=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: keyRate must come from the intent before the rates derived from it,
        // and carOrder is built again after them because its constructor writes carHeightRate from
        // animeBottomRate.
        super.onCreate(savedInstanceState);
        refreshRate=50;
        readingOdai[0]=0;
        readingOdai[1]=1;
        carOrder=new carOder();
        surfaceView=new mySurfaceView(this);
        Intent intent=getIntent();
        // The intent must carry "rate"; the lines below index this array directly.
        keyRate=intent.getFloatArrayExtra("rate");
        hint=false;
        animeTopRate=(float)1/6;
        animeBottomRate=keyRate[1]*5/6;
        // Cars are one third of the road band high.
        carHeightRate=(animeBottomRate-animeTopRate)/3;
        // tekiFace maps a car index to an image index: car 0 uses bmpCar[0] and tekiPos[0], the
        // opponent bmpCar[1] and tekiPos[1].
        surfaceView.tekiFace[0]=0;
        surfaceView.tekiFace[1]=1;
        setContentView(surfaceView);
        numOfRacer=1;
        carOrder=new carOder();
        float levTemp=intent.getFloatExtra("levTemp",1);
        // The own car's level is fixed at 3 whatever levTemp is; it scales the speed change per
        // correct flick.
        carOrder.level[0]=3;
        int i;
        // numOfRacer is 1 at this point, so this loop runs zero times.
        for(i=1;i<numOfRacer;i++){
            carOrder.level[i]=2*levTemp*surfaceView.tekiFace[i]/100+levTemp;
        }
        // Race length in track units: xDefLimit is 1000×0.2/3 ≈ 66.7, truncated to 66, so the
        // default of 5 gives 330.
        carOrder.raceDistance=intent.getIntExtra("raceDist",5)*(int)carOrder.xDefLimit;

        // Twelve pages of up to three lines; an empty string draws nothing for that line.
        iukoto=new String[12][3];
        iukoto[0][0]="僕が車の動かし方と";
        iukoto[0][1]="勝つためのコツを教えるよ";
        iukoto[0][2]="操作はしなくていいよ";
        iukoto[1][0]="まず動く方向を";
        iukoto[1][1]="矢印を押して決めるんだ";
        iukoto[1][2]="";
        iukoto[2][0]="そして赤く囲った所がお題だよ";
        iukoto[2][1]="お題を入力すると";
        iukoto[2][2]="矢印の方向に車が加速するよ";
        iukoto[3][0]="追い抜く相手が居る時の";
        iukoto[3][1]="追い抜き方がこのゲームの特徴だよ";
        iukoto[3][2]="";
        iukoto[4][0]="相手の背後に付くと";
        iukoto[4][1]="車がすごく加速するんだ";
        iukoto[4][2]="「スリップストリーム」っていうんだ";

        iukoto[5][0]="スリップストリーム＝『SS』を";
        iukoto[5][1]="利用して追い抜いてね";
        iukoto[5][2]="利用して追い抜いてね";
        iukoto[6][0]="相手が画面の外まで逃げてしまっても";
        iukoto[6][1]="赤い線が表示されていれば";
        iukoto[6][2]="SSが効く距離だよ";
        iukoto[7][0]="あきらめないで！";
        iukoto[7][1]="";
        iukoto[7][2]="";
        iukoto[8][0]="赤い線の長さは相手までの";
        iukoto[8][1]="距離とタイヤの位置だよ";
        iukoto[8][2]="自車の線と合わせてね";
        iukoto[9][0]="Ｂはブレーキで";
        iukoto[9][1]="煮詰まった時に便利だよ";
        iukoto[9][2]="いったん距離をおこう";
        iukoto[10][0]="それから";
        iukoto[10][1]="相手のじゃまも大事";
        iukoto[10][2]="";
        iukoto[11][0]="かけあしだったからヒントをまとめたよ";
        iukoto[11][1]="";
        iukoto[11][2]="";

        //fill the odai buffer, 186 separates two odai
        i=0;
        // Fills all 20 slots, inserting 186 after each entry. With entries of lengths 6, 6 and 7
        // the buffer holds six codes, 186, six codes, 186, six codes, leaving readingOdai at
        // {2,7}, so the refill in onUp goes on with the seventh code of entry 2. The guard on i
        // keeps a separator from being written past slot 19.
        while(i<=19){
            odaiBuf[i]=odaishu[readingOdai[0]][readingOdai[1]];
            i++;
            readingOdai[1]++;
            if(readingOdai[1]>odaishu[readingOdai[0]][0]){
                readingOdai[0]++;
                readingOdai[1]=1;
                if(i<=19){
                    odaiBuf[i]=186;
                }
                i++;
            }
        }
    }

//sequence part=================================================
    // On touch --->
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only ACTION_DOWN is handled and true is always returned; touches never reach touchPanel,
        // so the keyboard stays under the script's control.
        if(e.getAction()==MotionEvent.ACTION_DOWN) {
            // On the summary page only a tap in the lower 3/10 of the screen, between 3/10 and 7/9
            // of the width, leaves; the button itself is drawn in the bottom tenth.
            if(hint==true) {
                if(e.getX()>surfaceView.getWidth()*3/10&&e.getX()<(surfaceView.getWidth()*7/9)){
                    if(e.getY()>surfaceView.getHeight()*7/10){
                        backToTop();
                    }
                }
            }else {

                // Top strip between 1/9 of the height and animeTopPos: the left fifth goes back a
                // page, the right fifth skips ahead, the middle fifth leaves. Clearing the
                // highlights and setting PHInit makes move rerun the target page's setup on the
                // next tick; taps keep phaseHigh within 0..11.
                if (e.getX() < surfaceView.getWidth() / 5 && e.getY() > surfaceView.getHeight() / 9 && e.getY() < surfaceView.animeTopPos) {
                    //back
                    if (carOrder.phaseHigh != 0){
                        carOrder.phaseHigh--;
                        carOrder.finger = false;
                        carOrder.fingerTap = false;
                        carOrder.lineKakoi = false;
                        carOrder.odaiKakoi = false;
                        carOrder.phaseLow = 0;
                        carOrder.PHInit = true;
                        touch.sliding = 0;
                    }
                } else if (e.getX() > surfaceView.getWidth() * 4 / 5 && e.getY() > surfaceView.getHeight() / 9 && e.getY() < surfaceView.animeTopPos) {
                    //skip
                    if (carOrder.phaseHigh != 11) {
                        carOrder.phaseHigh++;
                        carOrder.phaseLow = 0;
                        carOrder.odaiKakoi = false;
                        carOrder.finger = false;
                        carOrder.fingerTap = false;
                        carOrder.lineKakoi = false;
                        carOrder.PHInit = true;
                        touch.sliding = 0;
                    }
                } else if (e.getX() > surfaceView.getWidth() * 4 / 10 && e.getX() < surfaceView.getWidth() * 6 / 10 && e.getY() > surfaceView.getHeight() / 9 && e.getY() < surfaceView.animeTopPos) {

                    backToTop();
                }
            }
        }
        return true;
    }

//run part==============================================
    @Override
    protected void onResume(){
        super.onResume();
        // The screen is kept on while ticking; stopTimer clears the flag again.
        resumeTimer();
        try {

            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }catch (Exception ex){

        }
    }
    @Override
    protected void onPause(){
        super.onPause();
        stopTimer();
    }
    /**
     * Cancelling the Timer ends its thread, and nulling mTimer lets resumeTimer start a new one.
     * The keep-screen-on flag is cleared only when a timer was running.
     */
    void stopTimer(){

        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            }
        }catch (Exception ex){
        }
    }

    /**
     * Guarded by mTimer == null so repeated calls never start a second timer. new Timer(true) runs
     * its task on a daemon thread.
     */
    void resumeTimer(){
        try {

            if (mTimer == null) {
                timerTask=new MyTimerTask();
                mTimer = new Timer(true);
                mTimer.schedule(timerTask, refreshRate, refreshRate);
            }
        }catch (Exception ex){

        }
    }
    /**
     * Stops the timer before the bitmaps are recycled, since each tick repaints with them, then
     * returns RESULT_OK with the launching intent and the extra "from" set to "torisetsu".
     */
    void backToTop(){
        stopTimer();
        surfaceView.releaseBmp();
        Intent intent = getIntent();
        intent.putExtra("from", "torisetsu");
        this.setResult(RESULT_OK, intent);
        finish();


    }

    /**
     * Back leaves like the top button; Menu is consumed with no action; any other key returns
     * false so the system handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
        boolean handled=true;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            stopTimer();
            surfaceView.Repaint();
            backToTop();
        }else if(keyCode!=KeyEvent.KEYCODE_MENU){
            handled=false;
        }
        return handled;
    }

    //TimerTask
    public class MyTimerTask extends TimerTask {
        /**
         * Elapsed time between ticks, measured when the posted runnable runs rather than when the
         * timer fires.
         */
        long lastMs;
        long deltaMs;
        @Override
        public void run(){
            // The timer thread only posts; move and Repaint run on the main thread, where touches
            // and lifecycle calls also run, so game state is changed from one thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    long gottime=System.currentTimeMillis();
                    deltaMs=gottime-lastMs;
                    lastMs=gottime;
                    // lastMs starts at 0, so the first delta equals the wall-clock value and is
                    // replaced by 1; any gap over one second, such as after onPause, is treated
                    // the same way, so cars do not jump.
                    if(deltaMs>1000){
                        deltaMs=1;
                    }
                    // Simulation first, then drawing, so each frame shows the state after this
                    // tick.
                    carOrder.move(deltaMs);

                    surfaceView.Repaint();
                }
            });
        }
    }

    /**
     * Draws each frame on demand through Repaint. Bitmaps are decoded in surfaceCreated and
     * recycled by releaseBmp, so Repaint may draw only between the two; a failed frame is caught
     * and the canvas posted back.
     */
    public class mySurfaceView extends SurfaceView
            implements Runnable,SurfaceHolder.Callback{
        float textWidth;
        /**
         * Width of one of five keyboard columns and height of one of four rows in pixels; the 10
         * set in the constructor is replaced on every Repaint.
         */
        int keyPitchx;
        int keyPitchy;
        int keyTopPos;
        int animeTopPos;
        int animeBottomPos;
        Canvas canvas=null;
        private Bitmap []haikei;
        private Bitmap bmpKeybord;
        private Bitmap bmpGreen;
        private Bitmap bmpRed;
        private Bitmap bmpChecker;
        private Bitmap bmpEscape;
        private Bitmap bmpContinew;
        private Bitmap bmpGotoTop;
        private Bitmap bmpRetry;
        private Bitmap bmpModoru;
        private Bitmap []bmpCar;
        private Bitmap hatsugen;
        private Bitmap bmpBack;
        private Bitmap bmpFinger;
        private Bitmap bmpFingerFill;
        private Bitmap bmpTap;
        private Bitmap bmpSSred;
        private Bitmap bmpSSyellow;
        private Bitmap bmpSkip;
        private Bitmap bmpTop;
        private Bitmap[]tekiPos;
        /**
         * Glyphs by character code: bmpChar[code/10][code%10]. Slots never decoded stay null.
         */
        private Bitmap[][] bmpChar=new Bitmap[20][7];
        private Paint paint;


        int []tekiFace;
        /**
         * 1.0 marks that the message size has not been fitted yet; the first non-summary Repaint
         * replaces it.
         */
        float fontSize;
        String toSayMessage;
        public mySurfaceView(Context context){
            super(context);
            tekiFace=new int[11];
            keyPitchx=10;
            keyPitchy=10;
            // getHeight() is still 0 while the view is constructed, so these start at 0 until
            // Repaint recomputes them.
            keyTopPos=(int)(keyRate[1]*getHeight());
            animeTopPos=(int)(animeTopRate*getHeight());
            animeBottomPos=(int)(animeBottomRate*getHeight());
            haikei=new Bitmap[3];
            tekiPos=new Bitmap[11];
            paint=new Paint();
            bmpCar=new Bitmap[11];
            fontSize=(float)1.0;
            toSayMessage="";
            try {
                surfaceHolder = getHolder();
                surfaceHolder.addCallback(this);
            }catch (Exception ex){
                darty();
            }
        }
        /**
         * Posts any canvas still held and cancels the timer, ignoring failures from either step.
         * It runs when the surface goes away, on the corner tap, and if holder setup throws.
         */
        public void darty(){
            try {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            catch (Exception ex){

            }
            try {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
            catch (Exception ex){

            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        /**
         * Decodes every image each time a surface is created.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Resources r=getResources();
            bmpKeybord=BitmapFactory.decodeResource(r,R.drawable.keybord2);
            haikei[0]=BitmapFactory.decodeResource(r,R.drawable.haikei1);
            haikei[1]=BitmapFactory.decodeResource(r,R.drawable.haikei2);
            haikei[2]=BitmapFactory.decodeResource(r,R.drawable.haikei3);
            bmpGreen=BitmapFactory.decodeResource(r,R.drawable.green);
            bmpRed=BitmapFactory.decodeResource(r,R.drawable.red);
            bmpChecker=BitmapFactory.decodeResource(r,R.drawable.checker);
            bmpEscape=BitmapFactory.decodeResource(r,R.drawable.escape);
            bmpContinew=BitmapFactory.decodeResource(r,R.drawable.continew);
            bmpGotoTop=BitmapFactory.decodeResource(r,R.drawable.gototop);
            bmpRetry=BitmapFactory.decodeResource(r,R.drawable.retry);
            bmpModoru=BitmapFactory.decodeResource(r,R.drawable.back2);
            hatsugen=BitmapFactory.decodeResource(r,R.drawable.st_6);
            bmpFinger=BitmapFactory.decodeResource(r,R.drawable.finger);
            bmpFingerFill=BitmapFactory.decodeResource(r,R.drawable.fingerfill);
            bmpTap=BitmapFactory.decodeResource(r,R.drawable.tap);
            bmpSSred=BitmapFactory.decodeResource(r,R.drawable.ssred);
            bmpSSyellow=BitmapFactory.decodeResource(r,R.drawable.ssyellow);
            bmpSkip=BitmapFactory.decodeResource(r,R.drawable.skip);
            bmpTop=BitmapFactory.decodeResource(r,R.drawable.top2);
            bmpBack =BitmapFactory.decodeResource(r,R.drawable.back);


            bmpCar[0]=BitmapFactory.decodeResource(r,R.drawable.car1);
            bmpCar[1]=BitmapFactory.decodeResource(r,R.drawable.teki0);
            bmpCar[2]=BitmapFactory.decodeResource(r,R.drawable.teki1);
            bmpCar[3]=BitmapFactory.decodeResource(r,R.drawable.teki2);
            bmpCar[4]=BitmapFactory.decodeResource(r,R.drawable.teki3);
            bmpCar[5]=BitmapFactory.decodeResource(r,R.drawable.teki4);
            bmpCar[6]=BitmapFactory.decodeResource(r,R.drawable.teki5);
            bmpCar[7]=BitmapFactory.decodeResource(r,R.drawable.teki6);
            bmpCar[8]=BitmapFactory.decodeResource(r,R.drawable.teki7);
            bmpCar[9]=BitmapFactory.decodeResource(r,R.drawable.teki8);
            bmpCar[10]=BitmapFactory.decodeResource(r,R.drawable.teki9);


            tekiPos[0]=BitmapFactory.decodeResource(r,R.drawable.yourface);
            tekiPos[1]=BitmapFactory.decodeResource(r,R.drawable.st_0);
            tekiPos[2]=BitmapFactory.decodeResource(r,R.drawable.st_1);
            tekiPos[3]=BitmapFactory.decodeResource(r,R.drawable.st_2);
            tekiPos[4]=BitmapFactory.decodeResource(r,R.drawable.st_3);
            tekiPos[5]=BitmapFactory.decodeResource(r,R.drawable.st_4);
            tekiPos[6]=BitmapFactory.decodeResource(r,R.drawable.st_5);
            tekiPos[7]=BitmapFactory.decodeResource(r,R.drawable.st_6);
            tekiPos[8]=BitmapFactory.decodeResource(r,R.drawable.st_7);
            tekiPos[9]=BitmapFactory.decodeResource(r,R.drawable.st_8);
            tekiPos[10]=BitmapFactory.decodeResource(r,R.drawable.st_9);

            // Row and column follow the code: resource ch0kd loads into [k][d]. Rows 4 and 8 have
            // a sixth column for 46 and 86, which key 10 and key 11 produce.
            bmpChar[1][1]=BitmapFactory.decodeResource(r,R.drawable.ch011);
            bmpChar[1][2]=BitmapFactory.decodeResource(r,R.drawable.ch012);
            bmpChar[1][3]=BitmapFactory.decodeResource(r,R.drawable.ch013);
            bmpChar[1][4]=BitmapFactory.decodeResource(r,R.drawable.ch014);
            bmpChar[1][5]=BitmapFactory.decodeResource(r,R.drawable.ch015);
            bmpChar[2][1]=BitmapFactory.decodeResource(r,R.drawable.ch021);
            bmpChar[2][2]=BitmapFactory.decodeResource(r,R.drawable.ch022);
            bmpChar[2][3]=BitmapFactory.decodeResource(r,R.drawable.ch023);
            bmpChar[2][4]=BitmapFactory.decodeResource(r,R.drawable.ch024);
            bmpChar[2][5]=BitmapFactory.decodeResource(r,R.drawable.ch025);
            bmpChar[3][1]=BitmapFactory.decodeResource(r,R.drawable.ch031);
            bmpChar[3][2]=BitmapFactory.decodeResource(r,R.drawable.ch032);
            bmpChar[3][3]=BitmapFactory.decodeResource(r,R.drawable.ch033);
            bmpChar[3][4]=BitmapFactory.decodeResource(r,R.drawable.ch034);
            bmpChar[3][5]=BitmapFactory.decodeResource(r,R.drawable.ch035);
            bmpChar[4][1]=BitmapFactory.decodeResource(r,R.drawable.ch041);
            bmpChar[4][2]=BitmapFactory.decodeResource(r,R.drawable.ch042);
            bmpChar[4][3]=BitmapFactory.decodeResource(r,R.drawable.ch043);
            bmpChar[4][4]=BitmapFactory.decodeResource(r,R.drawable.ch044);
            bmpChar[4][5]=BitmapFactory.decodeResource(r,R.drawable.ch045);
            bmpChar[4][6]=BitmapFactory.decodeResource(r,R.drawable.ch046);
            bmpChar[5][1]=BitmapFactory.decodeResource(r,R.drawable.ch051);
            bmpChar[5][2]=BitmapFactory.decodeResource(r,R.drawable.ch052);
            bmpChar[5][3]=BitmapFactory.decodeResource(r,R.drawable.ch053);
            bmpChar[5][4]=BitmapFactory.decodeResource(r,R.drawable.ch054);
            bmpChar[5][5]=BitmapFactory.decodeResource(r,R.drawable.ch055);
            bmpChar[6][1]=BitmapFactory.decodeResource(r,R.drawable.ch061);
            bmpChar[6][2]=BitmapFactory.decodeResource(r,R.drawable.ch062);
            bmpChar[6][3]=BitmapFactory.decodeResource(r,R.drawable.ch063);
            bmpChar[6][4]=BitmapFactory.decodeResource(r,R.drawable.ch064);
            bmpChar[6][5]=BitmapFactory.decodeResource(r,R.drawable.ch065);
            bmpChar[7][1]=BitmapFactory.decodeResource(r,R.drawable.ch071);
            bmpChar[7][2]=BitmapFactory.decodeResource(r,R.drawable.ch072);
            bmpChar[7][3]=BitmapFactory.decodeResource(r,R.drawable.ch073);
            bmpChar[7][4]=BitmapFactory.decodeResource(r,R.drawable.ch074);
            bmpChar[7][5]=BitmapFactory.decodeResource(r,R.drawable.ch075);
            bmpChar[8][1]=BitmapFactory.decodeResource(r,R.drawable.ch081);
            bmpChar[8][2]=BitmapFactory.decodeResource(r,R.drawable.ch082);
            bmpChar[8][3]=BitmapFactory.decodeResource(r,R.drawable.ch083);
            bmpChar[8][4]=BitmapFactory.decodeResource(r,R.drawable.ch084);
            bmpChar[8][5]=BitmapFactory.decodeResource(r,R.drawable.ch085);
            bmpChar[8][6]=BitmapFactory.decodeResource(r,R.drawable.ch086);
            bmpChar[9][1]=BitmapFactory.decodeResource(r,R.drawable.ch091);
            bmpChar[9][2]=BitmapFactory.decodeResource(r,R.drawable.ch092);
            bmpChar[9][3]=BitmapFactory.decodeResource(r,R.drawable.ch093);
            bmpChar[9][4]=BitmapFactory.decodeResource(r,R.drawable.ch094);
            bmpChar[9][5]=BitmapFactory.decodeResource(r,R.drawable.ch095);


            bmpChar[10][1]=BitmapFactory.decodeResource(r,R.drawable.ch101);
            bmpChar[10][2]=BitmapFactory.decodeResource(r,R.drawable.ch102);
            bmpChar[10][3]=BitmapFactory.decodeResource(r,R.drawable.ch103);
            bmpChar[10][4]=BitmapFactory.decodeResource(r,R.drawable.ch104);
            bmpChar[10][5]=BitmapFactory.decodeResource(r,R.drawable.ch105);
            bmpChar[11][1]=BitmapFactory.decodeResource(r,R.drawable.ch111);
            bmpChar[11][2]=BitmapFactory.decodeResource(r,R.drawable.ch112);
            bmpChar[11][3]=BitmapFactory.decodeResource(r,R.drawable.ch113);
            bmpChar[11][4]=BitmapFactory.decodeResource(r,R.drawable.ch114);
            bmpChar[11][5]=BitmapFactory.decodeResource(r,R.drawable.ch115);
            bmpChar[12][1]=BitmapFactory.decodeResource(r,R.drawable.ch121);
            bmpChar[12][2]=BitmapFactory.decodeResource(r,R.drawable.ch122);
            bmpChar[12][3]=BitmapFactory.decodeResource(r,R.drawable.ch123);
            bmpChar[12][4]=BitmapFactory.decodeResource(r,R.drawable.ch124);
            bmpChar[12][5]=BitmapFactory.decodeResource(r,R.drawable.ch125);
            bmpChar[13][1]=BitmapFactory.decodeResource(r,R.drawable.ch131);
            bmpChar[13][2]=BitmapFactory.decodeResource(r,R.drawable.ch132);
            bmpChar[13][3]=BitmapFactory.decodeResource(r,R.drawable.ch133);
            bmpChar[13][4]=BitmapFactory.decodeResource(r,R.drawable.ch134);
            bmpChar[13][5]=BitmapFactory.decodeResource(r,R.drawable.ch135);

            bmpChar[14][1]=BitmapFactory.decodeResource(r,R.drawable.ch141);
            bmpChar[14][2]=BitmapFactory.decodeResource(r,R.drawable.ch142);
            bmpChar[14][3]=BitmapFactory.decodeResource(r,R.drawable.ch143);
            bmpChar[14][4]=BitmapFactory.decodeResource(r,R.drawable.ch144);
            bmpChar[14][5]=BitmapFactory.decodeResource(r,R.drawable.ch145);
            bmpChar[15][1]=BitmapFactory.decodeResource(r,R.drawable.ch151);
            bmpChar[15][2]=BitmapFactory.decodeResource(r,R.drawable.ch152);
            bmpChar[15][3]=BitmapFactory.decodeResource(r,R.drawable.ch153);
            bmpChar[15][4]=BitmapFactory.decodeResource(r,R.drawable.ch154);

            bmpChar[16][1]=BitmapFactory.decodeResource(r,R.drawable.ch161);
            bmpChar[16][2]=BitmapFactory.decodeResource(r,R.drawable.ch162);
            bmpChar[16][3]=BitmapFactory.decodeResource(r,R.drawable.ch163);
            bmpChar[16][4]=BitmapFactory.decodeResource(r,R.drawable.ch164);
            bmpChar[16][5]=BitmapFactory.decodeResource(r,R.drawable.ch165);

            bmpChar[18][1]=BitmapFactory.decodeResource(r,R.drawable.ch181);
            bmpChar[18][2]=BitmapFactory.decodeResource(r,R.drawable.ch182);
            bmpChar[18][3]=BitmapFactory.decodeResource(r,R.drawable.ch183);
            bmpChar[18][4]=BitmapFactory.decodeResource(r,R.drawable.ch184);
            bmpChar[18][5]=BitmapFactory.decodeResource(r,R.drawable.ch185);
            // [18][6] is the separator 186, so separator slots in the odai strip draw a glyph too.
            bmpChar[18][6]=BitmapFactory.decodeResource(r,R.drawable.ch186);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            darty();
        }
        /**
         * Recycles and drops the images; only backToTop calls it, after the timer is stopped. The
         * array loops skip null slots because some, such as row 17 of bmpChar, are never decoded.
         */
        void releaseBmp(){
            bmpKeybord.recycle();
            bmpGotoTop.recycle();

            bmpContinew.recycle();
            bmpEscape.recycle();
            bmpModoru.recycle();
            bmpGreen.recycle();
            bmpRed.recycle();
            bmpChecker.recycle();
            bmpSSred.recycle();
            bmpSSyellow.recycle();
            bmpRetry.recycle();
            hatsugen.recycle();
            bmpFinger.recycle();
            bmpFingerFill.recycle();
            bmpTap.recycle();
            bmpSkip.recycle();
            bmpTop.recycle();
            bmpBack.recycle();

            bmpKeybord=null;
            bmpGotoTop=null;
            bmpContinew=null;
            bmpEscape=null;
            bmpGreen=null;
            bmpRed=null;
            bmpChecker=null;
            bmpSSred=null;
            bmpSSyellow=null;
            bmpRetry=null;
            hatsugen=null;
            bmpFinger=null;
            bmpFingerFill=null;
            bmpTap=null;
            bmpSkip=null;
            bmpTop=null;
            bmpBack=null;


            for(int i=0;i<3;i++){
                if(haikei[i]!=null){
                    haikei[i].recycle();
                    haikei[i]=null;
                }
            }
            for(int i=0;i<11;i++){
                if(bmpCar[i]!=null){
                    bmpCar[i].recycle();
                    bmpCar[i]=null;
                }
            }
            for(int i=1;i<19;i++){
                for(int j=1;j<7;j++){
                    if(bmpChar[i][j]!=null){
                        bmpChar[i][j].recycle();
                        bmpChar[i][j]=null;
                    }
                }
            }
            for(int i=0;i<11;i++){
                if(tekiPos[i]!=null){
                    tekiPos[i].recycle();
                    tekiPos[i]=null;
                }
            }
        }

        @Override
        public void run() {

        }

        /**
         * Locks the canvas, draws either the summary page (hint) or the tutorial frame, and posts
         * it. Drawing order gives the layering: road, cars, black message strip, keyboard, odai
         * strip, flick candidates, last input, SS badge, highlights, finger, then message and
         * buttons.
         */
        public void Repaint(){
            try {
                //repaint part============================================
                canvas = surfaceHolder.lockCanvas();


                if(hint==true){

                    String toDispHint[]=new String[14];
                    toDispHint[0]="おさらい";
                    toDispHint[1]="";
                    toDispHint[2]="";
                    toDispHint[3]="☆相手の背後につくとすごく加速する";
                    toDispHint[4]="";
                    toDispHint[5]="☆十分加速したら";
                    toDispHint[6]="スリップストリームから素早く出る";
                    toDispHint[7]="";
                    toDispHint[8]="☆赤い線にタイヤを合わせた時が";
                    toDispHint[9]="最もスリップストリーム＝ＳＳが効く";
                    toDispHint[10]="";
                    toDispHint[11]="☆煮詰まったらブレーキをかける";
                    toDispHint[12]="";
                    toDispHint[13]="☆追い抜いたらどんどんじゃまをする";

                    paint.setColor(0xffffff00);
                    canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(),paint);
                    paint.reset();
                    paint.setColor(0xffff0000);
                    paint.setTextSize(30);

                    // Text is sized from one reference line, measured at size 30 and scaled to
                    // take 5/6 of the width. Example: 600 px at size 30 on a 1080 px canvas gives
                    // 30×1080/600×5/6 = 45.
                    float tsize=paint.measureText("スリップストリームから素早く出る");
                    paint.setTextSize(30*canvas.getWidth()/tsize*5/6);
                    for(int i=0;i<14;i++){
                        // Baselines step by 1/20 of the height, so the fourteen lines end at
                        // 14/20, above the avatar band at 8/10 and the back button at 9/10.
                        canvas.drawText(toDispHint[i],canvas.getWidth()/20,canvas.getHeight()/20*(i+1),paint);
                    }

                    // Back button in the bottom tenth; onTouchEvent accepts taps in a wider area
                    // around it.
                    canvas.drawBitmap(bmpBack,
                            new Rect(0,0,bmpBack.getWidth(),bmpBack.getHeight()),
                            new Rect(canvas.getWidth()*3/10,canvas.getHeight()*9/10,canvas.getWidth()*7/10,canvas.getHeight()),paint);
                    canvas.drawBitmap(hatsugen,
                            new Rect(0,0,hatsugen.getWidth(),hatsugen.getHeight()),
                            new Rect(canvas.getWidth()/10,canvas.getHeight()*8/10,canvas.getWidth()*1/5,canvas.getHeight()*9/10),paint);
                    canvas.drawText("じゃあコースで待ってるよ！",canvas.getWidth()/5,canvas.getHeight()*85/100,paint);

                }else
                {
                    //fit the message font to the screen width once
                    if(fontSize==1){
                        // Fitted once: measured at size 1 and scaled to 8/10 of the width.
                        // Example: 16 px at size 1 on a 1080 px canvas gives 1080×8/16/10 = 54.
                        float defFontSize=1;
                        paint.setTextSize(defFontSize);
                        textWidth=paint.measureText(iukoto[3][1]);
                        fontSize=defFontSize*canvas.getWidth()*8/textWidth/10;
                    }
                    // Keyboard geometry is recomputed every frame from keyRate and the current
                    // view size, and touchPanel reads these values. Example: width 1080 with
                    // keyRate[0]=0 and keyRate[2]=1 gives keyPitchx 216.
                    keyTopPos=(int)(keyRate[1]*getHeight());
                    keyPitchx=(int)((keyRate[2]-keyRate[0])*(float)(getWidth()/5.0));
                    keyPitchy=(int)(getHeight()*(keyRate[3]-keyRate[1]))/4;
                    animeTopPos=(int)(animeTopRate*getHeight());
                    animeBottomPos=(int)(animeBottomRate*getHeight());
                    // Negative positions are raised by whole multiples of 3×trackLimit so the
                    // modulo below works on a non-negative value. Example: -500 becomes -500 +
                    // (500/3000+1)×3000 = 2500.
                    int tempCarPos=(int)carOrder.carPos[0][0];
                    if(carOrder.carPos[0][0]<0){
                        tempCarPos=(int)carOrder.carPos[0][0]+((int)(-carOrder.carPos[0][0])/(int)(trackLimit*3)+1)*(int)trackLimit*3;
                    }
                    // Road scroll: forward position times 5 plus seppen, modulo trackLimit,
                    // becomes an offset of up to three screen widths. Example: 2500 with seppen 0
                    // gives 12500 % 1000 = 500, and on a 1080 px canvas dispX = -1620.
                    int xPerCent=(tempCarPos*5+(int)carOrder.seppen)%(int)trackLimit;
                    int dispX=-canvas.getWidth()*xPerCent*3/(int)trackLimit;

                    //background
                    for(int i=0;i<6;i++){
                        // Six tiles, each 2/3 of the width, cycle through the three backgrounds
                        // from dispX×2/3. They cover four widths while the offset reaches at most
                        // about two widths to the left, so the screen stays filled.
                        Rect dist=new Rect(dispX*2/3+canvas.getWidth()*(i)*2/3,animeTopPos,dispX*2/3+canvas.getWidth()*(i+1)*2/3,animeBottomPos);
                        canvas.drawBitmap(haikei[i%3],
                                new Rect(0,0,haikei[i%3].getWidth(),haikei[i%3].getHeight()),
                                dist,
                                paint);

                    }
                    if(carOrder.carPos[0][0]>=carOrder.raceDistance-trackLimit/5&&carOrder.carPos[0][0]<carOrder.raceDistance+trackLimit*2/5){
                        int i=(int)((carOrder.raceDistance-carOrder.carPos[0][0])*5)%(int)(trackLimit*3)*canvas.getWidth()/(int)trackLimit*2+getWidth()*1/3;

                    }
                    // Cars are drawn by increasing lateral position, so a car lower on screen is
                    // painted over one above it.
                    carOrder.sort(1);
                    for(int i=0;i<numOfRacer;i++){
                        int cary=(int)carOrder.carPos[carOrder.oder[i][1]][1];

                        // Lateral position 0..trackLimit moves the car's bottom edge from 5/7 of
                        // the road band down to its bottom; subtracting the car height gives the
                        // top. Example: band 600 px, lateral 500: 428 + 85, so the bottom lies 513
                        // px below animeTopPos.
                        int carDisplayy=animeTopPos+(int)(getHeight()*(animeBottomRate-animeTopRate))*5/7+(int)(getHeight()*(animeBottomRate-animeTopRate))*cary*2/7/(int)trackLimit-(int)(getHeight()*carHeightRate);

                        int carSize=(int)(canvas.getWidth()*carWidthRate);
                        // Pixels per track unit; one car length xDefLimit maps to carSize.
                        float exchangeDimCoeff=(float)carSize/carOrder.xDefLimit;
                        int add=0;
                        if(carOrder.oder[i][1]!=0){

                            // Screen offset of an opponent from the own car, which sits at one
                            // third of the width; 1000 track units span three widths. Example: 100
                            // units ahead on a 1080 px screen gives 100×1080×3/1000 = 324 px.
                            add=(int)(carOrder.carPos[carOrder.oder[i][1]][0]-carOrder.carPos[0][0])*getWidth()*3/(int)trackLimit;
                            if(add<0) {
                                // The whole car is past the left edge. Within ssRange behind, a
                                // red line at tyre level from the left edge plus the opponent's
                                // face show how far back it is: the hidden distance over ssRange
                                // in pixels, times the width.
                                if(add<-getWidth()/3-getWidth()*carWidthRate){
                                    //opponent behind off screen: red line shows the SS distance
                                    if(add+carSize+canvas.getWidth()/3<0&&carOrder.carPos[carOrder.oder[i][1]][0]>carOrder.carPos[0][0]-carOrder.ssRange){
                                        // Example: width 1000, carSize 200, coefficient 3, add
                                        // -1000: (1000-333-200)/3600 × 1000 ≈ 129 px.
                                        int lineDist=(int)(((-add-canvas.getWidth()/3-carSize)/(exchangeDimCoeff*carOrder.ssRange))*canvas.getWidth());

                                        paint.setColor(0xffff0000);
                                        paint.setStrokeWidth(2);
                                        canvas.drawLine(0,(int)(getHeight()*carHeightRate)+carDisplayy,lineDist,(int)(getHeight()*carHeightRate)+carDisplayy,paint);
                                        canvas.drawBitmap(tekiPos[tekiFace[carOrder.oder[i][1]]]
                                                ,new Rect(0,0,tekiPos[tekiFace[carOrder.oder[i][1]]].getWidth(),tekiPos[tekiFace[carOrder.oder[i][1]]].getHeight())
                                                ,new Rect(lineDist
                                                ,(int)(getHeight()*carHeightRate*3/4)+carDisplayy
                                                ,(int)(getWidth()*carWidthRate/4)+lineDist
                                                ,(int)(getHeight()*carHeightRate)+carDisplayy
                                        )
                                                ,paint);
                                    }else{
                                        Rect RectCar=new Rect(getWidth()/3+add,carDisplayy,getWidth()/3+add+(int)(getWidth()*carWidthRate),(int)(getHeight()*carHeightRate)+carDisplayy);
                                        Rect rectImgSizeCar = new Rect(0, 0, bmpCar[tekiFace[carOrder.oder[i][1]]].getWidth(), bmpCar[tekiFace[carOrder.oder[i][1]]].getHeight());
                                        canvas.drawBitmap(bmpCar[tekiFace[carOrder.oder[i][1]]], rectImgSizeCar, RectCar, paint);
                                        paint.reset();
                                        paint.setColor(0xff000000);
                                        paint.setStrokeWidth(3);

                                        canvas.drawLine(RectCar.left,RectCar.bottom,RectCar.left-canvas.getWidth()/30,RectCar.bottom,paint);
                                        canvas.drawLine(RectCar.right,RectCar.bottom,RectCar.right+canvas.getWidth()/30,RectCar.bottom,paint);
                                    }

                                }
                            }else{
                                // For an opponent off the right edge: its distance past the edge
                                // in track units, as a share of ssRange, sets the line's length
                                // from the right edge. Example: width 1000, coefficient 3, add
                                // 1300 gives (1300-660)/3 ≈ 213 units, so lineDist ≈ 822 and the
                                // line spans the last 178 px.
                                int lineDist=(int)((float)canvas.getWidth()-(float)canvas.getWidth()*(1-(carOrder.ssRange-(((float)add-(float)canvas.getWidth()*0.66f)/exchangeDimCoeff))/carOrder.ssRange));
                                // add above 2/3 of the width puts the car's left edge past the
                                // right border.
                                if(add>getWidth()*2/3){
                                    //opponent ahead off screen
                                    if(carOrder.carPos[carOrder.oder[i][1]][0]<carOrder.carPos[0][0]+carOrder.ssRange){

                                        // During the red-line pages a yellow rounded frame
                                        // highlights the line.
                                        if(carOrder.lineKakoi==true){
                                            paint.setStyle(Paint.Style.STROKE);
                                            paint.setColor(0xffffff00);
                                            paint.setStrokeWidth(5);
                                            canvas.drawRoundRect(new RectF(lineDist,(int)(getHeight()*(carHeightRate-0.025))+carDisplayy,
                                                            (float)canvas.getWidth(),(int)(getHeight()*(carHeightRate+0.025))+carDisplayy),50,50,paint);
                                            paint.reset();
                                        }

                                        paint.setColor(0xffff0000);
                                        paint.setStrokeWidth(2);
                                        canvas.drawLine(lineDist,(int)(getHeight()*carHeightRate)+carDisplayy,getWidth(),(int)(getHeight()*carHeightRate)+carDisplayy,paint);
                                        canvas.drawBitmap(tekiPos[tekiFace[carOrder.oder[i][1]]]
                                                ,new Rect(0,0,tekiPos[tekiFace[carOrder.oder[i][1]]].getWidth(),tekiPos[tekiFace[carOrder.oder[i][1]]].getHeight())
                                                ,new Rect(lineDist
                                                ,(int)(getHeight()*carHeightRate*3/4)+carDisplayy
                                                ,(int)(getWidth()*carWidthRate/4)+lineDist
                                                ,(int)(getHeight()*carHeightRate)+carDisplayy
                                        )
                                                ,paint);
                                    }else{
                                        Rect RectCar=new Rect(getWidth()/3+add,carDisplayy,getWidth()/3+add+(int)(getWidth()*carWidthRate),(int)(getHeight()*carHeightRate)+carDisplayy);
                                        Rect rectImgSizeCar = new Rect(0, 0, bmpCar[tekiFace[carOrder.oder[i][1]]].getWidth(), bmpCar[tekiFace[carOrder.oder[i][1]]].getHeight());
                                        canvas.drawBitmap(bmpCar[tekiFace[carOrder.oder[i][1]]], rectImgSizeCar, RectCar, paint);
                                        paint.reset();
                                        paint.setStrokeWidth(3);
                                        paint.setColor(0xff000000);
                                        canvas.drawLine(RectCar.left,RectCar.bottom,RectCar.left-canvas.getWidth()/30,RectCar.bottom,paint);
                                        canvas.drawLine(RectCar.right,RectCar.bottom,RectCar.right+canvas.getWidth()/30,RectCar.bottom,paint);
                                    }
                                }
                            }
                        }

                        // Every car, the own one at add 0 included, is drawn with short black
                        // strokes left and right of its bottom edge, each 1/30 of the width,
                        // marking tyre level.
                        Rect RectCar=new Rect(getWidth()/3+add,carDisplayy,getWidth()/3+add+(int)(getWidth()*carWidthRate),(int)(getHeight()*carHeightRate)+carDisplayy);
                        Rect rectImgSizeCar = new Rect(0,0,bmpCar[tekiFace[carOrder.oder[i][1]]].getWidth(),bmpCar[tekiFace[carOrder.oder[i][1]]].getHeight());
                        canvas.drawBitmap(bmpCar[tekiFace[carOrder.oder[i][1]]],rectImgSizeCar,RectCar,paint);
                        paint.setStrokeWidth(3);
                        paint.setColor(0xff000000);
                        canvas.drawLine(RectCar.left,RectCar.bottom,RectCar.left-canvas.getWidth()/30,RectCar.bottom,paint);
                        canvas.drawLine(RectCar.right,RectCar.bottom,RectCar.right+canvas.getWidth()/30,RectCar.bottom,paint);

                        //mark the own tyre
                        if(carOrder.phaseHigh==8&&carOrder.phaseLow==2&&add==0){
                            paint.setColor(0xffffff00);
                            paint.setStrokeWidth(5);
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawCircle(RectCar.right+canvas.getWidth()/60,RectCar.bottom,32,paint);
                        }
                        if(carOrder.oder[i][1]!=0){

                        }

                    }

                    paint.setColor(0xff000000);
                    // Blackens the message strip; the message and buttons are drawn over it at the
                    // end.
                    canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight()*animeTopRate,paint);

                    carOrder.sort(0);
                    for(int i=0;i<numOfRacer;i++){

                        if(carOrder.oder[i][0]==0){


                        }
                    }
                    paint.setColor(0xff000000);
                    canvas.drawRect(0,keyTopPos,canvas.getWidth(),canvas.getHeight(),paint);
                    //keyboard

                    paint.setColor(0xffffffff);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(
                            (int)(getWidth()*keyRate[0]),
                            keyTopPos,
                            (int)(getWidth()*keyRate[2]),
                            (int)(getHeight()*keyRate[3]),

                            paint
                    );
                    // The brake key (left column, bottom row) blinks red in the second half of
                    // every second on page 9 while braking, and is white otherwise.
                    paint.setColor(0xff00ff00);//green
                    //brake key blinks while braking
                    if(carOrder.phaseHigh==9&&((System.currentTimeMillis()%1000)>=500)&&touch.breaking[0]==true){
                        paint.setColor(0xffff0000);
                    }else{
                        paint.setColor(0xffffffff);

                    }
                    canvas.drawRect(
                            keyRate[0]*canvas.getWidth(),//left
                            keyTopPos+keyPitchy*3,//top
                            (int)(getWidth()*(keyRate[2]-keyRate[0]))/5+(int)(getWidth()*keyRate[0]),
                            keyTopPos+keyPitchy*4,
                            paint
                    );
                    //selected direction key
                    paint.setColor(0xff00ff00);
                    // Green marks the selected direction key; its row equals headMode, matching
                    // the rows onDn reads.
                    canvas.drawRect(
                            (int)(getWidth()*keyRate[0]),
                            keyTopPos+keyPitchy*carOrder.headMode[0],//top
                            (int)(getWidth()*(keyRate[2]-keyRate[0]))/5+(int)(getWidth()*keyRate[0]),//right
                            keyTopPos+keyPitchy*(carOrder.headMode[0]+1),//bottom
                            paint

                    );
                    // The keyboard image is stretched over the key rect, on top of the coloured
                    // highlights.
                    canvas.drawBitmap(
                            bmpKeybord,
                            new Rect(0,0,bmpKeybord.getWidth(),bmpKeybord.getHeight()),
                            new Rect(
                                    (int)(getWidth()*keyRate[0]),
                                    keyTopPos,
                                    (int)(getWidth()*keyRate[2]),
                                    (int)(getHeight()*keyRate[3])
                            ),
                            paint
                    );


                    //blue odai
                    paint.setColor(0xff0000ff);
                    canvas.drawRect(new Rect(0,animeBottomPos,getWidth()/8,keyTopPos),paint);
                    paint.setColor(0xff00ff00);
                    canvas.drawRect(new Rect(getWidth()/8,animeBottomPos,getWidth()*2/8,keyTopPos),paint);
                    //white odai
                    paint.setColor(0xffffffff);
                    canvas.drawRect(0,animeBottomPos,canvas.getWidth(),keyTopPos,paint);
                    // Draws buffer slots 0..14: slot 0 large, 1/8 of the width wide and the full
                    // strip high, right of the last-input box; slots 1..14 follow at 1/16 width
                    // each in the lower half of the strip from 2/8 of the width. Every glyph uses
                    // bmpChar[1][1]'s size as its source rect.
                    for(int i=0;i<15;i++){
                        Rect OdaiSize=new Rect(0, 0, bmpChar[1][1].getWidth(), bmpChar[1][1].getHeight());
                        Rect toOdaiSize=null;
                        if(i==0){
                            toOdaiSize=new Rect(getWidth()/8,(int)(getHeight()*animeBottomRate),getWidth()*2/8,(int)(getHeight()*keyRate[1]));
                        }else{
                            // Example: width 1600, slot 1 spans x 400..500 and slot 2 spans
                            // 500..600.
                            toOdaiSize=new Rect((i-1)*getWidth()/16+getWidth()*2/8,((int)(getHeight()*animeBottomRate)+(int)(getHeight()*keyRate[1]))/2,(getWidth()*i/16)+getWidth()*2/8,(int)(getHeight()*keyRate[1]));
                        }
                        canvas.drawBitmap(bmpChar[odaiBuf[i]/10][odaiBuf[i]%10],OdaiSize,toOdaiSize,paint);
                    }

//odai end

                    //flick candidates around the pressed key
                    if(touch.sliding!=0){
                        // While a key is held, blue cells with glyphs show what each flick would
                        // type, drawn into the charHantei rects built by onDn. Key 8 is tested
                        // before the <=9 branch because it offers only up and down; key 11 shows
                        // 85, 86 and 154 as onUp maps them; keys 10 and 12 show nothing.
                        paint.setColor(0xff0000ff);
                        if(touch.sliding==8){
                            canvas.drawRect(touch.charHantei[3],paint);
                            canvas.drawBitmap(bmpChar[8][2]
                                    ,new Rect(0,0,bmpChar[8][2].getWidth(),bmpChar[8][2].getHeight())
                                    ,touch.charHantei[3],paint);

                            canvas.drawRect(touch.charHantei[5],paint);
                            canvas.drawBitmap(bmpChar[8][3]
                                    ,new Rect(0,0,bmpChar[8][3].getWidth(),bmpChar[8][3].getHeight())
                                    ,touch.charHantei[5],paint);
                        }
                        else if(touch.sliding==11){
                            canvas.drawRect(touch.charHantei[2],paint);
                            canvas.drawBitmap(bmpChar[8][5]
                                    ,new Rect(0,0,bmpChar[8][5].getWidth(),bmpChar[8][5].getHeight())
                                    ,touch.charHantei[2],paint);

                            canvas.drawRect(touch.charHantei[3],paint);
                            canvas.drawBitmap(bmpChar[8][6]
                                    ,new Rect(0,0,bmpChar[8][6].getWidth(),bmpChar[8][6].getHeight())
                                    ,touch.charHantei[3],paint);

                            canvas.drawRect(touch.charHantei[4],paint);
                            canvas.drawBitmap(bmpChar[15][4]
                                    ,new Rect(0,0,bmpChar[15][4].getWidth(),bmpChar[15][4].getHeight())
                                    ,touch.charHantei[4],paint);
                        }
                        else if(touch.sliding<=9){
                            canvas.drawRect(touch.charHantei[2],paint);
                            canvas.drawBitmap(bmpChar[touch.sliding][2]
                                    ,new Rect(0,0,bmpChar[touch.sliding][2].getWidth(),bmpChar[touch.sliding][2].getHeight())
                                    ,touch.charHantei[2],paint);

                            canvas.drawRect(touch.charHantei[3],paint);
                            canvas.drawBitmap(bmpChar[touch.sliding][3]
                                    ,new Rect(0,0,bmpChar[touch.sliding][3].getWidth(),bmpChar[touch.sliding][3].getHeight())
                                    ,touch.charHantei[3],paint);

                            canvas.drawRect(touch.charHantei[4],paint);
                            canvas.drawBitmap(bmpChar[touch.sliding][4]
                                    ,new Rect(0,0,bmpChar[touch.sliding][4].getWidth(),bmpChar[touch.sliding][4].getHeight())
                                    ,touch.charHantei[4],paint);

                            canvas.drawRect(touch.charHantei[5],paint);
                            canvas.drawBitmap(bmpChar[touch.sliding][5]
                                    ,new Rect(0,0,bmpChar[touch.sliding][5].getWidth(),bmpChar[touch.sliding][5].getHeight())
                                    ,touch.charHantei[5],paint);
                        }

                    }

                    if(carOrder.SS[0]>0){
                        paint.setColor(0xffff0000);
                        paint.setTextAlign(Paint.Align.LEFT);
                    }

                    //last input character
                    if(nyuryoku[0]==0||touch.machigai==true) {

                    }else if(touch.seikaied==false||touch.seikaied==true&&System.currentTimeMillis()<touch.seikaiTime+500){
                        // The last input glyph sits in the box left of the strip: hidden before
                        // any input and after a mistake, and after an exact match shown only for
                        // 500 ms from seikaiTime.
                        canvas.drawBitmap(bmpChar[nyuryoku[0]][nyuryoku[1]]
                                ,new Rect(0,0,bmpChar[nyuryoku[0]][nyuryoku[1]].getWidth(),bmpChar[nyuryoku[0]][nyuryoku[1]].getHeight())
                                ,new Rect(0,animeBottomPos,getWidth()/8,keyTopPos)
                                ,paint);
                    }

                    paint.setTextSize(32);
                    paint.setColor(0xffff0000);
                    //SS indicator
                    if(carOrder.SS[0]>0){
                        // The SS badge switches between red and yellow every 750 ms while the own
                        // car has slipstream.
                        if(((int)(System.currentTimeMillis()%1500))>750){
                            canvas.drawBitmap(bmpSSred
                                    ,new Rect(0,0,bmpSSred.getWidth(),bmpSSred.getHeight())
                                    ,new Rect(0,animeTopPos,canvas.getWidth()/8,(animeTopPos*4+animeBottomPos)/5)
                                    ,paint);
                        }else{
                            canvas.drawBitmap(bmpSSyellow
                                    ,new Rect(0,0,bmpSSyellow.getWidth(),bmpSSyellow.getHeight())
                                    ,new Rect(0,animeTopPos,canvas.getWidth()/8,(animeTopPos*4+animeBottomPos)/5)
                                    ,paint);
                        }
                    }


                    canvas.drawBitmap(hatsugen
                            ,new Rect(0,0,hatsugen.getWidth(),hatsugen.getHeight())
                            ,new Rect(0,0,canvas.getWidth()/10,canvas.getHeight()/10)
                            ,paint);

                    if(carOrder.odaiKakoi==true){
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(0xffff0000);
                        paint.setStrokeWidth(10);
                        canvas.drawRoundRect(new RectF(0,animeBottomPos,canvas.getWidth(),keyTopPos),10,10,paint);

                    }
                    boolean finger=carOrder.finger;
                    boolean fingerTap=carOrder.fingerTap;
                    // Scripted finger: outline while hovering, filled while pressing; its position
                    // is the icon's top-left corner. The tap burst is drawn around and above that
                    // point.
                    if(!fingerTap&finger){
                        canvas.drawBitmap(bmpFinger
                                ,new Rect(0,0,bmpFinger.getWidth(),bmpFinger.getHeight())
                                ,new Rect((int)carOrder.fingerMotion.getPos().x,(int)carOrder.fingerMotion.getPos().y,(int)carOrder.fingerMotion.getPos().x+canvas.getWidth()/10,(int)carOrder.fingerMotion.getPos().y+canvas.getHeight()/10)
                                ,paint);
                    }else if(finger&fingerTap){
                        canvas.drawBitmap(bmpFingerFill
                                ,new Rect(0,0,bmpFinger.getWidth(),bmpFingerFill.getHeight())
                                ,new Rect((int)carOrder.fingerMotion.getPos().x,(int)carOrder.fingerMotion.getPos().y,(int)carOrder.fingerMotion.getPos().x+canvas.getWidth()/10,(int)carOrder.fingerMotion.getPos().y+canvas.getHeight()/10)
                                ,paint);
                    }

                    if(carOrder.fingerTap){
                        canvas.drawBitmap(bmpTap
                                ,new Rect(0,0,bmpTap.getWidth(),bmpTap.getHeight())
                                ,new Rect((int)carOrder.fingerMotion.getPos().x-canvas.getWidth()/10,(int)carOrder.fingerMotion.getPos().y-canvas.getHeight()/10,(int)carOrder.fingerMotion.getPos().x+(int)(canvas.getWidth()*0.2f),(int)carOrder.fingerMotion.getPos().y)
                                ,paint);

                    }
                    paint.reset();
                    //message blinks red for the first 3 seconds of some phases
                    if((((carOrder.phaseHigh==0&&carOrder.phaseLow==0)||(carOrder.phaseHigh==2&&carOrder.phaseLow==1)||(carOrder.phaseHigh==3&&carOrder.phaseLow==0)||(carOrder.phaseHigh==6&&carOrder.phaseLow==0)||(carOrder.phaseHigh==8&&carOrder.phaseLow==0)||(carOrder.phaseHigh==9&&carOrder.phaseLow==0)||(carOrder.phaseHigh==8&&carOrder.phaseLow==2))&&((System.currentTimeMillis()-carOrder.interval)%500)>250)&&System.currentTimeMillis()-carOrder.interval<3000   ){
                        // The message blinks red every 250 ms during its first 3 seconds, counted
                        // from interval, on the lines listed in the condition, and is yellow
                        // otherwise.
                        paint.setColor(0xffff0000);
                    }else{
                        paint.setColor(0xffffff00);
                    }
                    paint.setTextSize(fontSize);
                    // phaseHigh and phaseLow must stay within iukoto's 12×3 bounds here.
                    toSayMessage=iukoto[carOrder.phaseHigh][carOrder.phaseLow];
                    canvas.drawText(toSayMessage,canvas.getWidth()/10,canvas.getHeight()/10,paint);
                    // Back, skip and top buttons fill the same strip areas that onTouchEvent
                    // tests.
                    canvas.drawBitmap(bmpBack
                            ,new Rect(0,0,bmpBack.getWidth(),bmpBack.getHeight())
                            ,new Rect(0,canvas.getHeight()/9,canvas.getWidth()/5,animeTopPos)
                            ,paint);
                    canvas.drawBitmap(bmpSkip,
                            new Rect(0,0,bmpSkip.getWidth(),bmpSkip.getHeight()),
                            new Rect(canvas.getWidth()*4/5,canvas.getHeight()/9,canvas.getWidth(),animeTopPos),paint);
                    canvas.drawBitmap(bmpTop,
                            new Rect(0,0,bmpTop.getWidth(),bmpTop.getHeight()),
                            new Rect(canvas.getWidth()*4/10,canvas.getHeight()/9,canvas.getWidth()*6/10,animeTopPos),paint);
                }
                surfaceHolder.unlockCanvasAndPost(canvas);
            }catch(Exception ex){
                // A failed frame still posts the canvas if one was locked, ignoring a second
                // failure, so the surface is not left locked.
                try {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }catch (Exception ex2){
                }
            }
        }
    }
    /**
     * Holds the race state and the tutorial script. move is called once per tick with the elapsed
     * milliseconds: it runs the current page's script, then SSdo adds slipstream, and Xincrease
     * and Yincrease move the cars with blocking and track edges. Car 0 is the own car and car 1
     * the opponent; numOfRacer limits how many take part.
     */
    public class carOder{
        /**
         * Rank order: oder[k][0] is the car with the k-th smallest forward position, oder[k][1]
         * the one with the k-th smallest lateral position; sort refreshes one column.
         */
        int[][]oder;
        /**
         * [c][0] is forward position, [c][1] lateral position within 0..trackLimit.
         */
        float[][]carPos;
        /**
         * Velocities on the same axes; Xincrease resets car 0's forward speed to 1 whenever it
         * drops below 0.
         */
        float[][]carV;
        int counter;
        /**
         * Seconds summed by move and added to the scroll offset, so the road moves even at
         * constant position; wraps at 10000.
         */
        float seppen;
        float[]goalSpeed;
        float[]level;
        long raceDistance;
        long startJikoku;
        /**
         * Slipstream strength per car, recomputed by SSdo each tick; Repaint shows the badge while
         * SS[0] > 0.
         */
        float[] SS;
        int[]AiKeyOver;
        int[]AiKeyCounter;
        /**
         * Steering mode: 0 and 2 push sideways in opposite directions, 1 pushes forward;
         * touchPanel reads only [0].
         */
        int[]headMode;
        boolean[]deffencing;
        boolean []backOff;
        /**
         * Divisors turning speed times milliseconds into units: forward moves carV×deltaMs/500,
         * lateral carV×deltaMs/100.
         */
        float Xbunbo;
        float Ybunbo;
        /**
         * Distance behind another car, beyond one car length, within which slipstream applies;
         * ssRate divides the raw boost.
         */
        float ssRange;
        /**
         * -1 means still racing; SSdo gives slipstream only to such cars.
         */
        int[]rank;
        long[]finishTime;
        /**
         * Tutorial position: phaseHigh is the page 0..11 and phaseLow the line on it, matching
         * iukoto; actionHigh and actionLow step the scripted demos within a page.
         */
        int phaseHigh;
        int phaseLow;
        int actionHigh;
        int actionLow;
        Point fingerPos;
        boolean fingerTap;
        Point maru;
        boolean finger;
        fingerMove fingerMotion;
        float ssRate;
        /**
         * Timestamp of the last script step; pages wait on System.currentTimeMillis() minus this.
         */
        long interval;
        boolean odaiKakoi;
        boolean lineKakoi;
        boolean noSS;
        /**
         * Set whenever a page is entered; that page's first tick runs its setup and clears it.
         */
        boolean PHInit;
        float xDefLimit;
        float yDefLimit;
        long alloverTime;

        /**
         * Also sets the activity's numOfRacer to 1 and writes carHeightRate and carWidthRate back
         * to the activity, then places car 0.
         */
        public carOder(){
            oder=new int[11][2];
            carPos=new float[11][2];
            carV=new float[11][2];
            goalSpeed=new float[11];
            level=new float[11];
            raceDistance=99999999;
            SS=new float[11];
            AiKeyOver=new int[11];
            AiKeyCounter=new int[11];
            headMode=new int[11];
            deffencing=new boolean[11];
            backOff=new boolean[11];
            Xbunbo=500;
            Ybunbo=100;
            ssRange=1200;
            rank=new int[11];
            finishTime=new long[11];
            phaseHigh=0;
            phaseLow=0;
            actionHigh=0;
            actionLow=0;
            fingerPos=new Point();
            fingerTap=false;
            maru=new Point();
            finger=false;
            fingerMotion=new fingerMove();
            ssRate=1000000;
            interval=System.currentTimeMillis();
            numOfRacer = 1;
            phaseHigh = 0;
            phaseLow = 0;
            actionHigh=0;
            fingerPos.set(100,400);
            odaiKakoi=false;
            lineKakoi=false;
            noSS=false;
            PHInit=true;
            carHeightRate=(animeBottomRate-animeTopRate)/3;
            carWidthRate=(float)(0.2);

            // One car length in track units: 1000×0.2/3 ≈ 66.7. Since 1000 units draw as three
            // screen widths, this is exactly carWidthRate of the width, so collision distances
            // match the drawn cars.
            xDefLimit=trackLimit*carWidthRate/3;
            yDefLimit=(300);
            alloverTime=0;
            int j;
            for(j=0;j<numOfRacer;j++){
                rank[j]=-1;
                SS[j]=0;
                // Even-indexed cars start at 5/6 of the track width and odd ones at 1/6, each 100
                // units further back per index; the small j-based offsets keep coordinates
                // distinct. Car 0 is then moved to lateral trackLimit.
                carPos[j][1]=trackLimit/2+(1-j%2*2)*trackLimit*1/3+j*0.1f;
                carPos[j][0]=(-j*100-500+j*0.01f);
                carV[j][1]=0;
                carV[j][0]=50;
                headMode[j]=1;
                AiKeyOver[j]=(int)(level[j]*3000);
                backOff[j]=false;
                carPos[0][1]=trackLimit;
            }
            // Fills both order columns before the first move or Repaint reads them.
            sort(0);
            sort(1);
        }
        //tutorial sequence: phaseHigh = page, phaseLow = line, actionHigh/actionLow = demo steps
        public void move(long deltaMs){

            // Each branch handles one page and mostly advances on time measured from interval;
            // after it, the shared physics at the end runs for every page.
            int waitMs=500;
            if(phaseHigh==0){
                if(PHInit==true){
                    PHInit=false;
                    interval=System.currentTimeMillis();
                    numOfRacer=1;
                    PHInit=false;
                    actionHigh=0;
                    actionLow=0;
                    phaseLow=0;
                    finger=false;
                    fingerTap=false;
                    headMode[0]=0;
                    numOfRacer=1;
                    touch.breaking[0]=false;
                }
                if(System.currentTimeMillis()-interval>3000){
                    interval=System.currentTimeMillis();
                    touch.breaking[0]=false;
                    phaseLow++;
                    if(phaseLow==3){
                        phaseHigh++;
                        phaseLow=0;
                        PHInit=true;
                    }
                }
            }
            else if(phaseHigh==1){
                if(PHInit==true){
                    PHInit=false;
                    phaseLow=0;
                    interval=System.currentTimeMillis();
                    numOfRacer=1;
                    actionHigh=0;
                    actionLow=0;
                    finger=false;
                    fingerTap=false;
                    headMode[0]=0;
                    numOfRacer=1;
                    touch.breaking[0]=false;
                }
                if(phaseLow==0){
                    if(System.currentTimeMillis()-interval>waitMs*6){
                        interval=System.currentTimeMillis();
                        phaseLow=1;
                        actionHigh=0;
                    }
                }else if(phaseLow==1){
                    if(actionHigh==0){
                        if(System.currentTimeMillis()-interval>waitMs*0.4f){
                            interval=System.currentTimeMillis();
                            actionHigh=1;
                        }
                    }
                    else if(actionHigh==1){
                        PointF toSetPos=new PointF(
                                surfaceView.getWidth()*(keyRate[0]+(keyRate[2]-keyRate[0])/10),
                                surfaceView.getHeight()*(keyRate[1]+(keyRate[3]-keyRate[1])/8));
                        fingerMotion.setMember(toSetPos,toSetPos,1);
                        finger=true;

                        if(System.currentTimeMillis()-interval>waitMs*2){
                            interval=System.currentTimeMillis();
                            actionHigh=2;
                        }

                    }else if(actionHigh==2){
                        fingerTap=true;
                        // Pressed and released on every tick for one second; a direction key
                        // leaves sliding at 0, so onUp does nothing and only headMode 0 is set.
                        touch.onDn((int)fingerMotion.pos.x,(int)fingerMotion.pos.y);

                        touch.onUp((int)fingerMotion.pos.x,(int)fingerMotion.pos.y);
                        if(System.currentTimeMillis()-interval>waitMs*2){
                            phaseHigh++;
                            phaseLow=0;
                            PHInit=true;
                        }

                    }
                }

            }
            else if(phaseHigh==2){
                // Page 2: highlights the odai strip, then types characters from the buffer head
                // with the scripted finger. actionLow steps 0..6 per character; after 3 characters
                // in a sideways mode it presses the next direction key (7, 8), after 6 in forward
                // mode it waits 3 s (100) and moves on. With PHInit setting headMode 0 this gives
                // 3 up, switch to 2, 3 down, switch to 1, 6 forward.
                boolean fastFlg=false;
                if(PHInit==true){
                    PHInit=false;
                    interval=System.currentTimeMillis();
                    actionHigh=0;
                    actionLow=0;
                    phaseLow=0;
                    finger=false;
                    fingerTap=false;
                    headMode[0]=0;
                    numOfRacer=1;
                    touch.breaking[0]=false;
                }
                if(phaseLow==0){
                    odaiKakoi=true;
                    finger=false;
                    if(System.currentTimeMillis()-interval>3000){
                        interval=System.currentTimeMillis();
                        phaseLow++;
                    }
                }else if(phaseLow==1){
                    if(System.currentTimeMillis()-interval>3000){
                        interval=System.currentTimeMillis();
                        phaseLow++;
                        actionHigh=0;
                        actionLow=0;
                        counter=0;
                        fingerMotion.setMember(
                                new PointF(surfaceView.getWidth()/2,surfaceView.getHeight()/2),
                                new PointF(surfaceView.getWidth()/2,surfaceView.getHeight()/2),
                                1);
                    }
                }else if(phaseLow==2){
                    odaiKakoi=false;
                    if(actionLow==0){
                        if(System.currentTimeMillis()-interval>1000){
                            interval=System.currentTimeMillis();
                            actionLow++;
                        }
                    }
                    if(actionLow==1){
                        //finger onto the key of the next odai character
                        PointF toSetPos;
                        // 86 is typed as key 11 flicked up, so the finger goes to the middle
                        // column of the bottom row.
                        if(odaiBuf[0]==86){
                            toSetPos=new PointF(
                                    surfaceView.getWidth()*(keyRate[0]+(keyRate[2]-keyRate[0])*5/10),
                                    surfaceView.getHeight()*(keyRate[1]+(keyRate[3]-keyRate[1])*7/8));
                        }else{
                            // Other codes: index (code-10)/10 gives column index%3 and row
                            // index/3, plus one column to skip the direction keys. Example: code
                            // 23 gives index 1, column 1 row 0, which onDn reads as key 2.
                            toSetPos=new PointF(
                                    ((int)(surfaceView.getWidth()*keyRate[0]))+(float)surfaceView.keyPitchx*(((odaiBuf[0]-10)/10)%3+1)  //x
                                            +surfaceView.keyPitchx/2,
                                    (surfaceView.keyTopPos)+surfaceView.keyPitchy*(((odaiBuf[0]-10)/10)/3)  //y
                                            +surfaceView.keyPitchy/2);

                        }
                        fingerMotion.setMember(toSetPos,toSetPos,1);
                        finger=true;
                        actionLow++;
                        interval=System.currentTimeMillis();
                    }else if(actionLow==2){
                        int waitTime;
                        // fastFlg is false, so this waits 200 ms before pressing.
                        if(fastFlg){
                            waitTime=500;
                        }else{
                            waitTime=200;
                        }
                        if(System.currentTimeMillis()-interval>1*waitTime){
                            actionLow++;
                        }
                    }else if(actionLow==3){
                        fingerTap=true;
                        touch.onDn((int)fingerMotion.getPos().x,(int)fingerMotion.getPos().y);
                        interval=System.currentTimeMillis();
                        actionLow++;
                    }else if(actionLow==4){
                        //flick direction from the last digit of the character code
                        if(odaiBuf[0]==86){
                            // The last digit is the flick: 1 stays, 2 left, 3 up, 4 right, 5 down
                            // by one key pitch; 86 is an up flick on key 11.
                            fingerMotion.setMember(fingerMotion.pos,new PointF(fingerMotion.pos.x,fingerMotion.pos.y-surfaceView.keyPitchy),1);
                        }else if(odaiBuf[0]%10==1){
                            fingerMotion.setMember(fingerMotion.pos,fingerMotion.pos,1);
                        }else if(odaiBuf[0]%10==2){
                            fingerMotion.setMember(fingerMotion.pos,new PointF(fingerMotion.pos.x-surfaceView.keyPitchx,fingerMotion.pos.y),1);
                        }else if(odaiBuf[0]%10==3){
                            fingerMotion.setMember(fingerMotion.pos,new PointF(fingerMotion.pos.x,fingerMotion.pos.y-surfaceView.keyPitchy),1);
                        }else if(odaiBuf[0]%10==4){
                            fingerMotion.setMember(fingerMotion.pos,new PointF(fingerMotion.pos.x+surfaceView.keyPitchx,fingerMotion.pos.y),1);
                        }else if(odaiBuf[0]%10==5){
                            fingerMotion.setMember(fingerMotion.pos,new PointF(fingerMotion.pos.x,fingerMotion.pos.y+surfaceView.keyPitchy),1);
                        }
                        actionLow++;
                    }else if(actionLow==5){
                        // Waits until fingerMove reports arrival, refreshing interval each tick.
                        if(fingerMotion.move(deltaMs)==true){
                            actionLow++;
                        }
                        interval=System.currentTimeMillis();
                    }else if(actionLow==6){
                        // Releasing at the finger's position makes onUp type the character;
                        // counter counts the characters typed.
                        fingerTap=false;
                        touch.onUp((int)fingerMotion.pos.x,(int)fingerMotion.pos.y);
                        int target;
                        if(headMode[0]==0||headMode[0]==2){
                            target=3;
                        }else{
                            target=6;
                        }

                        counter++;
                        if(counter>=target){
                            interval=System.currentTimeMillis();
                            counter=0;
                            if(headMode[0]==0||headMode[0]==2){
                                actionLow++;
                            }else {
                                actionLow=100;

                            }
                        }else{
                            actionLow=0;
                        }
                    }else if(actionLow==7){
                        //press the next direction key
                        int waitTime;
                        if(fastFlg){
                            waitTime=200;
                        }else{
                            waitTime=500;
                        }
                        if(System.currentTimeMillis()-interval>waitTime){
                            PointF toSetPos;
                            float idojikan;
                            // From mode 0 the finger goes to row 2 (5/8 down the keyboard) and
                            // selects mode 2; from mode 2 it goes to row 1 (3/8) and selects mode
                            // 1.
                            if(headMode[0]==0){
                                toSetPos=new PointF(
                                        surfaceView.getWidth()*(keyRate[0]+(keyRate[2]-keyRate[0])/10),
                                        surfaceView.getHeight()*(keyRate[1]+(keyRate[3]-keyRate[1])*5/8));
                                idojikan=2;
                            }else{
                                toSetPos=new PointF(
                                        surfaceView.getWidth()*(keyRate[0]+(keyRate[2]-keyRate[0])/10),
                                        surfaceView.getHeight()*(keyRate[1]+(keyRate[3]-keyRate[1])*3/8));
                                idojikan=1;
                            }
                            fingerMotion.setMember(toSetPos,toSetPos,idojikan);
                            finger=true;
                            fingerTap=true;
                            touch.onDn((int)fingerMotion.pos.x,(int)fingerMotion.pos.y);
                            interval=System.currentTimeMillis();
                            counter=0;
                            actionLow++;
                        }
                    }else if(actionLow==8){
                        int waitTime;
                        if(fastFlg){
                            waitTime=200;
                        }else{
                            waitTime=500;
                        }
                        if(System.currentTimeMillis()-interval>waitTime){
                            interval=System.currentTimeMillis();
                            PointF toSetPos=new PointF(
                                    surfaceView.getWidth()*(keyRate[0]+(keyRate[2]-keyRate[0])/10),
                                    surfaceView.getHeight()*(keyRate[1]+(keyRate[3]-keyRate[1])*5/8));
                            // Releasing over a direction key does nothing in onUp because sliding
                            // is 0; the loop restarts with the next character.
                            touch.onUp((int)toSetPos.x,(int)toSetPos.y);
                            finger=false;
                            counter=0;
                            actionLow=0;
                        }
                    }else if(actionLow==100){
                        // Forward mode reached: after 3 s the page ends.
                        if(System.currentTimeMillis()-interval>3000){
                            phaseHigh++;
                            phaseLow=0;
                            PHInit=true;

                        }

                    }
                }
            }else if(phaseHigh==3){
                // Page 3: own car at 0 and opponent half of ssRange ahead, both in lane 500, with
                // only car 0 taking part; two lines of 3 s.
                if(PHInit==true){
                    PHInit=false;
                    interval=System.currentTimeMillis();
                    phaseLow=0;
                    finger=false;
                    actionHigh=0;
                    carPos[0][0]=0;
                    carPos[0][1]=500;
                    carPos[1][0]=ssRange/2;
                    carPos[1][1]=500;
                    carV[0][0]=50;
                    carV[0][1]=0;
                    carV[1][0]=50;
                    carV[1][1]=0;
                    // phaseHigh is 3 inside this branch, so one racer is used.
                    if(phaseHigh==3){
                        numOfRacer=1;
                    }else{
                        numOfRacer=2;
                    }
                    touch.breaking[0]=false;
                }
                if(phaseLow==0){
                    if(phaseHigh==6){
                        lineKakoi=true;
                    }
                    if(System.currentTimeMillis()-interval>3000){
                        interval=System.currentTimeMillis();
                        phaseLow++;
                    }
                }else if(phaseLow==1){
                    if(System.currentTimeMillis()-interval>3000){
                        phaseHigh++;
                        PHInit=true;
                        phaseLow=0;
                        actionHigh=0;
                        actionLow=0;
                        interval=System.currentTimeMillis();
                    }
                }
            }else if(phaseHigh==4){
                if(PHInit==true){
                    PHInit=false;
                    interval=System.currentTimeMillis();
                    phaseLow=0;
                    finger=false;
                    actionHigh=0;
                    carPos[0][0]=0;
                    carPos[0][1]=500;
                    carPos[1][0]=ssRange/2;
                    carPos[1][1]=500;
                    carV[0][0]=50;
                    carV[0][1]=0;
                    carV[1][0]=50;
                    carV[1][1]=0;
                    if(phaseHigh==3){
                        numOfRacer=1;
                    }else{
                        numOfRacer=2;
                    }
                    touch.breaking[0]=false;
                }
                if(phaseLow==0){
                    if(phaseHigh==6){
                        lineKakoi=true;
                    }
                    if(System.currentTimeMillis()-interval>3000){
                        interval=System.currentTimeMillis();
                        phaseLow++;
                    }
                }else if(phaseLow==1){
                    if(System.currentTimeMillis()-interval>3000){
                        phaseLow++;
                        actionHigh=0;
                        interval=System.currentTimeMillis();
                    }
                }else if(phaseLow==2){
                    int counter;
                    counter=5000;
                    if(System.currentTimeMillis()-interval>counter){
                        phaseHigh++;
                        PHInit=true;
                        phaseLow=0;
                        actionHigh=0;
                        actionLow=0;
                        interval=System.currentTimeMillis();
                    }
                }
            }else if(phaseHigh==5){
                // Page 5: setup enters the demo at actionHigh 4. The opponent starts 200 units
                // ahead in the same lane, the own car in mode 2 gains sideways speed for 3 s while
                // slipstream builds, and the page ends once it leads by 1.3 car lengths.
                if(PHInit==true){
                    PHInit=false;
                    phaseLow=0;
                    actionHigh=4;
                    actionLow=0;
                    interval=System.currentTimeMillis();
                    numOfRacer=2;
                    touch.breaking[0]=false;
                }
                if(actionHigh==0){
                    if(System.currentTimeMillis()-interval>1000){
                        actionHigh++;
                        finger=false;
                        fingerTap=false;
                        carPos[0][0]=0;
                        carPos[0][1]=500;
                        carPos[1][0]=ssRange/2;
                        carPos[1][1]=500;
                        carV[0][0]=50;
                        carV[0][1]=0;
                        carV[1][0]=50;
                        carV[1][1]=0;
                        headMode[0]=2;
                        interval=System.currentTimeMillis();
                    }
                }else if(actionHigh==1){
                    actionHigh++;
                }else if(actionHigh==2){
                    if(carPos[1][0]-xDefLimit*3/2<carPos[0][0]){
                        actionHigh++;
                        interval=System.currentTimeMillis();
                    }
                }else if(actionHigh==3){
                    if(System.currentTimeMillis()-interval>3000){
                        actionHigh++;
                    }
                }
                else if(actionHigh==4){
                    numOfRacer=2;
                    carPos[0][0]=0;
                    carPos[0][1]=500;
                    carPos[1][0]=200;
                    carPos[1][1]=500;
                    carV[0][0]=50;
                    carV[0][1]=0;
                    carV[1][0]=50;
                    carV[1][1]=0;
                    headMode[0]=2;
                    actionHigh++;
                }
                else if(actionHigh==5){
                    if(phaseLow==0){
                        // deltaMs/350 per tick: about 0.14 per 50 ms tick, added to the lateral
                        // speed.
                        carV[0][1]+=(float)deltaMs/350;//increase speed
                        if(System.currentTimeMillis()-interval>3000){
                            phaseLow++;
                        }
                    }else if(phaseLow==1){
                        if(carPos[1][0]+xDefLimit*1.3f<carPos[0][0]){
                            phaseHigh++;
                            phaseLow=0;
                            PHInit=true;
                            interval=System.currentTimeMillis();
                        }
                    }else if(phaseLow==2){
                        if(System.currentTimeMillis()>interval+1000){
                        }
                    }
                }
            }else if(phaseHigh==6){
                if(PHInit==true){
                    PHInit=false;
                    interval=System.currentTimeMillis();
                    phaseLow=0;
                    finger=false;
                    actionHigh=0;
                    carPos[0][0]=0;
                    carPos[0][1]=500;
                    carPos[1][0]=ssRange/4;
                    carPos[1][1]=0;
                    carV[0][0]=50;
                    carV[0][1]=0;
                    carV[1][0]=50;
                    carV[1][1]=0;
                    if(phaseHigh==3){
                        numOfRacer=1;
                    }else{
                        numOfRacer=2;
                    }
                    touch.breaking[0]=false;
                }
                if(phaseLow==0){
                    if(phaseHigh==6){
                        lineKakoi=true;
                    }
                    if(System.currentTimeMillis()-interval>3000){
                        interval=System.currentTimeMillis();
                        phaseLow++;
                    }
                }else if(phaseLow==1){
                    if(System.currentTimeMillis()-interval>3000){
                        phaseLow++;
                        actionHigh=0;
                        interval=System.currentTimeMillis();
                    }
                }else if(phaseLow==2){
                    int counter;
                    if(phaseHigh==4){
                        counter=5000;
                    }else{
                        counter=3000;
                    }
                    if(System.currentTimeMillis()-interval>counter){
                        phaseHigh++;
                        PHInit=true;
                        phaseLow=0;
                        actionHigh=0;
                        actionLow=0;
                        interval=System.currentTimeMillis();
                    }
                }
            }else if(phaseHigh==7){
                // Page 7: the own car starts with lateral speed -10 in mode 0, drifting toward the
                // opponent's lane 0; the page ends once it is within 1.2 car lengths behind.
                if(PHInit==true){
                    PHInit=false;
                    touch.breaking[0]=false;
                    phaseLow=0;
                    actionHigh=0;
                    numOfRacer=2;
                    lineKakoi=true;
                    headMode[0]=0;
                    actionLow=0;
                    interval=System.currentTimeMillis();
                    carPos[0][0]=0;
                    carPos[0][1]=500;
                    carPos[1][0]=ssRange/4;
                    carPos[1][1]=0;
                    carV[0][0]=50;
                    carV[0][1]=-10;
                    carV[1][0]=50;
                    carV[1][1]=0;
                }
                if(phaseLow==0){
                    if(carPos[0][0]>carPos[1][0]-xDefLimit*1.2f){
                        phaseHigh++;
                        phaseLow=0;
                        PHInit=true;
                        interval=System.currentTimeMillis();
                    }
                }
            }else if(phaseHigh==8){
                // Page 8: own car in lane 0, opponent 0.6 ssRange ahead in lane 500. After 3 s the
                // line frame appears; after 3 s more the own car gets lateral speed 15 in mode 2,
                // and the page ends once it closes to 1.2 car lengths.
                if(PHInit==true){
                    PHInit=false;
                    phaseLow=0;
                    numOfRacer=2;
                    noSS=false;
                    lineKakoi=false;
                    interval=System.currentTimeMillis();
                    carPos[0][0]=0;
                    carPos[0][1]=0;
                    carPos[1][0]=ssRange*6/10;
                    carPos[1][1]=500;
                    carV[0][0]=50;
                    carV[0][1]=0;
                    carV[1][0]=50;
                    carV[1][1]=0;

                    touch.breaking[0]=false;
                }
                // Zeroing lateral speed once the own car passes the opponent's lane stops it in
                // line behind the opponent.
                if(carPos[0][1]>carPos[1][1]){
                    carV[0][1]=0;
                }
                if(phaseLow==0){
                    if(System.currentTimeMillis()-interval>3000){
                        interval=System.currentTimeMillis();
                        lineKakoi=true;
                        phaseLow++;

                    }
                }else if(phaseLow==1){
                    if(System.currentTimeMillis()-interval>3000){
                        interval=System.currentTimeMillis();
                        carV[0][1]=15;

                        phaseLow++;
                        headMode[0]=2;
                    }
                }else if(phaseLow==2){
                    if(carPos[0][0]>carPos[1][0]-xDefLimit*1.2f){
                        phaseHigh++;
                        phaseLow=0;
                        PHInit=true;
                    }
                }
            }else if(phaseHigh==9){
                // Page 9: both cars at 75 in lane 500, opponent 1.2 car lengths ahead. After 3 s
                // the brake flag is set until the own car falls 2 lengths behind; then it drifts
                // sideways, faster by deltaMs/1500 per tick, until it leads by one length.
                if(PHInit==true){
                    PHInit=false;
                    phaseLow=0;
                    noSS=false;
                    lineKakoi=false;
                    interval=System.currentTimeMillis();
                    carPos[0][0]=0;
                    carPos[0][1]=500;
                    carPos[1][0]=xDefLimit*1.2f;
                    carPos[1][1]=500;
                    carV[0][0]=75;
                    carV[0][1]=0;
                    carV[1][0]=75;
                    carV[1][1]=0;

                    touch.breaking[0]=false;
                    numOfRacer=2;
                }
                if(phaseLow==0){
                    if(System.currentTimeMillis()-interval>3000){
                        interval=System.currentTimeMillis();
                        phaseLow++;
                        // Xincrease lowers carV[0][0] by deltaMs/100 per tick while this is set:
                        // 0.5 per 50 ms tick.
                        touch.breaking[0]=true;
                    }
                }
                if(phaseLow==1){
                    if(carPos[0][0]<carPos[1][0]-xDefLimit*2){
                        touch.breaking[0]=false;
                        phaseLow++;
                    }
                }
                if(phaseLow==2){
                    touch.breaking[0]=false;
                    carV[0][1]+=(float)deltaMs/1500;
                    if(carPos[0][0]>=carPos[1][0]+xDefLimit){
                        phaseHigh++;
                        phaseLow=0;
                        PHInit=true;
                        interval=System.currentTimeMillis();
                    }
                }
            }else if(phaseHigh==10){
                // Page 10: own car 1.2 lengths ahead in lane 50, both at 100 and both drifting
                // sideways faster by deltaMs/300 each tick; three lines of 3 s, then page 11.
                if(PHInit==true){
                    PHInit=false;
                    phaseLow=0;
                    noSS=false;
                    lineKakoi=false;
                    interval=System.currentTimeMillis();
                    carPos[0][0]=xDefLimit*1.2f;
                    carPos[0][1]=50;
                    carPos[1][0]=0;
                    carPos[1][1]=50;
                    carV[0][0]=100;
                    carV[0][1]=5;
                    carV[1][0]=100;
                    carV[1][1]=5;

                    touch.breaking[0]=false;
                    numOfRacer=2;
                }
                carV[0][1]+=(float)deltaMs/300;
                carV[1][1]+=(float)deltaMs/300;
                if(System.currentTimeMillis()-interval>3000){
                    interval=System.currentTimeMillis();
                    phaseLow++;
                    if(phaseLow==3){
                        phaseLow=0;
                        PHInit=true;
                        phaseHigh++;
                    }
                }
            }else if(phaseHigh==11){
                // Page 11: after 3 s sets hint, which switches Repaint and onTouchEvent to the
                // summary page; phaseLow stays 1 from then on.
                if(PHInit==true){
                    numOfRacer=2;
                    phaseLow=0;
                    interval=System.currentTimeMillis();
                    PHInit=false;
                }
                if(phaseLow==0){
                    if(System.currentTimeMillis()-interval>3000){
                        interval=System.currentTimeMillis();
                        phaseLow++;
                    }
                }else if(phaseLow==1){
                    hint=true;
                }else{
                    backToTop();
                }
            }
            // Runs for every page: refresh forward order, advance seppen, then slipstream before
            // movement, so a boost affects this tick's step.
            int seppenLimit=10000;
            sort(0);
            // Example: a 50 ms tick adds 0.05.
            seppen+=(float)deltaMs/1000;
            if(seppen>=seppenLimit){
                seppen=0;
            }
            SSdo(deltaMs);
            Xincrease(deltaMs);
            Yincrease(deltaMs);
        }

        /**
         * Moves cars forward from last to lead. Each trailing car tries its step; if it would end
         * within a car length of any car ahead whose lateral distance is under yDefLimit, it is
         * placed exactly one car length behind that car and its speed is capped at that car's. The
         * lead car moves freely. Example: speed 50 over 50 ms moves 50×50/500 = 5 units.
         */
        void Xincrease(long deltaMs) {
            sort(0);
            for(int i=0;i<=numOfRacer-2;i++) {
                int selected=oder[i][0];
                float toPlus=carV[selected][0]*deltaMs/Xbunbo;
                float afterPosX=carPos[selected][0]+toPlus;
                float afterPosY=carPos[selected][1];

                //blocked by the car ahead
                for(int j=i+1;j<numOfRacer;j++) {
                    float compPosX=carPos[oder[j][0]][0];
                    float compPosY=carPos[oder[j][0]][1];
                    float defX= Math.abs(compPosX-afterPosX);
                    float defY= Math.abs(compPosY-afterPosY);
                    if(defX<xDefLimit&&defY<yDefLimit){
                        toPlus=0;
                        carPos[selected][0]=carPos[oder[j][0]][0]-xDefLimit;

                        if(carV[selected][0]>=carV[oder[j][0]][0]){
                            carV[selected][0]=carV[oder[j][0]][0];
                        }
                    }
                }
                if(toPlus!=0){
                    carPos[selected][0]+=toPlus;
                }

            }
            carPos[oder[numOfRacer-1][0]][0]+=carV[oder[numOfRacer-1][0]][0]*deltaMs/Xbunbo;

            if(touch.breaking[0]==true){
                carV[0][0]-=(float)deltaMs/100;
            }
            // After braking, car 0's forward speed is set to 1 whenever it has dropped below 0.
            if(carV[0][0]<0){
                carV[0][0]=1;
            }
        }

        /**
         * Moves every car sideways by carV×deltaMs/Ybunbo, stopping at the track edges with
         * velocity zeroed. If the target overlaps another car (within a car length forward and
         * yDefLimit sideways) the move is cancelled: opposite or zero lateral speeds are both
         * zeroed, otherwise the faster car takes the slower one's speed. Example: speed 15 over 50
         * ms moves 7.5 units.
         */
        void Yincrease(long deltaMs) {
            sort(1);
            for (int i = 0; i < numOfRacer; i++) {

                float toPlus = carV[i][1] * deltaMs / Ybunbo;
                float afterY = carPos[i][1] + toPlus;
                float afterX = carPos[i][0];
                //track edges
                if (afterY < 0) {
                    carPos[i][1] = 0;
                    carV[i][1] = 0;
                    toPlus = 0;
                }
                if (afterY > trackLimit) {
                    carPos[i][1] = trackLimit;
                    carV[i][1] = 0;
                    toPlus = 0;
                }
                for (int j = 0; j < numOfRacer; j++) {

                    if (i != j) {
                        if (Math.abs(afterX - carPos[j][0]) < xDefLimit) {
                            if (Math.abs(afterY - carPos[j][1]) < yDefLimit) {
                                toPlus=0;
                                if(carV[i][1]*carV[j][1]<=0){

                                    carV[i][1]=carV[j][1]=0;

                                }else if(Math.abs(carV[i][1])>Math.abs(carV[j][1])){
                                    carV[i][1]=carV[j][1];
                                }else{
                                    carV[j][1]=carV[i][1];
                                }
                            }
                        }
                    }
                }
                if(toPlus!=0){
                    carPos[i][1]+=toPlus;
                }
            }
        }

        //slipstream: accelerate cars close behind another car
        void SSdo(long deltaMs){
            // Computes slipstream in forward order; the lead car gets 0. Every other racing car
            // gains, for each car ahead whose tail lies within ssRange and whose lane is within
            // yDefLimit, (ssRange − gap) × (yDefLimit − |dy|/20) / ssRate, gap being the distance
            // to one car length behind that car. Example: right behind in the same lane gives
            // 1200×300/1000000 = 0.36.
            sort(0);
            SS[oder[numOfRacer-1][0]]=0;
            for(int i=0;i<numOfRacer-1;i++){
                int selected=oder[i][0];
                SS[selected]=0;
                for(int j=i+1;j<numOfRacer;j++){
                    int nextCar=oder[j][0];
                    if(carPos[selected][0] >= carPos[nextCar][0] - ssRange - xDefLimit){
                        if(Math.abs(carPos[selected][1] - carPos[nextCar][1]) < yDefLimit){
                            if(rank[selected]==-1){
                                SS[selected] += (ssRange-(carPos[nextCar][0] - xDefLimit - carPos[selected][0])) * (yDefLimit - Math.abs(carPos[nextCar][1] - carPos[selected][1])/20 )  /ssRate;
                            }
                        }
                    }
                }
                if(SS[selected]<0){
                    SS[selected]=0;
                }
                // The boost adds SS×deltaMs/50 to forward speed and SS×deltaMs/100 to the size of
                // sideways speed in its current direction; zero sideways speed stays zero.
                // Example: 0.36 over 50 ms adds 0.36 forward and 0.18 sideways.
                if(backOff[selected]==false){
                    carV[selected][0]+=SS[selected]*deltaMs/50;
                    if(carV[selected][1]>0) {
                        carV[selected][1]+=SS[selected]*deltaMs/100;
                    }else if(carV[selected][1]<0) {
                        carV[selected][1]-=SS[selected]*deltaMs/100;
                    }
                }
            }
        }
        /**
         * Bubble sort of car indices by carPos[.][xy] over the first numOfRacer entries, written
         * into column xy of oder. Strict > keeps equal positions in index order. Example: forward
         * positions {0, 600} give oder[0][0]=0 and oder[1][0]=1.
         */
        public void sort(int xy) {//0=x 1=y
            boolean flg =true;
            int []out={0,1,2,3,4,5,6,7,8,9,10};
            int tempOut;
            while(flg) {
                flg =false;
                for (int i = 0; i < numOfRacer - 1; i++) {
                    if (carPos[out[i]][xy] > carPos[out[i + 1]][xy]) {
                        tempOut=out[i];
                        out[i]=out[i+1];
                        out[i+1]=tempOut;

                        flg = true;
                    }
                }
            }
            for(int j=0;j<numOfRacer;j++){
                oder[j][xy]=out[j];
            }
        }

        void init(){
        }



        /**
         * Scripted finger position for Repaint and the demo taps. setMember stores the given
         * PointF objects themselves, so pos and st become one object and moving the finger moves
         * whatever point was passed in.
         */
        class fingerMove{
            public PointF pos;
            public PointF dist;
            public PointF st;
            public float speed;
            float counter;
            public fingerMove(){
                pos=new PointF();
                dist=new PointF();
                st=new PointF();
                speed=10;
                counter=10;
            }
            /**
             * Resets the step counter to 10; speedIn divides the elapsed milliseconds in move.
             */
            void setMember(PointF start,PointF destination,float speedIn){
                st=start;
                pos=start;
                dist=destination;

                speed=speedIn;
                counter=10;
            }
            PointF getPos(){
                return pos;
            }

            //returns true when the destination is reached
            boolean move(long deltaMs){
                // When deltaMs/speed reaches 10, as a 50 ms tick at speed 1 does, pos jumps by
                // dist minus st; pos and st being one object, pos lands on dist. st then equals
                // dist, so the last branch reports arrival on that same call.
                boolean success=false;

                counter-=deltaMs/speed;
                if(counter<=0){
                    counter=10;
                    pos.x+=dist.x-st.x;
                    pos.y+=dist.y-st.y;
                }
                if(st.x-dist.x!=0){
                    if((dist.x-st.x)*(dist.x-pos.x)<0){
                        pos.x=dist.x;
                        success=true;
                        speed=0;
                    }
                }else if(st.y-dist.y!=0){
                    if(((dist.y-st.y)*(dist.y-st.y))<0){
                        speed=0;
                        pos.y=dist.y;
                        success=true;
                    }
                }else if(dist.x==st.x&&dist.y==st.y){
                    success=true;
                }
                return success;
            }

        }

    }
    /**
     * Racers taking part, written by carOder's constructor and page setups and read by sort, the
     * physics and the drawing; the arrays allow at most 11.
     */
    public int numOfRacer;
}
