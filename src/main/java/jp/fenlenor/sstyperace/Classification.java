/*
 * Shows the result of one race as a full-screen drawing, with an ad banner over its bottom edge,
 * then hands the ranking back to the calling activity. onCreate reads the ranking, finish times
 * and round index from the launching Intent. It records a new personal best through gamedata
 * before anything is drawn, then builds the view. ImgView paints the results table and, when the
 * player did not win, a hint overlay whose index is kept in hint.ini. onTouchEvent moves between
 * the results, hint and confirmation states by setting ImgView's showHint and confirm flags and
 * invalidating it, and the touch and back-key exits go through back().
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
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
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

public class Classification extends Activity {

	/**
	 * Racer ids in finishing order, so index 0 is the winner; id 0 is the player, and ids 1 to 10
	 * select opponent portraits in bmpClassificated.
	 */
	int rank[];
	int numOfRacer;
	ImgView iv;
	/**
	 * Index into ImgView.bmpNext for the top banner, so it must stay within 0 to 5.
	 */
	int nextround = 0;
	/**
	 * Finish times in milliseconds, parallel to rank; 0 is drawn as "no time" and never counts as
	 * a best.
	 */
	long[] finishTime;
	boolean giveup;
	/**
	 * Course index into gamedata.best, which holds 18 entries.
	 */
	int currentRace;
	
	/**
	 * Set once in onCreate by chkBest; true adds "best!" to the winner row.
	 */
	boolean bestOrNot = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These zeroed arrays stay in place only when giveup is set, and back() then returns them;
		// otherwise the intent extras replace them.
		rank = new int[11];
		finishTime = new long[11];
		currentRace = 0;
		Intent i = getIntent();
		giveup = i.getBooleanExtra("giveup", false);
		// A given-up race skips the layout and returns at once, so iv stays null in that case.
		if(giveup){
			back();
		}
		else{
		Log.d("classification", "initStart");
		rank = i.getIntArrayExtra("rank");
		numOfRacer = i.getIntExtra("numOfRacer", 2);
		finishTime = i.getLongArrayExtra("finishTime");

		nextround = i.getIntExtra("nextround", 0);
		currentRace = i.getIntExtra("currentRace", 0);

		// Must run after rank and finishTime are read, because chkBest searches those fields for
		// the player's time; it also rewrites best.ini when a record falls.
		bestOrNot = new gamedata().chkBest(currentRace);

		LinearLayout ll = new LinearLayout(this);

		iv = new ImgView(this);
		Log.d("classification", "ivOver");
		FrameLayout fl = new FrameLayout(this);
		fl.addView(iv);
		Log.d("classification", "nend start");
		NendAdView nv = new NendAdView(getApplicationContext(), 0,
				"YOUR_NEND_API_KEY");
		ll.setOrientation(LinearLayout.VERTICAL);
		// Bottom gravity in a layout stacked on the FrameLayout places the banner over the lower
		// edge of the drawing.
		ll.setGravity(Gravity.BOTTOM);
		ll.addView(nv);
		fl.addView(ll);
		setContentView(fl);
		Log.d("classification", "loadAddStart");
		nv.loadAd();
		Log.d("classification", "createEnd");
		}
	}
	
	/**
	 * Draws the whole screen on each onDraw; the activity's touch handler reads and sets its
	 * showHint, confirm, canvasHeight and hintNum fields.
	 */
	class ImgView extends ImageView {
		
		Bitmap bmpClassificated[][] = new Bitmap[11][2];
		Bitmap bmpSuji[] = new Bitmap[10];
		Bitmap bmpOp, bmpOk, bmpNever;
		Bitmap bmpNext[] = new Bitmap[6];
		Bitmap bmpHint[] = new Bitmap[5];

		float lineWidth = 5.0f;
		boolean showHint = false;
		boolean confirm = false;

		/**
		 * Last value read from hint.ini; a negative value means the hint overlay is switched off.
		 */
		int hintNum = 0;

		/**
		 * Stored so that onTouchEvent hit-tests against the same proportions the drawing uses.
		 */
		int canvasHeight;

		public ImgView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {

			
			Paint p = new Paint();
			// The layout uses 85 percent of the canvas height; a 1000-pixel canvas gives 850.
			canvasHeight = (int) ((float) canvas.getHeight() * 0.85f);
			Log.d("classification", "decodeStart");
			Resources r = getResources();
			// Every bitmap is decoded here on each draw and recycled at the end of the same draw,
			// so none outlives a single onDraw call.
			bmpOp = BitmapFactory
					.decodeResource(r, R.drawable.op);

			bmpNext[0] = BitmapFactory.decodeResource(r, R.drawable.tosemi);
			bmpNext[1] = BitmapFactory.decodeResource(r, R.drawable.tofinal);
			bmpNext[2] = BitmapFactory.decodeResource(r, R.drawable.chanpion);
			bmpNext[3] = BitmapFactory.decodeResource(r, R.drawable.lose);
			bmpNext[4] = BitmapFactory.decodeResource(r, R.drawable.win);
			bmpNext[5] = BitmapFactory.decodeResource(r, R.drawable.lose);

			bmpClassificated[0][0] = BitmapFactory.decodeResource(r,
					R.drawable.yourface);

			bmpClassificated[1][0] = BitmapFactory.decodeResource(r,
					R.drawable.sh0_0);
			bmpClassificated[2][0] = BitmapFactory.decodeResource(r,
					R.drawable.sh1_0);
			bmpClassificated[3][0] = BitmapFactory.decodeResource(r,
					R.drawable.sh2_0);
			bmpClassificated[4][0] = BitmapFactory.decodeResource(r,
					R.drawable.sh3_0);
			bmpClassificated[5][0] = BitmapFactory.decodeResource(r,
					R.drawable.sh4_0);
			bmpClassificated[6][0] = BitmapFactory.decodeResource(r,
					R.drawable.sh5_0);
			bmpClassificated[7][0] = BitmapFactory.decodeResource(r,
					R.drawable.sh6_0);
			bmpClassificated[8][0] = BitmapFactory.decodeResource(r,
					R.drawable.sh7_0);
			bmpClassificated[9][0] = BitmapFactory.decodeResource(r,
					R.drawable.sh8_0);
			bmpClassificated[10][0] = BitmapFactory.decodeResource(r,
					R.drawable.sh9_0);

			bmpClassificated[0][1] = BitmapFactory.decodeResource(r,
					R.drawable.yourface);

			bmpClassificated[1][1] = BitmapFactory.decodeResource(r,
					R.drawable.sh0_1);
			bmpClassificated[2][1] = BitmapFactory.decodeResource(r,
					R.drawable.sh1_1);
			bmpClassificated[3][1] = BitmapFactory.decodeResource(r,
					R.drawable.sh2_1);
			bmpClassificated[4][1] = BitmapFactory.decodeResource(r,
					R.drawable.sh3_1);
			bmpClassificated[5][1] = BitmapFactory.decodeResource(r,
					R.drawable.sh4_1);
			bmpClassificated[6][1] = BitmapFactory.decodeResource(r,
					R.drawable.sh5_1);
			bmpClassificated[7][1] = BitmapFactory.decodeResource(r,
					R.drawable.sh6_1);
			bmpClassificated[8][1] = BitmapFactory.decodeResource(r,
					R.drawable.sh7_1);
			bmpClassificated[9][1] = BitmapFactory.decodeResource(r,
					R.drawable.sh8_1);
			bmpClassificated[10][1] = BitmapFactory.decodeResource(r,
					R.drawable.sh9_1);

			bmpSuji[0] = BitmapFactory.decodeResource(r, R.drawable.suji01);
			bmpSuji[1] = BitmapFactory.decodeResource(r, R.drawable.suji02);
			bmpSuji[2] = BitmapFactory.decodeResource(r, R.drawable.suji03);
			bmpSuji[3] = BitmapFactory.decodeResource(r, R.drawable.suji04);
			bmpSuji[4] = BitmapFactory.decodeResource(r, R.drawable.suji05);
			bmpSuji[5] = BitmapFactory.decodeResource(r, R.drawable.suji06);
			bmpSuji[6] = BitmapFactory.decodeResource(r, R.drawable.suji07);
			bmpSuji[7] = BitmapFactory.decodeResource(r, R.drawable.suji08);
			bmpSuji[8] = BitmapFactory.decodeResource(r, R.drawable.suji09);
			bmpSuji[9] = BitmapFactory.decodeResource(r, R.drawable.suji10);

			bmpOk = BitmapFactory
					.decodeResource(
							r,
							R.drawable.ok);
			bmpNever = BitmapFactory
					.decodeResource(r, R.drawable.neverhint);

			bmpHint[0] = BitmapFactory.decodeResource(r, R.drawable.hint1);
			bmpHint[1] = BitmapFactory.decodeResource(r, R.drawable.hint2);
			bmpHint[2] = BitmapFactory.decodeResource(r, R.drawable.hint3);
			bmpHint[3] = BitmapFactory.decodeResource(r, R.drawable.hint4);
			bmpHint[4] = BitmapFactory.decodeResource(r, R.drawable.hint5);

			Log.d("classification", "decodeFinish");

			p.setColor(Color.YELLOW);
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), p);

			p.setColor(Color.BLACK);
			p.setStrokeWidth(lineWidth);

			// OKボタン

			canvas.drawBitmap(
					bmpOk,
					new Rect(0, 0, bmpOk.getWidth(), bmpOk.getHeight()),
					new Rect(canvas.getWidth() / 4, canvasHeight * 6 / 7, canvas
							.getWidth() * 3 / 4, canvasHeight), p);
			// The banner fills the top eighth of canvasHeight, and the rows start below it.
			canvas.drawBitmap(bmpNext[nextround], new Rect(0, 0,
					bmpNext[nextround].getWidth(), bmpNext[nextround]
							.getHeight()), new Rect(0, 0, canvas.getWidth(),
					canvasHeight * 1 / 8), p);

			for (int i = 0; i < numOfRacer; i++) {

				// 数字
				Log.d("classification", "suji start");
				// Row i spans canvasHeight*i/7 to canvasHeight*(i+1)/7, shifted down by
				// canvasHeight/8; with canvasHeight 850, row 0 runs from 106 to 227. bmpSuji has
				// ten entries, so numOfRacer must not exceed 10.
				canvas.drawBitmap(bmpSuji[i], new Rect(0, 0,
						bmpSuji[i].getWidth(), bmpSuji[i].getHeight()),
						new Rect(canvas.getWidth() / 32, canvasHeight * i / 7
								+ canvasHeight * 1 / 8, canvas.getWidth() * 1
								/ 8,
								canvasHeight * (i + 1) / 7 + canvasHeight * 1
										/ 8), p);

				// 入賞者
				Log.d("classificated", "winner");
				// The winner's row uses column 0 of the portrait pair and the other rows use
				// column 1; rank[i] picks the racer.
				if (i == 0) {
					canvas.drawBitmap(bmpClassificated[rank[i]][0], new Rect(0,
							0, bmpClassificated[rank[i]][0].getWidth(),
							bmpClassificated[rank[i]][0].getHeight()),
							new Rect(canvas.getWidth() / 8, canvasHeight * i / 7
									+ canvasHeight * 1 / 8,
									canvas.getWidth() * 1 / 2, canvasHeight
											* (i + 1) / 7 + canvasHeight * 1
											/ 8), p);
				} else {
					canvas.drawBitmap(bmpClassificated[rank[i]][1], new Rect(0,
							0, bmpClassificated[rank[i]][1].getWidth(),
							bmpClassificated[rank[i]][1].getHeight()),
							new Rect(canvas.getWidth() / 8, canvasHeight * i / 7
									+ canvasHeight * 1 / 8,
									canvas.getWidth() * 1 / 2, canvasHeight
											* (i + 1) / 7 + canvasHeight * 1
											/ 8), p);
				}

				Log.d("classification", "dispTime");
				// 時間
				float STSize = 10f;
				float TWidth = 0;
				// The widest expected time string sets the font size, which grows in steps of 0.5
				// from 10 until the text fills two fifths of the width; every row then uses that
				// size.
				String STOut = String.format("%.3f", 100.000f);
				while (TWidth < canvas.getWidth() * 2 / 5) {
					STSize = (float) (STSize + 0.5);
					p.setTextSize(STSize);
					TWidth = p.measureText(STOut);
				}
				// Right alignment anchors each time at the right canvas edge, on the row's bottom
				// line.
				p.setTextAlign(Align.RIGHT);
				String toDispTime = "";
				// Times of a minute or more get a minute prefix: 83456 ms gives "1'23.456", while
				// 45678 ms gives "45.678".
				if (finishTime[i] >= 60000)
					toDispTime = String.format("%d'", finishTime[i] / 60000);
				toDispTime += String.format("%1$02d.",
						(finishTime[i] % 60000) / 1000);
				toDispTime += String.format("%1$03d", finishTime[i] % 1000);
				// A zero time overrides whatever was formatted above.
				if (finishTime[i] == 0) {
					toDispTime = "no time";
				}
				canvas.drawText(toDispTime, canvas.getWidth(), canvasHeight
						* (i + 1) / 7 + canvasHeight * 1 / 8 - lineWidth / 2, p);

				// 線
				canvas.drawLine(canvas.getWidth() / 8, canvasHeight * i / 7
						+ canvasHeight * 1 / 8, canvas.getWidth() * 7 / 8,
						canvasHeight * i / 7 + canvasHeight * 1 / 8, p);

				Log.d("classification", "drawBest");
				// The "best!" label sits canvasHeight/16 above the winner's time, against the same
				// right edge; the colour goes back to black for the remaining rows.
				if (i == 0 && bestOrNot) {
					p.setColor(Color.RED);
					canvas.drawText("best!", canvas.getWidth(), canvasHeight
							* (i + 1) / 7 + canvasHeight * 1 / 16 - lineWidth
							/ 2, p);
					p.setColor(Color.BLACK);
				}
			}// for

			Log.d("classification", "befor hint");
			// The file is read on every draw, so the -1 written by the never button takes effect
			// on the next redraw.
			hintNum = readHint();
			if (hintNum < 0) {
				showHint = false;
			}

			Log.d("classification", "paintEnd");
			// hintNum indexes bmpHint, so this relies on the stored value being below 5, which the
			// modulo below keeps.
			if (showHint) {
				canvas.drawBitmap(bmpHint[hintNum], new Rect(0, 0,
						bmpHint[hintNum].getWidth(), bmpHint[hintNum]
								.getHeight()), new Rect(
								canvas.getWidth() / 20, canvasHeight / 20,
								canvas.getWidth() * 19 / 20, canvasHeight * 19 / 20), p);

				// The OK and never buttons share the band from 16/20 to 18/20 of canvasHeight that
				// onTouchEvent tests; OK covers 1/11 to 3/11 of the width, and never covers 4/11
				// to 10/11.
				canvas.drawBitmap(bmpOk, new Rect(0, 0, bmpOk.getWidth(), bmpOk
						.getHeight()), new Rect(canvas.getWidth() / 11,
						canvasHeight * 16 / 20, canvas.getWidth() * 3 / 11,
						canvasHeight * 18 / 20), p);
				canvas.drawBitmap(bmpNever, new Rect(0, 0,
						bmpNever.getWidth(), bmpNever.getHeight()), new Rect(
						canvas.getWidth() * 4 / 11, canvasHeight * 16 / 20, canvas.getWidth() * 10 / 11, canvasHeight * 18 / 20), p);
				// Stores the next index to hint.ini, so the next loss shows the next hint.
				writeHint((hintNum + 1) % bmpHint.length);
			}

			if (confirm) {
				p.setColor(Color.WHITE);
				p.setStyle(Style.FILL);
				canvas.drawRect(0, canvas.getHeight() / 3, canvas.getWidth(),
						canvas.getHeight() * 2 / 3, p);
				p.reset();
				p.setTextSize(30f);
				float tsize = p.measureText("設定画面から元に戻せます");
				// The size scales linearly so the text spans five sixths of the width: text
				// measuring 360 at size 30 on a 720-wide canvas gets size 30*720/360*5/6 = 50,
				// drawn from width/12.
				p.setTextSize(30f * canvas.getWidth() / tsize * 5f / 6f);
				p.setColor(Color.BLACK);
				canvas.drawText("設定画面から元に戻せます",
						canvas.getWidth() / 12, canvasHeight * 2 / 3, p);
			}

			// Recycling frees the pixel memory of each decoded bitmap, and nulling the slot keeps
			// the null checks from recycling it twice.
			for (int i = 0; i < 11; i++) {
				for (int j = 0; j < 2; j++) {
					if (bmpClassificated[i][j] != null) {
						bmpClassificated[i][j].recycle();
						bmpClassificated[i][j] = null;
					}
				}
			}
			Log.d("classification", "classEnd");
			for (int i = 0; i < 10; i++) {
				if (bmpSuji[i] != null) {
					bmpSuji[i].recycle();
					bmpSuji[i] = null;
				}
			}
			Log.d("classification", "sujiEnd");
			Log.d("classification", "hintEnd");
			if (bmpOp != null) {
				bmpOp.recycle();
				bmpOp = null;
			}
			if (bmpOk != null) {
				bmpOk.recycle();
				bmpOk = null;
			}
			Log.d("classification", "hintEnd");
			Log.d("classification", "neverEnd");
			for (int i = 0; i < 6; i++) {
				if (bmpNext[i] != null) {
					bmpNext[i].recycle();
					bmpNext[i] = null;
				}
			}
			for (int i = 0; i < bmpHint.length; i++) {
				if (bmpHint[i] != null) {
					bmpHint[i].recycle();
					bmpHint[i] = null;
				}
			}

			Log.d("classification", "okEnd");
			if (bmpNever != null) {
				bmpNever.recycle();
				bmpNever = null;
			}
			Log.d("classification", "nextEnd");
		}// ondraw
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// States are checked in order: confirmation message, then hint overlay, then results.
			// A tap anywhere dismisses the confirmation.
			if(iv.confirm){
				back();
				ret = true;
			}
			else if (iv.showHint) {
				if (ev.getY() > (iv.canvasHeight * 16 / 20)
						&& ev.getY() < (iv.canvasHeight * 18 / 20)) {
					// 7/22 of the width lies halfway between OK's right edge at 3/11 and never's
					// left edge at 4/11; on a 1100-wide view the split is at 350.
					if (ev.getX() < iv.getWidth() * 7 / 22) {
						// 決定
						back();
					} else {
						// A stored -1 switches hints off for later results, and the confirmation
						// text then tells the user the change can be undone in settings.
						writeHint(-1);
						iv.confirm = true;
						iv.invalidate();
					}
					ret = true;
				}
			} else {
				// Tap area for the results OK button: the middle half of the width, below 7/8 of
				// canvasHeight.
				if (ev.getX() > iv.getWidth() / 4
						&& ev.getX() < iv.getWidth() * 3 / 4
						&& ev.getY() > iv.canvasHeight * 7 / 8) {

					// A player win (rank[0] is 0) or disabled hints leaves at once; otherwise the
					// first tap opens the hint overlay, and a tap on its buttons leaves or
					// disables hints.
					if(rank[0]==0 || iv.hintNum < 0){
						back();
					}
					else{
					iv.showHint = true;
					iv.invalidate();
					}
					ret = true;
				}
			}
			
		}
		return ret;
	}

	/**
	 * Returns RESULT_OK with "from", the rank array and the giveup flag, then closes this
	 * activity.
	 */
	void back() {
		Intent i = new Intent();
		i.putExtra("from", "classificate");
		i.putExtra("rank", rank);
		i.putExtra("giveup",giveup);
		setResult(RESULT_OK, i);
		finish();
	}

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	 super.onActivityResult(requestCode, resultCode, data);
	 iv.invalidate();
	 if (resultCode == RESULT_OK) {
		 Intent i = new Intent();
		 // When the returned data carries giveup, this activity finishes too and passes only the
		 // giveup flag upward.
		 if(data.getBooleanExtra("giveup", false)){
			 i.putExtra("giveup",true);
				setResult(RESULT_OK, i);
				finish();
		 }
	 }
	 }
	
	/**
	 * Best-time table kept in best.ini as 18 lines, one per course index; -1 marks a course with
	 * no record.
	 */
	class gamedata {
		long[] best = new long[18];

		gamedata() {
			readBest();
		}

		void readBest() {
			try (FileInputStream fis = openFileInput("best.ini")) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fis));
				for (int i = 0; i < 18; i++) {
					// Any failure here, such as a missing file, fewer than 18 lines or a
					// non-numeric line, falls through to initBest, which wipes every record to -1
					// and rewrites the file.
					best[i] = Long.valueOf(reader.readLine());
				}

			} catch (Exception e) {
				initBest();
			}
		}

		boolean chkBest(int dist) {
			readBest();
			boolean ret = false;
			long yourTime = -1;
			try {

				// The player's time is the first entry whose rank is 0; a null rank array, or one
				// shorter than 11 without a 0, throws, and the method then returns false.
				for (int i = 0; i < 11; i++) {
					if (rank[i] == 0) {
						yourTime = finishTime[i];
						break;
					}
				}
			} catch (Exception e) {
				return ret;
			}

			// Only a player win with a recorded time can set a best.
			if (rank[0] == 0 && yourTime != 0) {
				// Dividing by 10 strips the packed last digit to recover the stored time; an equal
				// time also counts as a best and overwrites it.
				if (best[dist] < 0 || best[dist] / 10 >= yourTime) {
					// 記録はタイム*10に二位の番号を加えて保存する
					best[dist] = yourTime * 10 + rank[1] - 1;
					writeBest();
					ret = true;
				}
			}
			return ret;
		}

		void initBest() {
			for (int i = 0; i < 18; i++) {
				best[i] = -1;
			}
			writeBest();
		}

		/**
		 * Overwrites the file with one CRLF-terminated line per entry; write errors are discarded
		 * silently.
		 */
		void writeBest() {
			String toOut = "";
			for (int i = 0; i < 18; i++) {
				toOut += Long.toString(best[i]) + "\r\n";
			}
			try {
				FileOutputStream fos = openFileOutput("best.ini",
						Context.MODE_PRIVATE);
				BufferedWriter bw = new BufferedWriter(
						new OutputStreamWriter(fos));
				bw.write(toOut);
				bw.flush();
				bw.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Keeps a single value in hint.ini: the index of the next hint, or -1 when hints are switched
	 * off.
	 */
	void writeHint(int last) {
		String toOut = "";

		toOut += Integer.toString(last) + "\r\n";

		try {
			FileOutputStream fos = openFileOutput("hint.ini",
					Context.MODE_PRIVATE);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			bw.write(toOut);
			bw.flush();
			bw.close();

		} catch (Exception e) {
		}

	}

	int readHint() {
		int ret = 0;
		try (FileInputStream fis = openFileInput("hint.ini")) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					fis));
			// A missing or unreadable file resets the stored index to 0, so the first hint is
			// shown.
			ret = Integer.valueOf(reader.readLine());

		} catch (Exception e) {
			ret = 0;
			writeHint(0);
		}
		return ret;
	}

	@Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {

	    boolean ret = false;
	    // Menu is consumed with no action, and back goes through back() so the caller receives
	    // RESULT_OK with the rank data; other keys return false without calling super.
	    switch (keyCode) {

	    case KeyEvent.KEYCODE_MENU:
	     ret = true;
	     break;
	    case KeyEvent.KEYCODE_BACK:
	     back();
	     ret = true;
	     break;
	    }
	    return ret;

	   }
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only what getIntent returns changes; the fields read in onCreate keep their values.
		setIntent(intent);

	}
}
