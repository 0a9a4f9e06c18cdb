/*
 * Shows a practice-race stage picker as a grid of four car levels by three distances (2, 4 and 6
 * km) and runs each chosen race. Tapping a stage starts StartingGrid with two racers, and that
 * result is forwarded to Classification. Classification's result marks the stage cleared and saves
 * all flags to cleared.ini. The tapped index is kept in currentRace between those two results, and
 * the cleared flags are loaded in onCreate, drawn by ImgView and returned to the caller on exit.
 * After repeated non-wins the static dispingAdd flag and timeLag lock out taps and the back key
 * for five seconds.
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

public class rensyu extends Activity
{
	int raceDist = 5;
	
	ImgView iv;
	int refresh;
	int sensitive;
	boolean navi;	
	boolean dakuten;
	
	boolean cannavi;
	
	float level = 3;
	float levelMax = 10;
	float levelMin = 2;
	
	int distMax = 10;
	int distMin = 1;

	float[] rate = new float[4];
	int selected = 0;
	
	int currentRace = 0;

	int addDispCounter = 0;
	
	boolean win = false;
	boolean odaiCar = false;

	/**
	 * One flag per stage, indexed level*3 + distance column, so index 5 is level 1 at 6 km.
	 */
	boolean[] cleared = new boolean[12];
	/**
	 * Static, so it is shared by every instance and can be set from other classes through
	 * changeFlg.
	 */
	static boolean dispingAdd = false;
	/**
	 * Time in milliseconds when the input lock began; input is honoured again once 5000 ms have
	 * passed.
	 */
	long timeLag = 0;
	
	String[] inData = new String[32];
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent comeIn = getIntent();
		rate = comeIn.getFloatArrayExtra("rate");
		refresh = comeIn.getIntExtra("refresh",1000);
		sensitive = comeIn.getIntExtra("sensitive", 50);
		win = false;
		
		inData = comeIn.getStringArrayExtra("dataFile");
		
		odaiCar = comeIn.getBooleanExtra("odaiCar", true);
		cannavi = comeIn.getBooleanExtra("cannavi",true);
		dakuten = comeIn.getBooleanExtra("dakuten", false);
		readGameData();
		LinearLayout ll = new LinearLayout(this);
		FrameLayout fl = new FrameLayout(this);
		NendAdView nv = new NendAdView(getApplicationContext(),0,"YOUR_NEND_API_KEY");
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.BOTTOM);
		ll.addView(nv);
		nv.loadAd();
		iv = new ImgView(this);
		fl.addView(iv);
		fl.addView(ll);
		// The FrameLayout stacks the vertical layout holding the ad view, pinned to the bottom,
		// over the drawn ImgView.
		setContentView(fl);
	}
	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		boolean ret = false;
		if(me.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Taps are ignored only while dispingAdd is true and less than five seconds have
			// passed since timeLag; the flag itself is not cleared here.
			if(System.currentTimeMillis()-timeLag > 5000 || dispingAdd == false)
			{
				// canvasHeight is set during the first onDraw, so until then it is 0 and every tap
				// lands in this back-button branch.
				if(me.getY() > iv.canvasHeight*9/10)
				{
					backToMain();
				}
				else if(me.getX() > iv.getWidth()*80/100 && me.getY() < iv.canvasHeight*17/100)
				{
					AlertDialog.Builder showHelp = new AlertDialog.Builder(rensyu.this)
					.setTitle("Help")
					.setMessage("この教習では実践練習をします。\n性能の良い車からトーナメントと同じ車まで用意しています。\n\n" +
							"「とてもかんたん車両」「すごくかんたん車両」を全距離勝利するとeasyのハンコが貰えます。\n" +
							"「かんたん車両」を全距離勝利でnomal、「本番車両」を全距離勝利でhardのハンコがそれぞれ貰えます。")
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					});
					showHelp.show();
				}
				else
				{
					onDn((int)me.getX(),(int)me.getY());
				}
			}
			ret = true;
		}
		return ret;
	}
	
	void onDn(int xIn,int yIn)
	{
		for(int i=0;i<4;i++)
		{
			for(int j=0;j<3;j++)
			{
				// Row i has its box bottom at canvasHeight*(2i+4)/12, and each box reaches up by
				// canvasHeight/10 and sideways by width/8. With canvasHeight 1200 and width 800,
				// stage (0,1) spans y 280 to 400 and x 300 to 500, around the drawn 4 km icon.
				Point refPos = new Point(iv.getWidth()*(j+1)/4,iv.canvasHeight*(2+(i+1)*2)/12);
				int carWidth = iv.getWidth()/8;
				int carHeight = iv.canvasHeight/10;
				if(xIn > refPos.x-carWidth && xIn < refPos.x+carWidth && yIn > refPos.y-carHeight && yIn < refPos.y)
				{
					// Kept so the later Classification result can mark the right stage cleared.
					currentRace = i*3 + j;
					toStGd(i,j);
				}
			}
		}
	}
	
	/**
	 * lev is the row from 0 to 3 and dist is the column from 0 to 2. The opponent's face index is
	 * lev+1 and its first level value drops from 8 to 1.9 as the row goes down.
	 */
	void toStGd(int lev, int dist)
	{
		int numOfRacer = 2;
		int[] teki = new int[11];
		teki[0] = 0;
		teki[1] = lev+1;
		
		float[] tekiLevel = new float[11];
		if(lev == 0)
		{
			tekiLevel[0] = 8f;
		}
		else if(lev == 1)
		{
			tekiLevel[0] = 5f;
		}
		else if(lev == 2)
		{
			tekiLevel[0] = 3.2f;
		}
		else if(lev == 3)
		{
			tekiLevel[0] = 1.9f;
		}
		tekiLevel[1] = 55f;
		

		Intent toStGdPag = new Intent(getApplicationContext(),StartingGrid.class);
		
		toStGdPag.putExtra("numOfRacer",numOfRacer);
		toStGdPag.putExtra("rate", rate);
		toStGdPag.putExtra("refresh", refresh);
		toStGdPag.putExtra("tekiFace", teki);
		toStGdPag.putExtra("level", tekiLevel);
		// Columns 0, 1 and 2 become 2, 4 and 6, the same numbers shown as km labels.
		toStGdPag.putExtra("raceDist", (dist+1)*2);
		toStGdPag.putExtra("title", 3);
		toStGdPag.putExtra("odaiCar", odaiCar);
		toStGdPag.putExtra("sensitive", sensitive);
		toStGdPag.putExtra("cannavi", true);
		toStGdPag.putExtra("navi", navi);
		toStGdPag.putExtra("dakuten", dakuten);
		// Every child uses request code 0, so onActivityResult tells results apart by their "from"
		// extra.
		startActivityForResult(toStGdPag,0);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			iv.invalidate();
			// A win means rank[0] is 0 and the race was not given up.
			if(data.getStringExtra("from").equals("classificate"))
			{
				if(data.getIntArrayExtra("rank")[0] == 0 && data.getBooleanExtra("giveup", false) == false)
				{
					cleared[currentRace] = true;
				}
				else
				{
					addDispCounter++;
					// The counter goes 1, 2, 3, 4 and reaches the lock on the fourth non-win, then
					// starts again from 0.
					if(addDispCounter > 3)
					{
						dispingAdd = true;
						timeLag = System.currentTimeMillis();
						addDispCounter = 0;
					}
				}
				// Saves after wins and losses alike, so the file always matches cleared.
				writeGameData();
			}
			else if(data.getStringExtra("from").equals("StGd"))	//ＳｔＧｄから来た場合
			{
				boolean giveup = data.getBooleanExtra("giveup", false);
				Intent toClsf = new Intent(getApplicationContext(),Classification.class);
				int[] srcRank = data.getIntArrayExtra("rank");
				toClsf.putExtra("giveup", data.getBooleanExtra("giveup", false));
				toClsf.putExtra("rank", srcRank);
				toClsf.putExtra("numOfRacer", 2);
				toClsf.putExtra("finishTime", data.getLongArrayExtra("finishTime"));
				toClsf.putExtra("currentRace", currentRace);
				if(srcRank[0] == 0 && giveup == false)
				{
					win = true;
				}
				else
				{
					win = false;
				}
				int nextRound;
				if(win)
				{
					nextRound = 4;
				}
				else
				{
					nextRound = 5;
				}
				// A win sends 4 and any other outcome sends 5.
				toClsf.putExtra("nextround", nextRound);
				startActivityForResult(toClsf,0);
			}
			else if(data.getStringExtra("from").equals("torisetsu"))
			{
			}
		}
	}
	/**
	 * Returns the cleared flags and navi to the caller with the "renshuBack" tag, then closes.
	 */
	void backToMain()
	{
		Intent backToMain = new Intent();
		backToMain.putExtra("from", "renshuBack");
		backToMain.putExtra("cleared", cleared);
		backToMain.putExtra("navi", navi);
		setResult(RESULT_OK,backToMain);
		finish();
	}
	/**
	 * Reads twelve lines in index order. Boolean.valueOf turns a missing or non-"true" line into
	 * false. Any exception, such as no file on the first run, resets every flag to false,
	 * including ones already read.
	 */
	void readGameData()
	{
		try(FileInputStream fis = openFileInput("cleared.ini"))
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			for(int i=0;i<12;i++)
			{
				cleared[i] = Boolean.valueOf(br.readLine());
			}
		}
		catch(Exception e)
		{
			initGameData();
		}
	}
	/**
	 * Writes one "true" or "false" per line in the order readGameData expects, replacing the whole
	 * file. Write errors are ignored, so the flags stay only in memory.
	 */
	void writeGameData()
	{
		String toOut = "";
		for(int i=0;i<12;i++)
		{
			toOut += Boolean.toString(cleared[i]) + "\n";
		}
		try
		{
			FileOutputStream fos = openFileOutput("cleared.ini",MODE_PRIVATE);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			bw.write(toOut);
			bw.flush();
			bw.close();
		}
		catch(Exception e)
		{
			
		}
	}
	 void initGameData()
	{
		for(int i=0;i<12;i++)
		{
			cleared[i] = false;
		}
	}
	/**
	 * The back key obeys the same five-second lock as taps. Back and menu are consumed, and other
	 * keys return false so the system handles them.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		boolean haveToReturn = true;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			if(System.currentTimeMillis()-timeLag > 5000 || dispingAdd == false)
			{
				backToMain();
			}

			break;
			case KeyEvent.KEYCODE_MENU:
			break;
			default:
			haveToReturn = false;
			break;
		}
		return haveToReturn;
	}
	/**
	 * Draws the picker and publishes canvasHeight, which onTouchEvent and onDn use for their hit
	 * areas.
	 */
	class ImgView extends ImageView
	{
		Bitmap[] bmpTeki = new Bitmap[4];
		Bitmap bmpTori, bmpOp, bmpStart, bmpBack, bmpOwn,bmpHatena;

		
		int canvasHeight;

		
		int firstLine;
		int secondLine;

		
		int carWidth, carHeight;

		
		public ImgView(Context context)
		{
			super(context);
		}
		public void darty()
		{
		}
		@Override
		public void onDraw(Canvas canvas)
		{
			Resources r = getResources();
			// Drawing and hit tests use only the top 85% of the canvas height.
			canvasHeight = (int)(((float)(canvas.getHeight())*0.85f));
			
			Paint paint = new Paint();
			// Every bitmap is decoded again on each draw and recycled at the end, so none outlive
			// a single onDraw.
			bmpTori = BitmapFactory.decodeResource(r, R.drawable.st_0);
			bmpOp = BitmapFactory.decodeResource(r,R.drawable.op);
			bmpStart = BitmapFactory.decodeResource(r, R.drawable.start);
			bmpBack = BitmapFactory.decodeResource(r,	R.drawable.back2);
			bmpOwn = BitmapFactory.decodeResource(r,R.drawable.yourface);
			bmpHatena = BitmapFactory.decodeResource(r, R.drawable.hatena);
			bmpTeki[0] = BitmapFactory.decodeResource(r,R.drawable.st_0);
			bmpTeki[1] = BitmapFactory.decodeResource(r,R.drawable.st_1);
			bmpTeki[2] = BitmapFactory.decodeResource(r,R.drawable.st_2);
			bmpTeki[3] = BitmapFactory.decodeResource(r,R.drawable.st_3);
			
			carWidth = canvas.getWidth()/10;
			carHeight = canvasHeight/20;
			

			
			paint.setColor(Color.GREEN);
			canvas.drawRect(0.0f,0.0f, canvas.getWidth(), canvas.getHeight(),paint);
			canvas.drawBitmap(bmpTori,new Rect(0,0,bmpTori.getWidth(),bmpTori.getHeight()), new Rect(canvas.getWidth()/20,canvasHeight/20,canvas.getWidth()/5,canvasHeight/5),paint);
			canvas.drawBitmap(bmpHatena,new Rect(0,0,bmpHatena.getWidth(),bmpHatena.getHeight()),new Rect(canvas.getWidth()*80/100,canvasHeight*7/100,canvas.getWidth()*19/20,canvasHeight*17/100),paint);
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(50f);
			// Text is sized so the sample string spans half the canvas width. If it measures 540
			// px at size 50 on a 1080 px canvas, tSize is 1080/2/540*50 = 50.
			float tSize = canvas.getWidth()/2f/paint.measureText("かんたん車両level3")*50f;
			paint.setTextSize(tSize);
			canvas.drawText("ステージを選んでね！",canvas.getWidth()/5,canvasHeight*15/100,paint);
			canvas.drawBitmap(bmpBack,new Rect(0,0,bmpBack.getWidth(),bmpBack.getHeight()),new Rect(canvas.getWidth()/4,canvasHeight*8/9,canvas.getWidth()*3/4,canvasHeight),paint);
			// Even i draws a row label, and odd i draws that row's three stages, with k = (i-1)/2
			// giving the level row.
			for(int i=0;i<8;i++)
			{
				String toOut = "";
				if(i%2 == 0)
				{
					if(i == 0)
					{
						toOut = "とてもかんたん車両";
					}
					else if(i == 2)
					{
						toOut = "すごくかんたん車両";
					}
					else if(i == 4)
					{
						toOut = "かんたん車両";
					}
					else if(i == 6)
					{
						toOut = "本番車両";
					}
					paint.setColor(Color.BLACK);
					canvas.drawText(toOut,0.0f,canvasHeight*(i+2)/12+(canvasHeight/24),paint);
				}
				else
				{
					for(int j=0;j<3;j++)
					{
						Point toOutPos = new Point(canvas.getWidth()*(j+1)/4,canvasHeight*(2+i)/12);
						// These locals hide the fields of the same names and make icons half as
						// wide as the tap boxes in onDn.
						int carWidth = canvas.getWidth()/16;
						int carHeight = canvasHeight/15;
						canvas.drawText(Integer.toString((j+1)*2) + "km", toOutPos.x, toOutPos.y,paint);
						int k = (i-1)/2;
						int l = k*3 + j;
						// A cleared stage shows the player's face; otherwise it shows the opponent
						// face for that level.
						if(cleared[l] == true)
						{
							canvas.drawBitmap(bmpOwn,new Rect(0, 0, bmpOwn.getWidth(), bmpOwn.getHeight()), new Rect(toOutPos.x-carWidth,toOutPos.y,toOutPos.x+carWidth,toOutPos.y+carHeight), paint);

						}
						else
						{
							canvas.drawBitmap(bmpTeki[k],new Rect(0, 0, bmpTeki[k].getWidth(),bmpTeki[k].getHeight()), new Rect(toOutPos.x-carWidth,toOutPos.y,toOutPos.x+carWidth,toOutPos.y+carHeight), paint);

						}
					}
				}
			}
			if(bmpTori != null){bmpTori.recycle();	bmpTori = null;}
			if(bmpOp != null){bmpOp.recycle();	bmpOp = null;}
			if(bmpStart != null){bmpStart.recycle();	bmpStart = null;}
			if(bmpBack != null){bmpBack.recycle();	bmpBack = null;}
			if(bmpOwn != null){bmpOwn.recycle();	bmpOwn = null;}
			if(bmpHatena != null){bmpHatena.recycle();	bmpHatena = null;}
			for(int j=0;j<4;j++){if(bmpTeki[j] != null){bmpTeki[j].recycle();	bmpTeki[j] = null;}}
		}
	}
	/**
	 * Maps 1 to 9 onto values falling from 45 to 23, and any other input gives 20.
	 */
	float getTekiLevel(int in)
	{
		float ret = 20;
		if(in == 1)
		{
			ret = 45f;
		}
		else if(in == 2)
		{
			ret = 42f;
		}
		else if(in == 3)
		{
			ret = 38f;
		}
		else if(in == 4)
		{
			ret = 34f;
		}
		else if(in == 5)
		{
			ret = 30f;
		}
		else if(in == 6)
		{
			ret = 26f;
		}
		else if(in == 7)
		{
			ret = 25f;
		}
		else if(in == 8)
		{
			ret = 24f;
		}
		else if(in == 9)
		{
			ret = 23f;
		}
		else
		{
			ret = 20f;
		}
		return ret;
	}
	/**
	 * Sets the lock flag shared by all instances.
	 */
	public static void changeFlg(boolean in)
	{
		dispingAdd=in;
	}
	@Override
	public void onNewIntent(Intent in)
	{
		super.onNewIntent(in);
		// Makes later getIntent calls return the newest intent.
		setIntent(in);
	}
}
