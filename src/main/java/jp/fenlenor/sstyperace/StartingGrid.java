/*
 * Shows the pre-race grid screen: race settings come in through the launching intent, the player
 * picks navi on or off, and tapping start hands everything to the race class. onCreate copies the
 * extras into fields. The inner view reads those fields in onDraw, and touches change navi and
 * then invalidate the view so it redraws. The race runs through startActivityForResult. When it
 * returns OK from "race", its rank, time and giveup results are repackaged with "from" set to
 * "StGd" plus the final navi choice, and this activity finishes so the caller receives them.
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
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.nend.android.NendAdView;

public class StartingGrid extends Activity{
	ImgView iv;
	float rate[] = new float[4];
	/**
	 * tekiFace[i] indexes bmpMember (0 to 10), raceDist indexes bmpDist, where only slots 1 to 9
	 * are loaded, and title picks the heading image (0 first, 1 semi, 2 final, anything else
	 * practice).
	 */
	int numOfRacer,refresh,tekiFace[] = new int[11],raceDist,title;
	int sensitive;
	boolean aiueo,dakuten,giveup;
	int face = 0;
	float level[] = new float[11];
	/**
	 * navi is the current choice and cannavi says whether the choice is shown at all.
	 */
	boolean navi = true,cannavi = true,AT = false ,odaiCar = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		numOfRacer = i.getIntExtra("numOfRacer", 2);
		rate = i.getFloatArrayExtra("rate");
		refresh = i.getIntExtra("refresh", 100);
		tekiFace = i.getIntArrayExtra("tekiFace");
		level = i.getFloatArrayExtra("level");
		raceDist = i.getIntExtra("raceDist", 2);
		title = i.getIntExtra("title", 0);
		odaiCar = i.getBooleanExtra("odaiCar", true);
		sensitive = i.getIntExtra("sensitive", 50);
		cannavi = i.getBooleanExtra("cannavi", true);
		navi = i.getBooleanExtra("navi", true);
		aiueo = i.getBooleanExtra("aiueo", false);
		// AT and dakuten fall back to their current field values when the extra is absent.
		AT = i.getBooleanExtra("AT", AT);
		dakuten = i.getBooleanExtra("dakuten", dakuten);
		// Forces navi off when the choice is not offered, so the value drawn, forwarded to the
		// race and returned to the caller agree.
		if(!cannavi) navi = false;
		// The ad sits in a vertical LinearLayout with bottom gravity, layered over the drawing
		// view in the FrameLayout, so it shows at the bottom edge on top of the grid.
		LinearLayout ll = new LinearLayout(this);
		FrameLayout fl = new FrameLayout(this);
		NendAdView adView = new NendAdView(getApplicationContext() , 0, "YOUR_NEND_API_KEY");
		ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.BOTTOM);
        ll.addView(adView);
        adView.loadAd();
		iv = new ImgView(this);
		fl.addView(iv);
		fl.addView(ll);
		this.setContentView(fl);
	}
	@Override
    public void onResume() {
    super.onResume();
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Only ACTION_DOWN is handled. Hit boxes are percentages of the view width and of
    	// iv.canvasHeight, which onDraw sets to 85% of the canvas height. For example, width 1000
    	// and canvasHeight 1700 give the "on" box x 750..850, y 1105..1275.
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
			//ナビ あり
			if(cannavi && event.getX() > iv.getWidth()*75/100 && event.getX() < iv.getWidth()*85/100 && event.getY() > iv.canvasHeight*65/100  && event.getY() < iv.canvasHeight*75/100){
				navi = true;
				iv.invalidate();
			//ナビ なし
			}else if(event.getX() > iv.getWidth()*75/100 && event.getX() < iv.getWidth()*85/100 && event.getY() > iv.canvasHeight*76/100  && event.getY() < iv.canvasHeight*85/100){
				navi = false;
				iv.invalidate();
			//スタート
			}else if(event.getX() > iv.getWidth()/4 && event.getX() < iv.getWidth()*3/4 && event.getY() >iv.canvasHeight*8/9){
				Intent i = new Intent(getApplicationContext(),race.class);
				i.putExtra("numOfRacer", numOfRacer);
				i.putExtra("rate", rate);
				i.putExtra("refresh", refresh);
				i.putExtra("tekiFace", tekiFace);
				i.putExtra("level", level);
				i.putExtra("raceDist", raceDist);
				i.putExtra("title", title);
				i.putExtra("odaiCar", odaiCar);
				i.putExtra("sensitive", sensitive);
				i.putExtra("navi", navi);
				i.putExtra("aiueo", aiueo);
				i.putExtra("AT", AT);
				i.putExtra("dakuten", dakuten);
					// Request code 0; the outcome comes back through onActivityResult.
					startActivityForResult(i,0);
			}else{
				// Touches outside every box are reported as unhandled.
				return false;
			}
			return true;
    	}
		return false;
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves this screen showing.
        if(resultCode == RESULT_OK)
        {
        	String str = data.getStringExtra("from");
        	// Only a result marked as coming from "race" is passed on.
        	if(str.equals("race")){
        		Intent i = new Intent();
        		i.putExtra("from","StGd");
        		i.putExtra("rank",data.getIntArrayExtra("rank"));
	        	i.putExtra("finishTime",data.getLongArrayExtra("finishTime"));
	        	i.putExtra("giveup", data.getBooleanExtra("giveup", false));
	        	// Sends back the navi choice made here, so the caller can keep it.
	        	i.putExtra("navi", navi);
	        	this.setResult(RESULT_OK,i);
	        	this.finish();
        	}
        }
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu are consumed, so neither leaves the grid; other keys report unhandled
        // without calling super.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            return true;
        }

        if (keyCode==KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return false;
    }
	
	
	/**
	 * Draws the whole screen and publishes canvasHeight, which the activity's touch tests depend
	 * on.
	 */
	class ImgView extends ImageView{
		int canvasHeight;
		float lineWidth = 5;
		Bitmap bmpStart, bmpStartingGrid, bmpTitle, bmpTitleFirst, bmpTitleSecond, bmpTitleSemi, bmpTitleFin, bmpPractice, bmpAri, bmpNashi ,bmpNavi;
		Bitmap bmpDist[] = new Bitmap[11];
		Bitmap bmpKm;
		Bitmap bmpMember[] = new Bitmap[11];
		public ImgView(Context context){
			super(context);
		}
		
		public void darty(){
		}

		@Override
		 protected void onDraw(Canvas canvas) {
			// Computed first because every rectangle below, and the touch boxes, scale from it.
			canvasHeight = (int)(canvas.getHeight()*0.85f);
			//リソースを取得する  
			Resources res = getResources();   
			   
			//リソースからBitmapを取得
			bmpStart    = BitmapFactory.decodeResource(res,R.drawable.start);
			// Every bitmap is decoded on each draw and recycled at the end, so none is kept
			// between draws.
			bmpStartingGrid    = BitmapFactory.decodeResource(res,R.drawable.startinggrid);
			bmpTitleFirst    = BitmapFactory.decodeResource(res,R.drawable.firstround);
			bmpTitleSecond    = BitmapFactory.decodeResource(res,R.drawable.secondrownd);
			bmpTitleSemi    = BitmapFactory.decodeResource(res,R.drawable.semifinalround);
			bmpTitleFin    = BitmapFactory.decodeResource(res,R.drawable.finalround);
			bmpPractice = BitmapFactory.decodeResource(res, R.drawable.practice);
			bmpNavi = BitmapFactory.decodeResource(res, R.drawable.navi);
			bmpNashi = BitmapFactory.decodeResource(res, R.drawable.nashi);
			bmpAri = BitmapFactory.decodeResource(res, R.drawable.ari);
			// Slot 0 is never filled, so raceDist is expected to be 1 to 9 here.
			bmpDist[1]    = BitmapFactory.decodeResource(res,R.drawable.t1000);
			bmpDist[2]    = BitmapFactory.decodeResource(res,R.drawable.t2000);
			bmpDist[3]    = BitmapFactory.decodeResource(res,R.drawable.t3000);
			bmpDist[4]    = BitmapFactory.decodeResource(res,R.drawable.t4000);
			bmpDist[5]    = BitmapFactory.decodeResource(res,R.drawable.t5000);
			bmpDist[6]    = BitmapFactory.decodeResource(res,R.drawable.t6000);
			bmpDist[7]    = BitmapFactory.decodeResource(res,R.drawable.t7000);
			bmpDist[8]    = BitmapFactory.decodeResource(res,R.drawable.t8000);
			bmpDist[9]    = BitmapFactory.decodeResource(res,R.drawable.t9000);
			bmpMember[0] = BitmapFactory.decodeResource(res, R.drawable.yourface);
			bmpMember[1] = BitmapFactory.decodeResource(res, R.drawable.st_0);
			bmpMember[2] = BitmapFactory.decodeResource(res, R.drawable.st_1);
			bmpMember[3] = BitmapFactory.decodeResource(res, R.drawable.st_2);
			bmpMember[4] = BitmapFactory.decodeResource(res, R.drawable.st_3);
			bmpMember[5] = BitmapFactory.decodeResource(res, R.drawable.st_4);
			bmpMember[6] = BitmapFactory.decodeResource(res, R.drawable.st_5);
			bmpMember[7] = BitmapFactory.decodeResource(res, R.drawable.st_6);
			bmpMember[8] = BitmapFactory.decodeResource(res, R.drawable.st_7);
			bmpMember[9] = BitmapFactory.decodeResource(res, R.drawable.st_8);
			bmpMember[10] = BitmapFactory.decodeResource(res, R.drawable.st_9);
			//ブラシ作成
			Paint paint = new Paint();
			paint.setColor(Color.GREEN);
			canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(),paint);
			if(title == 0){
				bmpTitle = bmpTitleFirst;
			}else if(title == 1){
				bmpTitle = bmpTitleSemi;
			}else if(title == 2){
				bmpTitle = bmpTitleFin;
			}else{
				bmpTitle = bmpPractice;
			}
			// The heading fills the top 10% of canvasHeight across 3/5 of the width, and the
			// distance image sits below it on the right half.
			canvas.drawBitmap(bmpTitle, new Rect(0,0,bmpTitle.getWidth(), bmpTitle.getHeight()), new Rect(0, 0, canvas.getWidth()*3/5, canvasHeight*10/100), paint);
			canvas.drawBitmap(bmpDist[raceDist], new Rect(0,0,bmpDist[raceDist].getWidth(),bmpDist[raceDist].getHeight()), new Rect(canvas.getWidth()*1/2, canvasHeight*10/100, canvas.getWidth(), canvasHeight*20/100), paint);
			//スタートグリッドを描画
			canvas.drawBitmap(bmpStartingGrid, new Rect(0,0,bmpStartingGrid.getWidth(),bmpStartingGrid.getHeight()), new Rect(canvas.getWidth()/4, canvasHeight*20/100, canvas.getWidth(), canvasHeight*40/100), paint);
			//スタート
			canvas.drawBitmap(bmpStart, new Rect(0,0,bmpStart.getWidth(),bmpStart.getHeight()), new Rect(canvas.getWidth()/4, canvasHeight*7/8, canvas.getWidth()*3/4, canvasHeight), paint);
			//各選手の顔を描画
			for (int i = 0;i < numOfRacer;i++) {
				// Even racers go in the left column at width/4 and odd racers in the right at 3/4,
				// each one canvasHeight/10 lower than the last from 40%. With width 800 and
				// canvasHeight 1000, racers 0, 1 and 2 land at (200,400), (600,500) and (200,600).
				Point p = new Point(i%2*canvas.getWidth()/2+canvas.getWidth()/4,i*canvasHeight/10+canvasHeight*40/100);
				// Half-width and half-height of each face box.
				int x = canvas.getWidth()/8;
				int y = canvasHeight/15;
				canvas.drawBitmap(bmpMember[tekiFace[i]], new Rect(0, 0, bmpMember[tekiFace[i]].getWidth(), bmpMember[tekiFace[i]].getHeight()), new Rect(p.x-x, p.y-y, p.x+x, p.y+y), paint);
				// The paint stays white with stroke 10 for all later drawing in this pass.
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(10);
				// Outlines the top edge and the upper half of both sides, leaving the bottom of
				// the box open.
				canvas.drawLine(p.x-x, p.y-y, p.x+x, p.y-y,paint);
				canvas.drawLine(p.x-x, p.y-y, p.x-x, p.y,paint);
				canvas.drawLine(p.x+x, p.y-y, p.x+x, p.y,paint);
			}
			if(cannavi){
				canvas.drawBitmap(bmpNavi, new Rect(0, 0, bmpNavi.getWidth(), bmpNavi.getHeight()), new Rect(canvas.getWidth()*1/10, canvasHeight*70/100, canvas.getWidth()*2/3, canvasHeight*81/100), paint);
				//選択中の方を大きく描画
				int ariSize, nashiSize;
				// The selected option is drawn with a half-size of 6% and the other with 2%. Both
				// are centred at 80% of the width, at 70% and 81% of canvasHeight; a selected "on"
				// image spans x 74%..86%.
				if(navi){
					ariSize = 6;
					nashiSize = 2;
				}else{
					ariSize = 2;
					nashiSize = 6;
				}
				canvas.drawBitmap(bmpAri, new Rect(0, 0, bmpAri.getWidth(), bmpAri.getHeight()), new Rect(canvas.getWidth()*(80-ariSize)/100, canvasHeight*(70-ariSize)/100, canvas.getWidth()*(ariSize+80)/100, canvasHeight*(ariSize+70)/100), paint);
				canvas.drawBitmap(bmpNashi, new Rect(0, 0, bmpNashi.getWidth(), bmpNashi.getHeight()), new Rect(canvas.getWidth()*(80-nashiSize)/100, canvasHeight*(81-nashiSize)/100, canvas.getWidth()*(nashiSize+80)/100, canvasHeight*(nashiSize+81)/100), paint);
			}
			//ビットマップを解放
			if(bmpStart != null) {bmpStart.recycle();bmpStart = null;}
			if(bmpStartingGrid != null) {bmpStartingGrid.recycle();bmpStartingGrid = null;}
			if(bmpTitleFirst != null) {bmpTitleFirst.recycle();bmpTitleFirst = null;}
			if(bmpTitleSecond != null) {bmpTitleSecond.recycle();bmpTitleSecond = null;}
			if(bmpTitleSemi != null) {bmpTitleSemi.recycle();bmpTitleSemi = null;}
			if(bmpTitleFin != null) {bmpTitleFin.recycle();bmpTitleFin = null;}
			if(bmpPractice != null) {bmpPractice.recycle();bmpPractice = null;}
			if(bmpNavi != null) {bmpNavi.recycle();bmpNavi = null;}
			if(bmpAri != null) {bmpAri.recycle();bmpAri = null;}
			if(bmpNashi != null) {bmpNashi.recycle();bmpNashi = null;}
			for(int i = 0;i < 11;i++){
				// Index 10 of bmpDist is never loaded, so only 0 to 9 are released there, while
				// bmpMember uses all 11 slots.
				if(i < 10 && bmpDist[i] != null){bmpDist[i].recycle();bmpDist[i] = null;}
				if(bmpMember[i] != null){bmpMember[i].recycle();bmpMember[i] = null;}
			}
		}
	}
}
