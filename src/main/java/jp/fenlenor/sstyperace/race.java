/*
 * Runs one race of a flick-keyboard typing game: each key the player resolves is checked against a
 * queue of target codes, and the result speeds up, slows or steers car 0 while carOder drives the
 * other cars. onCreate reads the settings from the launching Intent, fills odaiBuf from one of
 * three code tables and builds the surface view and carOder. onResume then starts a 10 ms Timer
 * whose task posts each tick to the main Handler, which calls carOder.move and, every
 * refreshCounter ticks, mySurfaceView.Repaint. Touches go through touchPanel, where onDn records
 * the key and onUp turns the flick into nyuryoku, compares it with odaiBuf[0] and calls
 * carOder.onSeikai. The outer fields are shared state read and written by every inner class, and
 * backToTop or error end the activity with a result Intent.
 */
package jp.fenlenor.sstyperace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class race extends Activity{
	
	/**
	 * Keyboard bounds as fractions of the view size: [0] left and [2] right edges of the width,
	 * [1] top and [3] bottom of the height. onCreate replaces this array with the "rate" extra, so
	 * this four-zero array only feeds the field initializers below.
	 */
	float[] keyRate = new float[4];
	
	
	float animeTopRate = 1.0f/18.0f;
	/**
	 * While keyRate still holds zeros this evaluates to 0, and carHeightRate below comes out
	 * negative; onCreate recomputes both once the real keyRate is known.
	 */
	float animeBottomRate = keyRate[1]*5.0f/6.0f;
	float carHeightRate = (animeBottomRate-animeTopRate)/9;//画面高さの割合
	/**
	 * Car width as a fraction of canvas width; carOder also derives its collision length from it,
	 * xDefLimit = 1000 * 0.2 / 3 ≈ 66.7 track units.
	 */
	float carWidthRate = 0.200f;
	
	/**
	 * Lateral extent of the track in carOder units: car Y positions are clamped to 0..1500. The
	 * same value sets the background scroll period and the finish-sign window in Repaint.
	 */
	float trackLimit = 1500.0f;
	
	/**
	 * Seeded from the clock, so the entry order and the AI's random side choices differ from race
	 * to race.
	 */
	Random rand = new Random(System.currentTimeMillis());
	
	/**
	 * Last resolved key as [row, column]; comparisons use row*10 + column, so row 4 column 3 is
	 * compared as code 43. Key 10 edits these values in place instead of replacing them.
	 */
	public int[] nyuryoku = new int[2];
	boolean aiueo;
	/**
	 * Queue of 20 target codes; index 0 is the one the player must enter next, and 186 marks the
	 * break between two entries. onUp shifts it left after each match, and Repaint draws slots
	 * 0..14.
	 */
	public int[] odaiBuf = new int[20];
	/**
	 * Cursor into the active table as [row, next column]; columns start at 1 because column 0 of
	 * every row stores that row's length.
	 */
	public int[] readingOdai = new int[2];
	/**
	 * Upper bound for rand.nextInt, so random rows are 0..100; any table picked at random must
	 * have at least that many rows.
	 */
	public int numOfOdai = 101;
	int touchCount;
	public int numOfRacer;
	/**
	 * Tap tolerance as a percentage of one key pitch; with 50 and keyPitchx 200, a release within
	 * 100 px horizontally (and likewise vertically) counts as a tap on the pressed key.
	 */
	int sensitive;
	SurfaceHolder sh;
	public boolean runOrSleep = false;
	/**
	 * Null means the game loop is stopped; resumeTimer creates a Timer only when this is null, and
	 * stopTimer cancels it and sets it back to null.
	 */
	Timer mTimer = null;
	Handler mHandler;
	MyTimerTask timerTask = null;
	boolean navi;
	boolean AT;
	/**
	 * When true, key 10 also accepts left and right flicks and Repaint shows their two extra
	 * previews.
	 */
	boolean dakuten;
	
	touchPanel tp = new touchPanel();
	/**
	 * Milliseconds between repaints; onCreate divides it by the 10 ms tick, so the default 50
	 * gives a repaint every 5 ticks.
	 */
	int refreshRate;
	mySurfaceView msv;
	carOder co;
	int refreshCounter;
	
	/**
	 * Each row starts with the count of codes that follow it, e.g. the first row {6, ...} holds
	 * six codes. Every code is row*10 + column into the bmpChar images, and rows are picked at
	 * random when odaiCar is false.
	 */
	int[][] odaiKotowaza = {
			{6,11,15,51,52,32,15},
			{10,11,23,112,34,86,92,85,61,32,93},
			{6,11,45,55,71,43,92},
			{11,12,32,55,13,14,52,75,31,86,54,86},
			{12,12,32,131,32,85,41,41,12,44,84,41,93},
			{10,12,32,151,55,63,83,13,112,153,13},
			{7,12,35,101,131,71,84,94},
			{8,12,46,21,23,34,86,22,86},
			{9,12,46,22,153,92,153,13,45,23},
			{9,12,46,33,86,31,22,61,81,72},
			{7,12,53,55,45,15,135,14},
			{13,12,53,75,11,93,24,131,135,13,52,11,41,93},
			{9,13,35,21,91,124,41,71,25,45},
			{7,13,35,75,65,13,134,86},
			{10,13,71,55,72,72,52,54,86,133,43},
			{11,13,92,25,45,131,52,21,12,25,45,131},
			{6,13,86,124,12,55,31},
			{11,14,86,55,32,41,55,42,21,91,75,42},
			{11,15,51,112,21,71,55,74,32,85,23,13},
			{7,15,52,52,21,51,135,13},
			{9,15,52,55,74,52,75,51,72,121},
			{14,15,132,52,72,112,21,32,41,33,22,52,51,101,32},
			{8,15,81,55,51,51,62,21,92},
			{9,21,14,93,55,25,61,21,14,93},
			{9,21,46,141,55,21,84,51,101,94},
			{6,102,32,86,11,86,22},
			{6,11,33,61,84,101,72},
			{7,22,83,13,132,86,135,13},
			{5,102,153,63,55,92},
			{8,23,31,12,75,55,52,63,41},
			{7,23,31,46,44,75,41,12},
			{8,24,101,55,25,13,72,153,13},
			{10,25,13,21,12,31,22,52,41,41,113},
			{8,105,112,46,145,62,151,46,145},
			{9,25,95,131,53,31,22,55,43,14},
			{12,31,84,91,53,21,72,52,41,41,92,51,32},
			{8,32,52,86,52,23,42,51,32},
			{5,32,74,86,35,21},
			{8,32,151,23,32,112,153,13,102},
			{7,32,91,53,101,65,45,24},
			{8,32,91,61,55,81,101,41,43},
			{13,33,22,25,35,75,55,55,112,153,13,113,51,94},
			{7,33,113,74,55,51,72,121},
			{9,34,12,44,86,55,64,22,94,22},
			{6,114,86,61,12,35,104},
			{9,41,21,91,55,75,42,103,31,94},
			{9,22,152,13,35,54,25,85,21,73},
			{7,41,114,12,52,133,114,12},
			{7,41,44,12,41,52,72,113},
			{10,41,132,55,61,112,61,21,22,33,44},
			{7,41,86,22,61,35,86,22},
			{7,43,93,55,62,45,25,14},
			{9,124,93,23,12,61,13,41,94,93},
			{9,45,13,121,12,75,45,23,91,32},
			{7,45,22,61,21,54,51,92},
			{9,45,32,83,92,55,62,81,72,113},
			{8,45,133,45,92,85,15,45,33},
			{13,45,91,53,41,53,22,55,21,84,111,86,83,13},
			{11,51,101,12,75,55,52,61,71,21,94,95},
			{8,51,22,46,43,91,52,61,42},
			{12,51,31,24,61,62,45,55,41,74,51,91,113},
			{9,52,14,82,85,55,71,31,94,93},
			{9,52,21,12,21,91,74,103,33,92},
			{12,52,23,71,94,46,25,83,52,61,131,21,93},
			{7,52,32,22,85,21,111,93},
			{12,52,125,11,93,25,45,61,31,86,125,11,93},
			{15,52,45,85,15,13,75,55,61,12,46,45,85,75,14,113},
			{5,53,21,52,23,102},
			{6,53,94,44,124,11,84},
			{6,54,25,52,25,131,86},
			{9,54,25,55,44,75,21,92,41,12},
			{6,54,25,85,21,133,93},
			{12,55,25,92,75,55,52,61,63,23,101,11,93},
			{7,61,12,33,12,55,112,86},
			{7,61,51,83,92,121,86,105},
			{12,61,81,15,22,61,31,86,75,86,55,45,23},
			{15,62,55,51,12,45,25,95,52,24,73,92,61,41,41,113},
			{14,62,151,23,133,86,61,12,46,24,86,52,32,21,113},
			{9,62,153,13,41,86,21,91,25,71},
			{9,63,13,114,86,55,45,75,32,132},
			{11,63,23,33,12,135,86,52,21,14,91,113},
			{7,133,41,52,32,86,112,152},
			{9,64,35,124,42,151,85,84,21,33},
			{7,64,41,55,83,25,113,22},
			{10,134,86,24,12,55,51,22,125,25,95},
			{12,65,45,24,55,21,15,75,31,86,125,71,124},
			{10,71,51,12,41,55,13,14,55,25,12},
			{10,71,84,41,124,23,132,85,32,74,93},
			{7,72,21,91,124,41,31,132},
			{6,72,113,45,11,133,91},
			{6,72,46,21,135,13,113},
			{10,73,21,32,45,46,41,22,54,123,21},
			{7,81,24,12,32,52,72,113},
			{7,81,71,12,61,22,21,91},
			{7,82,121,86,41,12,44,22},
			{7,92,153,13,44,52,61,51},
			{11,92,153,13,81,23,23,42,52,52,101,32},
			{8,93,12,61,45,75,85,83,133},
			{6,84,41,92,52,63,54},
			{12,84,91,13,21,125,52,61,63,23,22,41,93},
			{7,84,91,85,75,43,21,73}          		};
	
	/**
	 * Same layout as odaiKotowaza: length first, then row*10 + column codes; used when tp.odaiCar
	 * is true.
	 */
	public int[][] odaiCarWords = {
			{6,11,46,143,91,12,45},
			{6,11,91,12,74,86,45},
			{7,11,86,121,154,21,46,45},
			{7,11,86,121,154,33,44,11},
			{7,11,86,121,154,63,95,11},
			{8,11,86,42,95,154,93,131,154},
			{8,13,162,46,32,152,135,154,86},
			{7,13,164,12,45,61,86,124},
			{6,13,164,11,94,154,45},
			{5,14,154,11,154,73},
			{5,14,86,112,52,11},
			{7,14,86,112,86,133,95,154},
			{7,14,86,125,143,94,154,45},
			{7,15,154,131,154,33,44,11},
			{6,21,12,44,86,33,13},
			{8,21,13,86,41,154,33,44,11},
			{4,101,33,24,43},
			{4,101,94,154,112},
			{6,102,11,135,46,23,33},
			{7,22,151,33,41,154,21,23},
			{3,102,81,62},
			{5,22,151,92,141,154},
			{4,22,152,13,82},
			{6,22,93,33,12,46,42},
			{5,22,86,103,142,86},
			{4,23,91,46,42},
			{4,103,91,134,93},
			{6,103,94,12,52,86,103},
			{6,23,95,33,91,12,86},
			{5,24,46,32,153,13},
			{6,25,46,23,142,46,45},
			{6,31,12,125,145,46,125},
			{8,31,12,125,145,86,43,154,86},
			{7,31,33,144,86,32,153,86},
			{7,31,86,125,45,91,46,143},
			{10,32,154,24,86,32,151,93,32,63,45},
			{7,32,114,86,22,152,13,22},
			{4,32,151,25,13},
			{4,32,151,32,154},
			{8,112,151,86,143,33,41,154,45},
			{7,33,41,132,91,12,111,154},
			{7,33,41,132,92,44,162,154},
			{7,33,44,46,143,135,45,73},
			{8,33,51,46,143,15,154,131,154},
			{9,33,142,154,125,92,72,46,41,154},
			{8,33,143,92,86,103,94,154,45},
			{9,33,92,46,143,33,45,92,154,73},
			{6,34,21,86,125,95,154},
			{6,34,72,15,154,45,71},
			{7,41,154,135,14,86,112,86},
			{5,41,12,95,46,125},
			{7,121,13,86,63,165,154,33},
			{4,121,86,141,154},
			{7,42,154,73,15,154,121,154},
			{7,124,162,63,152,154,111,154},
			{10,124,63,161,94,86,32,151,93,102,81},
			{5,124,63,95,46,23},
			{6,44,94,74,45,92,154},
			{5,45,154,11,13,45},
			{4,45,154,12,86},
			{7,45,46,143,33,142,154,125},
			{9,125,91,12,131,154,25,13,41,12},
			{7,125,91,12,133,33,93,154},
			{6,45,91,23,32,153,86},
			{4,125,91,46,103},
			{8,45,91,46,23,92,72,46,45},
			{7,125,92,86,23,135,45,93},
			{4,51,12,11,43},
			{10,54,101,44,162,133,22,151,86,131,154},
			{4,54,86,11,43},
			{3,54,86,142},
			{5,54,86,92,153,13},
			{4,131,12,111,154},
			{4,141,125,46,23},
			{6,141,125,93,32,63,45},
			{7,61,86,125,133,94,154,22},
			{6,131,86,143,33,44,11},
			{6,142,46,45,94,154,86},
			{9,63,161,33,44,33,45,91,46,143},
			{8,143,46,32,152,11,86,121,154},
			{7,143,46,32,152,95,46,125},
			{7,63,91,46,45,135,45,73},
			{7,63,92,154,35,13,25,13},
			{5,133,92,33,41,154},
			{5,143,93,95,46,125},
			{7,133,94,154,22,15,86,125},
			{8,133,94,154,22,124,162,33,23},
			{8,63,95,86,45,13,12,86,103},
			{7,63,95,86,45,41,12,81},
			{6,63,95,86,45,95,154},
			{6,134,33,45,91,46,143},
			{5,64,93,74,46,45},
			{7,65,154,93,32,153,46,45},
			{8,145,154,93,145,112,32,153,86},
			{5,71,52,152,11,93},
			{5,74,21,52,46,23},
			{3,83,34,86},
			{6,91,46,143,41,12,73},
			{6,92,11,13,12,86,103},
			{6,92,154,125,91,46,143},
			{5,92,81,41,12,81}
                			};
	
	/**
	 * Read row after row in aiueo mode; the fill loop in onCreate and the refill in onUp wrap back
	 * to row 0 after row 15.
	 */
	public int[][] odaiAiueo = {
			{5,11,12,13,14,15},
			{5,21,22,23,24,25},
			{5,31,32,33,34,35},
			{5,41,42,43,44,45},
			{5,51,52,53,54,55},
			{5,61,62,63,64,65},
			{5,71,72,73,74,75},
			{3,81,82,83},
			{5,91,92,93,94,95},
			{3,84,85,86},
			{5,101,102,103,104,105},
			{5,111,112,113,114,115},
			{5,121,122,123,124,125},
			{5,131,132,133,134,135},
			{5,141,142,143,144,145},
			{4,151,152,153,46}
			};
	
	/**
	 * Needs the extras "rate", "tekiFace" and "level" as arrays sized for the racers, since they
	 * are read with no default; the order of setup below matters because carOder and the buffer
	 * fill read fields set earlier.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
        // Created before the extras are read; its field initializers run while the view has no
        // size, so its pixel positions start at 0 until the first Repaint.
        msv = new mySurfaceView(this);
		Intent intent = getIntent();
		tp.odaiCar = intent.getBooleanExtra("odaiCar", true);
		numOfRacer = intent.getIntExtra("numOfRacer", 2);
		keyRate = intent.getFloatArrayExtra("rate");
		refreshRate = intent.getIntExtra("refresh", 50);
		sensitive = intent.getIntExtra("sensitive", 50);
		navi = intent.getBooleanExtra("navi", true);
		aiueo = intent.getBooleanExtra("aiueo", false);
		AT = intent.getBooleanExtra("AT", false);
		// Converts the repaint interval into a tick count for MyTimerTask, e.g. refresh 50 → 5
		// ticks of 10 ms; a value below 10 gives 0, which repaints on every tick.
		refreshCounter = refreshRate/10;
		dakuten = intent.getBooleanExtra("dakuten", false);
		
		// aiueo mode starts at the first row; both other modes start at a random row. Column 1
		// skips the length stored in column 0.
		if(aiueo){
			readingOdai[0] = 0;
			readingOdai[1] = 1;
		}
		else if(tp.odaiCar){
			readingOdai[0] = rand.nextInt(numOfOdai);
			readingOdai[1] = 1;
		}
		else{
			readingOdai[0] = rand.nextInt(numOfOdai);
			readingOdai[1] = 1;
		}
		
		// The race scene occupies the band from 10% of the height down to a fraction of the
		// keyboard top. With keyRate[1] = 0.6, navi mode ends it at 0.45 of the height (leaving
		// room for the advice line) and otherwise at 0.5.
		animeTopRate = 10.0f/100.0f;
		if(navi){
			animeBottomRate = keyRate[1]*4.5f/6.0f;
		}
		else{
			animeBottomRate = keyRate[1]*5.0f/6.0f;
		}
		// Car sprite height is a third of the scene band, e.g. (0.45 - 0.1) / 3 ≈ 0.117 of the
		// view height.
		carHeightRate = (animeBottomRate-animeTopRate)/3;//画面高さの割合
		
		// Maps racer index to the image index used in bmpCar and tekiPos; slot 0 is forced to 0 so
		// the player always uses the first car and face images.
		msv.tekiFace = intent.getIntArrayExtra("tekiFace");
		msv.tekiFace[0]=0;
		setContentView(msv);
		// levels needs one entry per racer; the distance multiplier becomes track units in
		// carOder, e.g. 5 * 150 * 66 = 49500.
		co = new carOder(
				intent.getFloatArrayExtra("level"),
				intent.getIntExtra("raceDist", 5)
				);
		// Fills all 20 slots in order. When the column passes the row length, the cursor moves to
		// the next row (wrapping after 15) and a 186 break is written; the extra i++ can push i to
		// 21, which ends the loop.
		if(aiueo){
			int i = 0;
			while(i <= 19){
				odaiBuf[i] = odaiAiueo[readingOdai[0]][readingOdai[1]];
				i++;
				readingOdai[1]++;
				if(readingOdai[1] > odaiAiueo[readingOdai[0]][0]){
					if(++readingOdai[0] > 15) readingOdai[0] = 0;
					readingOdai[1] = 1;
					if(i <= 19)	odaiBuf[i] = 186;
					i++;
				}
			}
		}
		else{
			// Same fill for the random tables, except that a finished row is replaced by a
			// different random row; the inner while repeats nextInt until the index changes, so
			// one entry never follows itself.
			int i = 0;
			while(i <= 19){
				if(tp.odaiCar)	odaiBuf[i] = odaiCarWords[readingOdai[0]][readingOdai[1]];
				else	odaiBuf[i] = odaiKotowaza[readingOdai[0]][readingOdai[1]];
				i++;
				readingOdai[1]++;
				if((tp.odaiCar && readingOdai[1] > odaiCarWords[readingOdai[0]][0])
					|| (!tp.odaiCar && readingOdai[1] > odaiKotowaza[readingOdai[0]][0])
				){
					int previous = readingOdai[0]; 
					while(previous == readingOdai[0]){
						readingOdai[0] = rand.nextInt(numOfOdai);
					}
					readingOdai[1] = 1;
					if(i <= 19)	odaiBuf[i] = 186;
					i++;
				}
			}
		}
		// Sound is built as a new object here and play is called once when the race screen is
		// created.
		Sound nSound = new Sound();
		nSound.play();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		resumeTimer();
		try{
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		}catch(Exception e){}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
	}
	
	

	/**
	 * Only press and release are handled, so a flick is judged from its two end points and finger
	 * movement in between is ignored. While paused, a press is routed to the pause-menu hit test
	 * instead of the keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){//押されたとき
			if(co.inPause)
				tp.tToOutPause(event.getX(), event.getY());
			else tp.onDn((int)event.getX(), (int)event.getY());
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){//離されたとき
			tp.onUp((int)event.getX(), (int)event.getY());
		}
		return true;
	}
	
	
	/**
	 * Back pauses instead of closing: the loop is stopped and one Repaint draws the pause menu,
	 * which stays on screen because no timer runs. Menu is consumed with no action, and other keys
	 * return false so the system handles them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean key = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopTimer();
			co.inPause = true;
			msv.Repaint();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			key = true;
		} else {
			key = false;
		}
		return key;
	}
	
	/**
	 * Holds the state of the current key press, shared between the touch handlers and Repaint.
	 * sliding is the pressed character key, numbered 1..12 row by row, or 0 when none is held.
	 */
	private class touchPanel{
		int keyDnPosX, keyDnPosY, keyUpPosX, keyUpPosY;
		/**
		 * Slots 1..5 hold the pressed key and its left, up, right and down neighbours in screen
		 * pixels; Repaint fills the neighbour rects with the flick previews.
		 */
		Rect[] extKeyBord = new Rect[6];
		int sliding = 0;
		boolean machigai = false;
		boolean maru = false;
		boolean odaiCar;
		long maruTime = 0;
		boolean seikaied = false;
		/**
		 * Set when the last entry was an accepted intermediate form of the target rather than the
		 * target itself; a second intermediate in a row is then counted as machigai.
		 */
		boolean tenten = false;
		long seikaiTime = 0;
		Point dnPos = new Point();
		int aiueoCounter;
		
		touchPanel(){
			sliding = 0;
			machigai = false;
			odaiCar = false;
			aiueoCounter = 0;
		}
		
		/**
		 * The two bands match the rectangles Repaint draws in pause mode: 1/8..3/8 of the height
		 * for the bmpGotoTop button, which ends the race, and 5/8..7/8 for bmpContinew, which
		 * resumes it. Touches outside both are ignored.
		 */
		void tToOutPause(float x, float y){
			if(
					x > msv.getWidth()/7//条件
					&& x < (msv.getWidth()*6)/7//条件
					&& y > msv.getHeight()*1/8//条件
					&& y < (msv.getHeight()*3)/8//条件
				){
				backToTop();
			}
			else if(	x > msv.getWidth()/7//条件
					&& x < (msv.getWidth()*6)/7//条件
					&& y > msv.getHeight()*5/8//条件
					&& y < (msv.getHeight()*7)/8//条件
			){
				co.inPause = false;
				try{
					resumeTimer();
				}catch(Exception e){
					// If the timer cannot be restarted, the activity finishes with error code 20.
					error(20);
				}
			}
		}
		
		/**
		 * The keyboard is a 5-by-4 grid: the middle three columns are character keys, the left
		 * column selects headMode or backing off, and the right column's bottom half stops lateral
		 * motion. Key touches are ignored before the start and after the player's checker flag.
		 * Outside the keyboard, only the top-right strip (the escape image drawn by Repaint) is
		 * live, and it pauses the race.
		 */
		public void onDn(int keyX, int keyY){
			int keyleft = (int)(msv.getWidth()*keyRate[0]);
			dnPos = new Point(keyX,keyY);
			touchCount++;
			Point keyPos = new Point();
			
			if(	keyY >= msv.keyTopPos								//縦幅条件
				&& keyY < msv.getHeight()*keyRate[3]							//縦幅条件
				&& keyX > msv.getWidth()*keyRate[0]					//横幅条件
				&& keyX < msv.getWidth()*keyRate[2]					//横幅条件
				&& !co.beforStart
				&& !co.checker
				){
				// Character keys lie between one fifth and four fifths of the keyboard width, i.e.
				// the middle three of five columns.
				if(	keyX > (msv.getWidth()*(keyRate[2]-keyRate[0]))/5+keyleft
					&& (msv.getWidth()*(keyRate[2]-keyRate[0]))*4/5+keyleft >= keyX
						//日本語入力
				){
					// toKeyHenkan gives column 0..2 within the character block and row 0..3; the
					// key number is row*3 + column + 1, e.g. row 2 column 1 → key 8.
					keyPos = toKeyHenkan(keyX, keyY, new Rect(
							(int)(msv.getWidth()*keyRate[0])
							, (int)(msv.getHeight()*keyRate[1]) 
							, (int)(msv.getWidth()*keyRate[2])
							, (int)(msv.getHeight()*keyRate[3]) ));
					sliding = keyPos.y* 3 + keyPos.x + 1;
					int charPosx = keyPos.x, charPosy = keyPos.y;

					// Rect geometry is in key pitches measured from the keyboard's left edge, with
					// +1 for the left control column. A neighbour can fall outside the keyboard
					// (up from row 0 lies above keyTopPos), which is where its preview is drawn.
					extKeyBord[1] = new Rect(
								msv.keyPitchx*(charPosx+1)+keyleft
								, msv.keyTopPos+msv.keyPitchy*charPosy
								, msv.keyPitchx*(charPosx+2)+keyleft
								, msv.keyTopPos+msv.keyPitchy*(charPosy+1));
					
					extKeyBord[2] = new Rect(
								msv.keyPitchx*(charPosx)+keyleft
								, msv.keyTopPos+msv.keyPitchy*charPosy
								, msv.keyPitchx*(charPosx+1)+keyleft
								, msv.keyTopPos+msv.keyPitchy*(charPosy+1));
					
					extKeyBord[3] = new Rect(
								msv.keyPitchx*(charPosx+1)+keyleft
								, msv.keyTopPos+msv.keyPitchy*(charPosy-1)
								, msv.keyPitchx*(charPosx+2)+keyleft
								, msv.keyTopPos+msv.keyPitchy*(charPosy));

					extKeyBord[4] = new Rect(
								msv.keyPitchx*(charPosx+2)+keyleft
								, msv.keyTopPos+msv.keyPitchy*(charPosy)
								, msv.keyPitchx*(charPosx+3)+keyleft
								, msv.keyTopPos+msv.keyPitchy*(charPosy+1));
					
					extKeyBord[5] = new Rect(
								msv.keyPitchx*(charPosx+1)+keyleft
								, msv.keyTopPos+msv.keyPitchy*(charPosy+1)
								, msv.keyPitchx*(charPosx+2)+keyleft
								, msv.keyTopPos+msv.keyPitchy*(charPosy+2));

				}
				
				else if(  keyX < msv.keyPitchx+keyleft ){
					// Left column rows map to headMode 0, 1 and 2, which Yincrease and onSeikai
					// use to decide which way a correct entry pushes car 0; choosing row 0 also
					// clears any lateral velocity that is zero or positive.
					if(keyY < msv.keyTopPos+msv.keyPitchy){
						if(co.carV[0][1] >= 0)	co.carV[0][1] = 0;
						co.headMode[0] = 0;
					}
					else if(keyY < msv.keyTopPos+msv.keyPitchy*2){
					  	co.headMode[0] = 1;
					}
					else if(keyY < msv.keyTopPos+msv.keyPitchy*3){
						co.headMode[0] = 2;
					}
					else	co.backOff[0] = co.getPosition(0);
				}
				
				else if( keyX > msv.keyPitchx*4+keyleft ){
					if(keyY > msv.keyTopPos+msv.keyPitchy*2)
						co.carV[0][1] = 0;
				}				
				
			}
			else if( keyY < msv.getHeight()/20					//縦幅条件
					&& keyX > msv.getWidth()*7/10	//横幅条件
					){//閉じるボタン
					stopTimer();
					co.inPause = true;
					msv.Repaint();
			}		
		} 
		
		/**
		 * Every release ends backing off. If a character key was pressed, the gesture becomes
		 * whereKey (1 tap, 2 left, 3 up, 4 right, 5 down), the key/whereKey pair becomes nyuryoku,
		 * nyuryoku is judged against odaiBuf[0], and onSeikai applies the result to car 0.
		 */
		void onUp(int keyX, int keyY){

			if( co.backOff[0] != 999) co.backOff[0] = 999;
			
			if(sliding != 0
					&& !co.beforStart
					&& !co.checker){

				int whereKey=0;
				// Tap test: both offsets must be below sensitive% of a key pitch, e.g. pitch 200
				// and sensitive 50 → |dx| < 100 and |dy| < 100.
				if(	Math.abs(keyX-dnPos.x) < msv.keyPitchx*sensitive/100
					&& Math.abs(keyY-dnPos.y) < msv.keyPitchy*sensitive/100
					){
					whereKey = 1;//同じとこをタッチした
				}
				else if( keyY-dnPos.y > keyX-dnPos.x ){
					if( keyY-dnPos.y > -(keyX-dnPos.x) ){
						//下
						whereKey=5;
					}
					else{
						//左
						whereKey=2;
					}
				}
				else{
					if( keyY-dnPos.y > -(keyX-dnPos.x) ){
						//右
						whereKey=4;
					}
					else{
						//上
						whereKey=3;
					}
				}
				if(1 <= whereKey && whereKey <= 5){
					// Key 8 maps only tap, up and down to columns 1..3; left or right leave
					// nyuryoku as it was, and that old value is judged again below.
					if(sliding == 8){
						if(whereKey == 3){
							nyuryoku[0] = sliding;
							nyuryoku[1] = 2;
						}
						if(whereKey == 5){
							nyuryoku[0] = sliding;
							nyuryoku[1] = 3;
						}
						if(whereKey == 1){
							nyuryoku[0] = sliding;
							nyuryoku[1] = 1;
						}
					}
					else if(sliding == 11){
						if(whereKey == 1){
							nyuryoku[0] = 8;
							nyuryoku[1] = 4;
						}
						if(whereKey == 2){
							nyuryoku[0] = 8;
							nyuryoku[1] = 5;
						}
						else if(whereKey == 3){
							nyuryoku[0] = 8;
							nyuryoku[1] = 6;
						}
						else if(whereKey == 4){
							nyuryoku[0] = 15;
							nyuryoku[1] = 4;
						}
					}
					else if (sliding == 10){
						
						if(dakuten){
							if(whereKey == 2){
								if(nyuryoku[0] == 4 && nyuryoku[1] == 3){
									nyuryoku[0] = 12;
									nyuryoku[1] = 3;
								}
								
								else if(nyuryoku[0] == 4 && nyuryoku[1] == 6){
									nyuryoku[0] = 12;
									nyuryoku[1] = 3;
								}

								else if(nyuryoku[0] == 1){
									nyuryoku[0] = 16;
								}
								else if(nyuryoku[0] == 2){
									nyuryoku[0] = 10;
								}
								else if(nyuryoku[0] == 3){
									nyuryoku[0] = 11;
								}
								else if(nyuryoku[0] == 4){
									nyuryoku[0] = 12;
								}
								else if(nyuryoku[0] == 8){
									if(1 <= nyuryoku[1] && nyuryoku[1] <= 3)
										nyuryoku[0] = 15;
								}
								else if(nyuryoku[0] == 13){
									nyuryoku[0] = 13;
								}
								else if(nyuryoku[0] == 6){
									nyuryoku[0] = 13;
								}

							}
							else if(whereKey == 4){
								if(nyuryoku[0] == 4 && nyuryoku[1] == 3){
									nyuryoku[0] = 4;
									nyuryoku[1] = 6;
								}
								else if(nyuryoku[0] == 13){
									nyuryoku[0] = 14;
								}
								else if(nyuryoku[0] == 6){
									nyuryoku[0] = 14;
								}
							}
						}
						if(whereKey == 1){
							if(nyuryoku[0] == 4 && nyuryoku[1] == 3){
								nyuryoku[0] = 4;
								nyuryoku[1] = 6;
							}
							else if(nyuryoku[0] == 4 && nyuryoku[1] == 6){
								nyuryoku[0] = 12;
								nyuryoku[1] = 3;
							}
							else if(nyuryoku[0] == 1){
								nyuryoku[0] = 16;
							}
							else if(nyuryoku[0] == 2){
								nyuryoku[0] = 10;
							}
							else if(nyuryoku[0] == 3){
								nyuryoku[0] = 11;
							}
							else if(nyuryoku[0] == 4){
								if(nyuryoku[1] == 3){
									nyuryoku[1] = 6;
								}
								else if(nyuryoku[1] == 6){
									nyuryoku[1] = 3;
									nyuryoku[0] = 12;
								}
								else{
									nyuryoku[0] = 12;
								}
							}
							else if(nyuryoku[0] == 8){
								if(1 <= nyuryoku[1] && nyuryoku[1] <= 3)
									nyuryoku[0] = 15;
							}
							else if(nyuryoku[0] == 13){
								nyuryoku[0] = 14;
							}
							else if(nyuryoku[0] == 6){
								nyuryoku[0] = 13;
							}
						}

					}	
					else if (sliding != 12){
						nyuryoku[0] = sliding;
						nyuryoku[1] = whereKey;
						sliding =0;
					}
					sliding = 0;
				
				// Match: e.g. key 5 flicked up gives 5*10 + 3 = 53. A match clears needSeikai so
				// the next-entry preview can time out, and starts the 500 ms red circle and entry
				// display in Repaint.
				if(odaiBuf[0] == nyuryoku[0] * 10 + nyuryoku[1]){
					
					seikaied = true;
					if(msv.needSeikai)	msv.needSeikai = false;
					tenten = false;
					maru = true;
					seikaiTime = System.currentTimeMillis();
					// Shifts the queue left and appends one code. An exhausted row appends a 186
					// break and resets the column; on the following append the break sits at slot
					// 18, so the next row starts at column 1 and the cursor moves to 2. The loop
					// repeats while slot 0 is a break, so the head is always a real code.
					if(aiueo){
						while(true){
							for(int i = 0; i < 19; i++)	odaiBuf[i] = odaiBuf[i+1];
							if(readingOdai[1] > odaiAiueo[readingOdai[0]][0]){
								readingOdai[1] = 1;
								odaiBuf[19] = 186;
							}
							else if(odaiBuf[18] == 186){
								if(++readingOdai[0] > 15) readingOdai[0] = 0;
								odaiBuf[19] = odaiAiueo[readingOdai[0]][1];
								readingOdai[1] = 2;
							}
							else{
								odaiBuf[19] = odaiAiueo[readingOdai[0]][readingOdai[1]];
								readingOdai[1]++;
							}
							if(odaiBuf[0] == 186) continue;
							else break;
						}
					}
					else {
						while(true){
							for(int i = 0; i < 19; i++)	odaiBuf[i] = odaiBuf[i+1];
							if(	(odaiCar && readingOdai[1] > odaiCarWords[readingOdai[0]][0])
								|| (!odaiCar && readingOdai[1] > odaiKotowaza[readingOdai[0]][0])
							){
								readingOdai[1] = 1;
								odaiBuf[19] = 186;
							}
							else{
									if(odaiBuf[18] == 186){
										// Picks a new random row that differs from the one just
										// finished, as in onCreate.
										int previous = readingOdai[0]; 
										while(previous == readingOdai[0]){
											readingOdai[0] = rand.nextInt(numOfOdai);
										}
										if(odaiCar){
											odaiBuf[19] = odaiCarWords[readingOdai[0]][1];
										}
										else{
											odaiBuf[19] = odaiKotowaza[readingOdai[0]][1];
										}
										readingOdai[1] = 2;
									}
									else{
										if(odaiCar){
											odaiBuf[19] = odaiCarWords[readingOdai[0]][readingOdai[1]];
										}
										else{
											odaiBuf[19] = odaiKotowaza[readingOdai[0]][readingOdai[1]];
										}
										readingOdai[1]++;
									}
							}
							if(odaiBuf[0] == 186) continue;
							else break;
						}
					}
					machigai = false;
				}
				else{
					// Not an exact match. Each case below checks whether the entry is the
					// unconverted form of the target, undoing one key-10 conversion: 123 accepts
					// 43 or 46, 46 accepts 43, 100..129 accept target-80 (103 ← 23), 130s accept
					// target-70 (133 ← 63), 140s accept target-80 (143 ← 63), 151..153 accept
					// target-70 (151 ← 81), 160s accept target-150 (162 ← 12). A first such step
					// sets tenten; a second one in a row counts as machigai and clears nyuryoku.
					seikaied = false;
					if(odaiBuf[0] == 123){
						if(43 == nyuryoku[0] * 10 + nyuryoku[1]){
							if(tenten){
								machigai = true; 
								tenten = false;
								nyuryoku[0] = nyuryoku[1] = 0;
							}
							else{
								tenten = true;
								machigai = false;
							}
						}
						else if(46 == nyuryoku[0] * 10 + nyuryoku[1]){
							machigai = false;
							tenten = true;
						}
						else if(nyuryoku[0] * 10 + nyuryoku[1] == 123){
							machigai = false;
							tenten = false;
						}
						else{
							machigai = true;
							tenten = false;
						}
					}
					else if(odaiBuf[0] == 46){
						if(nyuryoku[0] == 4 && nyuryoku[1] == 3){
							if(tenten){
								machigai = true; 
								tenten = false;
								nyuryoku[0] = nyuryoku[1] = 0;
							}
							else{
								machigai = false;
								tenten = true;
							}
						}
						else{
							machigai = true;
							tenten = false;
						}
					}
					else if(odaiBuf[0] >= 100 && odaiBuf[0] <= 129){
						if( odaiBuf[0] - 80 == nyuryoku[0] * 10 + nyuryoku[1]){
							if(tenten){
								machigai = true; 
								tenten = false;
								nyuryoku[0] = nyuryoku[1] = 0;
							}
							else{
								machigai = false;
								tenten = true;
							}
						}
						else{
							tenten = false;
							machigai = true;
						}
					}
					else if( odaiBuf[0] / 10 == 13){
						// For 13x targets an entry of target-10 (a 12x code) is not treated as a
						// mistake either, though it leaves tenten as it was.
						if(odaiBuf[0] - 70== nyuryoku[0] * 10 + nyuryoku[1]){
							if(tenten){
								machigai = true; 
								tenten = false;
								nyuryoku[0] = nyuryoku[1] = 0;
							}
							else{
								machigai = false;
								tenten = true;
							}
						}
						else if(odaiBuf[0] -10  == nyuryoku[0] * 10 + nyuryoku[1]){
							machigai = false;
						}
						else{
							machigai = true;
							tenten = false;
						}
					}
					else if(odaiBuf[0] / 10 == 14){
						// For 14x targets, besides target-80, the 13x form (target-10) is
						// accepted, since key 10 tapped on 13x produces 14x.
						if(odaiBuf[0] == nyuryoku[0] * 10 + nyuryoku[1]){
							if(tenten){
								machigai = true; 
								tenten = false;
							}
							else{
								tenten = true;
								machigai = false;
							}
						}
						else if(odaiBuf[0] - 80 == nyuryoku[0] * 10 + nyuryoku[1]){
							machigai = false;
						}
						else if(odaiBuf[0] - 10 == nyuryoku[0] * 10 + nyuryoku[1]){
							machigai = false;
							tenten = false;
						}
						else{
							machigai = true;
							tenten = false;
						}
					}
					else if( odaiBuf[0] >= 151 && odaiBuf[0] <= 153){
						if(odaiBuf[0] - 70 == nyuryoku[0] * 10 + nyuryoku[1]){
							if(tenten){
								tenten = false;
								machigai = true;
								nyuryoku[0] = nyuryoku[1] = 0;
							}
							else{
								machigai = false;
								tenten = true;
							}
						}

						else{
							machigai = true;
							tenten = false;
						}
					}
					else if( odaiBuf[0] / 10 == 16){
						if(odaiBuf[0] - 150 == nyuryoku[0] * 10 + nyuryoku[1]){
							if(tenten){
								tenten = false;
								machigai = true;
								nyuryoku[0] = nyuryoku[1] = 0;
							}
							else{
								tenten = true;
								machigai = false;
							}
						}
						else{
							machigai = true;
							tenten = false;
						}
					}
					else{
						machigai = true;
						tenten = false;
					}			
				}
					// With AT set a wrong entry is never penalized. Partial steps also arrive here
					// with machigai false, so they speed the car up just like a full match.
					if(AT) machigai = false;
					co.onSeikai(machigai);
				
				}
				else	sliding = 0;

			}
		}
		
		/**
		 * Drops the left control column (one fifth of the width), then scales into fifths across
		 * and quarters down. With left 0 and width 500, inx 250 → 250 - 100 = 150 → 5*150/500 =
		 * 1.5 → column 1.
		 */
		Point toKeyHenkan(int inx, int iny, Rect keySize){
			Point out = new Point();
			
	        float tempx = (float)inx - keySize.left - keySize.width()/5;
	        float tempy = (float)iny - keySize.top;
	        out.x = (int)(5.0f*tempx/keySize.width());
	        out.y = (int)(4.0f*tempy/keySize.height());
	  
	        return out;
		}

	}
	
	/**
	 * Race physics and AI for up to 11 racers; index 0 is the player. X is distance along the
	 * track and Y the lateral position in 0..trackLimit. Methods generally call sort(0) before
	 * reading oder, because positions change every tick.
	 */
	public class carOder{
		/**
		 * oder[k][0] lists racer indices by ascending X (0 is last place, numOfRacer-1 the
		 * leader); oder[k][1] lists them by ascending Y for drawing.
		 */
		int[][] oder = new int[11][2];
		float[][] carPos = new float[11][2];
		float[][] carV = new float[11][2];
		float[] goalSpeed = new float[11];
		float[] level = new float[11];
		/**
		 * Per-racer boost computed by SSdo from the cars just ahead; Repaint shows an indicator
		 * while the player's value is non-zero.
		 */
		float[] SS = new float[11];
		/**
		 * Milliseconds between AI key presses, level*10, e.g. level 30 → one press every 300 ms.
		 */
		int[] AiKeyOver = new int[11];
		int[] AiKeyCounter = new int[11];
		int[] headMode = new int[11];
		boolean[] deffencing = new boolean[11];
		/**
		 * 999 means the racer is not backing off; any other value is the order index it had when
		 * backing off began, which offense compares to end it early.
		 */
		int[] backOff = new int[11];
		long[] backOffEndtime = new long[11];
		boolean[] crush = new boolean[11];
		/**
		 * Divisors turning speed into distance per millisecond: X moves v*deltaMs/500, so v = 100
		 * over a 10 ms tick moves 2 units.
		 */
		float Xbunbo = 500.0f;
		float Ybunbo = 120.0f;
		float ssRange = 1200.0f;
		float ssRate = 1000000.0f;
		int[] rank = new int[11];
		long startJikoku;
		boolean allfinish = false;
		long[] finishTime = new long[11];
		float seppen;
		boolean inPause = false;
		long playerCheckeredTime = 0;
		/**
		 * Sized for 32 sectors; with 5000-unit sectors that covers 160000 units of track.
		 */
		long[][] sectorTime = new long[11][32];
		boolean needDispSectorTime;
		int[][] sectorJuniFace = new int[32][11];
		int[] runningSector = new int[11];
		int[] passedCpCounter = new int[32];
		int[] playerSectorJuni = new int[32];
		int[] backOffCounter = new int[11];
		boolean passingSector;
		Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		/**
		 * Collision box: two cars overlap when their X positions differ by less than ≈66.7 and
		 * their Y positions by less than 325.
		 */
		float xDefLimit = 1000.0f * carWidthRate / 3.0f;
		float yDefLimit = 325.0f;
		long alloverTime;
		boolean beforStart;
		boolean checker;
		long stopTime;
		long raceDistance;
		float accelXYrate;
		long lastPassSectorTime;
		int topRunnigSector;
		
		/**
		 * Lines cars up behind X = 0 in two lateral rows: even indices at Y 1250, odd at 250. X
		 * steps back by 4*xDefLimit per pair and 1.5*xDefLimit for the odd car, e.g. j=0 → -500,
		 * j=1 → -600, j=2 → ≈-766.7. The j*0.01 and j*0.1 terms keep positions from tying exactly.
		 */
		public carOder(float[] levels, long distance){
			alloverTime = 0;
			beforStart = true;
			checker = false;
			stopTime = 0;
			raceDistance = distance * 150 * (int)xDefLimit;
			accelXYrate = 0.5f;
			lastPassSectorTime = 0;
			topRunnigSector = 1;
			
			for(int j = 0; j < numOfRacer; j++){
					rank[j] = -1;
					SS[j] = 0.0f;
					carPos[j][1] = trackLimit/2.0f+(0.5f-j%2)*trackLimit/1.5f + j*0.1f;
					carPos[j][0] = - (j/2)*xDefLimit*4 - (j%2)*xDefLimit*1.5f - 500.0f + j*0.01f;
					headMode[j] = 1;
					carV[j][0] = 100.0f;//speed
					carV[j][1] = 0.0f;//speed
					level[j] = levels[j];
					AiKeyOver[j] = (int)( level[j]*10.0f );
					backOff[j] = 999;
					crush[j] = false;
					finishTime[j] = 0;
					backOffCounter[j] = 0;
					for(int k = 0; k < 32; k++){
						passedCpCounter[k] = 0;
						sectorTime[j][k] = 0;
						sectorJuniFace[k][j] = 0;
					}
					runningSector[j] = 1;
			}
			// Both orderings are filled so that move and Repaint can read oder from the first
			// tick.
			sort(0);
			sort(1);
		}
		
		/**
		 * One physics step. Before the start only the X motion and checks run, so the grid rolls
		 * toward the line at speed 100: the player covers 500 units at 2 per 10 ms tick, about 2.5
		 * s. Steering, AI and boosts run only after that.
		 */
		public void move(long deltaMs){
			if(deltaMs <= 1000){
				int seppenLimit = 10000;
				
				sort(0);
				
				seppen += deltaMs/1000f;
				// seppen is elapsed seconds used only to drift the background; it wraps to 0 at
				// 10000.
				if(seppen >= seppenLimit) seppen = 0;
				if(!beforStart){
					aiMove(deltaMs);
					Yincrease(deltaMs);
					doubleCheck();
					SSdo(deltaMs);
				}
				Xincrease(deltaMs);
				doubleCheck();
				allfinish = checkOver(deltaMs);
				// The race ends after every racer has finished, 1.2 s have passed since that
				// moment, and every car has slowed to 5 or below.
				if(allfinish && System.currentTimeMillis()-alloverTime > 1200){
					boolean flg = true;
					for(int i = 0; i < numOfRacer; i++){
						if(carV[i][0] > 5.0f) flg = false;
					}
					if(flg)	backToTop();
				}
				// The race clock starts when the player's car crosses X = 0.
				if(beforStart && carPos[0][0] >= 0.0f){
					beforStart = false;
					startJikoku = System.currentTimeMillis();
				}
				// Sector times stay on screen until 3 s after the last racer passed the most
				// recent sector.
				if(needDispSectorTime && !passingSector){
					if(lastPassSectorTime + 3000 < System.currentTimeMillis() - startJikoku ){
						needDispSectorTime = false;
					}
				}
			}
		}
			
		/**
		 * Walks the order from the leader backward, so cars ahead have already moved when a
		 * follower checks against them. A follower that would overlap a car ahead is placed 1.01
		 * collision lengths behind it, slowed to 95% of that car's speed while the car ahead gains
		 * 5%, and marked crush for offense.
		 */
		void Xincrease(long deltaMs){
			int nowCar;
			float afterPosX,afterPosY,compPosX,compPosY;
			float defX,defY;
			int target;
			float toPlus;
			sort(0);
			for( int i = numOfRacer-1 ; i >= 0; i-- ){
				nowCar = oder[i][0];
				if(backOff[nowCar] != 999){
					// Backing off slows the car by deltaMs/100 per step, 0.1 per 10 ms tick,
					// without going below zero.
					carV[nowCar][0]-=(float)deltaMs / 100.0f;
					if(carV[nowCar][0] < 0.0f) carV[nowCar][0] = 0.0f;
				}
				toPlus = carV[nowCar][0]*deltaMs/Xbunbo;
				afterPosX = carPos[nowCar][0] + toPlus;
				afterPosY = carPos[nowCar][1];
				if(i != numOfRacer){
					for(int j = i+1; j < numOfRacer; j++){
						target = oder[j][0];
						if(nowCar != 0 && backOff[nowCar] != 999){
							// An AI car stops backing off once it is slower than two thirds of the
							// speed of a car ahead of it.
							if(carV[nowCar][0] < carV[target][0]*2.0f/3.0f) backOff[nowCar] = 999;
						}
						compPosX = carPos[target][0];
						compPosY = carPos[target][1];
						defX = Math.abs( compPosX - afterPosX );
						defY = Math.abs( compPosY - afterPosY );
							if( defX < xDefLimit && defY <  yDefLimit ){
				  				toPlus = 0;
				  				carPos[nowCar][0] = carPos[target][0] - xDefLimit * 1.01f;
				  				carV[nowCar][0] = carV[target][0]*0.95f;
				  				carV[target][0] = carV[target][0]*1.05f;
				  				crush[nowCar] = true;
				  				if(nowCar == 0 || target == 0)	vib.vibrate(100);
				  			}
					}
				}
				if(toPlus != 0)	carPos[nowCar][0] += toPlus;
				int targetSector = runningSector[i] + 1;
				// Sector boundaries sit every 75 collision lengths, 75 * 66.7 ≈ 5000 units. On
				// crossing, the passing order, the player's place and the elapsed time are stored;
				// the first car through sets passingSector and advances topRunnigSector, and the
				// last one clears passingSector and stamps lastPassSectorTime.
				if(carPos[i][0] > runningSector[i] * xDefLimit * 75 ){
					sectorJuniFace[targetSector][passedCpCounter[targetSector]] = i;
					if(i == 0){
						playerSectorJuni[targetSector] = passedCpCounter[targetSector];
						needDispSectorTime = true;
					}
					sectorTime[passedCpCounter[targetSector]][targetSector] = System.currentTimeMillis() - startJikoku;
					if(passedCpCounter[targetSector] == 0){
						passingSector = true;
						topRunnigSector++;
					}
					else if(passedCpCounter[targetSector] == numOfRacer-1){
						lastPassSectorTime = System.currentTimeMillis() - startJikoku;
						passingSector = false;
					}
					runningSector[i]++;
					passedCpCounter[targetSector]++;
				}
			}
		}

		/**
		 * headMode limits lateral velocity: 1 zeroes it, 0 allows only negative, 2 only positive.
		 * A step that would leave 0..trackLimit or overlap another car is cancelled; AI cars are
		 * then set back to straight. In a lateral collision, opposite or zero velocities are both
		 * zeroed, while same-direction velocities both take the slower one. Either way the car
		 * with larger Y is nudged 2 units.
		 */
		void Yincrease(long deltaMs){

			float afterPosX,afterPosY;
			float defX,defY;
			float toPlus;
			
			
			for(int i = 0; i < numOfRacer; i++){
				if(headMode[i] == 1){
					carV[i][1] = 0;
				}
				else if(headMode[i] == 0 && carV[i][1] > 0){
					carV[i][1] = 0;
				}
				else if(headMode[i] == 2 && carV[i][1] <0){
					carV[i][1] = 0;
				}
				toPlus = carV[i][1] * deltaMs / Ybunbo;
				afterPosY = carPos[i][1] + toPlus;
				afterPosX = carPos[i][0];
				if(afterPosY < 0){
					carPos[i][1] = 0;
					carV[i][1] = 0;
					toPlus = 0;
					if(i != 0) headMode[i] = 1;
				}
				if(afterPosY > trackLimit){
					carPos[i][1] = trackLimit;
					carV[i][1] = 0;
					toPlus = 0;
					if(i != 0)	headMode[i] = 1;
				}
				for(int j = 0; j < numOfRacer; j++){
					if(i != j){
						defX = Math.abs(afterPosX - carPos[j][0]);
						defY = Math.abs(afterPosY - carPos[j][1]);
						if(defX < xDefLimit && defY < yDefLimit ){
							toPlus = 0;
							if(i != 0)	headMode[i] = 1;
				  			if(carV[i][1] * carV[j][1] <= 0){
				  				carV[i][1] = carV[j][1] = 0;
				  				if(carPos[i][1] > carPos[j][1]) carPos[i][1]+=2;
				  				else carPos[j][1]+=2;
				  			}
				  			else{
				  				if( Math.abs(carV[i][1]) > Math.abs(carV[j][1]) )	carV[i][1] = carV[j][1];
				  				else carV[j][1] = carV[i][1];
				  				if(carPos[i][1] > carPos[j][1]) carPos[i][1]+=2;
				  				else carPos[j][1]+=2;
				  			}
				  			if(i == 0 || j == 0)	vib.vibrate(100);
						}
					}
				}
				if(toPlus != 0)			carPos[i][1] += toPlus;
			}
		}
		
		/**
		 * For each car but the leader, adds a term for every car ahead that is less than ssRange +
		 * xDefLimit ahead and laterally within yDefLimit: (ssRange - gap) * (yDefLimit - |dy|/20)
		 * / ssRate, where gap is the distance to that car's rear. A gap of 200 with dy 0 gives
		 * 1000*325/1e6 = 0.325, which adds 0.325*10/50 = 0.065 speed per 10 ms tick. Finished or
		 * backing-off cars get no boost.
		 */
		void SSdo(long deltaMs){
			sort(0);
			if (numOfRacer == 1 ) SS[0] = 0.0f;
			else{
				SS[oder[numOfRacer-1][0]] = 0.0f;
				for( int i = 0 ; i < numOfRacer-1 ; i++ ){
					int selected = oder[i][0];
					SS[selected] = 0.0f;
					for (int j = i+1; j < numOfRacer; j++){
						int nextCar = oder[j][0];
						if(	carPos[selected][0] >= carPos[nextCar][0]-ssRange-xDefLimit
							&& Math.abs(carPos[selected][1] - carPos[nextCar][1]) < yDefLimit
							&& rank[selected] == -1
							&& !beforStart){
							SS[selected] += (ssRange-(carPos[nextCar][0]-xDefLimit-carPos[selected][0]))
										*(yDefLimit-(Math.abs(carPos[nextCar][1] - carPos[selected][1]))/20.0f)
										/ssRate;
						}
					}
					if(SS[selected] < 0) SS[selected] = 0.0f;
					if( backOff[selected] == 999 ){
						carV[selected][0] += SS[selected] * (float)deltaMs / 50.0f;
						// The boost also strengthens any lateral motion in its current direction,
						// at half the rate applied to X.
						if( carV[selected][1] > 0 ){
							carV[selected][1] += SS[selected] * (float)deltaMs / 100.0f;
						}
						else if( carV[selected][1] < 0){
							carV[selected][1] -= SS[selected] * (float)deltaMs / 100.0f;
						}
					}
				}
			}
		}

		/**
		 * Repeats until no car is outside 0..trackLimit laterally and no pair overlaps. On each
		 * overlap every car is stepped back by 10 ms of its own velocity, and the whole check runs
		 * again.
		 */
		void doubleCheck(){
			boolean allOk = false;
			boolean[] crushFlg = new boolean[11];
			for(int i = 0; i < numOfRacer; i++) 	crushFlg[i] = false;
			while(!allOk){
				allOk = true;
				int numOfPositivePos = 0;
				for(int i = 0; i < numOfRacer; i++){
					if( carPos[i][1] > trackLimit/2.0f)	numOfPositivePos++;
				}
			  	for(int i = 0; i < numOfRacer; i++){
			  		if(carPos[i][1] < 0){
			  			carPos[i][1] = 0;
			  			carV[i][1] = 0;
			  			allOk = false;
			  			if(i == 0)		vib.vibrate(100);
			  		}
			  		else if(carPos[i][1] > trackLimit){
			  			carPos[i][1] = trackLimit;
			  			carV[i][1] = 0;
			  			allOk = false;
			  			if(i == 0)		vib.vibrate(100);
			  		}
			  		if(i != numOfRacer-1){
			  			for(int j = i+1; j < numOfRacer; j++){
			  				boolean xInDef,yInDef;
			  				
			  				if(Math.abs(carPos[i][0] - carPos[j][0]) < xDefLimit) xInDef = true;
			  				else xInDef = false;
			  				if(Math.abs(carPos[i][1] - carPos[j][1]) < yDefLimit) yInDef = true;
			  				else yInDef = false;
			  					if( xInDef & yInDef ){
			  						allOk = false;
			  						for(int k = 0; k < numOfRacer; k++){
			  							carPos[k][1] -= carV[k][1]*10/Ybunbo;
			  							carPos[k][0] -= carV[k][0]*10/Xbunbo;
			  						}
			  					}
			  			}
			  		}
			  	}
			}
		}
		
		/**
		 * On crossing raceDistance a car is ranked by how many already finished (0 = winner), with
		 * its finish time and speed stored; the player's finish sets checker, which blocks input.
		 * Returns true once every car has finished, stamping alloverTime the first time.
		 */
		boolean checkOver(long deltaMs){
			boolean flg = true;
			
			sort(0);
			for( int i = 0; i < numOfRacer; i++ ){
				if ( carPos[i][0] >= raceDistance ){
					if(rank[i] == -1) {
						if(i == 0) 	playerCheckeredTime = System.currentTimeMillis();
						goalSpeed[i] = carV[i][0];
						int counter = 0;
						for( int j = 0; j < numOfRacer; j++ ){
							if(rank[j] != -1 && i != j) counter++;
						}
						rank[i] = counter;
						finishTime[i] = System.currentTimeMillis()-startJikoku;
						if(i == 0)	checker=true;
					}
					else{
						// Past the finish zone a car brakes by a third of its finish speed per
						// second, e.g. 150 → 0.5 per 10 ms tick, and speeds at or below 2 snap to
						// 0.
						if(carPos[i][0] > raceDistance+xDefLimit*(numOfRacer+1)){
							carV[i][1] = 0;
							carV[i][0] -= (goalSpeed[i] / 3.0f) * deltaMs / 1000;
							if(carV[i][0] <= 2.0f) carV[i][0] = 0.0f;
						}
					}
				}
				else {
					flg = false;
				}
			}
			if(flg){
				if(alloverTime == 0)	alloverTime = System.currentTimeMillis();
				return true;
			}
			else{
				// The race is also ended 10 s after the player finishes or 300 s after the start.
				// Unfinished cars are ranked from their current order: with 4 racers the car at
				// order index 3 gets rank 0.
				if((System.currentTimeMillis() - playerCheckeredTime > 10000 && playerCheckeredTime != 0)
						|| (System.currentTimeMillis()-co.startJikoku > 300000 && !co.beforStart)){
					sort(0);
					for( int i = 0; i < numOfRacer; i++ ){
						if(rank[i] == -1)	rank[i] = numOfRacer-1-getPosition(i);
					}
					allfinish = true;
					backToTop();
				}
			}
			return false;
			
		}
		
		/**
		 * Only car 0 is driven here. A correct entry adds level*0.5 forward speed when going
		 * straight, or level laterally in the headMode direction; a mistake removes level/10
		 * forward speed, floored at 0. With level 20: +10 or -2.
		 */
		void onSeikai(boolean machigai){
			if(!beforStart){
				if(!machigai){
					if(headMode[0] == 1)	carV[0][0] += level[0] * accelXYrate;
					else if(headMode[0] == 0)	carV[0][1] -= level[0];
					else if(headMode[0] == 2)	carV[0][1] += level[0];
				}
				else{
					
					carV[0][0] -= level[0] / 10.0f;
					if(carV[0][0] < 0)
						carV[0][0] = 0.0f;
				}
			}
		}
		
		/**
		 * Each AI car accumulates time and, after AiKeyOver ms, picks offense or defense and then
		 * applies one press in its headMode direction. This mirrors onSeikai with a level of 1:
		 * forward +0.5, or ±1 laterally. The advice line is cleared each time so only fresh hints
		 * remain.
		 */
		void aiMove(long deltaMs){
			for(int i = 1; i < numOfRacer; i++){
				AiKeyCounter[i]+=deltaMs;
				if(AiKeyCounter[i] > AiKeyOver[i]){
					AiKeyCounter[i] = 0;
					sort(0);
					if(!beforStart){
						msv.advice = "";
						if(offOrDeff(i)){//攻撃
							offense(i);
						}
						else{//防御
							
							backOffCounter[i] = 0;
							deffence(i);
						}
					}
					if(headMode[i] == 0){
						carV[i][1] -= 1.0f;
					}
					else if(headMode[i] == 1){
						carV[i][0] += 1.0f*accelXYrate;
					}
					else{
						carV[i][1] += 1.0f;
					}
				}
			}
		}
		
		/**
		 * Returns true for offense. The car in last place attacks and the leader defends. Others
		 * compare how soon the car behind reaches them with how soon they reach the car ahead: gap
		 * behind 100 closing at 2 → 50, gap ahead 60 closing at 3 → 20 < 50 → attack. A negative
		 * time means no closing; float division by a zero speed gap gives an infinity rather than
		 * an exception.
		 */
		boolean offOrDeff(int carNum){
			
			int posCar = getPosition(carNum);
			if(posCar == 0){
				return true;
			}
			else if(posCar == numOfRacer-1){
				return false;
			}
			else{
				float reachTimeBack = (carPos[carNum][0] - carPos[oder[posCar - 1][0]][0])
										/(carV[oder[posCar - 1][0]][0] - carV[carNum][0]);
				if(reachTimeBack < 0)
					return true;
				else{
					float reachTimeFront = (carPos[oder[posCar + 1][0]][0] - carPos[carNum][0] )
										/(carV[carNum][0] - carV[oder[posCar + 1][0]][0]);
					if(reachTimeFront < 0)
						return false;
					else if(!(reachTimeFront < reachTimeBack))
						return false;
					else{
						return true;
					}
				}
			}
			
		}
		
		/**
		 * Defends against the car directly behind (order index minus one). When not slower than
		 * it, the car just drives straight. Otherwise it shadows the pursuer's lateral direction
		 * or position, holding still near a track edge the pursuer is also near. With navi on,
		 * advice strings describe the player's position relative to this car.
		 */
		public void deffence(int carNum){
			if(getPosition(carNum) != 0){
				int target = oder[getPosition(carNum) - 1][0];
				if(carV[carNum][0] >= carV[target][0]){
					headMode[carNum] = 1;
					carV[carNum][1] = 0;
					if( Math.abs(carPos[carNum][0] - carPos[target][0]) < xDefLimit){
						headMode[carNum] = 1;
					}
					if(navi){
						
						if(carPos[0][0] < carPos[carNum][0] - xDefLimit && Math.abs(carPos[carNum][1] - carPos[0][1]) < yDefLimit){
							msv.advBack = 0;
							msv.advForward = 1;
							
							
							if(Math.abs(carPos[0][1] - carPos[carNum][1]) < yDefLimit
									&& carPos[carNum][0] - xDefLimit*1.2f < carPos[0][0]
									&& carV[0][0] < carV[carNum][0]*1.2f
									){
								msv.advice = "煮詰まった!ブレーキをかけよう";
							}
							
							else if( Math.abs(carPos[0][1] - carPos[carNum][1]) <= yDefLimit * 0.05){
								msv.advice = "タイヤの位置はバッチリ！";
							}
							
							else	msv.advice = "SS内でも逃げられてる！加速しよう！";
						}
						
						else if(carPos[carNum][0] - ssRange > carPos[0][0]){
							msv.advice = "SSに入るまで加速しよう！";
						}
						
						else if(carPos[carNum][0] - ssRange*9.0f/10 > carPos[0][0]){
							msv.advice = "SSが効かなくなっちゃう！";
						}
						
						else{
							msv.advice = "逃げられてる！SSに入ろう！";
						}
					}
					
				}
				else{
					if(navi){
						msv.advBack = 0;
						msv.advForward = 2;
						if(Math.abs(carPos[0][1] - carPos[carNum][1]) < yDefLimit){
							if(carPos[carNum][0] - xDefLimit*1.5f < carPos[0][0]){
								msv.advice = "煮詰まった!ブレーキをかけよう";
							}
							else if(Math.abs(carPos[0][0] - carPos[carNum][0]) < xDefLimit){
								msv.advice = "順調に追い抜けてるよ！";
							}
							else{
								msv.advice = "追いついてる！SSから出よう！";
							}
						}
					}
					if(Math.abs(carPos[carNum][0] - carPos[target][0]) < xDefLimit){
						headMode[carNum] = 1;
					}
					// The pursuer is within one collision width of the top edge; the defender
					// stops rising only if it is near that edge too.
					if(carPos[target][1] > trackLimit-yDefLimit){//targetが上にいる
						if(carPos[carNum][1] > trackLimit-yDefLimit && carV[carNum][1] >= 0){
							carV[carNum][1] = 0;
						}
					}
					else if(carPos[target][1] < yDefLimit){//targetが下にいる
						if(carPos[carNum][1] < yDefLimit){ 
							carV[carNum][1] = 0;
						}
					}
					else if( carV[target][1] < 0){
						if(carV[carNum][1] > 0) carV[carNum][1] = 0;
						headMode[carNum] = 0;
					}
					else if(carV[target][1] > 0){
						if(carV[carNum][1] < 0) carV[carNum][1] = 0; 
						headMode[carNum] = 2;
					}
					else{
						if(carPos[carNum][1] > carPos[target][1]){ //targetは下にいる
							if(carV[carNum][1] > 0) carV[carNum][1] = 0;
							headMode[carNum] = 0; 
						}
						else if(carPos[carNum][1] < carPos[target][1]){ //targetは上にいる
							if(carV[carNum][1] < 0) carV[carNum][1] = 0; 
							headMode[carNum] = 2; 
						}
					}
				}
			}
		}
		
		
		/**
		 * Index of a racer in the X order, so 0 is last place. It returns 0 when the racer is not
		 * found, and it is only current right after sort(0).
		 */
		int getPosition(int in){
			for(int i = 0; i < numOfRacer; i++){
				if(oder[i][0] == in){
					return i;
				}
			}
			return 0;
		}
		
		/**
		 * Simulates the chaser against the target in 5 ms steps while they are laterally within
		 * yDefLimit, applying the same boost as SSdo and this AI's steering rate. The result is
		 * the chaser's gap to the target's rear when they separate laterally, so a positive value
		 * means the chaser clears it. The counter rises by two per pass, so after 150 passes it
		 * returns the sentinel -3*xDefLimit that offense tests for. RectF carries position in
		 * left/top and velocity in right/bottom.
		 */
		float canPass(RectF selectedState, RectF targetState, int selectedCar){//RectFのうちの2つ目の要素は速度
			PointF tempSelectedPos = new PointF(selectedState.left, selectedState.top);
			PointF tempTargetPos = new PointF(targetState.left, targetState.top);
			PointF tempSelectedVel = new PointF(selectedState.right, selectedState.bottom);
			PointF tempTargetVel = new PointF(targetState.right, targetState.bottom);
			float deltaMs = 5.0f;
			
			// If the two cars move laterally in opposite directions, the target is treated as
			// holding its lane.
			if(tempSelectedVel.y * tempTargetVel.y < 0)
				tempTargetVel.y = 0.0f;
			
			int counter = 0;
			while(Math.abs(tempSelectedPos.y - tempTargetPos.y) <= yDefLimit){
				counter++;
				float SS = 0.0f;
				if(Math.abs(tempSelectedPos.y - tempTargetPos.y) < yDefLimit){
					SS = (ssRange-(tempTargetPos.x - xDefLimit - tempSelectedPos.x))
								*(yDefLimit-(Math.abs(tempSelectedPos.y - tempTargetPos.y))/20.0f)
								/ssRate;
				}
				
				if(SS > 0){
					tempSelectedVel.x += deltaMs / 50.0f * SS;
					if(tempSelectedVel.y > 0){ tempSelectedVel.y += deltaMs / 100.0f * SS; }
					else if(tempSelectedVel.y < 0){ tempSelectedVel.y += -deltaMs / 100.0f * SS; }
				}
				
				if(headMode[selectedCar] == 0)		tempSelectedVel.y -= 1.0f*deltaMs / AiKeyOver[selectedCar];
				else if(headMode[selectedCar] == 2)	tempSelectedVel.y += 1.0f*deltaMs / AiKeyOver[selectedCar];
				
				tempSelectedPos.x += tempSelectedVel.x * deltaMs / Xbunbo;
				tempSelectedPos.y += tempSelectedVel.y * deltaMs / Ybunbo;
				tempTargetPos.x += tempTargetVel.x * deltaMs / Xbunbo;
				tempTargetPos.y += tempTargetVel.y * deltaMs / Ybunbo;
				
				if(tempSelectedPos.y > trackLimit) 	tempSelectedPos.y = trackLimit;
				else if(tempSelectedPos.y < 0) 	tempSelectedPos.y = 0;
				if(tempTargetPos.y > trackLimit) 	tempTargetPos.y = trackLimit;
				else if(tempTargetPos.y < 0) 	tempTargetPos.y = 0;
				
				
				if(++counter > 300) return -xDefLimit*3;
			}
			return tempTargetPos.x - xDefLimit - tempSelectedPos.x;
		}
		
		/**
		 * Steers toward the target's lane: within 20% of yDefLimit it goes straight; above the
		 * target it takes mode 0 (decreasing Y), below it mode 2. Velocity pointing the wrong way
		 * is cleared first.
		 */
		void enterToSS(int carNum, int target){
			if(Math.abs(carPos[carNum][1] - carPos[target][1]) <= yDefLimit*0.2f){
				headMode[carNum] = 1;
				carV[carNum][1] = 0;
			}
			else if(carPos[carNum][1] > carPos[target][1]){
				if(carV[carNum][1] > 0) carV[carNum][1] = 0;
				headMode[carNum] = 0;
			}
			else {
				if(carV[carNum][1] < 0) carV[carNum][1] = 0;
				headMode[carNum] = 2;
			}
		}
		
		/**
		 * Attacks the car directly ahead. After a collision it switches to the car two ahead if
		 * that one is within 4 collision lengths, otherwise it backs off for 300 ms. canPass
		 * estimates whether a side move would clear the target. The branches below end backing
		 * off, hold course alongside, move into the target's lane when slower, steer away from
		 * track edges, or pick a side.
		 */
		public void offense(int carNum){
			if(navi){
				if(carV[carNum][0] > carV[0][0] && Math.abs(carPos[0][1] - carPos[carNum][1]) > yDefLimit*0.1f){
					if(carV[carNum][0] > carV[0][0]){
						if(carV[carNum][1] > 0)	msv.advice = "下から来てるよ！じゃまして！";
						else if(carV[carNum][1] < 0)	msv.advice = "上から来てるよ！じゃまして！";
					}
					else if(carPos[0][0] - xDefLimit*2.0f < carPos[carNum][0])
						msv.advice = "抜かれちゃう！";
					
					msv.advBack = 2;
					msv.advForward = 0;
				}
			}
			// The leader has no car ahead and only the navi hints above apply to it.
			if(getPosition(carNum) < numOfRacer-1){
				int target = oder[getPosition(carNum) + 1][0];
				if(crush[carNum]){//crushだったら敵を変えるようにする
					int num;
					boolean flg = false;
					num = getPosition(carNum);
					if( numOfRacer >= 3 && num < numOfRacer-2 ){
						if( carPos[carNum][0]+xDefLimit*4 > carPos[oder[num+2][0]][0]){
							flg = true;
						}
					}
					if( flg == true ){//ぶつかりたくないので
						target = oder[num+2][0];
					}
					else{
						backOff[carNum] = getPosition( carNum );
						backOffEndtime[carNum] = System.currentTimeMillis() + (long)300;
						crush[carNum] = false;
					}
				}

				// Once within two collision lengths of the target, the count of back-offs allowed
				// in this approach starts again.
				if( carPos[target][0] - xDefLimit*2 < carPos[carNum][0]){//入る時
					backOffCounter[carNum] = 0;//初期化
				}

				float delta = canPass(new RectF(carPos[carNum][0], carPos[carNum][1], carV[carNum][0]	, carV[carNum][1])
						, new RectF(carPos[target][0]	, carPos[target][1]	, carV[target][0]	, carV[target][1])
						, carNum);
				
				if( backOff[carNum] != 999 ){//後ろに下がっているときは
					if(System.currentTimeMillis() > backOffEndtime[carNum]){
						// Picks a passing side: near the bottom edge (Y < 1.1*yDefLimit) it goes
						// to larger Y, near the top to smaller Y, and otherwise at random,
						// weighted by the target's Y. For a target at Y 1000 the chance of
						// choosing mode 0 is 1000/1500 = 2/3, so the wider side is favoured.
						int direction = rand.nextInt((int)trackLimit);
						if( carPos[target][1] < yDefLimit * 1.1f  ){
							if(carV[carNum][1] <= 0) carV[carNum][1] = 0;
							headMode[carNum] = 2;
						}
						if( carPos[target][1] > trackLimit-yDefLimit * 1.1f  ){
							if(carV[carNum][1] >= 0)	carV[carNum][1] = 0;
							headMode[carNum] = 0;
						}
						else if( direction < carPos[target][1]){
							if(carV[carNum][1] >= 0)	carV[carNum][1] = 0;
							headMode[carNum] = 0;
						}
						else headMode[carNum] = 2;
						backOff[carNum] = 999;
						}
					else if(delta > 0.7f*xDefLimit){
						
						int direction = rand.nextInt((int)trackLimit);
						if( carPos[target][1] < yDefLimit * 1.1f  ){
							headMode[carNum] = 2;
						}
						if( carPos[target][1] > trackLimit-yDefLimit * 1.1f  ){
							headMode[carNum] = 0;
						}
						else if( direction < carPos[target][1]){
							headMode[carNum] = 0;
						}
						else headMode[carNum] = 2;
						backOff[carNum] = 999;
					}
					else if(carPos[carNum][0]< carPos[target][0] - xDefLimit*2){
							
						int direction = rand.nextInt((int)trackLimit);
						if( carPos[target][1] < yDefLimit * 1.1f  ){
							headMode[carNum] = 2;
						}
						if( carPos[target][1] > trackLimit-yDefLimit * 1.1f  ){
							headMode[carNum] = 0;
						}
						else if( direction < carPos[target][1]){
							headMode[carNum] = 0;
						}
						else{
							headMode[carNum] = 2;
						}
						backOff[carNum] = 999;
					}
					else if( backOff[carNum] != getPosition( carNum )){
						backOff[carNum] = 999;
					}
				}
				else if(Math.abs(carPos[carNum][0] - carPos[target][0]) < xDefLimit){
					headMode[carNum] = 1;
					 //がんばって前へ
					if(navi){
						msv.advBack = 0;
						msv.advForward = 0;
						if(Math.abs(carV[0][0] - carV[carNum][0]) < carV[0][0]*1.1f){
							msv.advice = "がんばって前へ！";
						}
					}

				}
				else if(carV[carNum][0] < carV[target][0]){
					if( Math.abs(carPos[carNum][1] - carPos[target][1]) > yDefLimit){
						 enterToSS(carNum, target);
					}
					else if(carPos[target][0] - xDefLimit*2 > carPos[carNum][0]){
						enterToSS(carNum, target);
					}
					if(navi){
						if(carPos[0][0] > carPos[carNum][0] + ssRange){
							// Picks the hint text by the face index of racer 1, not of carNum.
							String aite;
							if(msv.tekiFace[1] == 1) aite = "イヌくん";
							else if(msv.tekiFace[1] == 2)aite = "カエルくん";
							else if(msv.tekiFace[1] == 3)aite = "クマくん";
							else if(msv.tekiFace[1] == 4)aite = "ネコくん";
							else if(msv.tekiFace[1] == 5)aite = "ネズミくん";
							else if(msv.tekiFace[1] == 6)aite = "サルくん";
							else if(msv.tekiFace[1] == 7)aite = "トリくん";
							else if(msv.tekiFace[1] == 8)aite = "ウサギくん";
							else if(msv.tekiFace[1] == 9)aite = "ウシくん";
							else aite = "ゾウくん";
							msv.advice = aite + "じゃ相手にならないね！";
						}
						else	msv.advice = "順調に逃げてるよ！";
						msv.advBack = 1;
						msv.advForward = 0;
					}
					
				}
				else	if(carPos[target][1] > trackLimit-yDefLimit){//targetの上にいるとき
					if(carV[carNum][1] > 0) carV[carNum][1] = 0;
					headMode[carNum] = 0;
					if(delta<0 ){
						if(++backOffCounter[carNum] < 2) {
							backOff[carNum] = getPosition( carNum );
							backOffEndtime[carNum] = System.currentTimeMillis() + (long)(-delta/xDefLimit)*50;
						}
					}									
				}
				else	if(carPos[target][1] < yDefLimit){//targetの下にいるとき
					if(carV[carNum][1] < 0) carV[carNum][1] = 0; 
					headMode[carNum] = 2;
					if(delta<0){
						if(++backOffCounter[carNum] < 3) {
							backOff[carNum] = getPosition( carNum );
							backOffEndtime[carNum] = System.currentTimeMillis() + (long)(-delta/xDefLimit)*100;
						}
					}
				}
				else{
				
					// Both cars move laterally the same way. If this car is on the far side of the
					// target by more than yDefLimit, or the target is in the half it is heading
					// toward, it reverses and skips the rest of this turn.
					if(carV[carNum][1] * carV[target][1] > 0){//縦速度は同じ向きを指している
						if(headMode[carNum] == 0){//上向きのとき
							if( carPos[carNum][1] > carPos[target][1]){
								if( carPos[carNum][1] > carPos[target][1] + yDefLimit ){
									headMode[carNum] = 2;
									return;
								}
								else if(carPos[target][1] > trackLimit/2){
									headMode[carNum] = 2;
									return;
								}
							}
						}
						else if(headMode[carNum] == 2){
							if( carPos[carNum][1] < carPos[target][1] ){
								if(carPos[carNum][1] + yDefLimit < carPos[target][1]){
									headMode[carNum] = 0;
									return;
								}
								else if(carPos[carNum][1] < trackLimit/2){
									headMode[carNum] = 0;
									return;
								}
							}
						}
					}
					// The predicted pass misses by more than 0.1 collision lengths. The canPass
					// sentinel with no lateral motion picks a random side. Otherwise, opposing
					// lateral motions are stopped or reversed depending on whether the car is
					// moving away from the target. As a last case, a close car backs off at most
					// twice per approach.
					if(!(delta > xDefLimit * 0.1f)){
						if(delta == -xDefLimit * 3 && carV[carNum][1] == 0){
							int direction = rand.nextInt((int)trackLimit);
							if( carPos[target][1] < yDefLimit * 1.1f  ){
								headMode[carNum] = 2;
							}
							if( carPos[target][1] > trackLimit-yDefLimit * 1.1f  ){
								headMode[carNum] = 0;
							}
							else if( direction < carPos[target][1]){
								headMode[carNum] = 0;
							}
							else headMode[carNum] = 2;
							msv.advBack = 0;
							msv.advBack = 0;
						}
						else if(carV[carNum][1] * carV[target][1] < 0){//縦速度は違う向きを指している
								if((carPos[carNum][1] - carPos[target][1]) * carV[carNum][1] > 0){
									if(headMode[carNum] == 0){
										carV[carNum][1] = 0;
										headMode[carNum] = 0;
									}
									else{
										carV[carNum][1] = 0;
										headMode[carNum] = 2;
									}
								}
								else{
									if(headMode[carNum] == 0){
										headMode[carNum] = 2;
									}
									else{
										carV[carNum][1] = 0;
										headMode[carNum] = 0;
									}
								}
						}
						else if(carV[carNum][0] != 0 && ++backOffCounter[carNum] < 3){
							if(carPos[target][0] - xDefLimit*1.5f < carPos[carNum][0]){
								long addtime;
								if(Math.abs(carPos[carNum][1] - carPos[target][1]) > yDefLimit){
									addtime = 500;
									backOffEndtime[carNum] = System.currentTimeMillis() + addtime;
								}
								else{
									// The back-off time shrinks with lateral offset: |dy| = 65
									// gives (1 - 65/325) * 1000 = 800 ms.
									addtime = (long)((1-Math.abs(carPos[carNum][1] - carPos[target][1]) / (yDefLimit)) * 1000.0f );
									backOffEndtime[carNum] = System.currentTimeMillis() + addtime;
								}
								backOff[carNum] = getPosition( carNum );
							}
						}
					}
				}
			}
		}
		
		/**
		 * Bubble sort of racer indices 0..numOfRacer-1 by ascending coordinate xy (0 = X, 1 = Y),
		 * with at most 11 entries; only the first numOfRacer slots of oder column xy are written.
		 */
		public void sort(int xy){
			boolean flg = true;
			int[] out = new int[11];
			
			for(int c = 0; c < 11; c++) out[c] = c;
			
			while(flg){
				flg = false;
				for(int i = 0; i < numOfRacer-1; i++){
					if( carPos[out[i]][xy] > carPos[out[i+1]][xy]){
						int temp = out[i];
						out[i] = out[i+1];
						out[i+1] = temp;
						flg = true;
					}
				}
			}
			for(int j = 0; j < numOfRacer; j++) oder[j][xy] = out[j];
		}
		

		void setLevel(int num, float val){
			level[num] = val;
		}

		void backToMain(){
			
		}
	}
	
	public class Sound extends race{
		SoundPool sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		
		Sound(){
		}

		/**
		 * Calls play on sample ID 1 of this pool at full left and right volume, priority 1 and
		 * normal rate; a loop count of -1 asks SoundPool to repeat it until stopped.
		 */
		void play(){
			sp.play( 1, (float)1.0, (float)1.0, 1, -1, (float)1.0);
		}
	}
	
    /**
     * Drawing surface for the race. All drawing happens in Repaint, called on the main thread by
     * MyTimerTask or the pause handlers, so run() is left empty. surfaceCreated loads every bitmap
     * Repaint uses, and surfaceDestroyed stops the loop and frees them.
     */
    public class mySurfaceView extends SurfaceView implements Runnable, SurfaceHolder.Callback{
        private Bitmap bmpKeybord ;
        private Bitmap bmpContinew;
        private Bitmap bmpEscape;
        private Bitmap bmpGotoTop;
        private Bitmap bmpGreen;
        private Bitmap bmpRed;
        private Bitmap bmpChecker;
        private Bitmap bmpSSred;
        private Bitmap bmpSSyellow;
        private Bitmap bmpNext;
        private Bitmap[] haikei = new Bitmap[3];
        private Bitmap[] bmpCar = new Bitmap[11];
        /**
         * Indexed by code/10 and code%10, so code 186 draws bmpChar[18][6]; [19][0] and [19][1]
         * hold the two key-10 dakuten flick previews.
         */
        private Bitmap[][] bmpChar = new Bitmap[20][7];
        private Bitmap[][] bmpCharPreview = new Bitmap[20][7];
        private Bitmap[] tekiPos = new Bitmap[11];
        private Paint paint = new Paint();
        long nextDisp;
        
        Canvas canvas;
        int keyPitchx = 10;//キーボードの各キーの割合と大きさ
        int keyPitchy = 10;
        /**
         * getHeight() is 0 while the view is being constructed, so these start at 0; Repaint
         * recomputes them from the real size on every frame, and onDn reads keyTopPos from here.
         */
        int keyTopPos = (int)( keyRate[1] * this.getHeight() );
        int animeTopPos = (int)(animeTopRate*this.getHeight());
        int animeBottomPos = (int)(animeBottomRate*this.getHeight());
        int[] tekiFace = new int[11];
        int advForward = 0;
        int advBack = 0;
        /**
         * Preview of the entry after the current one: slot 0 holds its length and slots 1.. its
         * codes.
         */
        int[] nextBuf = new int[32];
        /**
         * nextOver hides the preview. needSeikai keeps it blinking until the player's next correct
         * entry, after which it remains for at most 1.5 s.
         */
        boolean nextOver = true;
        boolean needSeikai = false;
        long lastPassedTime = -1;
      //advice
        String advice;
        
        /**
         * Registers this view as the holder's callback and stores the holder in the outer sh,
         * which Repaint uses to lock and post the canvas.
         */
        public mySurfaceView(Context context) {
			super(context);
			needSeikai = false;
			nextOver = true;
			try{
				sh = this.getHolder();
				sh.addCallback(this);
			}
			catch(Exception e){
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}

		public void surfaceCreated(SurfaceHolder holder) {
			advice = "";//advice
			Resources r= getResources();
			// AT selects a different keyboard image; the key layout used for hit testing does not
			// change.
			if(!AT){
				bmpKeybord = BitmapFactory.decodeResource(r,R.drawable.keybord2);
				}
			else{
				bmpKeybord = BitmapFactory.decodeResource(r,R.drawable.keybordkyoshu);
			}
			haikei[0] = BitmapFactory.decodeResource(r,R.drawable.haikei1);
			haikei[1] = BitmapFactory.decodeResource(r,R.drawable.haikei2);
			haikei[2] = BitmapFactory.decodeResource(r,R.drawable.haikei3);
			bmpGreen = BitmapFactory.decodeResource(r,R.drawable.green);
			bmpRed = BitmapFactory.decodeResource(r,R.drawable.red);
            bmpChecker = BitmapFactory.decodeResource(r,R.drawable.checker);
            bmpEscape = BitmapFactory.decodeResource(r,R.drawable.escape);
            bmpContinew = BitmapFactory.decodeResource(r,R.drawable.continew);
            bmpGotoTop = BitmapFactory.decodeResource(r,R.drawable.retire);
			bmpSSred = BitmapFactory.decodeResource(r, R.drawable.ssred );
			bmpSSyellow = BitmapFactory.decodeResource(r, R.drawable.ssyellow );
			bmpNext = BitmapFactory.decodeResource(r, R.drawable.next );
			bmpCar[0] = BitmapFactory.decodeResource(r,R.drawable.car1);
			bmpCar[1] = BitmapFactory.decodeResource(r,R.drawable.teki0);
			bmpCar[2] = BitmapFactory.decodeResource(r,R.drawable.teki1);
			bmpCar[3] = BitmapFactory.decodeResource(r,R.drawable.teki2);
			bmpCar[4] = BitmapFactory.decodeResource(r,R.drawable.teki3);
			bmpCar[5] = BitmapFactory.decodeResource(r,R.drawable.teki4);
			bmpCar[6] = BitmapFactory.decodeResource(r,R.drawable.teki5);
			bmpCar[7] = BitmapFactory.decodeResource(r,R.drawable.teki6);
			bmpCar[8] = BitmapFactory.decodeResource(r,R.drawable.teki7);
			bmpCar[9] = BitmapFactory.decodeResource(r,R.drawable.teki8);
			bmpCar[10] = BitmapFactory.decodeResource(r,R.drawable.teki9);
			tekiPos[0] = BitmapFactory.decodeResource(r,R.drawable.yourface);
            tekiPos[1] = BitmapFactory.decodeResource(r,R.drawable.st_0);
            tekiPos[2] = BitmapFactory.decodeResource(r,R.drawable.st_1);
            tekiPos[3] = BitmapFactory.decodeResource(r,R.drawable.st_2);
            tekiPos[4] = BitmapFactory.decodeResource(r,R.drawable.st_3);
            tekiPos[5] = BitmapFactory.decodeResource(r,R.drawable.st_4);
            tekiPos[6] = BitmapFactory.decodeResource(r,R.drawable.st_5);
            tekiPos[7] = BitmapFactory.decodeResource(r,R.drawable.st_6);
            tekiPos[8] = BitmapFactory.decodeResource(r,R.drawable.st_7);
            tekiPos[9] = BitmapFactory.decodeResource(r,R.drawable.st_8);
            tekiPos[10] = BitmapFactory.decodeResource(r,R.drawable.st_9);

	        bmpChar[1][1] = BitmapFactory.decodeResource(r, R.drawable.ch011);
	        bmpChar[1][2] = BitmapFactory.decodeResource(r, R.drawable.ch012);
	        bmpChar[1][3] = BitmapFactory.decodeResource(r, R.drawable.ch013);
	        bmpChar[1][4] = BitmapFactory.decodeResource(r, R.drawable.ch014);
	        bmpChar[1][5] = BitmapFactory.decodeResource(r, R.drawable.ch015);
	        bmpChar[2][1] = BitmapFactory.decodeResource(r, R.drawable.ch021);
	        bmpChar[2][2] = BitmapFactory.decodeResource(r, R.drawable.ch022);
	        bmpChar[2][3] = BitmapFactory.decodeResource(r, R.drawable.ch023);
	        bmpChar[2][4] = BitmapFactory.decodeResource(r, R.drawable.ch024);
	        bmpChar[2][5] = BitmapFactory.decodeResource(r, R.drawable.ch025);
	        bmpChar[3][1] = BitmapFactory.decodeResource(r, R.drawable.ch031);
	        bmpChar[3][2] = BitmapFactory.decodeResource(r, R.drawable.ch032);
	        bmpChar[3][3] = BitmapFactory.decodeResource(r, R.drawable.ch033);
	        bmpChar[3][4] = BitmapFactory.decodeResource(r, R.drawable.ch034);
	        bmpChar[3][5] = BitmapFactory.decodeResource(r, R.drawable.ch035);
	        bmpChar[4][1] = BitmapFactory.decodeResource(r, R.drawable.ch041);
	        bmpChar[4][2] = BitmapFactory.decodeResource(r, R.drawable.ch042);
	        bmpChar[4][3] = BitmapFactory.decodeResource(r, R.drawable.ch043);
	        bmpChar[4][4] = BitmapFactory.decodeResource(r, R.drawable.ch044);
	        bmpChar[4][5] = BitmapFactory.decodeResource(r, R.drawable.ch045);
	        bmpChar[4][6] = BitmapFactory.decodeResource(r, R.drawable.ch046);
	        bmpChar[5][1] = BitmapFactory.decodeResource(r, R.drawable.ch051);
	        bmpChar[5][2] = BitmapFactory.decodeResource(r, R.drawable.ch052);
	        bmpChar[5][3] = BitmapFactory.decodeResource(r, R.drawable.ch053);
	        bmpChar[5][4] = BitmapFactory.decodeResource(r, R.drawable.ch054);
	        bmpChar[5][5] = BitmapFactory.decodeResource(r, R.drawable.ch055);
	        bmpChar[6][1] = BitmapFactory.decodeResource(r, R.drawable.ch061);
	        bmpChar[6][2] = BitmapFactory.decodeResource(r, R.drawable.ch062);
	        bmpChar[6][3] = BitmapFactory.decodeResource(r, R.drawable.ch063);
	        bmpChar[6][4] = BitmapFactory.decodeResource(r, R.drawable.ch064);
	        bmpChar[6][5] = BitmapFactory.decodeResource(r, R.drawable.ch065);
	        bmpChar[7][1] = BitmapFactory.decodeResource(r, R.drawable.ch071);
	        bmpChar[7][2] = BitmapFactory.decodeResource(r, R.drawable.ch072);
	        bmpChar[7][3] = BitmapFactory.decodeResource(r, R.drawable.ch073);
	        bmpChar[7][4] = BitmapFactory.decodeResource(r, R.drawable.ch074);
	        bmpChar[7][5] = BitmapFactory.decodeResource(r, R.drawable.ch075);
	        bmpChar[8][1] = BitmapFactory.decodeResource(r, R.drawable.ch081);
	        bmpChar[8][2] = BitmapFactory.decodeResource(r, R.drawable.ch082);
	        bmpChar[8][3] = BitmapFactory.decodeResource(r, R.drawable.ch083);
	        bmpChar[8][4] = BitmapFactory.decodeResource(r, R.drawable.ch084);
	        bmpChar[8][5] = BitmapFactory.decodeResource(r, R.drawable.ch085);
	        bmpChar[8][6] = BitmapFactory.decodeResource(r, R.drawable.ch086);
	        bmpChar[9][1] = BitmapFactory.decodeResource(r, R.drawable.ch091);
	        bmpChar[9][2] = BitmapFactory.decodeResource(r, R.drawable.ch092);
	        bmpChar[9][3] = BitmapFactory.decodeResource(r, R.drawable.ch093);
	        bmpChar[9][4] = BitmapFactory.decodeResource(r, R.drawable.ch094);
	        bmpChar[9][5] = BitmapFactory.decodeResource(r, R.drawable.ch095);
	        bmpChar[10][1] = BitmapFactory.decodeResource(r, R.drawable.ch101);
	        bmpChar[10][2] = BitmapFactory.decodeResource(r, R.drawable.ch102);
	        bmpChar[10][3] = BitmapFactory.decodeResource(r, R.drawable.ch103);
	        bmpChar[10][4] = BitmapFactory.decodeResource(r, R.drawable.ch104);
	        bmpChar[10][5] = BitmapFactory.decodeResource(r, R.drawable.ch105);
	        bmpChar[11][1] = BitmapFactory.decodeResource(r, R.drawable.ch111);
	        bmpChar[11][2] = BitmapFactory.decodeResource(r, R.drawable.ch112);
	        bmpChar[11][3] = BitmapFactory.decodeResource(r, R.drawable.ch113);
	        bmpChar[11][4] = BitmapFactory.decodeResource(r, R.drawable.ch114);
	        bmpChar[11][5] = BitmapFactory.decodeResource(r, R.drawable.ch115);
	        bmpChar[12][1] = BitmapFactory.decodeResource(r, R.drawable.ch121);
	        bmpChar[12][2] = BitmapFactory.decodeResource(r, R.drawable.ch122);
	        bmpChar[12][3] = BitmapFactory.decodeResource(r, R.drawable.ch123);
	        bmpChar[12][4] = BitmapFactory.decodeResource(r, R.drawable.ch124);
	        bmpChar[12][5] = BitmapFactory.decodeResource(r, R.drawable.ch125);
	        bmpChar[13][1] = BitmapFactory.decodeResource(r, R.drawable.ch131);
	        bmpChar[13][2] = BitmapFactory.decodeResource(r, R.drawable.ch132);
	        bmpChar[13][3] = BitmapFactory.decodeResource(r, R.drawable.ch133);
	        bmpChar[13][4] = BitmapFactory.decodeResource(r, R.drawable.ch134);
	        bmpChar[13][5] = BitmapFactory.decodeResource(r, R.drawable.ch135);
	        bmpChar[14][1] = BitmapFactory.decodeResource(r, R.drawable.ch141);
	        bmpChar[14][2] = BitmapFactory.decodeResource(r, R.drawable.ch142);
	        bmpChar[14][3] = BitmapFactory.decodeResource(r, R.drawable.ch143);
	        bmpChar[14][4] = BitmapFactory.decodeResource(r, R.drawable.ch144);
	        bmpChar[14][5] = BitmapFactory.decodeResource(r, R.drawable.ch145);
	        bmpChar[15][1] = BitmapFactory.decodeResource(r, R.drawable.ch151);
	        bmpChar[15][2] = BitmapFactory.decodeResource(r, R.drawable.ch152);
	        bmpChar[15][3] = BitmapFactory.decodeResource(r, R.drawable.ch153);
	        bmpChar[15][4] = BitmapFactory.decodeResource(r, R.drawable.ch154);
	        bmpChar[16][1] = BitmapFactory.decodeResource(r, R.drawable.ch161);
	        bmpChar[16][2] = BitmapFactory.decodeResource(r, R.drawable.ch162);
	        bmpChar[16][3] = BitmapFactory.decodeResource(r, R.drawable.ch163);
	        bmpChar[16][4] = BitmapFactory.decodeResource(r, R.drawable.ch164);
	        bmpChar[16][5] = BitmapFactory.decodeResource(r, R.drawable.ch165);
	        bmpChar[18][1] = BitmapFactory.decodeResource(r, R.drawable.ch181);
	        bmpChar[18][2] = BitmapFactory.decodeResource(r, R.drawable.ch182);
	        bmpChar[18][3] = BitmapFactory.decodeResource(r, R.drawable.ch183);
	        bmpChar[18][4] = BitmapFactory.decodeResource(r, R.drawable.ch184);
	        bmpChar[18][5] = BitmapFactory.decodeResource(r, R.drawable.ch185);
	        bmpChar[18][6] = BitmapFactory.decodeResource(r, R.drawable.ch186);
	        bmpChar[19][0] = BitmapFactory.decodeResource(r, R.drawable.ch187);
	        bmpChar[19][1] = BitmapFactory.decodeResource(r, R.drawable.ch188);
	        
	        bmpCharPreview[1][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch011);
	        bmpCharPreview[1][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch012);
	        bmpCharPreview[1][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch013);
	        bmpCharPreview[1][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch014);
	        bmpCharPreview[1][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch015);
	        bmpCharPreview[2][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch021);
	        bmpCharPreview[2][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch022);
	        bmpCharPreview[2][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch023);
	        bmpCharPreview[2][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch024);
	        bmpCharPreview[2][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch025);
	        bmpCharPreview[3][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch031);
	        bmpCharPreview[3][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch032);
	        bmpCharPreview[3][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch033);
	        bmpCharPreview[3][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch034);
	        bmpCharPreview[3][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch035);
	        bmpCharPreview[4][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch041);
	        bmpCharPreview[4][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch042);
	        bmpCharPreview[4][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch043);
	        bmpCharPreview[4][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch044);
	        bmpCharPreview[4][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch045);
	        bmpCharPreview[4][6] = BitmapFactory.decodeResource(r, R.drawable.nxodch046);
	        bmpCharPreview[5][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch051);
	        bmpCharPreview[5][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch052);
	        bmpCharPreview[5][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch053);
	        bmpCharPreview[5][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch054);
	        bmpCharPreview[5][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch055);
	        bmpCharPreview[6][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch061);
	        bmpCharPreview[6][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch062);
	        bmpCharPreview[6][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch063);
	        bmpCharPreview[6][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch064);
	        bmpCharPreview[6][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch065);
	        bmpCharPreview[7][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch071);
	        bmpCharPreview[7][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch072);
	        bmpCharPreview[7][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch073);
	        bmpCharPreview[7][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch074);
	        bmpCharPreview[7][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch075);
	        bmpCharPreview[8][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch081);
	        bmpCharPreview[8][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch082);
	        bmpCharPreview[8][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch083);
	        bmpCharPreview[8][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch084);
	        bmpCharPreview[8][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch085);
	        bmpCharPreview[8][6] = BitmapFactory.decodeResource(r, R.drawable.nxodch086);
	        bmpCharPreview[9][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch091);
	        bmpCharPreview[9][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch092);
	        bmpCharPreview[9][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch093);
	        bmpCharPreview[9][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch094);
	        bmpCharPreview[9][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch095);
	        bmpCharPreview[10][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch101);
	        bmpCharPreview[10][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch102);
	        bmpCharPreview[10][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch103);
	        bmpCharPreview[10][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch104);
	        bmpCharPreview[10][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch105);
	        bmpCharPreview[11][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch111);
	        bmpCharPreview[11][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch112);
	        bmpCharPreview[11][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch113);
	        bmpCharPreview[11][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch114);
	        bmpCharPreview[11][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch115);
	        bmpCharPreview[12][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch121);
	        bmpCharPreview[12][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch122);
	        bmpCharPreview[12][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch123);
	        bmpCharPreview[12][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch124);
	        bmpCharPreview[12][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch125);
	        bmpCharPreview[13][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch131);
	        bmpCharPreview[13][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch132);
	        bmpCharPreview[13][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch133);
	        bmpCharPreview[13][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch134);
	        bmpCharPreview[13][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch135);
	        bmpCharPreview[14][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch141);
	        bmpCharPreview[14][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch142);
	        bmpCharPreview[14][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch143);
	        bmpCharPreview[14][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch144);
	        bmpCharPreview[14][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch145);
	        bmpCharPreview[15][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch151);
	        bmpCharPreview[15][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch152);
	        bmpCharPreview[15][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch153);
	        bmpCharPreview[15][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch154);
	        bmpCharPreview[16][1] = BitmapFactory.decodeResource(r, R.drawable.nxodch161);
	        bmpCharPreview[16][2] = BitmapFactory.decodeResource(r, R.drawable.nxodch162);
	        bmpCharPreview[16][3] = BitmapFactory.decodeResource(r, R.drawable.nxodch163);
	        bmpCharPreview[16][4] = BitmapFactory.decodeResource(r, R.drawable.nxodch164);
	        bmpCharPreview[16][5] = BitmapFactory.decodeResource(r, R.drawable.nxodch165);
		}

		/**
		 * Frees the pixel memory of the loaded bitmaps, including character rows 1..18 and the
		 * face and car images; after this call they cannot be drawn, so the game loop must not
		 * repaint again.
		 */
		void darty(){
			Log.d("activity:race", "dartyStart");
            bmpKeybord.recycle();
            bmpGotoTop.recycle();
            bmpContinew.recycle();
            bmpEscape.recycle();
            bmpGreen.recycle();
            bmpRed.recycle();
            bmpChecker.recycle();
            bmpSSred.recycle();
            bmpSSyellow.recycle();
            bmpNext.recycle();
            for(int i = 0; i < 3; i++) if(haikei[i] != null)	haikei[i].recycle();
            for(int i = 0; i < 11; i++) if(bmpCar[i] != null)	bmpCar[i].recycle();
	        for(int i = 1; i < 19; i++){
	        	for(int j = 1; j < 7; j++){
	        		if(bmpChar[i][j] != null)
	        			bmpChar[i][j].recycle();
	        	}
	        }
	        for(int i = 1; i < 19; i++){
	        	for(int j = 1; j < 7; j++){
	        		if(bmpCharPreview[i][j] != null)
	        			bmpCharPreview[i][j].recycle();
	        	}
	        }
	        for(int i = 0; i < 11; i++) if(tekiPos[i] != null)	tekiPos[i].recycle();
			Log.d("activity:race", "dartyEnd");
		}
		
		/**
		 * Stops the loop before freeing the images, so no queued tick draws with recycled bitmaps
		 * once the surface is gone.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			stopTimer();
			darty();
		}
		
		public void run(){
		}
		
		/**
		 * Draws one frame. Geometry is recomputed from the current size: with width 1000, height
		 * 1600 and keyRate {0, 0.6, 1, 1}, keyTopPos = 960, keyPitchx = 200 and keyPitchy = 160.
		 * Pause mode draws only the two menu buttons; otherwise the frame has background, cars,
		 * keyboard, target strip, previews and status overlays, drawn in that order.
		 */
		public void Repaint(){
        	try{
        		canvas = sh.lockCanvas();
        		keyTopPos = (int)( keyRate[1] * this.getHeight() );
                keyPitchx = (int)( (keyRate[2]-keyRate[0]) * (float)(this.getWidth() / 5.0) );
                keyPitchy = (int)( (keyRate[3]-keyRate[1]) * this.getHeight() ) / 4 ;
                animeTopPos  = (int)(animeTopRate*this.getHeight());
                animeBottomPos = (int)(animeBottomRate*this.getHeight());
	        	if(co.inPause){
	        		paint.setColor(Color.YELLOW);
	        		canvas.drawRect(
	        				0, 0, canvas.getWidth(), canvas.getHeight()
	        				, paint);
	        		canvas.drawBitmap(
	        				bmpGotoTop
	        				, new Rect(0, 0,bmpGotoTop.getWidth(), bmpGotoTop.getHeight())
	        				, new Rect(
	        						canvas.getWidth()/7
	        						, canvas.getHeight()*1/8
	        						, (canvas.getWidth()*6)/7
	        						, (canvas.getHeight()*3)/8
	        						)
	        				, paint);
	        		canvas.drawBitmap(
	        				bmpContinew
	        				, new Rect(0, 0,bmpContinew.getWidth(), bmpContinew.getHeight())
	        				, new Rect(
	        						canvas.getWidth()/7
	        						, (canvas.getHeight()*5)/8
	        						, (canvas.getWidth()*6)/7
	        						, (canvas.getHeight()*7)/8
	        						)
	        				, paint);
	        	}
	        	else{
	                //背景再設定
	                paint.setColor(Color.BLACK);
	                paint.setStyle(Paint.Style.FILL);
	                canvas.drawRect(
	                		0, 0, canvas.getWidth(), canvas.getHeight()
	                		, paint);
	                	// Lifts a negative player X by whole multiples of 3*trackLimit (4500) so
	                	// the modulus below stays non-negative, e.g. -500 → -500 + 1*4500 = 4000.
	                	int tempCarPos = (int)co.carPos[0][0];
	                	if(co.carPos[0][0] < 0)
	                		tempCarPos=(int)co.carPos[0][0] + ( (int)-co.carPos[0][0] / (int)(trackLimit*3.0f)+1 ) * (int)(trackLimit*3.0f);
	                		// Background offset: (X*5 + seppen) mod 1500, mapped to up to three
	                		// screen widths. X = 100 gives 500 → dispX = -width. Six tiles, each
	                		// 2/3 of the width, cycle through the three images.
	                		int xPerCent = ( tempCarPos*5 + (int)co.seppen ) % (int)( trackLimit );
	                		int dispX = -canvas.getWidth() * xPerCent *3/ (int)trackLimit;
	                	for(int i = 0; i < 6; i++){
	              		  	Rect dist = new Rect(
	              		  			dispX*2/3+ (canvas.getWidth()*i)*2/3
	              		  			, animeTopPos
	              		  			, dispX*2/3+(canvas.getWidth()*(i+1)) *2/3
	              		  			, animeBottomPos
	              		  			);
	              		  canvas.drawBitmap(
	              				  haikei[i%3]
	              				  ,new Rect(0,0,haikei[i%3].getWidth(),haikei[i%3].getHeight())
	              				  ,dist  
	              		  		,paint  
	              		  		);
	                	}
	                	//checker
	                	if(co.carPos[0][0] >= co.raceDistance-trackLimit/5 && co.carPos[0][0] < co.raceDistance+trackLimit*2/5 ){
	                		int kanbanPos = (int)((co.raceDistance-co.carPos[0][0])*5.0f)%(int)(trackLimit*3) * canvas.getWidth()/ (int)trackLimit *2 + getWidth() * 1/3;
	                				canvas.drawBitmap(
	              				bmpChecker
	              				, new Rect(0, 0, bmpChecker.getWidth(), bmpChecker.getHeight())
	              				, new Rect(
	              						kanbanPos
	              						, (animeTopPos * 304 + animeBottomPos * 276) / 580
	              						, getWidth()/6 + kanbanPos
	              						, animeBottomPos
	              						)
	              				, paint);
	                		tp.sliding = 0;
	                	}
	                // Cars are drawn in order of ascending Y, so cars lower on screen are drawn
	                // over those above them.
	                co.sort(1);
	          		int carSize = (int)(canvas.getWidth() * carWidthRate);
	          		// Pixels per track unit in X: a 1000 px canvas gives a 200 px car, so 200 /
	          		// 66.7 = 3 px per unit.
	          		float exchangeDimCoeff = carSize/co.xDefLimit;
	          		for(int j = 0; j < numOfRacer; j++){
	          			int add;
	          			int cary = (int)co.carPos[co.oder[j][1]][1];
	          			// Maps Y 0..1500 to the lower 40% of the scene band, e.g. Y 750 puts the
	          			// car's bottom at 80% of the band.
	          			int carDisplayy = animeTopPos  + (animeBottomPos - animeTopPos)*60/100 + (animeBottomPos - animeTopPos)*cary*40/100/(int)trackLimit;
	          			if(co.oder[j][1] != 0){
	          				// Screen offset from the player, who is always drawn at one third of
	          				// the width.
	          				add = (int)((co.carPos[co.oder[j][1]][0] - co.carPos[0][0]) * exchangeDimCoeff);
	          				
	          				// A car behind and off the left edge, but close enough to get a boost
	          				// from the player, is shown as a red line from the left edge ending at
	          				// its face icon. The line length is the distance beyond the edge as a
	          				// fraction of ssRange.
	          				if(add < 0){//相手が後ろ
	          					if(add + carSize + canvas.getWidth()/3 < 0	//相手が画面範囲外
	          							&& co.carPos[co.oder[j][1]][0] >= co.carPos[0][0]-co.ssRange-co.xDefLimit
	          							){

	          						int lineDist = (int)( (-add - canvas.getWidth()/3 - carSize)/(co.ssRange*exchangeDimCoeff) * canvas.getWidth() );
	          						paint.setColor(Color.RED);
	          						paint.setStrokeWidth(2);
	          						canvas.drawLine(0, carDisplayy, lineDist, carDisplayy, paint);
	          		   				canvas.drawBitmap(
	        		        				tekiPos[tekiFace[co.oder[j][1]]]
	        		        				, new Rect(0
	        		        						, 0
	        		        						, tekiPos[tekiFace[co.oder[j][1]]].getWidth()
	        		        						, tekiPos[tekiFace[co.oder[j][1]]].getHeight()
	        		        						)
	        		        					, new Rect(lineDist - canvas.getWidth()/20
	        		        							, carDisplayy - canvas.getHeight() / 20
	        		        							, canvas.getWidth()/20 + lineDist
	        		        							, carDisplayy)
	        		        				, paint);
            		   				 if(navi && !co.checker){
            		   					 	String toOut;
           		   				 		if(co.carV[0][0] > co.carV[co.oder[j][1]][0]){
           		   				 			paint.setColor(Color.BLUE);
           		   				 			toOut = "のびてる";
           		   				 		}
           		   				 		else{
           		   				 			paint.setColor(Color.YELLOW);
           		   				 			toOut = "ちちんでる";
           		   				 		}
           		   				 		paint.setTextSize(30);
	           		   					// Measures a reference label at size 30 and rescales so it
	           		   					// spans a quarter of the canvas width.
	           		   					float tsize =  paint.measureText("ちぢんでる");
	           		   					paint.setTextAlign(Paint.Align.LEFT);
	           		   					paint.setTextSize((canvas.getWidth() * 30/tsize)/4);
	        		        			canvas.drawText(
	        		        					toOut, 0, 
	        		        					carDisplayy - (float)canvas.getWidth()/20, 
	        		        					paint);
	            		   				 	paint.setStrokeWidth(4);
	        		        				paint.setStyle(Paint.Style.STROKE);
         		   				 			canvas.drawRoundRect(
	        		        					new RectF(
	        		        							0,
	        		        							carDisplayy - canvas.getHeight() / 75f, 
	        		        							lineDist, 
	        		        							carDisplayy + canvas.getHeight() / 75f), 
	        		        					canvas.getWidth()/30, 
	        		        					canvas.getHeight()/ 75, 
	        		        							paint);
         		   				 }
	          					}
	          				}
	          				else if(add > (canvas.getWidth()*2/3)){//相手が前
	          					
	          					if(co.carPos[co.oder[j][1]][0] < co.carPos[0][0]+co.ssRange+co.xDefLimit){
	          						paint.setColor(Color.RED);
	          						paint.setStrokeWidth(2);
	          						int lineDist = (int)((canvas.getWidth()) 
	          																-
	          																(1.0f - (co.ssRange - (add - (float)canvas.getWidth() *0.66f) 
	          																	/exchangeDimCoeff ) / co.ssRange
	          																 ) 
	          																		* canvas.getWidth());
	          		   				canvas.drawLine(
		        		        			(lineDist)
		        		        			,carDisplayy
		        		        			, canvas.getWidth()
		        		        			, carDisplayy
		        		        			, paint);
	          		   				canvas.drawBitmap(
	        		        				tekiPos[tekiFace[co.oder[j][1]]]
	        		        				, new Rect(0
	        		        						, 0
	        		        						, tekiPos[tekiFace[co.oder[j][1]]].getWidth()
	        		        						, tekiPos[tekiFace[co.oder[j][1]]].getHeight()
	        		        						)
	        		        					, new Rect(lineDist - canvas.getWidth()/20
	        		        							, carDisplayy - canvas.getHeight() / 20
	        		        							, (int)(getWidth()*carWidthRate/20.0f)+lineDist
	        		        							, carDisplayy
	        		        							)
	        		        				, paint);
         		   				 if(navi && !co.checker){
         		   					String toOut;
         		   				 	if(co.carV[0][0] < co.carV[co.oder[j][1]][0]){
         		   				 		paint.setColor(Color.BLUE);
         		   				 		toOut = "のびてる";
         		   				 	}
         		   				 	else{
         		   				 		paint.setColor(Color.YELLOW);
         		   				 		toOut = "ちちんでる";
         		   				 	}
         		   				 	paint.setTextSize(30);
	           		   				float tsize =  paint.measureText("ちぢんでる");
	           		   				paint.setTextAlign(Paint.Align.RIGHT);
	           		   				paint.setTextSize((canvas.getWidth() * 30/tsize)/4);
	        		        		canvas.drawText(
	        		        				toOut, canvas.getWidth(), 
	        		        				carDisplayy - (float)canvas.getWidth()/20, 
	        		        				paint);
         		   				 	paint.setStrokeWidth(2.5f);
	        		        		paint.setStyle(Paint.Style.STROKE);
	        		        		canvas.drawRoundRect(
	        		        				new RectF(
	        		        						lineDist,
	        		        						carDisplayy - canvas.getHeight() / 75f, 
	        		        						canvas.getWidth(), 
	        		        						carDisplayy + canvas.getHeight() / 75f), 
	        		        				canvas.getWidth()/75, 
	        		        				canvas.getHeight()/30, 
	        		        						paint);
         		   				 }
	          					}
	          					else{
	      	  					Rect RectCar = new Rect(
	      	        					getWidth()*1/3 + add
	      	        					, carDisplayy - (int)(canvas.getHeight() * carHeightRate)
	      	        					, getWidth()*1/3 + add + (int)(getWidth()*carWidthRate)
	      	        					, carDisplayy
	      	        					);
	      	  					Rect rectImgSizeCar = new Rect(
	      	        					0, 0,bmpCar[tekiFace[co.oder[j][1]]].getWidth(), bmpCar[tekiFace[co.oder[j][1]]].getHeight());
	      	  					canvas.drawBitmap(bmpCar[tekiFace[co.oder[j][1]]], rectImgSizeCar, RectCar, paint);
	      	  					paint.reset();
	      	  					paint.setStrokeWidth(3);
	      	  					canvas.drawLine(
	      	  							RectCar.left
	      	  							,RectCar.bottom
	      	  							,RectCar.left - canvas.getWidth()/30
	      	  							,RectCar.bottom
	      	  							,paint
	      	  							);
	      	  					canvas.drawLine(
	      	  							RectCar.right
	      	  							,RectCar.bottom
	      	  							,RectCar.right + canvas.getWidth()/30
	      	  							,RectCar.bottom
	      	  							,paint
	      	  							);
	          				}
	          			}
	          			}
	          			else { 
	          				// The player is drawn with no offset, at one third of the width.
	          				add = 0;
	          			}
	  					// The car sprite sits with its bottom on carDisplayy; the two short lines
	  					// at its bottom corners extend 1/30 of the width outward.
	  					Rect RectCar = new Rect(
	        					getWidth()*1/3 + add
	        					, carDisplayy - (int)(canvas.getHeight() * carHeightRate)
	        					, getWidth()*1/3 + add + (int)(getWidth()*carWidthRate)
	        					, carDisplayy
	        					);
	  					Rect rectImgSizeCar = new Rect(
	        					0, 0,bmpCar[tekiFace[co.oder[j][1]]].getWidth(), bmpCar[tekiFace[co.oder[j][1]]].getHeight());
	  					canvas.drawBitmap(bmpCar[tekiFace[co.oder[j][1]]], rectImgSizeCar, RectCar, paint);
	  					paint.reset();
	  					paint.setStrokeWidth(3);
	  					canvas.drawLine(
	  							RectCar.left
	  							,RectCar.bottom
	  							,RectCar.left - canvas.getWidth()/30
	  							,RectCar.bottom
	  							,paint
	  							);
	  					canvas.drawLine(
	  							RectCar.right
	  							,RectCar.bottom
	  							,RectCar.right + canvas.getWidth()/30
	  							,RectCar.bottom
	  							,paint
	  							);
	          			if(co.oder[j][1] != 0){
	          			}
	          		}
	          		//背景上部
	          		paint.setColor(Color.BLACK);
	          		// Covers the strip above the scene band, hiding background tiles and cars
	          		// drawn past its top.
	          		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight() * animeTopRate, paint);
	          		co.sort(0);
	          		for( int j = 0; j < numOfRacer; j++ ){
	          			if( co.oder[j][0] == 0 ){
	          			}
	          		}
	          		paint.setColor(Color.BLACK);
	          		canvas.drawRect(
	          				0, keyTopPos, canvas.getWidth(), canvas.getHeight()
	          				, paint);
	
	        		// A mistake turns the keyboard background red, except after the checker flag.
	        		if(tp.machigai & !co.checker)	paint.setColor(Color.RED);
	        		else	paint.setColor(Color.WHITE);
	        		paint.setStyle(Paint.Style.FILL);
	        		canvas.drawRect(
	        				(int)(getWidth()*keyRate[0])
	        				, keyTopPos
	        				, (int)(getWidth()*keyRate[2])
	        				, (int)(getHeight()*keyRate[3])
	        				, paint);
	                	if( !tp.machigai ) paint.setColor(Color.GREEN);
	                	paint.setColor(Color.RED);
	        		// While backing off, the bottom-left control key is highlighted; then the key
	        		// of the current headMode row is drawn green.
	        		if( co.backOff[0] != 999 ){//下がる処理
	        		    canvas.drawRect(
	        		    		keyRate[0] * canvas.getWidth()
	        		    		, keyTopPos + keyPitchy * 3
	        		    		, (int)(getWidth()*(keyRate[2]-keyRate[0]))/5+(int)(getWidth()*keyRate[0])
	        		    		, keyTopPos + keyPitchy * 4
	        		    		, paint);
	        		}
	        		paint.setColor(Color.GREEN);
        		    canvas.drawRect(
        				(int)(getWidth()*keyRate[0])
        				, keyTopPos + keyPitchy *co.headMode[0]
        				, (int)(getWidth()*(keyRate[2]-keyRate[0]))/5+(int)(getWidth()*keyRate[0])
        				, keyTopPos + keyPitchy *(co.headMode[0]+1)
        				, paint);
        		    canvas.drawBitmap(
        	        				bmpKeybord
        	        				, new Rect(0, 0, bmpKeybord.getWidth(), bmpKeybord.getHeight())
        	        				, new Rect(
        	        					(int)(getWidth()*keyRate[0])
        	        					, keyTopPos
        	        					, (int)(getWidth()*keyRate[2])
        	        					, (int)(getHeight()*keyRate[3])
        	        					)
        	        				, paint);
	
	
        		    	// The target strip spans from 5/6 of the keyboard top down to the
        		    	// keyboard; with AT set it and the entry display are not drawn.
        		    	int odaiTopPos = (int)(canvas.getHeight()*keyRate[1]*5.0f/6.0f);
        		    	if(!AT){
	        		    	paint.setColor(Color.BLUE);
	        		    	canvas.drawRect(
	        		    			new Rect(
	        		    					0,
	        		    					odaiTopPos,
	        		    					getWidth()*1/8,
	        		    					keyTopPos)
	        		    			, paint);
	        	            paint.setColor(Color.GREEN);
	        		    	canvas.drawRect(
	        		    			new Rect( getWidth()/8
	        		    					,  odaiTopPos
	        		    					, getWidth() * 2/8
	        		    					, keyTopPos
	        		    					)
	        		    			, paint);
	        		    	//背景
	        		    	paint.setColor(Color.WHITE);
	        		    	canvas.drawRect(
	        		    			0
	        		    			,  odaiTopPos
	        		    			, canvas.getWidth()
	        		    			, keyTopPos
	        		    			, paint
	        		    			);
	        		    	//今の設問
	        		    	paint.setColor(Color.rgb(100, 100, 255));
	        		    	canvas.drawRect(
	        		    			0
	        		    			, odaiTopPos
	        		    			, canvas.getWidth()*1/8
	        		    			, keyTopPos
	        		    			, paint
	        		    			);
	        		    	paint.setColor(Color.rgb(100, 255, 100));
	        		    	canvas.drawRect( 
	        		    			canvas.getWidth()*1/8
	        		    			,  odaiTopPos
	        		    			, canvas.getWidth()*2/8, keyTopPos
	        		    			, paint
	        		    			);
	        		    	
	        		    	// Slot 0 is drawn large between 1/8 and 2/8 of the width, and slots
	        		    	// 1..14 at 1/16 width and half height to its right. Every code in
	        		    	// these slots needs a loaded bmpChar image.
	        		    	for(int i = 0; i < 15;i++){
	        		    		Rect OdaiSize = new Rect(
	        		    				0,
	        		    				0,
	        		    				bmpChar[odaiBuf[i]/10][odaiBuf[i]%10].getWidth(),
	        		    				bmpChar[odaiBuf[i]/10][odaiBuf[i]%10].getHeight());
	        		    		Rect toOdaiSize;
	        		    		if(i == 0){
	        		    			toOdaiSize = new Rect(
		        		    				getWidth()*1/8,
		        		    				odaiTopPos,
		        		    				getWidth()*2/8,
		        		    				(int)(getHeight()*keyRate[1])
		        		    				);
	        		    		}
	        		    		else{
	        		    			toOdaiSize = new Rect(
		        		    				(i-1)*getWidth()/16 + getWidth()*2/8,
		        		    				((int)(getHeight()*keyRate[1]) + odaiTopPos) /2,
		        		    				getWidth()*i /16 + getWidth()*2/8,
		        		    				(int)(getHeight()*keyRate[1])
		        		    				);
	        		    		}
	        		    		canvas.drawBitmap
	        		    			(bmpChar[odaiBuf[i]/10][odaiBuf[i]%10]
	        		    					, OdaiSize
	        		    					, toOdaiSize
	        		    					, paint
	        		    					);
	        		    	}
	        		    	
	        				// Shows the red circle for 500 ms after a match, then clears the flag.
	        				if(tp.maru){
	        					if(System.currentTimeMillis() - tp.seikaiTime < 500){
		        					paint.setStrokeWidth(15);
		        					paint.setColor(Color.RED);
		        					paint.setStyle(Paint.Style.STROKE);
		        					canvas.drawCircle(
		        							canvas.getWidth()/16,
		        							(keyTopPos + odaiTopPos) /2,
		        							(keyTopPos - odaiTopPos) /2,
		        							paint
		        							);
	        					}
	        					else tp.maru = false;
	        				}
	        				// When the current code is the last of its entry (a break follows),
	        				// the next entry from slot 2 up to the next break is copied into
	        				// nextBuf and the preview starts blinking.
	        				if(odaiBuf[1] == 186){
	        					int counter = 0;
	        					needSeikai = true;
	        					nextOver = false;
	        					for(int i = 2; odaiBuf[i]!=186 ;i++)		counter++;
	        					for(int i = 2; odaiBuf[i]!=186 ;i++){
	        						nextBuf[0] = counter;
	        						nextBuf[i-1] = odaiBuf[i];
	        					}
	        					 nextDisp = System.currentTimeMillis();
	        				}
	        				if(co.checker | co.beforStart)	nextOver = true;
	        				if(System.currentTimeMillis()-nextDisp>1500 && !needSeikai)	nextOver = true;
	        				if(!nextOver){
	        					canvas.drawBitmap(
	        	        				bmpNext
	        	        				, new Rect(0, 0, bmpNext.getWidth(), bmpNext.getHeight())
	        	        				, new Rect(
	        	        				0
	        	        				,(animeTopPos*3+animeBottomPos)/4
	        	        				,canvas.getWidth()/3
	        	        				,(animeBottomPos + animeTopPos)/2
	        	        				)
	        	        				, paint
	        	        				);
	        					int length = nextBuf[0];
	        					// At least three slots across, so a short entry's preview
	        					// characters are at most a third of the width each.
	        					if(length < 3)	length = 3;
	        					// While waiting for a correct entry the preview blinks, visible
	        					// 100 ms of every 300 ms.
	        					if( (needSeikai && System.currentTimeMillis()%300 < 100) || !needSeikai){
		        					for(int i = 1; i < nextBuf[0]+1;i++){
		        						canvas.drawBitmap(
		        								bmpCharPreview[nextBuf[i]/10][nextBuf[i]%10]
		        										, new Rect(
		        												0, 0
		        												, bmpCharPreview[nextBuf[i]/10][nextBuf[i]%10].getWidth()
		        												, bmpCharPreview[nextBuf[i]/10][nextBuf[i]%10].getHeight()
		        												)
		        										, new Rect(
		        												(canvas.getWidth()/length) * (i - 1)
		        												, (animeBottomPos + animeTopPos)/2
		        												, (canvas.getWidth()/length) * (i)
		        												, (animeBottomPos + animeTopPos*3)/2
		        												)
		        										, paint
		        										);
		        					}
	        					}
	        				}
	        				
	        				paint.reset();
	        				
	                	//スライドしているときに文字を映し出す
	                	if(tp.sliding != 0){
	                		paint.setColor(Color.BLUE);
	                		if(tp.sliding == 8){
		                		canvas.drawRect(tp.extKeyBord[3], paint);
		                		canvas.drawBitmap(bmpChar[8][2], new Rect(0,0,bmpChar[8][2].getWidth(),bmpChar[8][2].getHeight())
		                				, tp.extKeyBord[3], paint);
		                		canvas.drawRect(tp.extKeyBord[5], paint);
		                		canvas.drawBitmap(bmpChar[8][3], new Rect(0,0,bmpChar[8][3].getWidth(),bmpChar[8][3].getHeight())
		                				, tp.extKeyBord[5], paint);
	                		}
	                		else if(tp.sliding == 11){
		                		canvas.drawRect(tp.extKeyBord[2], paint);
		                		canvas.drawBitmap(bmpChar[8][5], new Rect(0,0,bmpChar[8][5].getWidth(),bmpChar[8][5].getHeight())
		                				, tp.extKeyBord[2], paint);
		                		canvas.drawRect(tp.extKeyBord[3], paint);
		                		canvas.drawBitmap(bmpChar[8][6], new Rect(0,0,bmpChar[8][6].getWidth(),bmpChar[8][6].getHeight())
		                				, tp.extKeyBord[3], paint);
		                		canvas.drawRect(tp.extKeyBord[4], paint);
		                		canvas.drawBitmap(bmpChar[15][4], new Rect(0,0,bmpChar[15][4].getWidth(),bmpChar[15][4].getHeight())
		                				, tp.extKeyBord[4], paint);
		            		}
		                	else if(tp.sliding == 10){
		                		if(dakuten){
			                		canvas.drawRect(tp.extKeyBord[2], paint);
			                		canvas.drawBitmap(bmpChar[19][0], new Rect(0,0,bmpChar[19][0].getWidth(),bmpChar[19][0].getHeight())
			                				, tp.extKeyBord[2], paint);
			                		canvas.drawRect(tp.extKeyBord[4], paint);
			                		canvas.drawBitmap(bmpChar[19][1], new Rect(0,0,bmpChar[19][1].getWidth(),bmpChar[19][1].getHeight())
			                				, tp.extKeyBord[4], paint);
			        			}
	
		                	}
		            		else if(tp.sliding <= 9){
		                		canvas.drawRect(tp.extKeyBord[2], paint);
		                		canvas.drawBitmap(bmpChar[tp.sliding][2], new Rect(0,0,bmpChar[tp.sliding][2].getWidth(),bmpChar[tp.sliding][2].getHeight())
		                				, tp.extKeyBord[2], paint);
		                		canvas.drawRect(tp.extKeyBord[3], paint);
		                		canvas.drawBitmap(bmpChar[tp.sliding][3], new Rect(0,0,bmpChar[tp.sliding][3].getWidth(),bmpChar[tp.sliding][3].getHeight())
		                				, tp.extKeyBord[3], paint);
		                		canvas.drawRect(tp.extKeyBord[4], paint);
		                		canvas.drawBitmap(bmpChar[tp.sliding][4], new Rect(0,0,bmpChar[tp.sliding][4].getWidth(),bmpChar[tp.sliding][4].getHeight())
		                				, tp.extKeyBord[4], paint);
		                		canvas.drawRect(tp.extKeyBord[5], paint);
		                		canvas.drawBitmap(bmpChar[tp.sliding][5], new Rect(0,0,bmpChar[tp.sliding][5].getWidth(),bmpChar[tp.sliding][5].getHeight())
		                				, tp.extKeyBord[5], paint);
		            		}
	                	}
	                	
	                	//入力した文字を表示
	                	paint.setColor(Color.RED);
	                	paint.setStrokeWidth(5);
	                	// The last entry is shown in the left slot unless it was a mistake, and
	                	// for only 500 ms after a match.
	                	if(nyuryoku[0] != 0 && !tp.machigai){
	                		if(!tp.seikaied
	                			||
	                			(tp.seikaied && System.currentTimeMillis() < tp.seikaiTime + 500)
	                			)
	                				canvas.drawBitmap(
	    		                		bmpChar[nyuryoku[0]][nyuryoku[1]]
	    		                		,new Rect(0, 0, bmpChar[nyuryoku[0]][nyuryoku[1]].getWidth(), bmpChar[nyuryoku[0]][nyuryoku[1]].getHeight())
	    		                		, new Rect(0, odaiTopPos, getWidth()/8, keyTopPos)
	    		                		, paint);
	                	}
        		    }
	                
	                paint.setColor(Color.RED);
	            	paint.setStyle(Paint.Style.FILL);
	            	// Red start light before the race starts; after the player finishes, the flag
	            	// blinks every 500 ms in the entry slot; a green light shows for 2 s after the
	            	// start.
	            	if(co.beforStart){
	            		canvas.drawCircle(
	            				canvas.getWidth()/2
	            				, (animeTopPos + animeBottomPos)/2
	            				, (animeBottomPos - animeTopPos)/3
	            				, paint);
	            	}
	            	else if(co.checker){
	            		if( (System.currentTimeMillis() - co.alloverTime)/500 % 2 == 1 )
		            		canvas.drawBitmap(
		            				bmpChecker
		            				, new Rect(0, 0, bmpChecker.getWidth(), bmpChecker.getHeight())
		            				, new Rect(0, odaiTopPos, getWidth()/8, keyTopPos)
		                    		, paint);
	            		else{
	            			paint.setColor(Color.WHITE);
	            			canvas.drawRect(
	            					new Rect( 0, odaiTopPos, getWidth()/8, keyTopPos), paint);
	            		}
	            		paint.setColor(Color.RED);
                		paint.setTextSize(32);
	            	}
	            	else if(System.currentTimeMillis() - co.startJikoku < 2000){
		            	canvas.drawBitmap(
		            				bmpGreen
		            				, new Rect(0, 0, bmpGreen.getWidth(), bmpGreen.getHeight())
		            				, new Rect(0, animeTopPos, canvas.getWidth()/8, animeTopPos +  canvas.getWidth()/8)
		                    		, paint);
	            	}
	                
	
		    		// Race clock: minutes appear only after 60 s, e.g. 75432 ms → "1'15.432".
		    		// After the player finishes, the seconds left before the forced end in
		    		// checkOver (10 down to 1) are appended.
		    		if(!co.beforStart){
		    			paint.setColor(Color.BLACK);
		    			paint.setTextSize(32);
		    			String toDispTime = "";
		            	if(System.currentTimeMillis() - co.startJikoku > 60000){
		            		toDispTime += String.format("%d'", (System.currentTimeMillis() - co.startJikoku)/60000);
		            	}
		            	toDispTime += String.format("%1$02d.", (System.currentTimeMillis() - co.startJikoku)%60000/1000);
		            	toDispTime += String.format("%1$03d", (System.currentTimeMillis() - co.startJikoku)%1000);
		            	if(co.playerCheckeredTime != 0 && 10-(System.currentTimeMillis() - co.playerCheckeredTime)/1000 > 0){
		            		toDispTime += String.format(" %d", 10-(System.currentTimeMillis() - co.playerCheckeredTime)/1000);
		            	}
		            	paint.setTextSize(30f);
		            	float ttimeSize = paint.measureText("00'00.000");
		            	// Scales the clock text relative to the reference string width, since
		            	// Paint sizes are in pixels rather than screen fractions.
		            	paint.setTextSize((ttimeSize/30)*canvas.getWidth()/30);
		            	paint.setTextAlign(Paint.Align.RIGHT);
		            	canvas.drawText(
		            			toDispTime
		            			, getWidth()
		            			, (animeTopPos*3+animeBottomPos)/4
		            			, paint
		            			);
		            	paint.setTextSize(30f);
		            	ttimeSize = paint.measureText("00'00.000");
		            	paint.setTextSize(ttimeSize/30*canvas.getWidth()/60);
		            	paint.setTextAlign(Paint.Align.LEFT);
		            	long elapsed = System.currentTimeMillis() - co.startJikoku;
		            	long sectorDelta;
		            	// One row per racer that has a time in the player's current sector, giving
		            	// its face and its time difference from the player. Earlier passers get
		            	// "-", later ones "+", and the player's row shows "----".
		            	if(co.needDispSectorTime){
		            		co.sort(0);
		            		int dispSector = co.runningSector[0];
		            		for(int i = 0; i < numOfRacer; i++){
		            			if(co.sectorTime[i][dispSector] != 0){
			            			sectorDelta = Math.abs(co.sectorTime[i][dispSector]
			            						- co.sectorTime[co.playerSectorJuni[dispSector]][dispSector]);
			            			if(i < co.playerSectorJuni[dispSector]){
			            				toDispTime = "-";
			            			}
			            			else{
			            				toDispTime = "+";
			            			}
			                    	if(sectorDelta > 60000f){
			                    		toDispTime += String.format("%d'", sectorDelta/60000);
			                    	}
			                    	toDispTime += String.format("%1$02d.", sectorDelta%60000/1000);
			                    	toDispTime += String.format("%1$03d",sectorDelta%1000);
			                    	canvas.drawBitmap(
			                    			tekiPos[tekiFace[co.sectorJuniFace[dispSector][i]]]
				    						,new Rect(0
				    								, 0
				    								, tekiPos[tekiFace[co.sectorJuniFace[dispSector][i]]].getWidth()
				    								, tekiPos[tekiFace[co.sectorJuniFace[dispSector][i]]].getHeight()
				    								)
				    						, new Rect(0
				    								, animeTopPos+ canvas.getHeight()/30*(i)
				    								, canvas.getWidth()/15
				    								, animeTopPos + canvas.getHeight()/30 * (i+1)
				    								)
				    						, paint
				    						);
			                    	if(i == co.playerSectorJuni[dispSector])	toDispTime = "----";
				            		canvas.drawText(
				            				toDispTime
				            				, canvas.getWidth()/15
				            				, (animeTopPos + canvas.getHeight()/30 * (i+1))
				            				, paint
				            				);
		            			}
		            		}
		            	}
	            		// Player boost indicator, alternating red and yellow every 750 ms.
	            		if(co.SS[0] != 0){
	            			if(System.currentTimeMillis()%1500 > 750){
		            			canvas.drawBitmap(
		            					bmpSSred
		            					, new Rect(0, 0, bmpSSred.getWidth(), bmpSSred.getHeight())
		            					, new Rect(					0
		            								, 0
		            								, canvas.getWidth()/6
		            								, canvas.getHeight()/20
		            								)
		            					, paint);
		            		}
	            			else{
		            			canvas.drawBitmap(
		            					bmpSSyellow
		            					, new Rect(0, 0, bmpSSyellow.getWidth(), bmpSSyellow.getHeight())
		            					, new Rect(					0
		            								, 0
		            								, canvas.getWidth()/6
		            								, canvas.getHeight()/20
		            								)
	        		    				, paint);
		            		}
	            		}
	
	            		// Progress bar: each face is centered at X / raceDistance of the width.
	            		co.sort(0);
		            	for(int i = 0; i < numOfRacer; i++){
		            		Rect toDrawRect = new Rect();
		            		toDrawRect.left = (int)( (co.carPos[co.oder[i][0]][0] / (float)co.raceDistance) * getWidth() - getWidth()/20);
		            		toDrawRect.top = canvas.getHeight()/20;
	            			toDrawRect.right = (int)( (co.carPos[co.oder[i][0]][0] / (float)co.raceDistance) * getWidth()) + getWidth()/20;
	            			toDrawRect.bottom = animeTopPos;
		            		canvas.drawBitmap(
		            				tekiPos[tekiFace[co.oder[i][0]]]
		            				, new Rect(
		            						0, 0
		            						, tekiPos[tekiFace[co.oder[i][0]]].getWidth()
		            						, tekiPos[tekiFace[co.oder[i][0]]].getHeight()
		            						)
		            				, toDrawRect
			        		    			, paint
			        		    			);
		            	}
	                	canvas.drawBitmap(
	            			bmpEscape
	            			, new Rect(0, 0, bmpEscape.getWidth(), bmpEscape.getHeight())
	            			, new Rect(
	            					canvas.getWidth()*7/10
	            					, 0
	            					, canvas.getWidth()
	            					, canvas.getHeight()/20
	            					)
	            			, paint
	            			);
	                	// The advice text size is set so that a long reference sentence exactly
	                	// fills the width, giving every hint the same size.
	                	if(navi && !co.checker){//advice
        		    	    paint.setTextAlign(Paint.Align.LEFT);
        		    	    paint.setTextSize(30);
        		    	    float tsize =  paint.measureText("追突しちゃうよ！ハンドル切って！");
        		    	    paint.setTextSize((canvas.getWidth() * 30/tsize));
        		    	    paint.setColor(Color.WHITE);
                	        canvas.drawText(advice, 0, (float)odaiTopPos, paint);
	                	}
	            	}

	        	}
		    	
                sh.unlockCanvasAndPost(canvas);

        	}
        	catch(Exception e){
        		try{
                	sh.unlockCanvasAndPost(canvas);
        		}
                catch(Exception e2){
                }
        	}
        }
    }

	
	/**
	 * Finishes with "from" = "error" and the given number so the caller can tell an error exit
	 * from a race result.
	 */
	void error(int No){
		Intent intent = new Intent();
		intent.putExtra("from", "error");
		intent.putExtra("errorNum", No);
    	setResult(Activity.RESULT_OK,intent );
		finish();
	}
	
    /**
     * Frees the images, tries stopTimer up to three times, and reports the results ordered by
     * rank: backFace[r] and backTime[r] are the face and finish time of the racer with rank r.
     * With ranks {1, 0}, slot 0 gets racer 1. "giveup" is false only when every racer finished.
     */
    void backToTop(){
    	msv.darty();
		long[] backTime = new long[11];
		int[] backFace = new int[11];
		// The loop stops as soon as stopTimer reports success, or after three attempts.
		for(int h = 0; !stopTimer() && ++h <= 3; ){
		}
		for(int i = 0; i < numOfRacer; i++){
			for(int j = 0; j < numOfRacer; j++){
				if(co.rank[j] == i){
					backFace[i] = msv.tekiFace[j];
					backTime[i] = co.finishTime[j];
				}
			}
		}
		Intent intent = new Intent();
		if( co.allfinish)	intent.putExtra("giveup", false);
		else	intent.putExtra("giveup", true);

		intent.putExtra("from", "race");
		intent.putExtra("finishTime", backTime);
		intent.putExtra("rank", backFace);
    	setResult(Activity.RESULT_OK,intent );
		finish();
    }
    
    /**
     * Records only the first stop time while stopped, so repeated calls keep the moment the pause
     * began. Returns false when mTimer is null, because cancel then throws and is caught.
     */
    boolean stopTimer(){
		if(co.stopTime == 0)	co.stopTime = System.currentTimeMillis();
    	boolean stop = false;
		try{
			mTimer.cancel();
			mTimer = null;
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			stop = true;
		}
		catch(Exception e){
		}
    	return stop;
    }
    
    /**
     * Runs on the Timer's thread but posts each tick to mHandler, so physics and drawing run on
     * the main thread along with touch handling.
     */
    public class MyTimerTask extends TimerTask{
    	long lastMs, deltaMs;
    	int counter;
    	
       public void run(){
            mHandler.post( new Runnable() {
                public void run() {
                	long gottime = System.currentTimeMillis();
                	deltaMs = gottime - lastMs;
                	lastMs = gottime;
                	// lastMs starts at 0, so the first delta is huge; any gap over a second is
                	// treated as 1 ms, keeping cars from jumping after a stall.
                	if(deltaMs > 1000)	deltaMs = 1;
                	if(!co.inPause)	co.move(deltaMs);
		    		counter++;
		    		if(counter>=refreshCounter){
                		counter = 0;
                		msv.Repaint();
		    		}
                }
              });
            }
         }
    
    /**
     * During a running race this shifts startJikoku by the paused span, so 4 s in the pause menu
     * adds 4000 ms and the clock skips the pause. A daemon Timer then ticks every 10 ms; it is
     * created even while paused, when move is skipped and only repaints run.
     */
    void resumeTimer(){
    	if( !co.beforStart & !co.inPause ){
			co.startJikoku += System.currentTimeMillis() - co.stopTime;
			co.stopTime = 0;
    	}
    	else if( !co.inPause )	co.stopTime = 0;
    	try{
    		if(mTimer==null){
    				timerTask = new MyTimerTask();
    				mTimer = new Timer(true);
    	    		mTimer.schedule(timerTask, 10, 10);
    		}
    	}
        catch(Exception e){
        }
    }
    

}
