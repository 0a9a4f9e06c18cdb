/*
 * Runs a two-page settings screen drawn entirely by the inner ImgView, seeded from the launching
 * Intent's extras and handed back through setResult when the user saves or presses Back. Activity
 * fields hold the live settings; onTouchEvent changes them and calls invalidate, and onDraw
 * repaints from them. Page 0 has a refresh-rate slider, a flick-sensitivity slider and a keyboard
 * preview whose four edges can be dragged. Page 1 toggles the topic set, push, dakuten sliding and
 * hints. The hint level is not returned in the Intent but kept in the private file hint.ini
 * through readHint/writeHint.
 */
package jp.fenlenor.sstyperace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SettingDisp extends Activity{
	//起動時処理
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		
		// Values outside 10–80 are replaced by 50, so an extra of 5 or 90 becomes 50; the slider
		// later keeps the value within 20–80.
		refresh = i.getIntExtra("refresh", 40);
		if(refresh < 10 || refresh > 80)
			refresh = 50;
		
		// Sensitivity is a percentage of a key cell (larger means less sensitive); values outside
		// 20–100 fall back to 50.
		sensitive = i.getIntExtra("sensitive", 50);
		if(sensitive < 20 || sensitive > 100)
			sensitive = 50;
		push = i.getBooleanExtra("push", false);
		
		// The caller must pass a "rate" array of four fractions [left, top, right, bottom] of the
		// view size; a bottom of 0 is taken as unset and replaced by a keyboard that fills the
		// lower 40% of the screen.
		keyDispRate = i.getFloatArrayExtra("rate");
		if(keyDispRate[3] == 0){
			keyDispRate[0] = (float)(0.0);
			keyDispRate[1] = (float)(0.6);
			keyDispRate[2] = (float)(1.0);
			keyDispRate[3] = (float)(1.0);
		}

		odaiCar = i.getBooleanExtra("odaiCar", false);
		
		dakuten = i.getBooleanExtra("dakuten", false);
		
		//ヒントレベル読込
		hint = readHint();
		
		if(iv == null)
			iv = new ImgView(this);
		
		// first decides whether the save button is enabled: only -1 or 3 enable it, and showing
		// page 2 sets it to -1.
		iv.first = i.getIntExtra("first",0);
		
		setContentView(iv);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	    // Forces a repaint, because every bitmap is decoded and recycled inside each onDraw call.
	    iv.invalidate();
	}
	
	/**
	 * Keyboard preview edges as fractions of the view: [0] left and [2] right of the width, [1]
	 * top and [3] bottom of the height.
	 */
	float[] keyDispRate = new float[4];
	boolean[] inChanging = new boolean[4];
	/**
	 * Active drag on page 0, set on ACTION_DOWN and read on ACTION_MOVE: 100 none, 0 refresh knob,
	 * -1 sensitivity knob, 1 left edge, 2 right edge, 3 top edge, 4 bottom edge.
	 */
	int moving = 100;
	int refresh;
	int sensitive = 0;
	/**
	 * 0 means hints on and -1 off; drawPage2 treats any value >= 0 as on.
	 */
	int hint;
	float beforMove;
	/**
	 * Offset between the grabbed edge and the finger at touch-down, so the edge keeps its distance
	 * from the finger instead of jumping to it.
	 */
	float delta;
	boolean push = false;
	boolean odaiCar;
	boolean dakuten = false;

	/**
	 * Draws the screen; it keeps no settings of its own besides the current page and the
	 * save-enable flag, and reads everything else from the enclosing activity.
	 */
	class ImgView extends View{
		/**
		 * 0 shows the slider page, 1 the option page.
		 */
		int page = 0;
		int first = 0;
		Bitmap bmpKeybord;//キーボード
		Bitmap bmpOk;//セーブ
		Bitmap bmpOkDis;//セーブ
		Bitmap bmpOp;//ポイント
		Bitmap bmpNyuryoku;//入力
		Bitmap bmpCaryogo;//キャリョゴ
		Bitmap bmpKotowaza;//コトワザ
		Bitmap bmpSetting;//設定
		Bitmap bmpPush;//PUSH
		Bitmap bmpOn;
		Bitmap bmpOff;
		Bitmap bmpPage1;
		Bitmap bmpPage2;
		Bitmap bmpDakuten;
		Bitmap bmpHint;
		Bitmap bmpHatena;
		int canvasX;//canvasのサイズ
		int canvasY;//canvasのサイズ
		
		protected void onDestroy(){
		}
		
		public ImgView(Context context){
			super(context);
			page = 0;

		}

		/**
		 * Decodes all bitmaps, paints the title strip and the tab band (10%–20% of height: page 1,
		 * page 2, save, each a third of the width), draws the current page, then recycles every
		 * bitmap, so no image memory is held between frames.
		 */
		@Override
		public void onDraw(Canvas canvas){
			Paint paint = new Paint();
			Resources res = getResources();
			bmpKeybord = BitmapFactory.decodeResource(res, R.drawable.keybordadjust);//キーボード
			bmpOk = BitmapFactory.decodeResource(res, R.drawable.ok);//セーブ
			bmpOkDis = BitmapFactory.decodeResource(res, R.drawable.okdis);//セーブ
			bmpOp = BitmapFactory.decodeResource(res, R.drawable.op);//ポイント
			bmpNyuryoku  = BitmapFactory.decodeResource(res, R.drawable.odai);//入力
			bmpCaryogo  = BitmapFactory.decodeResource(res, R.drawable.caryogo);//キャリョゴ
			bmpKotowaza = BitmapFactory.decodeResource(res, R.drawable.kotowaza);//コトワザ
			bmpSetting = BitmapFactory.decodeResource(res, R.drawable.setting);//設定
			bmpPush = BitmapFactory.decodeResource(res, R.drawable.push);
			bmpOn = BitmapFactory.decodeResource(res, R.drawable.on);
			bmpOff = BitmapFactory.decodeResource(res, R.drawable.off);
			bmpPage1 = BitmapFactory.decodeResource(res, R.drawable.page1);
			bmpPage2 = BitmapFactory.decodeResource(res, R.drawable.page2);
			bmpDakuten = BitmapFactory.decodeResource(res, R.drawable.dakuten);
			bmpHint = BitmapFactory.decodeResource(res, R.drawable.hintselect);
			bmpHatena = BitmapFactory.decodeResource(res, R.drawable.info);
			paint.setColor(Color.YELLOW);
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
			canvas.drawBitmap(bmpSetting
								, new Rect(0,0,bmpSetting.getWidth(), bmpSetting.getHeight())
								, new Rect(canvas.getWidth() * 1 / 4
											,0
											,canvas.getWidth() * 3 / 4
											,canvas.getHeight() / 10)
								, paint);//設定
			paint.setColor(Color.GRAY);
			canvas.drawRect(0, canvas.getHeight() / 10, canvas.getWidth() * 2 / 3, canvas.getHeight() / 5, paint);
			paint.setColor(Color.WHITE);
			// Highlights the current tab; with width 900 and page 1 the white box spans x 300–600.
			canvas.drawRect(canvas.getWidth() / 3 * page, canvas.getHeight() / 10, canvas.getWidth() / 3 * (page + 1), canvas.getHeight() / 5, paint);

			canvas.drawBitmap(bmpPage1
					, new Rect(0,0,bmpPage1.getWidth(), bmpPage1.getHeight())
					, new Rect(0
								,canvas.getHeight() / 10
								,canvas.getWidth() / 3
								,canvas.getHeight() / 5)
					, paint);//page1

			canvas.drawBitmap(bmpPage2
					, new Rect(0,0,bmpPage2.getWidth(), bmpPage2.getHeight())
					, new Rect(canvas.getWidth() / 3
								,canvas.getHeight() / 10
								,canvas.getWidth() * 2 / 3
								,canvas.getHeight() / 5)
					, paint);//page2
			// Uses the same -1/3 test as the save hit check in onTouchEvent, so the button looks
			// enabled exactly when it responds.
			if(first != -1 && first != 3){
				canvas.drawBitmap(bmpOkDis
						, new Rect(0,0,bmpOkDis.getWidth(), bmpOkDis.getHeight())
						, new Rect(canvas.getWidth() * 2 / 3
									,canvas.getHeight() / 10
									,canvas.getWidth()
									,canvas.getHeight() / 5)
						, paint);//セーブボタン
			} else {
				canvas.drawBitmap(bmpOk
						, new Rect(0,0,bmpOk.getWidth(), bmpOk.getHeight())
						, new Rect(canvas.getWidth() * 2 / 3
									,canvas.getHeight() / 10
									,canvas.getWidth()
									,canvas.getHeight() / 5)
						, paint);//セーブボタン
			}
			// drawPage2 sets first to -1, so once page 2 has been drawn the save button is
			// enabled.
			if(page == 0)
				drawPage1(canvas,paint);
			else
				drawPage2(canvas,paint);
				
			//以下解放
			if(bmpKeybord != null){
				bmpKeybord.recycle();
				bmpKeybord = null;
			}
			if(bmpOk != null){
				bmpOk.recycle();
				bmpOk = null;
			}
			if(bmpOkDis != null){
				bmpOkDis.recycle();
				bmpOkDis = null;
			}
			if(bmpHatena != null){
				bmpHatena.recycle();
				bmpHatena = null;
			}
			if(bmpOp != null){
				bmpOp.recycle();
				bmpOp = null;
			}
			if(bmpNyuryoku != null){
				bmpNyuryoku.recycle();
				bmpNyuryoku = null;
			}
			if(bmpCaryogo != null){
				bmpCaryogo.recycle();
				bmpCaryogo = null;
			}
			if(bmpKotowaza != null){
				bmpKotowaza.recycle();
				bmpKotowaza = null;
			}
			if(bmpSetting != null){
				bmpSetting.recycle();
				bmpSetting = null;
			}
			if(bmpPush != null){
				bmpPush.recycle();
				bmpPush = null;
			}
			if(bmpOn != null){
				bmpOn.recycle();
				bmpOn = null;
			}
			if(bmpOff != null){
				bmpOff.recycle();
				bmpOff = null;
			}
			if(bmpPage1 != null){
				bmpPage1.recycle();
				bmpPage1 = null;
			}
			if(bmpPage2 != null){
				bmpPage2.recycle();
				bmpPage2 = null;
			}
			if(bmpDakuten != null){
				bmpDakuten.recycle();
				bmpDakuten = null;
			}
			if(bmpHint != null){
				bmpHint.recycle();
				bmpHint = null;
			}
		}
		/**
		 * Lays out the slider page: refresh label and track near 35% of height, sensitivity label
		 * and track at 45%–53%, the keyboard preview from keyDispRate, and help icons at the right
		 * edge that onTouchEvent hit-tests.
		 */
		void drawPage1(Canvas canvas,Paint paint){
			//各種リフレッシュレート
			paint.setColor(Color.RED);
			paint.setStrokeWidth(5);
			// Text and divider lines use 90% of the width; the lines start and end 1/20 inside
			// that span.
			int henkanX = canvas.getWidth() * 9 / 10;
			canvas.drawLine(henkanX / 20, canvas.getHeight() / 5 + canvas.getHeight() * 15 / 100
																	, henkanX * 19 / 20, canvas.getHeight() / 5 + canvas.getHeight() * 15 / 100, paint);
			String toOut = "リフレッシュレート：" + Integer.toString(refresh) + "ms/frame";
			paint.setTextSize(50);//サイズの計測
			float width = paint.measureText(toOut);
			// Rescales the font so the label fills 90% of henkanX: measured 1000 px at size 50
			// with henkanX 972 gives about 43.7. The size carries over to the later texts.
			paint.setTextSize(50 * henkanX * 9 / 10 / width);
			canvas.drawText(toOut
							, 0, canvas.getHeight() * 2 / 15 + canvas.getHeight() * 15 / 100
							, paint);

			canvas.drawText("誤動作の場合増やしてね", 0, canvas.getHeight() / 4 + canvas.getHeight() * 15 / 100, paint);///注意文
			paint.setColor(Color.BLUE);
			String HLM;
			// Lower values mean more sensitive: below 45 is high, above 70 low, otherwise medium
			// (50 shows 中).
			if(sensitive < 45)
				HLM = " 高";
			else if(sensitive > 70)
				HLM = " 低";
			else
				HLM = " 中";
			
			toOut = "フリック感度：マス目の" + Integer.toString(sensitive) + "%" + HLM;
			canvas.drawText(toOut, 0, canvas.getHeight() * 45 / 100, paint);
			
			//罫線
			canvas.drawLine(henkanX / 20, canvas.getHeight() * 53 / 100, henkanX * 19 / 20, canvas.getHeight() * 53 / 100, paint);
			
			
			// The knob is 20% of the width, its left edge at W*(refresh-20)/100 + 5%W; with W 1000
			// and refresh 40 it spans x 250–450. onTouchEvent uses the same box for hit testing.
			canvas.drawBitmap(bmpOp
					, new Rect(0,0,bmpOp.getWidth(), bmpOp.getHeight())
					, new Rect(iv.getWidth() * (refresh - 20) / 100 + iv.getWidth() * 5 / 100
								,canvas.getHeight() * 30 / 100
								,iv.getWidth() * (refresh - 20) / 100 + iv.getWidth() * 25 / 100
								,canvas.getHeight() * 35 / 100)
					, paint);
			
			// Reversed scale: left edge at W*(100-sensitive)/125 + 5%W, so 100 sits at x 50 and 20
			// at x 690 for W 1000.
			canvas.drawBitmap(bmpOp
					, new Rect(0,0,bmpOp.getWidth(), bmpOp.getHeight())
					, new Rect(iv.getWidth() * (100 - sensitive) / 125 + iv.getWidth() * 5 / 100
								,canvas.getHeight() * 48 / 100
								,iv.getWidth() * (100 - sensitive) / 125 + iv.getWidth() * 25 / 100
								,canvas.getHeight() * 53 / 100)
					, paint);
			
			// Stretches the keyboard image over the rectangle the user adjusts with the edge
			// drags.
			canvas.drawBitmap(bmpKeybord
					, new Rect(0,0,bmpKeybord.getWidth(), bmpKeybord.getHeight())
					, new Rect((int)(canvas.getWidth()*keyDispRate[0])
								,(int)(canvas.getHeight()*keyDispRate[1])
								,(int)(canvas.getWidth()*keyDispRate[2])
								,(int)(canvas.getHeight()*keyDispRate[3]))
					, paint);
			
			//？ボタンここから
			canvas.drawBitmap(bmpHatena
					, new Rect(0,0,bmpHatena.getWidth(), bmpHatena.getHeight())
					, new Rect( canvas.getWidth() * 85 / 100
								,canvas.getHeight() * 28 / 100
								,canvas.getWidth()
								,canvas.getHeight() * 34 / 100)
					, paint);
			canvas.drawBitmap(bmpHatena
					, new Rect(0,0,bmpHatena.getWidth(), bmpHatena.getHeight())
					, new Rect( canvas.getWidth() * 85 / 100
								,canvas.getHeight() * 45 / 100
								,canvas.getWidth() 
								,canvas.getHeight() * 52 / 100)
					, paint);
		}
		

		/**
		 * Draws the option page; light gray boxes are painted first so the chosen option's box
		 * shows behind its image.
		 */
		void drawPage2(Canvas canvas,Paint paint){
			first = -1;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.LTGRAY);
			// true highlights the left topic image (25%–55% of width), false the right one
			// (60%–85%).
			if(odaiCar){
				canvas.drawRect(new Rect(canvas.getWidth() * 25 / 100, canvas.getHeight() * 39 / 100, canvas.getWidth() * 55 / 100,canvas.getHeight() * 46 / 100), paint);
			}else{
				canvas.drawRect(new Rect(canvas.getWidth() * 60 / 100, canvas.getHeight() * 39 / 100, canvas.getWidth() * 85 / 100,canvas.getHeight() * 46 / 100), paint);
			}
			if(push){
				canvas.drawRect(new Rect(canvas.getWidth() * 53 / 100, canvas.getHeight() * 48 / 100, canvas.getWidth() * 65 / 100,canvas.getHeight() * 53 / 100), paint);
			}else{
				canvas.drawRect(new Rect(canvas.getWidth() * 68 / 100, canvas.getHeight() * 48 / 100, canvas.getWidth() * 85 / 100,canvas.getHeight() * 53 / 100), paint);
			}
			if(dakuten){
				canvas.drawRect(new Rect(canvas.getWidth() * 53 / 100, canvas.getHeight() * 57 / 100, canvas.getWidth() * 65 / 100,canvas.getHeight() * 63 / 100), paint);
			}else{
				canvas.drawRect(new Rect(canvas.getWidth() * 68 / 100, canvas.getHeight() * 57 / 100, canvas.getWidth() * 85 / 100,canvas.getHeight() * 63 / 100), paint);
			}
			// Any hint value >= 0 counts as on, matching readHint's default of 0.
			if(hint >= 0){
				canvas.drawRect(new Rect(canvas.getWidth() * 53 / 100, canvas.getHeight() * 67 / 100, canvas.getWidth() * 65 / 100,canvas.getHeight() * 73 / 100), paint);
			}else{
				canvas.drawRect(new Rect(canvas.getWidth() * 68 / 100, canvas.getHeight() * 67 / 100, canvas.getWidth() * 85 / 100,canvas.getHeight() * 73 / 100), paint);
			}
						
			canvas.drawBitmap(bmpNyuryoku
							, new Rect(0,0,bmpNyuryoku.getWidth(), bmpNyuryoku.getHeight())
							, new Rect( canvas.getWidth() * 5 / 100
										, canvas.getHeight() * 39 / 100
										, canvas.getWidth() * 20 / 100
										, canvas.getHeight() * 46 / 100)
							, paint);
			canvas.drawBitmap(bmpCaryogo
					, new Rect(0,0,bmpCaryogo.getWidth(), bmpCaryogo.getHeight())
					, new Rect( canvas.getWidth() * 25 / 100
								, canvas.getHeight() * 39 / 100
								, canvas.getWidth() * 55 / 100
								, canvas.getHeight() * 46 / 100)
					, paint);
			canvas.drawBitmap(bmpKotowaza
					, new Rect(0,0,bmpKotowaza.getWidth(), bmpKotowaza.getHeight())
					, new Rect( canvas.getWidth() * 60 / 100
								, canvas.getHeight() * 39 / 100
								, canvas.getWidth() * 85 / 100
								, canvas.getHeight() * 46 / 100)
					, paint);
			
			//プッシュ通知のところ
			canvas.drawBitmap(bmpPush
					, new Rect(0,0,bmpPush.getWidth(), bmpPush.getHeight())
					, new Rect( canvas.getWidth() * 5 / 100
								, canvas.getHeight() * 48 / 100
								, canvas.getWidth() * 50 / 100
								, canvas.getHeight() * 55 / 100)
					, paint);
			canvas.drawBitmap(bmpOn
					, new Rect(0,0,bmpOn.getWidth(), bmpOn.getHeight())
					, new Rect( canvas.getWidth() * 53 / 100
								, canvas.getHeight() * 48 / 100
								, canvas.getWidth() * 65 / 100
								, canvas.getHeight() * 53 / 100)
					, paint);
			canvas.drawBitmap(bmpOff
					, new Rect(0,0,bmpOff.getWidth(), bmpOff.getHeight())
					, new Rect( canvas.getWidth() * 68 / 100
								, canvas.getHeight() * 48 / 100
								, canvas.getWidth() * 85 / 100
								,canvas. getHeight() * 53 / 100)
					, paint);
			
			//濁点・半濁点をスライドで入力できるようにするか否か
			canvas.drawBitmap(bmpDakuten
					, new Rect(0,0,bmpDakuten.getWidth(), bmpDakuten.getHeight())
					, new Rect( canvas.getWidth() * 5 / 100
								, canvas.getHeight() * 57 / 100
								, canvas.getWidth() * 50 / 100
								, canvas.getHeight() * 64 / 100)
					, paint);
			canvas.drawBitmap(bmpOn
					, new Rect(0,0,bmpOn.getWidth(), bmpOn.getHeight())
					, new Rect( canvas.getWidth() * 53 / 100
								, canvas.getHeight() * 57 / 100
								, canvas.getWidth() * 65 / 100
								, canvas.getHeight() * 63 / 100)
					, paint);
			canvas.drawBitmap(bmpOff
					, new Rect(0,0,bmpOff.getWidth(), bmpOff.getHeight())
					, new Rect( canvas.getWidth() * 68 / 100
								, canvas.getHeight() * 57 / 100
								, canvas.getWidth() * 85 / 100
								,canvas. getHeight() * 63 / 100)
					, paint);
			
			//ヒント設定のところ
			canvas.drawBitmap(bmpHint
					, new Rect(0,0,bmpHint.getWidth(), bmpHint.getHeight())
					, new Rect( canvas.getWidth() * 5 / 100
								, canvas.getHeight() * 67 / 100
								, canvas.getWidth() * 25 / 100
								, canvas.getHeight() * 73 / 100)
					, paint);
			canvas.drawBitmap(bmpOn
					, new Rect(0,0,bmpOn.getWidth(), bmpOn.getHeight())
					, new Rect( canvas.getWidth() * 53 / 100
								, canvas.getHeight() * 67 / 100
								, canvas.getWidth() * 65 / 100
								, canvas.getHeight() * 73 / 100)
					, paint);
			canvas.drawBitmap(bmpOff
					, new Rect(0,0,bmpOff.getWidth(), bmpOff.getHeight())
					, new Rect( canvas.getWidth() * 68 / 100
								, canvas.getHeight() * 67 / 100
								, canvas.getWidth() * 85 / 100
								, canvas.getHeight() * 73 / 100)
					, paint);
			
			// Four help icons at 86%–99% width, one per row; onTouchEvent accepts any x beyond 85%
			// for them.
			canvas.drawBitmap(bmpHatena
					, new Rect(0,0,bmpHatena.getWidth(), bmpHatena.getHeight())
					, new Rect( canvas.getWidth() * 86 / 100
								, canvas.getHeight() * 38 / 100
								, canvas.getWidth() * 99 / 100
								, canvas.getHeight() * 46 / 100)
					, paint);
			
			canvas.drawBitmap(bmpHatena
					, new Rect(0,0,bmpHatena.getWidth(), bmpHatena.getHeight())
					, new Rect( canvas.getWidth() * 86 / 100
								, canvas.getHeight() * 47 / 100
								, canvas.getWidth()  * 99 / 100
								, canvas.getHeight() * 54 / 100)
					, paint);
			
			canvas.drawBitmap(bmpHatena
					, new Rect(0,0,bmpHatena.getWidth(), bmpHatena.getHeight())
					, new Rect( canvas.getWidth() * 86 / 100
								, canvas.getHeight() * 55 / 100
								, canvas.getWidth()  * 99 / 100
								, canvas.getHeight() * 63 / 100)
					, paint);
			
			canvas.drawBitmap(bmpHatena
					, new Rect(0,0,bmpHatena.getWidth(), bmpHatena.getHeight())
					, new Rect( canvas.getWidth() * 86 / 100
								, canvas.getHeight() * 65 / 100
								, canvas.getWidth()  * 99 / 100
								, canvas.getHeight() * 73 / 100)
					, paint);
}
	}
	
	ImgView iv;
	/**
	 * DOWN picks a target by testing regions in order, so the first match wins where regions
	 * overlap. MOVE updates the value chosen by moving. UP ends a drag. Each handled case calls
	 * invalidate so onDraw shows the new value.
	 */
	public boolean onTouchEvent(MotionEvent e){
		if(e.getAction() == MotionEvent.ACTION_DOWN){//押した
			// The tab band is tested before the page content, and every touch in it is consumed
			// even when the save button is disabled.
			if(e.getY() > iv.getHeight() / 10 && e.getY() < iv.getHeight() / 5){//ページ
				if(e.getX() < iv.getWidth() / 3){//1ページ目
					iv.page = 0;
					iv.invalidate();
					return true;
				}else if(e.getX() > iv.getWidth() / 3 && e.getX() < iv.getWidth() * 2 / 3){//2ページ目
					iv.page = 1;
					iv.first = -1;
					iv.invalidate();
					return true;
				}else if(e.getX() > iv.getWidth() / 3 && e.getX() < iv.getWidth() * 2 / 3){//2ページ目
					iv.page = 1;
					iv.first = -1;
					iv.invalidate();
					return true;
				}else if(iv.first == -1 || iv.first == 3){//セーブボタン
					backToTop();
					return true;
				}
				//ページ欄へのタッチは常に処理済みとする
				return true;
			}
			// Each edge handle is hit-tested in normalized coordinates. With rate 0/0.6/1/1 the
			// left handle accepts y 0.7–0.9 and x 0–0.4, the right handle x 0.6–1.0, the top
			// handle x 0.3–0.7 and y 0.6–0.8, and the bottom handle y 0.8–1.0. Because the left
			// handle is tested first, a touch at (0.35, 0.75) grabs the left edge.
			if(iv.page == 0){
				int henkanX = iv.getWidth() * 9 / 10;
				if( Math.abs(e.getY() / (iv.getHeight() + (float)(0.1)) - (keyDispRate[1] + keyDispRate[3]) / 2) < (keyDispRate[3] - keyDispRate[1]) / 4 //左の縦線
					&& Math.abs(e.getX() / (iv.getWidth() + (float)(0.1)) - (keyDispRate[0] * 4 + keyDispRate[2]) / 5) < (keyDispRate[2] - keyDispRate[0]) / 5
				){
					moving = 1;
					beforMove = e.getX();
					// Example: edge at 0.10 and touch at 0.25 give delta -0.15, so moving the
					// finger to 0.30 puts the edge at 0.15.
					delta = keyDispRate[0] - (e.getX() / iv.getWidth());
					return true;
				}else if(Math.abs(e.getY() / (iv.getHeight() + (float)(0.1)) - (keyDispRate[1] + keyDispRate[3]) / 2) < (keyDispRate[3] - keyDispRate[1]) / 4 //右の縦線
						&& Math.abs(e.getX() / (iv.getWidth() + (float)(0.1)) - (keyDispRate[0] + keyDispRate[2] * 4) / 5) < (keyDispRate[2] - keyDispRate[0]) / 5
				){
					moving = 2;
					beforMove = e.getX();
					delta = keyDispRate[2] - (e.getX() / iv.getWidth());
					return true;
				}else if(Math.abs(e.getX() / (iv.getWidth() + (float)(0.1)) - (keyDispRate[0] + keyDispRate[2]) / 2) < (keyDispRate[2] - keyDispRate[0]) / 5 //横1
						&& Math.abs(e.getY() / (iv.getHeight() + (float)(0.1)) - (keyDispRate[1] * 3 + keyDispRate[3]) / 4) < (keyDispRate[3] - keyDispRate[1]) / 4){
					beforMove = e.getY();
					moving = 3;
					delta = keyDispRate[1] - (e.getY() / iv.getHeight());
					return true;
				}else if(Math.abs(e.getX() / (iv.getWidth() + (float)(0.1)) - (keyDispRate[0] + keyDispRate[2]) / 2) < (keyDispRate[2] - keyDispRate[0]) / 5 //横2
						&& Math.abs(e.getY() / (iv.getHeight() + (float)(0.1)) - (keyDispRate[1] + keyDispRate[3] * 3) / 4) < (keyDispRate[3] - keyDispRate[1]) / 4){
					beforMove = e.getY();
					moving = 4;
					delta = keyDispRate[3] - (e.getY() / iv.getHeight());
					return true;
				}else if(e.getX() >= iv.getWidth() * (refresh - 20) / 100 + iv.getWidth() * 5 / 100 && e.getX() <= iv.getWidth() * (refresh - 20) / 100 + iv.getWidth() * 25 / 100  //動かすやつ１
						&& e.getY() > iv.getHeight() * 30 / 100 && e.getY() < iv.getHeight() * 35 / 100){
					moving = 0;
					return true;
				}else if(e.getX() > iv.getWidth() * (100 - sensitive) / 125 - iv.getWidth() * 5 / 100 && e.getX() < iv.getWidth() * (100 - sensitive) / 125 + iv.getWidth() * 25 / 100  //動かすやつ２
						&& e.getY() > iv.getHeight() * 48 / 100 && e.getY() < iv.getHeight() * 53 / 100){
					moving = -1;
					return true;
				}else if(e.getX() > iv.getWidth() * 85 / 100
							&& e.getY() > iv.getHeight() * 28 / 100 && e.getY() < iv.getHeight() * 34 / 100){
					dispDialog(
							"右に動かすと動作は滑らかになりますが、表示はカクカクします。左に動かすと表示は滑らかになりますが、動作が遅くなる可能性があります。");
					// Resets moving so a help tap cannot continue an earlier drag.
					moving = 100;
					return true;
				}else if(e.getX() > iv.getWidth() * 85 / 100
						&& e.getY() > iv.getHeight() * 45 / 100 && e.getY() < iv.getHeight() * 52 / 100){
					dispDialog(
							"上下左右に動かすとスライドさせて打つ文字(「い」など）が打ちやすくなりますが動かさない文字（「あ」など）が打ちにくくなります。");
					moving = 100;
					return true;
				}
			}else{
				//画面2におけるタッチイベント
				if(e.getX() > iv.getWidth() * 25 / 100 && e.getX() < iv.getWidth() * 55 / 100
						&& e.getY() > iv.getHeight() * 39 / 100 && e.getY() < iv.getHeight() * 46 / 100){
					// The first topic check wins, so a touch at 52% of the width, inside both
					// ranges, selects true.
					odaiCar = true;
					iv.invalidate();
					return true;
				}
				if(e.getX() > iv.getWidth() * 50 / 100 && e.getX() < iv.getWidth() * 85 / 100
						&& e.getY() > iv.getHeight() * 39 / 100 && e.getY() < iv.getHeight() * 46 / 100){
					odaiCar = false;
					iv.invalidate();
					return true;
				}
				
				// The on regions span 53%–65% and the off regions 68%–85%; they do not overlap
				// each other or the help icons beyond 85%.
				if(e.getX() > iv.getWidth() * 53 / 100 && e.getX() < iv.getWidth() * 65 / 100
						&& e.getY() > iv.getHeight() * 48 / 100 && e.getY() < iv.getHeight() * 53 / 100){
					push = true;
					iv.invalidate();
					return true;
				}
				if(e.getX() > iv.getWidth() * 68 / 100 && e.getX() < iv.getWidth() * 85 / 100
						&& e.getY() > iv.getHeight() * 48 / 100 && e.getY() < iv.getHeight() * 53 / 100){
					push = false;
					iv.invalidate();
					return true;
				}
				
				if(e.getX() > iv.getWidth() * 53 / 100 && e.getX() < iv.getWidth() * 65 / 100
						&& e.getY() > iv.getHeight() * 57 / 100 && e.getY() < iv.getHeight() * 63 / 100){
					dakuten = true;
					iv.invalidate();
					return true;
				}
				if(e.getX() > iv.getWidth() * 68 / 100 && e.getX() < iv.getWidth() * 85 / 100
						&& e.getY() > iv.getHeight() * 57 / 100 && e.getY() < iv.getHeight() * 63 / 100){
					dakuten = false;
					iv.invalidate();
					return true;
				}
				
				if(e.getX() > iv.getWidth() * 53 / 100 && e.getX() < iv.getWidth() * 65 / 100
						&& e.getY() > iv.getHeight() * 67 / 100 && e.getY() < iv.getHeight() * 73 / 100){
					hint = 0;
					iv.invalidate();
					return true;
				}
				if(e.getX() > iv.getWidth() * 68 / 100 && e.getX() < iv.getWidth() * 85 / 100
						&& e.getY() > iv.getHeight() * 67 / 100 && e.getY() < iv.getHeight() * 73 / 100){
					hint = -1;
					iv.invalidate();
					return true;
				}
				//？ボタン
				if(e.getX() > iv.getWidth() * 85 / 100
						&& e.getY() > iv.getHeight() * 38 / 100 && e.getY() < iv.getHeight() * 46 / 100){
					dispDialog("入力するお題を選びます。");
					return true;
				}else if(e.getX() > iv.getWidth() * 85 / 100
						&& e.getY() > iv.getHeight() * 47 / 100 && e.getY() < iv.getHeight() * 54 / 100){
					dispDialog("ベストラップ更新などのお知らせを受信します。");
					return true;
				}else if(e.getX() > iv.getWidth() * 85 / 100
						&& e.getY() > iv.getHeight() * 55 / 100 && e.getY() < iv.getHeight() * 63 / 100){
					dispDialog("濁点、半濁点（「ば」、「ぱ」など）をスライドさせて入力できるようします");
					return true;
				}else if(e.getX() > iv.getWidth() * 85 / 100
						&& e.getY() > iv.getHeight() * 65 / 100 && e.getY() < iv.getHeight() * 73 / 100){
					dispDialog("レース後にヒントを表示します。");
					return true;
				}
			}
		}else if(e.getAction() == MotionEvent.ACTION_MOVE){//動かした
			if(iv.page == 0){
				if(moving == -1){//フリック感度
					// Inverts the knob placement; 15% is the 5% margin plus half the 20% knob.
					// With W 1000 and x 450: -(300*125/1000) = -37.5, truncated to -37, rounded
					// toward zero to -35, plus 100 gives 65, whose knob spans 330–530 and is
					// centred near the finger.
					sensitive = -(int)((e.getX() - iv.getWidth() * 15 / 100)* 125 / iv.getWidth());//数値が大きいほど鈍感。
					sensitive = (sensitive / 5) * 5 + 100;
					if(sensitive < 20)
						sensitive = 20;
					else if(sensitive > 100)
						sensitive = 100;
					iv.invalidate();
					return true;
				}else if(moving == 0){//リフレッシュレート
					// Same inversion for refresh. With W 1000 and x 450: 30, plus 20 gives 50,
					// whose knob spans 350–550. A finger left of 15% gives a negative value that
					// is clamped to 20.
					refresh = (int)(100 * (e.getX() - iv.getWidth() * 15 / 100) / iv.getWidth());
					refresh = (refresh / 5) * 5 + 20;
					if(refresh > 80){
						refresh = 80;
					}else if(refresh < 20){
						refresh = 20;
					}
					iv.invalidate();
					return true;
					
				}else if(moving == 1 && e.getX() < iv.getWidth() / 2){//tatenosen1
					keyDispRate[0] = (e.getX() / iv.getWidth()) + delta;
					if(keyDispRate[0] < 0){
						keyDispRate[0] = (float)(0.0);
					}
					iv.invalidate();
					return true;
				}else if(moving == 2 && e.getX() > iv.getWidth() / 2){//tatenosen2
					keyDispRate[2] = (e.getX() / iv.getWidth())+ delta;

					if(keyDispRate[2] >= (float)(1.0))
						keyDispRate[2] = (float)(1.0);
					iv.invalidate();
					return true;
				}else if(moving == 3 && e.getY() > iv.getHeight() /3 && e.getY() / iv.getHeight() < keyDispRate[3]){//yokonosen1
						keyDispRate[1] = (e.getY() / iv.getHeight())+ delta;
						iv.invalidate();
					return true;
				}else if(moving == 4 && e.getY() / iv.getHeight() > keyDispRate[1]){//yokonosen2
					keyDispRate[3] = (e.getY() / iv.getHeight())+ delta;
					if(keyDispRate[3] >= (float)(1.0))
						keyDispRate[3] = (float)(1.0);
					iv.invalidate();
					return true;
				}
				// Other moves on page 0 are consumed so they do nothing.
				return true;
			}
		}else if(e.getAction() == MotionEvent.ACTION_UP){//離した
			if(iv.page == 0){
				// Ends any drag, so the next MOVE changes nothing until a new DOWN picks a target.
				moving = 100;
				iv.invalidate();
				return true;
			}
		}
		// Reached by page-1 moves and releases and by taps on no region.
		return false;
	}
	
	/**
	 * Saves the hint level to its file, then puts every other setting into the Intent that started
	 * this activity, tagged with "from" = "setting", and returns it with RESULT_OK.
	 */
	void backToTop(){
		writeHint(hint);
		Intent i = getIntent();
		i.putExtra("from", "setting");
		i.putExtra("rate", keyDispRate);
		i.putExtra("refresh", refresh);
		i.putExtra("odaiCar", odaiCar);
		i.putExtra("sensitive", sensitive);
		i.putExtra("push", push);
		i.putExtra("dakuten", dakuten);
		setResult(RESULT_OK, i);
		finish();
	}

	public boolean onKeyDown(int keyCode,KeyEvent keyEvent){
		boolean res = true;
		switch(keyCode){
		// Back always returns the settings, even while the save button is disabled.
		case KeyEvent.KEYCODE_BACK:
			//設定を返して戻る
			backToTop();
			break;
		// Menu is consumed without action; any other key returns false so the system handles it.
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			res = false;
			break;
		}
	    return res;
	}
	
	/**
	 * Overwrites hint.ini with a single line holding the number; write errors are ignored.
	 */
	void writeHint(int last){
		String toOut = "";
		toOut += Integer.toString(last) + "\n";
		try{
			FileOutputStream fos = openFileOutput("hint.ini",MODE_PRIVATE);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			bw.write(toOut);
			bw.flush();
			bw.close();
		} catch(Exception e){
		}
	}
	/**
	 * Returns the first line of hint.ini as an int. If the file is missing, empty or not a number,
	 * it writes 0 to create the file and returns 0, which means hints on.
	 */
	int readHint(){
		int i = 0;
		try(FileInputStream fis = openFileInput("hint.ini")){
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			i = Integer.valueOf(br.readLine());
			return i;
		}catch(Exception e){
			//読めないときはINIファイルを作成する
			writeHint(0);
		}
		return i;
	}
	
	/**
	 * Shows a Help dialog with msg and an OK button that closes it; the touch handler calls it for
	 * every ? icon.
	 */
	void dispDialog(String msg) {
		new AlertDialog.Builder(this).setTitle("Help").setMessage(msg)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dlog, int which) {						
				dlog.cancel();
			}
		}).setMessage(msg).show();
	}
	
}
