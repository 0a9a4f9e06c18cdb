/*
 * Runs the knockout tournament screen of the typing race. It restores the bracket (the `face`
 * slots, the stage and the champion flag) from `tournament.ini`, draws it through the inner
 * `ImgView`, and starts a race in `StartingGrid` for the current stage when the start area is
 * tapped. The race result is passed to `Classification`. When that screen returns, the bracket is
 * advanced (a win) or reset to stage 0 (a loss or give-up), and the file is rewritten. Back and
 * the return area hand `face`, `stage` and `champion` to the caller through `backToTop`.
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
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Random;

import net.nend.android.NendAdView;

public class tournament extends Activity {

	/**
	 * Seeded from the clock; used only by `otherGame` to decide the matches the player is not in.
	 */
	Random rand = new Random(System.currentTimeMillis());
	float defaultlevel = 1.9f;
	/**
	 * Bracket slots holding character image indices. Slots 0–6 are the first row. Slot 8 is the
	 * winner of slots 2 and 3, slot 10 the winner of slots 4 and 5, and slots 7, 9 and 11 get 0 as
	 * the player advances. Each value indexes `ImgView.character`, so it must stay in 0–11.
	 */
	int[] face = new int[12];
	/**
	 * 0, 1 and 2 pick the race to run, and 3 means the tournament is won; `onDraw` reveals one
	 * more bracket level per stage.
	 */
	int stage = 0;
	boolean giveup;
	boolean win = false;
	boolean champion = false;
	ImgView iv;
	/**
	 * Filled from the `StartingGrid` result and read again when `Classification` returns; only
	 * `rank[0]` decides win or loss.
	 */
	int[] rank = new int[11];
	
	/**
	 * Static, so it is shared by every instance and can be changed through `changeFlg`; while
	 * true, Back is ignored until five seconds after `timeLag`.
	 */
	public static boolean dispingAdd = false;
	/**
	 * Counts losses; `timeLag` and `dispingAdd` are set on every fourth.
	 */
	int addDispCounter = 0;
	int refresh;
	boolean odaiCar = false;
	boolean dakuten = false;
	float[] rate = new float[4];
	int numOfRacer = 2;
	int sensitive;
	private Bundle savedInstanceState;
	/**
	 * Time of the last ad trigger; touches within 5000 ms of it are ignored. Starting at 0 means
	 * the first touches always pass.
	 */
	long timeLag = 0;
	String[] inData = new String[32];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// 引数を受け取る
		face = intent.getIntArrayExtra("member");
		stage = intent.getIntExtra("stage", 0);
		champion = intent.getBooleanExtra("champion", false);
		refresh = intent.getIntExtra("refresh", 100);
		rate = intent.getFloatArrayExtra("rate");
		odaiCar = intent.getBooleanExtra("odaiCar", false);
		 inData = intent.getStringArrayExtra("dataFile");
		sensitive = intent.getIntExtra("sensitive", 50);
		dakuten = intent.getBooleanExtra("dakuten", false);
		
        // Runs after the extras are read, so a readable save file replaces the `member`, `stage`
        // and `champion` values from the intent.
        readGameData();

		// レイアウトを生成
		LinearLayout ll = new LinearLayout(this);
		FrameLayout fl = new FrameLayout(this);

		 // nend の広告枠 ID と API キー
		 NendAdView nv = new NendAdView(getApplicationContext(),0,"YOUR_NEND_API_KEY");

		// レイアウトに広告を配置
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.BOTTOM);
		ll.addView(nv);
		// The ad row is a vertical layout with bottom gravity, so the banner sits at the bottom of
		// the screen.
		nv.loadAd();

		// レイアウトに画像ビューを配置
		iv = new ImgView(this);

		// `iv` is added first, so the ad layout is drawn over the bracket.
		fl.addView(iv);
		fl.addView(ll);
		setContentView(fl);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag;
	if(event.getAction() == MotionEvent.ACTION_DOWN){
		// The timeout is checked only for `ACTION_DOWN`, but a blocked down event still returns
		// true.
		if(System.currentTimeMillis()-timeLag>5000){
		
		
		// Once the champion picture is shown, any tap leaves the screen.
		if(iv.drawChampion){
			//戻る
			backToTop();
			
		}else if((int)event.getY()> iv.canvasHeight*85/100 ){
			// `canvasHeight` is already 85% of the canvas, so the row threshold is about 72% of
			// the full height. With a height of 1000 that is y > 722, matching the top of the
			// button drawn in `onDraw`. A tap exactly at 70% of the width does nothing.
			if( (int)event.getX() <  iv.getWidth()*7/10 ){
				//はじめるキー押下
				Intent intent = new Intent(getApplicationContext(),
						StartingGrid.class);
	
				// 敵キャラクタを設定
						float[] level = new float[11];
	
						// Levels beyond index 0 go to the opponents. Stage 0 pits the player
						// (image 0) against slot 1 over distance 2. Stage 1 is against the slot
						// 2/3 winner over distance 4. Stage 2 is three racers, with the slot 4/5
						// winner and slot 6, over distance 6.
						if (stage == 0) {
							int[] tekiFace = new int[11];
							tekiFace[0] = 0;
							tekiFace[1] = face[1];
							level[0] = defaultlevel;
							level[1] = 40;
							numOfRacer = 2;
							intent.putExtra("raceDist", 2);
							intent.putExtra("rate", rate);
							intent.putExtra("refresh", refresh);
							intent.putExtra("tekiFace", tekiFace);
							intent.putExtra("level", level);
						} else if (stage == 1) {
							int[] tekiFace = new int[11];
							tekiFace[0] = 0;
							tekiFace[1] = face[8];
							level[0] = defaultlevel;
							level[1] = 35;
							intent.putExtra("raceDist", 4);
							numOfRacer = 2;
							intent.putExtra("rate", rate);
							intent.putExtra("refresh", refresh);
							intent.putExtra("tekiFace", tekiFace);
							intent.putExtra("level", level);
						} else if (stage == 2) {
							int[] tekiFace = new int[11];
							tekiFace[0] = 0;
							tekiFace[1] = face[10];
							tekiFace[2] = face[6];
							level[0] = defaultlevel;
							level[1] = 25;
							level[2] = 30;
							intent.putExtra("raceDist", 6);
							numOfRacer = 3;
							intent.putExtra("rate", rate);
							intent.putExtra("refresh", refresh);
							intent.putExtra("tekiFace", tekiFace);
							intent.putExtra("level", level);
						} else {
							// At stage 3 the button shows the reset image, and tapping it restarts
							// the bracket from stage 0 without starting a race. The new stage is
							// saved only after a later race.
							stage = 0;
							iv.invalidate();
							return true;
						}
						// `numOfRacer` is kept in the field because `onActivityResult` forwards it
						// to `Classification`.
						intent.putExtra("numOfRacer", numOfRacer);
						intent.putExtra("title", stage);
						intent.putExtra("odaiCar",odaiCar);
						intent.putExtra("sensitive",sensitive);
						intent.putExtra("cannavi", false);
						intent.putExtra("dakuten", dakuten);
						// Both child screens use request code 0; `onActivityResult` tells them
						// apart by the `from` extra.
						startActivityForResult(intent, 0);
	
			}else if((int)event.getX() >  iv.getWidth()*7/10 ){
				//戻る
				backToTop();
				
			}
		}
		}
			flag = true;
		}else{
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns the bracket state to the calling screen with the tag `tmNo` and closes this
	 * activity.
	 */
	void backToTop() {
		Intent intent = new Intent();
		intent.putExtra("from", "tmNo");
		intent.putExtra("champion", champion);
		intent.putExtra("stage", stage);
		intent.putExtra("member", face);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			iv.invalidate();
			// The `StartingGrid` result (`StGd`) is chained straight into `Classification`, whose
			// own result arrives later with `from` set to `classificate`.
			if (data.getStringExtra("from").equals("StGd")) {
				giveup = data.getBooleanExtra("giveup", false);
				Intent intent = new Intent(getApplicationContext(),
						Classification.class);
				rank = data.getIntArrayExtra("rank");
				intent.putExtra("giveup", data.getBooleanExtra("giveup", false));
				intent.putExtra("rank", rank);
				intent.putExtra("numOfRacer", numOfRacer);
				intent.putExtra("finishTime",
						data.getLongArrayExtra("finishTime"));
				if (stage == 0) {
				}
				// Stage 1 reports race 10; stages 0 and 2 both report race 11.
				int currentRace;
				if (stage == 1) {
					currentRace = 10;
				} else {
					currentRace = 11;
				}
				intent.putExtra("currentRace", currentRace);
				// When `rank[0]` is 0, `nextround` is the current stage; otherwise it is 5.
				if (rank[0] == 0) {
					intent.putExtra("nextround", stage);
				} else {
					intent.putExtra("nextround", 5);
				}
				startActivityForResult(intent, 0);
			}
			if (data.getStringExtra("from").equals("classificate")) {

				// A give-up counts as a loss even when `rank[0]` is 0.
				if (rank[0] == 0 && !giveup) {
					setNextStage();

				} else {
					// Stageを設定
					stage = 0;
					
					// Example: the 4th loss raises the counter to 4, which triggers the ad state
					// and resets the counter to 0. The 8th loss triggers it again.
					addDispCounter++;
					if(addDispCounter>3){
						timeLag = System.currentTimeMillis();
						dispingAdd = true;
						addDispCounter = 0;
					}
				}
				// Saves after both a win and a loss, so the reset to stage 0 persists.
				writeGameData();
			}
		}
	}

	/**
	 * Advances the bracket one level after a win. Stage 0 moves the player into slot 7 and decides
	 * the other two first-round matches at random. Stage 1 moves the player into slot 9. Stage 2
	 * fills slot 11 and shows the champion overlay.
	 */
	void setNextStage() {
		if (stage == 0) {
			face[7] = 0;
			face[8] = otherGame(face[2], face[3]);
			face[10] = otherGame(face[4], face[5]);
			stage = 1;
		} else if (stage == 1) {
			face[9] = 0;
			stage = 2;
		} else if (stage == 2) {
			face[11] = 0;
			champion = true;
			stage = 3;
			iv.drawChampion = true;
			iv.invalidate();
		}
	}

	/**
	 * Returns `a` or `b` with equal chance.
	 */
	int otherGame(int a, int b) {
		int ret;
		if (!rand.nextBoolean()) {
			ret = b;
		} else {
			ret = a;
		}
		return ret;
	}

	/**
	 * Draws the bracket from the outer activity's `face` and `stage`; `onTouchEvent` reads
	 * `canvasHeight` and `drawChampion` from it.
	 */
	public class ImgView extends ImageView {

		Bitmap bmpHaikei;
		Bitmap bmpReset;
		Bitmap bmpStart;
		Bitmap bmpChampion;
		Bitmap[] character = new Bitmap[12];
		/**
		 * 85% of the canvas height, set on each draw; it stays 0 until the first draw.
		 */
		int canvasHeight;
		boolean drawChampion = false;

		public ImgView(Context context) {
			super(context);
		}

		public void darty() {

		}

		// 描画処理
		@Override
		public void onDraw(Canvas canvas) {
			Paint paint = new Paint();
			Resources res = getResources();
			// Every bitmap is decoded here on each draw and recycled at the end, so none outlive a
			// single `onDraw`.
			canvasHeight =(int) (canvas.getHeight()*0.85f);

			// キャラクタの画像を読み込み
			bmpHaikei = BitmapFactory.decodeResource(res, R.drawable.tournament);
			bmpReset = BitmapFactory.decodeResource(res, R.drawable.reset);
			bmpStart = BitmapFactory.decodeResource(res, R.drawable.start);
			character[0] = BitmapFactory.decodeResource(res, R.drawable.yourface);
			character[1] = BitmapFactory.decodeResource(res, R.drawable.st_0);
			character[2] = BitmapFactory.decodeResource(res, R.drawable.st_1);
			character[3] = BitmapFactory.decodeResource(res, R.drawable.st_2);
			character[4] = BitmapFactory.decodeResource(res, R.drawable.st_3);
			character[5] = BitmapFactory.decodeResource(res, R.drawable.st_4);
			character[6] = BitmapFactory.decodeResource(res, R.drawable.st_5);
			character[7] = BitmapFactory.decodeResource(res, R.drawable.st_6);
			character[8] = BitmapFactory.decodeResource(res, R.drawable.st_7);
			character[9] = BitmapFactory.decodeResource(res, R.drawable.st_8);
			character[10] = BitmapFactory.decodeResource(res, R.drawable.st_9);
			// Index 11 uses the same image as index 1.
			character[11] = BitmapFactory.decodeResource(res, R.drawable.st_0);

			// 拡大表示
			canvas.drawBitmap(
					bmpHaikei,
					new Rect(0, 0, bmpHaikei.getWidth(),
							bmpHaikei.getHeight()),
					new Rect(0, 0, canvas.getWidth(),canvas.getHeight()),
					paint);
			
			if( stage == 3){
				canvas.drawBitmap(
						bmpReset,
						new Rect(0, 0, bmpReset.getWidth(),
								bmpReset.getHeight()),
						new Rect(canvas.getWidth()/10, canvasHeight*85/100,
								canvas.getWidth()/2, canvasHeight*95/100),
						paint);
			
			}else{
				canvas.drawBitmap(
						bmpStart,
						new Rect(0, 0, bmpStart.getWidth(),
								bmpStart.getHeight()),
						new Rect(canvas.getWidth()/10, canvasHeight*85/100,
								canvas.getWidth()/2, canvasHeight*95/100),
						paint);
			
			}

			// Each portrait is centered on its bracket point, with a half-width of width/15 and a
			// half-height of `canvasHeight`/20. Example: with a width of 1080, slot 0 centers at
			// x=109 and spans 37 to 181.
			for (int i = 0; i < 7; i++) {
				canvas.drawBitmap(
						character[face[i]],
						new Rect(0, 0, character[face[i]].getWidth(),
								character[face[i]].getHeight()),
						new Rect(canvas.getWidth()  * (101 + 127*i) / 1000 - canvas.getWidth()/15, canvasHeight  * (811) / 1000 - canvasHeight/20,
								canvas.getWidth() * (101 + 127*i) / 1000 + canvas.getWidth()/15, canvasHeight * (811) / 1000 + canvasHeight/20),
						paint);
			}
			
			// From stage 1 on, the player image and the slot 8 and 10 winners are drawn on the
			// second level; slot 7 itself is not read here.
			if(stage>=1){
			canvas.drawBitmap(
					character[0],
					new Rect(0, 0, character[0].getWidth(),
							character[0].getHeight()),
							new Rect(canvas.getWidth() * 136 / 1000 - canvas.getWidth()/15, canvasHeight * 594 / 1000 - canvasHeight/20,
									canvas.getWidth() * 136 / 1000 + canvas.getWidth()/15, canvasHeight * 594 / 1000 + canvasHeight/20),
					paint);
			canvas.drawBitmap(
					character[face[8]],
					new Rect(0, 0, character[face[8]].getWidth(),
							character[face[8]].getHeight()),
							new Rect(canvas.getWidth() * 455 / 1000 - canvas.getWidth()/15, canvasHeight * 594 / 1000 - canvasHeight/20,
									canvas.getWidth() * 455 / 1000 + canvas.getWidth()/15, canvasHeight * 594 / 1000 + canvasHeight/20),
					paint);
			
			canvas.drawBitmap(
					character[face[10]],
					new Rect(0, 0, character[face[10]].getWidth(),
							character[face[10]].getHeight()),
							new Rect(canvas.getWidth() * 682 / 1000 - canvas.getWidth()/15, canvasHeight * 433 / 1000 - canvasHeight/20,
									canvas.getWidth() * 682 / 1000 + canvas.getWidth()/15, canvasHeight * 433 / 1000 + canvasHeight/20),
					paint);
			}
			// Draws image `face[0]` in the player's second-round position.
			if(stage>=2){
			canvas.drawBitmap(
					character[face[0]],
					new Rect(0, 0, character[face[0]].getWidth(),
							character[face[0]].getHeight()),
							new Rect(canvas.getWidth() * 273 / 1000 - canvas.getWidth()/15, canvasHeight * 433 / 1000 - canvasHeight/20,
									canvas.getWidth() * 273 / 1000 + canvas.getWidth()/15, canvasHeight * 433 / 1000 + canvasHeight/20),
					paint);
			}
			// The champion spot at the top shows `face[11]`.
			if(stage>=3){
			canvas.drawBitmap(
					character[face[11]],
					new Rect(0, 0, character[face[11]].getWidth(),
							character[face[11]].getHeight()),
							new Rect(canvas.getWidth() * 545 / 1000 - canvas.getWidth()/15, canvasHeight * 243 / 1000 - canvasHeight/20,
									canvas.getWidth() * 545 / 1000 + canvas.getWidth()/15, canvasHeight * 243 / 1000 + canvasHeight/20),
					paint);
			}
			// 終了処理
			if (bmpHaikei != null) {
				// Recycling after drawing is fine because the canvas has already used the pixels,
				// and the next draw decodes them again.
				bmpHaikei.recycle();
				bmpHaikei = null;
			}

			if (bmpReset != null) {
				bmpReset.recycle();
				bmpReset = null;
			}

			if (bmpStart != null) {
				bmpStart.recycle();
				bmpStart = null;
			}

			for (int i = 0; i < 12; i++) {
				if (character[i] != null) {
					character[i].recycle();
					character[i] = null;
				}
			}


			
			// The champion picture is decoded and drawn last, so it covers the whole bracket.
			if(drawChampion){
				bmpChampion = BitmapFactory.decodeResource(res, R.drawable.comingsoon);
				canvas.drawBitmap(
						bmpChampion,
						new Rect(0, 0, bmpChampion.getWidth(),
								bmpChampion.getHeight()),
						new Rect(0, 0, canvas.getWidth(),canvas.getHeight()),
						paint);
				

				if (bmpChampion != null) {
					bmpChampion.recycle();
					bmpChampion = null;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 戻るボタン
			if(System.currentTimeMillis()-timeLag>5000||!dispingAdd){
			// Back is consumed even when the ad delay blocks leaving.
			backToTop();
			}
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// メニューボタン

			flag = true;
		} else {
			flag = false;
		}
		return flag;

	}
	
	/**
	 * Expects 14 lines: the 12 `face` values, then the stage, then the champion flag. Any failure,
	 * including a missing file, a non-number or too few lines (a null line fails
	 * `Integer.valueOf`), falls back to `initGameData`, which overwrites any partly read values.
	 * Any champion text other than "true" reads as false.
	 */
	void readGameData() {
		try (FileInputStream istr = openFileInput("tournament.ini")) {
			// ファイルからデータを取得
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					istr));
			for (int i = 0; i < 12; i++) {
				face[i] = Integer.valueOf(reader.readLine());
			}

			stage = Integer.valueOf(reader.readLine());
			champion = Boolean.valueOf(reader.readLine());
		} catch (Exception e) {
			// 失敗(ファイルが読み込めなかった)、一部フラグは初期化する
			initGameData();
		}
	}

	/**
	 * Writes the same 14-line layout that `readGameData` parses.
	 */
	void writeGameData() {
		String toOut = "";

		int i;
		for (i = 0; i < 12; i++) {
			toOut += Integer.toString(face[i]) + "\n";
		}
		toOut += Integer.toString(stage) + "\n";

		toOut += Boolean.toString(champion) + "\n";
		// ファイルに出力
		try {
			// MODE_PRIVATE overwrites the previous file. Write failures are silently dropped.
			FileOutputStream out = openFileOutput("tournament.ini", MODE_PRIVATE);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
			writer.write(toOut);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			// 書き込み失敗
		}
	}

	/**
	 * Fresh bracket: slots 0–9 get images 0–9, and slots 10 and 11 get 10.
	 */
	void initGameData() {
		for (int i = 0; i < 12; i++) {
			if (i < 10) {
				face[i] = i;
			} else {
				face[i] = 10;
			}
		}
		stage = 0;
		champion = false;
	}
	
	 /**
	  * Lets other code set the shared ad flag that gates Back.
	  */
	 public static void changeFlg(boolean in){
	    	dispingAdd = in;
	 }
	 
		@Override
		public void onNewIntent(Intent intent){
			
			super.onNewIntent(intent);
			// Replaces the stored intent so later `getIntent` calls see the new one; the extras
			// are read only in `onCreate`.
			setIntent(intent);
		}
		
		@Override
		public void onResume(){
			super.onResume();
		}

}
