/*
 * Runs the lesson-book menu screen: a custom view draws a 3x3 grid of lesson cells, and touch
 * handling hit-tests the same geometry to start tap-driven races, fifty-sound races, practice
 * sets, a five-car race or the manual. Each started screen reports back through onActivityResult,
 * which updates ten progress flags in pass and saves them to the private file kyoshubo.ini. The
 * view and the touch code share pass, status and layout fields, and those layout fields only exist
 * after the first onDraw. The back key returns pass to the caller.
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
import android.graphics.Point;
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

import net.nend.android.NendAdView;

public class Kyoshu extends Activity {
	/**
	 * Ten progress flags, one line each in kyoshubo.ini: indices 0 to 8 are the grid cells, and
	 * index 9 marks the manual as finished, which unlocks cell 0.
	 */
	boolean[] pass = new boolean[10];
	float[] rate = new float[4];
	int refresh;
	int sensitive;
	boolean cannavi;
	boolean win;
	String[] inData = new String[32];
	/**
	 * Practice clear flags from the caller or the practice screen; the renshuBack branch reads
	 * indices 0 to 11.
	 */
	boolean[] cleared = new boolean[12];
	int numOfRacer = 2;
	/**
	 * Static so other code can reset it through changeFlg; it is set after more than three
	 * non-winning results.
	 */
	static boolean dispingAdd = false;
	int addDispCounter = 0;
	long timeLag = 0;
	int raceDist;
	boolean navi;
	boolean odaiCar;
	boolean dakuten;
	/**
	 * Index of the lesson last started; it decides which pass flag a win sets, and it is sent to
	 * other screens offset by 12.
	 */
	int currentRace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		rate = intent.getFloatArrayExtra("rate");
		refresh = intent.getIntExtra("refresh", 1000);
		sensitive = intent.getIntExtra("sensitive", 50);
		cleared = intent.getBooleanArrayExtra("cleared");
		win = false;
		inData = intent.getStringArrayExtra("dataFile");
		odaiCar = intent.getBooleanExtra("odaiCar", true);
		navi = intent.getBooleanExtra("navi",true);
		cannavi = intent.getBooleanExtra("cannavi",true);
		dakuten = intent.getBooleanExtra("dakuten",false);
		// Loads pass before the view exists, so the first draw already shows saved progress.
		readGameData();

		// The FrameLayout stacks the drawing view under a bottom-aligned vertical layout holding
		// the ad view, so the ad overlays the lower part of the drawing.
		LinearLayout ll = new LinearLayout(this);
		FrameLayout fl = new FrameLayout(this);
		NendAdView nv = new NendAdView(getApplicationContext(), 285040,
				"YOUR_NEND_API_KEY");

		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.BOTTOM);
		ll.addView(nv);
		nv.loadAd();
		iv = new imgView(this);
		fl.addView(iv);
		fl.addView(ll);
		setContentView(fl);
		

	}

	public boolean onTouchEvent(MotionEvent e) {
		// Checks run in priority order: a tap while the confirm overlay or the unlock banner is
		// shown only closes it and starts nothing.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {

			if (iv.confirm == true) {
				iv.confirm = false;
				iv.invalidate();
				return true;
			}
			if (iv.dispUnlocked == true) {
				iv.dispUnlocked = false;
				iv.invalidate();
				return true;
			}
			// The back button is the middle half of the width, anywhere below the book.
			if (e.getX() > iv.getWidth() / 4 && e.getX() < iv.getWidth() * 3 / 4
					&& e.getY() > iv.kyoshuboRect.bottom) {
				backToMain();
				return true;
			}
			// A band one tenth of canvasY high, just above the book, opens the manual; toStart(20)
			// falls through to the final else branch.
			if (e.getX() > iv.getWidth() / 4 && e.getX() < iv.getWidth() * 3 / 4
					&& e.getY() > iv.kyoshuboPos.y - iv.canvasY / 10
					&& e.getY() < iv.kyoshuboPos.y) {
				toStart(20);
				return true;
			}
			// Cell hit boxes use the same formula as hankoRect in onDraw. For example, with width
			// 1000 and canvasY 850, cell 4 spans x 293 to 503 and y 511 to 592.
			for (int i = 0; i < 9; i++) {
				if (e.getX() > iv.kyoshuboPos.x + iv.getWidth() / 100
						+ iv.kyoshuboSize.x / 3 * (i % 3)
						&& e.getY() > iv.kyoshuboPos.y + iv.kyoshuboSize.y / 3
								* (i / 3) + iv.kyoshuboSize.y * 17 / 100
						&& e.getX() < iv.kyoshuboPos.x + iv.getWidth() / 100
								+ iv.kyoshuboSize.x / 3 * (i % 3) + iv.hankoSize.x
						&& e.getY() < iv.kyoshuboPos.y + iv.kyoshuboSize.y / 3
								* (i / 3) + iv.kyoshuboSize.y * 17 / 100
								+ iv.hankoSize.y) {
					// Cell 0 can always be started, and the other cells only after pass[0]; a tap
					// on a locked cell is still consumed.
					if (i == 0 || pass[0] == true || (i == 0 && pass[9])) {
						toStart(i);
						return true;
					}
					return true;
				} else if (i % 3 == 2
						&& e.getX() > iv.kyoshuboPos.x + iv.getWidth() / 100
								+ iv.kyoshuboSize.x
						&& e.getY() > iv.kyoshuboPos.y + iv.kyoshuboSize.y / 3
								* (i / 3) + iv.kyoshuboSize.y * 17 / 100
						&& e.getX() < iv.kyoshuboPos.x + iv.getWidth() / 100
								+ iv.kyoshuboSize.x + iv.hankoSize.x
						&& e.getY() < iv.kyoshuboPos.y + iv.kyoshuboSize.y / 3
								* (i / 3) + iv.kyoshuboSize.y * 17 / 100
								+ iv.hankoSize.y) {
					showInfo(i);
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Picks the help text by the row's last index: 2 is the tap-mashing automatic car, 5 is flick
	 * input in fifty-sound order, and anything else is practice against easy to strong opponents.
	 */
	void showInfo(int in) {
		String toOut;
		if(in==2){
			toOut="タップ連打で動くAT車で戦略を学びます。";
		}else if(in==5){
			toOut="五十音順の入力でフリックの練習をします。";
		}else{
			toOut="簡単～強い敵を相手に練習をします。";
		}
		new AlertDialog.Builder(Kyoshu.this)
		.setTitle("Help")
		.setMessage(toOut)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}

				}).setMessage(toOut).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Raising confirm makes the next draw show the instruction overlay that matches the
			// new status.
			iv.confirm = true;
			iv.invalidate();
			if (data.getStringExtra("from").equals("classificate")) {
				// A win means the player, at rank slot 0, finished first without giving up.
				if (data.getIntArrayExtra("rank")[0] == 0
						&& data.getBooleanExtra("giveup", false) == false) {
					// The banner shows only the first time cell 0 is cleared, because that clear
					// unlocks the other cells.
					if (currentRace == 0&&pass[0]==false) {
						iv.dispUnlocked = true;
					}
					pass[currentRace] = true;
					writeGameData();
				} else {
					// Losses are counted, and on the fourth the ad flag and a timestamp are set
					// and the count restarts.
					addDispCounter++;
					if (addDispCounter > 3) {
						dispingAdd = true;
						timeLag = System.currentTimeMillis();
						addDispCounter = 0;
					}
				}
			} else if (data.getStringExtra("from").equals("StGd")) {
				int[] rank = data.getIntArrayExtra("rank");
				Intent intent = new Intent(getApplicationContext(),
						Classification.class);
				if (rank[0] == 0) {
					win = true;
				} else {
					win = false;
				}
				intent.putExtra("giveup", data.getBooleanExtra("giveup", false));
				intent.putExtra("rank", data.getIntArrayExtra("rank"));
				intent.putExtra("finishTime",
						data.getLongArrayExtra("finishTime"));
				intent.putExtra("numOfRacer", numOfRacer);
				// Adds the same offset of 12 that toStart sends, so Classification sees the same
				// race number.
				intent.putExtra("currentRace", currentRace + 12);
				int nextRound;
				if (win) {
					nextRound = 4;
				} else {
					nextRound = 5;
				}
				intent.putExtra("nextround", nextRound);
				intent.putExtra("dakuten", dakuten);
				startActivityForResult(intent, 0);

			} else if (data.getStringExtra("from").equals("torisetsu")) {
				// The manual is done, so status stops being -1 and cell 0 loses its question mark.
				pass[9] = true;
				writeGameData();
				iv.invalidate();
			} else if (data.getStringExtra("from").equals("renshuBack")) {
				// Recomputes pass[6] to pass[8] from the practice flags, which can also turn them
				// false. Row 0 needs cleared[0] to [5], row 1 needs [6] to [8], and row 2 needs
				// [9] to [11].
				cleared = data.getBooleanArrayExtra("cleared");
				for (int i = 0; i < 3; i++) {
					boolean clearedRenshu = true;
					for (int j = 0; j < 3; j++) {
						if (cleared[(i + 1) * 3 + j] == false) {
							clearedRenshu = false;
						}
						if (i == 0 && cleared[i * 3 + j] == false) {
							clearedRenshu = false;
						}
					}
					pass[i + 6] = clearedRenshu;
				}
				writeGameData();
			}
		}
	}

	/**
	 * Routes by lesson index: 0 to 2 are automatic-car races, 3 to 5 are fifty-sound races, 6 to 8
	 * open practice, 99 is a five-car race, and any other value opens the manual.
	 */
	public void toStart(int in) {
		numOfRacer = 2;
		if (in < 3) {
			// status is set in onDraw and is -1 until the manual is done, so these races stay
			// blocked until then.
			if (iv.status >= 0) {
				currentRace = in;
				int[] tekiFace = new int[11];
				tekiFace[0] = 0;
				tekiFace[1] = in + 1;
				tekiFace[2] = in + 2;
				float[] level = new float[11];
				level[0] = 0.9f;
				level[1] = 55 - 8 * in;
				level[2] = 53 - 8 * in;
				Intent i = new Intent(getApplicationContext(),
						StartingGrid.class);
				// Per-lesson values replace the formula defaults. Lessons 0 and 1 face one
				// opponent over distances 2 and 4, and lesson 2 faces two opponents over 6 with
				// navigation off.
				if (in == 0) {
					level[1] = 55;
					numOfRacer = 2;
					raceDist = 2;
					i.putExtra("cannavi", true);
				} else if (in == 1) {
					level[1] = 40;
					numOfRacer = 2;
					raceDist = 4;
					i.putExtra("cannavi", true);
				} else if (in == 2) {
					level[0] = 0.6f;
					level[1] = 22;
					level[2] = 25;
					raceDist = 6;
					i.putExtra("cannavi", false);
					numOfRacer = 3;
				}
				i.putExtra("numOfRacer", numOfRacer);
				i.putExtra("rate", rate);
				i.putExtra("refresh", refresh);
				i.putExtra("tekiFace", tekiFace);
				i.putExtra("level", level);
				i.putExtra("raceDist", raceDist);
				i.putExtra("title", 3);
				i.putExtra("currentRace",currentRace+12);
				i.putExtra("odaiCar", odaiCar);
				i.putExtra("sensitive", sensitive);
				i.putExtra("navi",navi);
				i.putExtra("AT",true);
				i.putExtra("dakuten",dakuten);
				startActivityForResult(i, 0);
			}
		} else if (in < 6) {
			currentRace = in;
			numOfRacer = 2;
			int[] tekiFace = new int[11];
			tekiFace[0] = 0;
			tekiFace[1] = in + 1;
			float[] level = new float[11];
			// level[0] is chosen per lesson while the opponent's level[1] stays at 55.
			if(in==3){
				level[0] = 8f;
			}else if(in==4){
				level[0]=5f;
			}else {
				level[0] = 1.9f;
			}
			level[1] = 55;

			Intent i = new Intent(getApplicationContext(), StartingGrid.class);
			i.putExtra("numOfRacer", numOfRacer);
			i.putExtra("rate", rate);
			i.putExtra("refresh", refresh);
			i.putExtra("tekiFace", tekiFace);
			i.putExtra("level", level);
			// Gives distances 2, 4 and 6 for lessons 3, 4 and 5.
			i.putExtra("raceDist", (in - 2) * 2);
			i.putExtra("title", 3);
			i.putExtra("odaiCar", odaiCar);
			i.putExtra("sensitive", sensitive);
			i.putExtra("cannavi", true);
			i.putExtra("navi",navi);
			i.putExtra("aiueo",true);
			i.putExtra("currentRace",currentRace+12);
			i.putExtra("dakuten",dakuten);
			startActivityForResult(i, 0);
		} else if (in < 9) {
			// The practice screen gets the clear flags and returns them tagged renshuBack.
			Intent intent = new Intent(getApplicationContext(), rensyu.class);
			intent.putExtra("rate", rate);
			intent.putExtra("refresh", refresh);
			intent.putExtra("cleared", cleared);
			intent.putExtra("dataFile", inData);
			intent.putExtra("odaiCar", odaiCar);
			intent.putExtra("sensitive", sensitive);
			intent.putExtra("cannavi",true);
			intent.putExtra("navi",navi);
			intent.putExtra("dakuten",dakuten);
			startActivityForResult(intent, 0);

		} else if(in==99){
			float[] level = new float[11];
			int[] tekiFace = new int[11];
			Intent i = new Intent(getApplicationContext(), StartingGrid.class);
			level[0] = 1;
			level[1] = 22;
			level[2] = 25;
			level[3] = 23;
			level[4] = 22;
			level[5] = 25;
			tekiFace[0] = 0;
			// Opponent faces run downward, so slot 1 gets 10 and slot 10 gets 1.
			for(int j=1;j<11;j++){
				tekiFace[j]=11-j;
			}
			raceDist = 6;
			i.putExtra("cannavi", false);
			numOfRacer = 5;
			i.putExtra("numOfRacer", numOfRacer);
			i.putExtra("rate", rate);
			i.putExtra("refresh", refresh);
			i.putExtra("tekiFace", tekiFace);
			i.putExtra("level", level);
			i.putExtra("raceDist", raceDist);
			i.putExtra("title", 3);
			i.putExtra("currentRace",currentRace+12);
			i.putExtra("odaiCar", odaiCar);
			i.putExtra("sensitive", sensitive);
			i.putExtra("navi",navi);
			i.putExtra("AT",true);
			i.putExtra("dakuten",dakuten);
			startActivityForResult(i, 0);
		}else {

			Intent intent = new Intent(getApplicationContext(),
					Torisetsu.class);
			intent.putExtra("levTemp", 35.3);
			intent.putExtra("raceDist", 20000);
			// The manual gets its own rate array, so the player's rates stay for later races.
			float[] rate = new float[4];
			rate[0] = 0.0f;
			rate[1] = 0.6f;
			rate[2] = 1.0f;
			rate[3] = 1.0f;
			intent.putExtra("rate", rate);
			intent.putExtra("refresh", 60);
			startActivityForResult(intent, 0);
		}

	}

	/**
	 * Back goes through backToMain so the caller receives pass; other keys return false and keep
	 * their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			backToMain();
		}
		return result;
	}

	/**
	 * Hands pass back tagged "kyoshu" and closes the screen.
	 */
	void backToMain() {
		Intent intent = new Intent();
		intent.putExtra("from", "kyoshu");
		intent.putExtra("pass", pass);
		setResult(RESULT_OK, intent);
		finish();
	}

	imgView iv;

	/**
	 * Draws the whole menu and stores the layout fields the activity's touch code reads.
	 */
	class imgView extends ImageView {
		Bitmap bmpKyoshubo, bmpHanko, bmpHatena, bmpSetsumei, bmpKyoshuTitle,
				bmpKyoshuboTitle, bmpKazari, bmpInfo, bmpBack, bmpRenda,bmpAiueo,bmpUnlocked;
		/**
		 * -1 while the manual is unfinished; otherwise one plus the highest passed cell index,
		 * with 6 and above turned into 100.
		 */
		int status;
		/**
		 * 85 percent of the canvas height; every layout size is taken from it, not from the full
		 * height.
		 */
		int canvasY;
		Point kyoshuboSize;
		Point kyoshuboPos;
		Rect kyoshuboRect;
		Point hankoSize;
		/**
		 * Starts true so the instruction overlay shows on first display.
		 */
		boolean confirm = true;
		boolean dispUnlocked = false;

		public imgView(Context context) {
			super(context);
		}

		/**
		 * Every bitmap is decoded on each draw and recycled at its end, so the bitmap fields are
		 * unusable outside a draw.
		 */
		protected void onDraw(Canvas canvas) {
			Paint paint = new Paint();
			canvasY = canvas.getHeight() * 85 / 100;
			Resources res = getResources();
			bmpKyoshubo = BitmapFactory.decodeResource(res, R.drawable.kyoshubo);
			bmpKyoshuTitle = BitmapFactory.decodeResource(res, R.drawable.kyoshu);
			bmpHanko = BitmapFactory.decodeResource(res, R.drawable.hanko);
			bmpSetsumei = BitmapFactory.decodeResource(res, R.drawable.setsumei);
			bmpHatena = BitmapFactory.decodeResource(res, R.drawable.hatena);
			bmpKyoshuboTitle = BitmapFactory.decodeResource(res,
					R.drawable.kyoshubotitle);
			bmpKazari = BitmapFactory.decodeResource(res, R.drawable.op);
			bmpInfo = BitmapFactory.decodeResource(res, R.drawable.info);
			bmpBack = BitmapFactory.decodeResource(res, R.drawable.back2);
			bmpRenda = BitmapFactory.decodeResource(res, R.drawable.renda);
			bmpAiueo = BitmapFactory.decodeResource(res, R.drawable.aiueo);
			bmpUnlocked = BitmapFactory.decodeResource(res, R.drawable.unlocked);
			
			// Book geometry, for example at 1000 by 1000: canvasY is 850, the book is 700 by 510
			// at (50, 255), and a stamp cell is 210 by 81.
			kyoshuboSize = new Point(canvas.getWidth() * 7 / 10, canvasY * 60 / 100);
			kyoshuboPos = new Point(canvas.getWidth() / 20, canvasY * 30 / 100);
			kyoshuboRect = new Rect(kyoshuboPos.x, kyoshuboPos.y, kyoshuboPos.x
					+ kyoshuboSize.x, kyoshuboPos.y + kyoshuboSize.y);
			hankoSize = new Point(kyoshuboSize.x * 3 / 10,
					kyoshuboSize.y * 16 / 100);

			// 全体の背景
			paint.setColor(Color.YELLOW);
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(),
					paint);

			// タイトル
			canvas.drawBitmap(bmpKyoshuTitle, new Rect(0, 0,
					bmpKyoshuTitle.getWidth(), bmpKyoshuTitle.getHeight()),
					new Rect(canvas.getWidth() / 5, 0,
							canvas.getWidth() * 4 / 5, canvasY / 10), paint);
			// 教習帳背景
			int lineHaba = kyoshuboPos.x / 2;
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			// The frame reaches a fifth of the book height above it, so it also encloses the title
			// strip.
			canvas.drawRect((float) (kyoshuboRect.left - lineHaba),
					(float) (kyoshuboRect.top - kyoshuboSize.y / 5 - lineHaba),
					(float) (canvas.getWidth() - lineHaba),
					(float) (kyoshuboRect.bottom + lineHaba), paint);
			paint.reset();
			paint.setColor(Color.YELLOW);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect((float) (kyoshuboPos.x + kyoshuboSize.x / 8),
					(float) (canvasY / 10), (float) (kyoshuboPos.x
							+ kyoshuboSize.x * 7 / 8), (float) (kyoshuboPos.y -
							kyoshuboSize.y / 6), paint);

			// 教習帳タイトル描画
			canvas.drawBitmap(bmpKyoshuboTitle, new Rect(0, 0,
					bmpKyoshuboTitle.getWidth(), bmpKyoshuboTitle.getHeight()),
					new Rect(kyoshuboPos.x + kyoshuboSize.x / 8, canvasY / 10,
							kyoshuboPos.x + kyoshuboSize.x * 7 / 8, kyoshuboPos.y
							- kyoshuboSize.y / 6), paint);

			// 飾り物の描画
			canvas.drawBitmap(bmpKazari, new Rect(0, 0, bmpKazari.getWidth(),
					bmpKazari.getHeight()),
					new Rect(0, 0, canvas.getWidth() / 5, canvasY / 10), paint);
			canvas.drawBitmap(bmpKazari, new Rect(0, 0, bmpKazari.getWidth(),
					bmpKazari.getHeight()),
					new Rect(canvas.getWidth() * 4 / 5, 0, canvas.getWidth(), canvasY / 10),
					paint);


			// 教習帳
			canvas.drawBitmap(bmpKyoshubo, new Rect(0, 0, bmpKyoshubo
					.getWidth(), bmpKyoshubo.getHeight()), kyoshuboRect, paint);

			// 教習帳内、解答欄の説明
			canvas.drawBitmap(bmpSetsumei, new Rect(0,0,bmpSetsumei.getWidth(),bmpSetsumei.getHeight()),
					new Rect(kyoshuboRect.left,kyoshuboPos.y - kyoshuboSize.y / 6,kyoshuboRect.right,kyoshuboRect.top),paint);

			// Example: with pass[9], pass[0] and pass[1] set, status is 2 and the tap-mashing
			// overlay is chosen.
			status = 0;
			if(!pass[9]){
				status=-1;
			}else{
				status = 0;
				for (int i = 0; i < 9; i++) {
					if (pass[i]) {
						status = i + 1;
					}
				}
				if (status >= 6) {
					status = 100;
				}
			}

			// 解答欄
			for (int i = 0; i < 9; i++) {
				Rect hankoRect = new Rect(kyoshuboPos.x + canvas.getWidth()
						/ 100 + kyoshuboSize.x / 3 * (i % 3), kyoshuboPos.y
						+ kyoshuboSize.y / 3 * (i / 3) + kyoshuboSize.y * 17
						/ 100, kyoshuboPos.x + canvas.getWidth() / 100
						+ kyoshuboSize.x / 3 * (i % 3) + hankoSize.x,
						kyoshuboPos.y + kyoshuboSize.y / 3 * (i / 3)
								+ kyoshuboSize.y * 17 / 100 + hankoSize.y);

				// 未解放の欄には「？」を表示
				if ((i != 0 && pass[0] == false) || (i == 0 && pass[9] == false)) {
					canvas.drawBitmap(bmpHatena, new Rect(0, 0, bmpHatena
							.getWidth(), bmpHatena.getHeight()), hankoRect,
							paint);
				}
				if (pass[i]) {
					canvas.drawBitmap(bmpHanko, new Rect(0, 0, bmpHanko
							.getWidth(), bmpHanko.getHeight()), hankoRect,
							paint);
				}

				// One info icon to the right of each row.
				if (i % 3 == 2) {
					Rect hankoRect1 = new Rect(kyoshuboPos.x + canvas.getWidth()
							/ 100 + kyoshuboSize.x + hankoSize.x / 5, kyoshuboPos.y
							+ kyoshuboSize.y / 3 * (i / 3) + kyoshuboSize.y * 17
							/ 100, kyoshuboPos.x + canvas.getWidth() / 100
							+ kyoshuboSize.x + hankoSize.x * 4 / 5, kyoshuboPos.y
							+ kyoshuboSize.y / 3 * (i / 3) + kyoshuboSize.y * 17
							/ 100 + hankoSize.y);
					canvas.drawBitmap(bmpInfo, new Rect(0, 0, bmpInfo.getWidth(),
							bmpInfo.getHeight()), hankoRect1, paint);
				}
			}
			if (((pass[0] & pass[1]) == true)) {
			}
			// A stamp at the book's top right marks the finished manual.
			if (pass[9]) {
				Rect hankoRect = new Rect((kyoshuboRect.right
						- kyoshuboSize.x / 40 - hankoSize.x),
						(kyoshuboPos.y - kyoshuboSize.y / 40 - hankoSize.y
								* 8 / 10), (kyoshuboRect.right
								- kyoshuboSize.x / 40), (kyoshuboPos.y - kyoshuboSize.y / 40));
				canvas.drawBitmap(bmpHanko, new Rect(0, 0, bmpHanko.getWidth(),
						bmpHanko.getHeight()), hankoRect, paint);
			}

			// 戻るボタン
			canvas.drawBitmap(bmpBack, new Rect(0, 0, bmpBack.getWidth(),
					bmpBack.getHeight()), new Rect(canvas.getWidth() / 4,
							kyoshuboRect.bottom + lineHaba * 2, canvas.getWidth() * 3
									/ 4, kyoshuboRect.bottom + hankoSize.y * 3 / 2), paint);

			// 連打・五十音の場合の確認ベタ文字
			if (confirm) {
				// Overlay by status: 0 to 2 shows the tap-mashing sheet, and 3 to 5 the
				// fifty-sound sheet. Otherwise, including -1 and 100, confirm is cleared, so no
				// dismissing tap is needed.
				if (status >= 0 && status <= 2) {
					canvas.drawBitmap(bmpRenda, new Rect(0, 0, bmpRenda
							.getWidth(), bmpRenda.getHeight()), new Rect(
									canvas.getWidth() / 10, canvasY * 43 / 100,
									canvas.getWidth() * 9 / 10, canvasY * 57 / 100),
									paint);
				} else if (status >= 3 && status <= 5) {
					canvas.drawBitmap(bmpAiueo, new Rect(0, 0, bmpAiueo
							.getWidth(), bmpAiueo.getHeight()), new Rect(
									0, canvasY * 45 / 100,
									canvas.getWidth(), canvasY * 55 / 100),
									paint);
				} else {
					confirm = false;
				}
			}
			
			// Drawn last so the unlock banner covers the middle third over everything else.
			if(dispUnlocked){
				canvas.drawBitmap(bmpUnlocked, new Rect(0, 0, bmpUnlocked.getWidth(),
						bmpUnlocked.getHeight()), new Rect(canvas.getWidth() / 10,
						canvasY / 3,
								canvas.getWidth()*9/10, canvasY*2/3),paint);
			}
			
			bmpKyoshubo.recycle();
			bmpHanko.recycle();
			bmpHatena.recycle();
			bmpSetsumei.recycle();
			bmpKyoshuTitle.recycle();
			bmpKyoshuboTitle.recycle();
			bmpKazari.recycle();
			bmpInfo.recycle();
			bmpBack.recycle();
			bmpRenda.recycle();
			bmpAiueo.recycle();
			// Set to null after recycling, so the check covers the case where this bitmap is
			// already gone.
			if(bmpUnlocked!=null){
				bmpUnlocked.recycle();
				bmpUnlocked = null;
			}
		}

		void showHelp(String toOut) {
		}
	}

	/**
	 * A file with fewer than ten lines yields false for the missing lines. Any exception, such as
	 * a missing file, resets every flag and writes a fresh file.
	 */
	void readGameData() {
		try (FileInputStream fis = openFileInput("kyoshubo.ini")) {
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			for (int i = 0; i < 10; i++) {
				pass[i] = Boolean.valueOf(br.readLine());
			}
		} catch (Exception e) {
			initGameData();
		}
	}

	void writeGameData() {
		String toOut = "";
		// Writes ten "true" or "false" lines ending in CRLF, which readLine reads back without the
		// line endings.
		for (int i = 0; i < 10; i++) {
			toOut = toOut + Boolean.toString(pass[i]) + "\r\n";
		}

		// Write failures are ignored, so progress may then exist only in memory until the next
		// successful save.
		try {
			FileOutputStream fos = openFileOutput("kyoshubo.ini",
					Context.MODE_PRIVATE);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			bw.write(toOut);
			bw.flush();
			bw.close();

		} catch (Exception e) {
		}
	}

	void initGameData() {
		for (int i = 0; i < 10; i++) {
			pass[i] = false;
		}
		writeGameData();
	}

	public static void changeFlg(boolean in) {
		dispingAdd = in;
	}


}
