/*
 * Runs the title menu of a typing race game. onCreate loads settings from ini.ini and progress
 * from tournament.ini and kyoshubo.ini, then shows a custom-drawn menu above a banner ad. A tap
 * goes from onTouchEvent to a row index, and onStartDn then starts the tournament, ranking race,
 * practice, help or settings screen, passing the current settings as extras. Each screen returns
 * through onActivityResult, which branches on the "from" extra, updates fields and sometimes saves
 * them. onDraw reads the flags disping, flush, beginner and pass; touches, results and the blink
 * task change them and then call invalidate.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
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

public class MainActivity extends Activity {
    //このゲーム始まりのクラス
	ImgView iv;
	/**
	 * Keeps tournament stage and member order between launches; onActivityResult overwrites them
	 * with what the tournament screen returns.
	 */
	toStart ts;
	int errorNum;
	boolean bestOrNot=false;
	long[] finishTime=new long[11];
	int refresh = 50;
	float[] keyRate=new float[4];
	boolean odaiCar=true;
	/**
	 * Only initIni sets this, so it is true only when ini.ini failed to load or held a bad rate;
	 * onCreate then opens settings straight away.
	 */
	boolean playFirstTime=false;
	boolean navi=true;
	boolean isChampion=false;
	boolean push=false;
	boolean beginner=true;
	/**
	 * Toggled every 500 ms by myTask while beginner is true; onDraw shows the red practice button
	 * only when it is true.
	 */
	boolean flush=true;
	boolean dakuten=false;
	/**
	 * True while the help choice panel is shown; touches and the back key close the panel before
	 * doing anything else.
	 */
	boolean disping=false;
	/**
	 * Ten flags loaded from and saved to kyoshubo.ini; pass[0] unlocks the tournament and pass[9]
	 * records that the instruction screen was opened.
	 */
	boolean[] pass=new boolean[10];
	int mode=0;
	boolean[] cleared=new boolean[12];
	float defaultLevel=3.0F;
	int numOfRacer=3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ts= new toStart();

    		//io読み込み
    		readIni();

    		//ゲームの状態の読み込み
   		 	readGameData();
    		// readGameData ran after readIni, so isChampion read from tournament.ini, when that
    		// file loads, replaces the value from ini.ini.
    		FrameLayout fl=new FrameLayout(this);
    		LinearLayout ll=new LinearLayout(this);
    		ll.setOrientation(LinearLayout.VERTICAL);
    		ll.setGravity(Gravity.BOTTOM);
    		NendAdView nv=new NendAdView(this.getApplicationContext(), 0, "YOUR_NEND_API_KEY");

    		disping=false;
    			        iv=new ImgView(this);

    			                fl.addView(iv);
    			                ll.addView(nv);
    			                fl.addView(ll);
    			                setContentView(fl);
    			                nv.loadAd();
    			                // When there are no usable saved settings, the settings screen
    			                // opens before the player sees the menu.
    			                if(playFirstTime==true){
    			                	onStartDn(4);
    			                }
    }

    /**
     * Decodes every menu bitmap on each draw and recycles them at the end, so no bitmap outlives
     * one onDraw call.
     */
    class ImgView extends ImageView{

    	Bitmap bmpBL;
    	Bitmap bmpHaikei;
    	Bitmap bmpTournament;
    	Bitmap bmpChuto;
    	Bitmap bmpHelp;
    	Bitmap bmpKyoshu;
    	Bitmap bmpHelpDis;
    	Bitmap bmpKyoshured;

    	Bitmap bmpTori;
boolean tenmetsu=true;
    	/**
    	 * Written by onDraw and read by onTouchEvent for hit tests; both stay 0 until the first
    	 * draw.
    	 */
    	int canvasX;
    	int canvasY;


    	/**
    	 * Recomputed from pass[0] on every draw; onStartDn(0) reads the last computed value.
    	 */
    	boolean canGotoTournament=true;
    			public ImgView(Context context) {
    			super(context);
    		}

    			public void darty(){
    			}

    			@Override
    			public void onDraw(Canvas canvas){
    				canvasX=canvas.getWidth();
    				// Menu positions scale against 85% of the height, while the background fills
    				// the whole canvas. With a 1000-pixel canvas, canvasY is 850 and the
    				// tournament button spans y 348 to 425.
    				canvasY=(int)(canvas.getHeight()*0.85F);
    				Paint paint=new Paint();
    				canGotoTournament=true;
        			if(pass[0]==false){
        				canGotoTournament=false;
        			}


    				Resources res=getResources();
    				bmpHaikei=BitmapFactory.decodeResource(res,R.drawable.ophaikei);
    			if(isChampion==true){
    				bmpBL=BitmapFactory.decodeResource(res,R.drawable.ranken);
    			}else{
    				 bmpBL=BitmapFactory.decodeResource(res,R.drawable.rankdis);
    	}
    			 if(canGotoTournament==true){
        			    bmpTournament=BitmapFactory.decodeResource(res,R.drawable.tournamenten);
         			   }else{
         				  bmpTournament=BitmapFactory.decodeResource(res,R.drawable.tournamentdis);
         			   }

    			 bmpKyoshu=BitmapFactory.decodeResource(res,R.drawable.kyoshu);
    			 bmpKyoshured=BitmapFactory.decodeResource(res,R.drawable.kyoshured);
    			 bmpChuto=BitmapFactory.decodeResource(res,R.drawable.chuto);
    			 bmpHelp=BitmapFactory.decodeResource(res,R.drawable.help);
    				bmpHelpDis=BitmapFactory.decodeResource(res,R.drawable.helpdis);

    				bmpTori=BitmapFactory.decodeResource(res,R.drawable.st_6);

    				//描画
    				canvas.drawBitmap(bmpHaikei,new Rect(0,0,bmpHaikei.getWidth(),bmpHaikei.getHeight()),
    						new Rect(0,0,canvas.getWidth(),canvas.getHeight()),paint);

    				//トーナメントボタン
    				canvas.drawBitmap(bmpTournament, new Rect(0,0,bmpTournament.getWidth(),bmpTournament.getHeight()),
    						new Rect(canvas.getWidth()*30/100,canvasY*41/100,
    								canvas.getWidth()*78/100,canvasY*50/100),paint);

    				//ランキングボタン
    				canvas.drawBitmap(bmpBL,new Rect(0,0,bmpBL.getWidth(),bmpBL.getHeight()),
    						new Rect(canvas.getWidth()*32/100,canvasY*58/100,
    								canvas.getWidth()*76/100,canvasY*64/100),paint);
    				// After practice has been started the normal button is always drawn; before
    				// that, the red one appears only on flush frames, so it blinks.
    				if(beginner==false){
    				canvas.drawBitmap(bmpKyoshu,new Rect(0,0,bmpKyoshu.getWidth(),bmpKyoshu.getHeight()),
    						new Rect(canvas.getWidth()*32/100,canvasY*75/100,
    								canvas.getWidth()*72/100,canvasY*80/100),paint);
    				}else{
    					//初心者のうちは点滅させる
    					if(flush==true){
            				canvas.drawBitmap(bmpKyoshured,new Rect(0,0,bmpKyoshured.getWidth(),bmpKyoshured.getHeight()),
            						new Rect(canvas.getWidth()*32/100,canvasY*75/100,
            								canvas.getWidth()*72/100,canvasY*80/100),paint);
    					}
    				}
    				// The panel fills the right half from 69% of canvasY to the bottom. The upper
    				// slot (81 to 88%) and the lower slot (89 to 97%) match the 80% and 90%
    				// thresholds that onTouchEvent tests.
    				if(disping==true){
						paint.setColor(Color.rgb(200,255,200));
    					canvas.drawRoundRect(new RectF(canvas.getWidth()/2,canvasY*69/100,
    							canvas.getWidth(),canvasY), 80, 80, paint);

    					paint.setColor(Color.WHITE);

    					canvas.drawRoundRect(new RectF(canvas.getWidth()*52/100,
    							canvasY*81/100,canvas.getWidth()*98/100,canvasY*88/100), 40, 40, paint);

    					canvas.drawRoundRect(new RectF(canvas.getWidth()*52/100,
    							canvasY*89/100,canvas.getWidth()*98/100,canvasY*97/100), 40, 40, paint);

    					paint.reset();
    					paint.setColor(Color.RED);
    					paint.setTextSize(30);
    					float tsize=paint.measureText("どちらを見る？");
    					// Measures the text at size 30, then scales it so it spans a third of the
    					// width. With a 720-pixel canvas and a measured 210, the size is
    					// 720*30/210/3, about 34.3.
    					paint.setTextSize((float)canvas.getWidth()*30/tsize/3);

    					canvas.drawText("どちらを見る？", canvas.getWidth()*60/100, canvasY*80/100, paint);
    					canvas.drawBitmap(bmpTori, new Rect(0,0,bmpTori.getWidth(),bmpTori.getHeight()),
    							new Rect(canvas.getWidth()*54/100,canvasY*70/100,
    									canvas.getWidth()*60/100,canvasY*80/100),paint);
       					canvas.drawBitmap(bmpChuto, new Rect(0,0,bmpChuto.getWidth(),bmpChuto.getHeight()),
    							new Rect(canvas.getWidth()*55/100,canvasY*82/100,
    									canvas.getWidth()*95/100,canvasY*87/100),paint);
   					canvas.drawBitmap(bmpHelp, new Rect(0,0,bmpHelp.getWidth(),bmpHelp.getHeight()),
    							new Rect(canvas.getWidth()*65/100,canvasY*90/100,
    									canvas.getWidth()*90/100,canvasY*97/100),paint);

    				}else{

    					// Without the panel, the corner shows the help image once the instructions
    					// have been seen, and the other image before that.
    					if(pass[9]==true){
    						canvas.drawBitmap(bmpHelp, new Rect(0,0,bmpHelp.getWidth(),bmpHelp.getHeight()),
    							new Rect(canvas.getWidth()*67/100,canvasY*89/100,
    									canvas.getWidth()*94/100,canvasY*97/100),paint);
    					}else{
   					canvas.drawBitmap(bmpChuto, new Rect(0,0,bmpChuto.getWidth(),bmpChuto.getHeight()),
    							new Rect(canvas.getWidth()*67/100,canvasY*91/100,
    									canvas.getWidth()*94/100,canvasY*97/100),paint);

    					}
    				}

    	// Recycling is needed because the next onDraw decodes fresh copies; keeping these
    	// references would hold memory that is never used again.
    	if(bmpBL!=null){
   				 	bmpBL.recycle();
   				 	bmpBL=null;
    	}if(bmpHaikei!=null){

    	bmpHaikei.recycle();
    	bmpHaikei=null;
		}
		if(bmpKyoshu!=null){

	    	bmpKyoshu.recycle();
	    	bmpKyoshu=null;
			}

		if(bmpKyoshured!=null){

	    	bmpKyoshured.recycle();
	    	bmpKyoshured=null;
			}
		if(bmpHelp!=null){

	    	bmpHelp.recycle();
	    	bmpHelp=null;
			}
		if(bmpHelpDis!=null){

	    	bmpHelpDis.recycle();
	    	bmpHelpDis=null;
			}
		if(bmpChuto!=null){

	    	bmpChuto.recycle();
	    	bmpChuto=null;
			}
		if(bmpTori!=null){

	    	bmpTori.recycle();
	    	bmpTori=null;
			}
		if(bmpTournament!=null){

	       	bmpTournament.recycle();
	       	bmpTournament=null;
		}
		// While still a beginner, each draw replaces the pending flush toggle with a new one, which
		// redraws and schedules again. This blinks the practice button every 500 ms until
		// startPractice clears beginner.
		if(beginner==true){
			handler.removeCallbacks(myTask);
			handler.postDelayed(myTask,500);
		}
    			}
    	}

    		 /**
    		  * Indexes are 0 tournament, 1 ranking, 2 practice, 3 help and 4 settings. Rows 0 to 2
    		  * come from touch rows, and 3 and 4 from the two halves of the bottom row.
    		  */
    		 void onStartDn(int in){
    			 if(in==0){
    				 //トーナメント
    				 if(iv.canGotoTournament==true){
    					 ts.startTournament();
    				 }
    			 }else if(in==1){
    				 //ランキング
    				 if(isChampion==true){
    					 // The ranking race is open only to the champion. It always uses three
    					 // racers with fixed levels and faces in slots 0 to 2, leaving the other
    					 // slots at 0.
    					 Intent intent = new Intent(getApplicationContext(), StartingGrid.class);

    			    		float[] level=new float[11];
    			    		int[] tekiFace=new int[11];
    			    		level[0]=(float)(1.9);
    			    		tekiFace[0]=0;
    			    		level[1]=25;
    			    		tekiFace[1]=1;
    			    		level[2]=30;
    			    		tekiFace[2]=2;
    			    					    		intent.putExtra("raceDist",6);

    			    		numOfRacer=3;

    			    		intent.putExtra("cannavi",false);
    			    					    		intent.putExtra("rate",keyRate);
    			    					    		intent.putExtra("refresh", refresh);

    			    					    		intent.putExtra("tekiFace", tekiFace);
    					    intent.putExtra("level", level);
    					    intent.putExtra("numOfRacer",numOfRacer );
    					    intent.putExtra("title", 2);
    					    intent.putExtra("odaiCar", odaiCar);
    					    intent.putExtra("push",push);
    					    intent.putExtra("dakuten", dakuten);
    					    startActivityForResult(intent, 0);
    				 }
    			 }else if(in==2){

    				 ts.startPractice();
    			 }else if(in==3){
    				 //help
    				 if(pass[9]==true){
    					 // Once the instructions have been seen, the help button opens the choice
    					 // panel rather than a screen.
    					 disping=true;
    					 iv.invalidate();

    				 }else{
    					 // Saved before launch so that the next run, through kyoshubo.ini, also
    					 // goes to the panel.
    					 pass[9]=true;
    					 writeIni();
    					 Intent intent = new Intent(getApplicationContext(), Torisetsu.class);


							float[] rate=new float[4];
					    		intent.putExtra("levTemp", 35.3);
					    		intent.putExtra("raceDist",20000);

					    rate[0]=0;
					    rate[1]=(float)(0.6);
					    rate[2]=(float)(1.0);
					    rate[3]=(float)(1.0);

					    intent.putExtra("rate",rate);
							intent.putExtra("refresh",60);

							startActivityForResult(intent, 0);
    				 }

    			 }else if(in==4){
    				 //設定
					Intent	intent = new Intent(getApplicationContext(), SettingDisp.class);
					intent.putExtra("rate",keyRate);
			    		intent.putExtra("refresh", refresh);
			    		intent.putExtra("odaiCar", odaiCar);
			    		intent.putExtra("sensitive", sensitive);
			    		intent.putExtra("push", push);
			    		intent.putExtra("dakuten",dakuten);

					// Tells the settings screen whether this is a first run: 0 when defaults were
					// just applied, -1 otherwise.
					if(playFirstTime==true){
						intent.putExtra("first", 0);

					}else{
						intent.putExtra("first", -1);

					}

					startActivityForResult(intent, 0);
    			 }
    		 }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data){
    	super.onActivityResult(requestCode,resultCode,data);

    	// invalidate only schedules a redraw, so the field changes below are seen by the next
    	// onDraw.
    	iv.invalidate();
    	if(data.getStringExtra("from").equals("torisetsu")){

    	}else if(data.getStringExtra("from").equals("tmNo")){
    		isChampion=data.getBooleanExtra("champion", false);
    		ts.stage=data.getIntExtra("stage", 0);
    		ts.member=data.getIntArrayExtra("member");

    	}else if(data.getStringExtra("from").equals("setting")){
    		keyRate=data.getFloatArrayExtra("rate");
    		refresh=data.getIntExtra("refresh", 50);
    		odaiCar=data.getBooleanExtra("odaiCar", false);
    		sensitive=data.getIntExtra("sensitive", 50);
    		push=data.getBooleanExtra("push",false);
    		dakuten=data.getBooleanExtra("dakuten", false);
    		writeIni();
    	}else if(data.getStringExtra("from").equals("kyoshu")){
    		// Replaced in memory only; the flags reach kyoshubo.ini the next time writeIni runs.
    		pass=data.getBooleanArrayExtra("pass");
    	}else if(data.getStringExtra("from").equals("help")){

    	}

    }


    /**
     * Holds tournament progress between launches: stage and member go out as extras, and
     * onActivityResult replaces them with the returned values.
     */
    class toStart{
    int stage;
    int[] level=new int[11];
    int[] tekiFace=new int[11];
    int renshumode;
    boolean canceled=false;

    int raceDist, title,numOfRacer;
	int[] member=new int[12];

	int mode=10;
	void setWinOrLose(boolean in){

	}
	boolean next=false;
    void startTournament(){
		int i;

		// Resets entries 0 to 6 to 0 to 6 on every launch, including entries just returned by the
		// tournament; entries 7 to 11 keep the last returned values.
		for(i=0;i<7;i++){
			member[i]=i;
		}

			Intent intent = new Intent(getApplicationContext(), tournament.class);
			intent.putExtra("member",member);
			intent.putExtra("stage", stage);
			intent.putExtra("champion", isChampion);
			intent.putExtra("refresh", refresh);
			intent.putExtra("rate", keyRate);
			intent.putExtra("dataFile", inData);
			intent.putExtra("odaiCar",odaiCar);
			intent.putExtra("sensitive", sensitive);
			intent.putExtra("dakuten", dakuten);
			startActivityForResult(intent, 0);

    }

    void startPractice(){
    	// Clearing beginner and saving it stops the blinking, because onDraw posts myTask only
    	// while beginner is true, and it stays stopped on later runs.
    	beginner=false;
    	writeIni();
		Intent intent = new Intent(getApplicationContext(), Kyoshu.class);

    	intent.putExtra("rate",keyRate);
    	intent.putExtra("refresh",refresh);
    				    	next=false;

    	intent.putExtra("cleared",cleared);
    	intent.putExtra("dataFile",inData);
    	intent.putExtra("odaiCar",odaiCar);
    	intent.putExtra("sensitive",sensitive);
    	intent.putExtra("cannavi", true);
    	intent.putExtra("navi",navi);
    	intent.putExtra("dakuten", dakuten);
    	startActivityForResult(intent,0);

    }
    }


	String[] inData=new String[32];
	/**
	 * Reads the twelve lines of ini.ini in the same order writeIni writes them. An exception from
	 * opening or parsing, such as a missing file, switches to initIni defaults. Boolean.valueOf
	 * returns false for a null or non-"true" line, so a missing boolean line reads as false.
	 */
	void readIni(){
		 String[] inIniData=new String[32];

		 //ロードファイル
    	try(FileInputStream fis = openFileInput("ini.ini")){
    	    BufferedReader br=new BufferedReader(new InputStreamReader(fis));
    	    int i;
    	    for(i=0;i<12;i++){
    	    	inIniData[i]=br.readLine();
			}

    	    for(i=0;i<4;i++){
    	    	keyRate[i]=Float.valueOf(inIniData[i]);
    	    	// initIni resets every setting and sets playFirstTime, but the loop and the lines
    	    	// below still load the remaining values from the file.
    	    	if(keyRate[i]<0||keyRate[i]>1){
    	    		initIni();
    	    	}
			}
    	    refresh=Integer.valueOf(inIniData[4]);
    	    	if(refresh<2||refresh>100){

    	    	}


	    	    odaiCar=Boolean.valueOf(inIniData[5]);
	    	    sensitive=Integer.valueOf(inIniData[6]);
	    	    navi=Boolean.valueOf(inIniData[7]);
	    	    isChampion=Boolean.valueOf(inIniData[8]);
	    	    push=Boolean.valueOf(inIniData[9]);
	    	    beginner=Boolean.valueOf(inIniData[10]);
	    	    dakuten=Boolean.valueOf(inIniData[11]);

    		} catch (Exception e) {
    	    //設定ファイル読み込み失敗
    		initIni();
    	    }

	}


    /**
     * Saves two files: ini.ini with twelve settings lines in the order readIni expects, and
     * kyoshubo.ini with the ten pass flags in the order readGameData expects. A failed write is
     * ignored.
     */
    void writeIni(){
    	String toOut="";
    	int i;
    	for(i=0;i<4;i++){
    		toOut=toOut+Float.toString(keyRate[i])+"\n";

    	}
    	toOut=toOut+Integer.toString(refresh)+"\n";
	    toOut=toOut+	Boolean.toString(odaiCar)+"\n";
	    toOut=toOut+Integer.toString(sensitive)+"\n";
	    toOut=toOut+		Boolean.toString(navi)+"\n";
	    toOut=toOut+Boolean.toString(isChampion)+"\n";
	    toOut=toOut+	Boolean.toString(push)+"\n";
	    toOut=toOut+	Boolean.toString(beginner)+"\n";
	    toOut=toOut+Boolean.toString(dakuten)+"\n";
    	    // MODE_PRIVATE replaces any existing file contents.
    	    try { FileOutputStream fos = openFileOutput("ini.ini",MODE_PRIVATE);   BufferedWriter bw = new
    		BufferedWriter(new OutputStreamWriter(fos));
    	    bw.write(toOut);   bw.flush();   bw.close(); } catch (Exception ex) {}


    	 toOut="";

	    for(i=0;i<10;i++){
	    	toOut=toOut+Boolean.toString(pass[i])+"\n";
	    }
		    try { FileOutputStream fos = openFileOutput("kyoshubo.ini",MODE_PRIVATE);   BufferedWriter bw = new
			BufferedWriter(new OutputStreamWriter(fos));
		    bw.write(toOut);   bw.flush();   bw.close(); } catch (Exception ex) {}


    }


int sensitive;

/**
 * Defaults used when ini.ini cannot be used. Setting playFirstTime makes onCreate open settings;
 * refresh becomes 80 here, not the field's initial 50.
 */
void initIni(){
	//ini.iniファイルが読み込めなかったときの措置
	keyRate[0]=0;
    keyRate[1]=(float)(0.6);
    keyRate[2]=(float)(1.0);
    keyRate[3]=(float)(1.0);
    refresh = 80;
    odaiCar=false;
    playFirstTime=true;
    sensitive=50;
    navi=true;
    isChampion=false;
    push=false;
    beginner=true;
    dakuten=false;
}

//tournament.iniとkyoshubo.iniを読み込む
void readGameData(){

	//ロードファイル
	try(FileInputStream fis = openFileInput("tournament.ini")){
	    // Skips the first thirteen lines; only the fourteenth, the champion flag, is used here.
	    BufferedReader br=new BufferedReader(new InputStreamReader(fis));
	    int i;

	    for(i=0;i<12;i++){
	    	br.readLine();
		}
        br.readLine();
	    isChampion=Boolean.valueOf(br.readLine());
	} catch (Exception e) {
	    //設定ファイル読み込み失敗

    }
	// A separate try, so a failure in tournament.ini does not stop the pass flags from loading.
	// Any failure leaves the earlier values in place.
	try(FileInputStream fis = openFileInput("kyoshubo.ini")){
	    BufferedReader br=new BufferedReader(new InputStreamReader(fis));


	    for(int i=0;i<10;i++){
	    	pass[i]=Boolean.valueOf(br.readLine());
	    }

	} catch (Exception e) {
	    //設定ファイル読み込み失敗

	    }


	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Only the back key is handled; other keys return false.
		 boolean handled=false;
			if (keyCode == KeyEvent.KEYCODE_BACK){
				if(disping==true){
					disping=false;
					iv.invalidate();
				}else{
			    // With no panel open, back closes the menu.
			    finish();
				}
    		handled=true;
				}
			return handled;


	}


	@Override
	public boolean onTouchEvent(MotionEvent e){

		boolean handled=true;
		int i;
		// Only the initial touch-down acts; every other action returns false.
		if(e.getAction()==MotionEvent.ACTION_DOWN){
		if(disping==true){
			disping=false;
			// Any tap clears the panel first. A tap in the right half below 90% of canvasY opens
			// Help, below 80% opens the instructions, and anywhere else just redraws with the
			// panel closed.
			if(e.getX()>iv.getWidth()/2 && e.getY()>(iv.canvasY*9/10)){
				if(pass[9]==true){
					Intent intent = new Intent(getApplicationContext(), Help.class);
					startActivityForResult(intent, 0);
				}else{
					disping=true;
				}
				return handled;
			}else if(e.getX()>iv.getWidth()/2 && e.getY()>(iv.canvasY*8/10)){
				pass[9]=true;
				writeIni();
				 Intent intent = new Intent(getApplicationContext(), Torisetsu.class);


					float[] rate=new float[4];
			    		intent.putExtra("levTemp", 35.3);
			    		intent.putExtra("raceDist",20000);

			    rate[0]=0;
			    rate[1]=(float)(0.6);
			    rate[2]=(float)(1.0);
			    rate[3]=(float)(1.0);

			    intent.putExtra("rate",rate);
					intent.putExtra("refresh",60);

					startActivityForResult(intent, 0);
			}else{iv.invalidate();
				return handled;
			}

		}else{
			for(i=0;i<4;i++){
				// Row i is centred at canvasY*5/12 + canvasY*i/6, with half-height canvasY/15. For
				// canvasY 850, row 0 covers y 298 to 409 and row 3 covers 723 to 834.
				if((int)(e.getY())>=iv.canvasY*5/12+iv.canvasY*i/6-(iv.canvasY/15)&& (int)(e.getY())<iv.canvasY*5/12+iv.canvasY*i/6+(iv.canvasY/15))
				{
					if(i==3){
						if((int)(e.getX())>iv.canvasX/2){
							onStartDn(3);
						}else{
							onStartDn(4);
						}
						return handled;
					}else 	if(e.getX()>(iv.canvasX/4) && e.getX()<(iv.canvasX*3/4)){
							onStartDn(i);
							return handled;
					}
					}
		}
		}}

		return false;

	}


	boolean chkBest(int dist,int levelNum){

		return false;
	}
	/**
	 * Chooses either argument with equal chance, using rand.
	 */
	int  otherGame(int first,int second){
		int winner;


		if(rand.nextBoolean()==true){
			winner=first;
		}else
		{
			winner=second;
		}

return winner;
}
/**
 * Seeded with the current time, so results differ between runs.
 */
Random rand=new Random(System.currentTimeMillis());
	/**
	 * Created on the thread that builds the activity, so myTask runs on the UI thread and can
	 * invalidate the view.
	 */
	public final Handler handler = new Handler();
	//点滅用
	private final Runnable myTask = new Runnable(){
		@Override
		public void run(){
			// Flips flush and redraws; onDraw posts this task again while beginner is true, which
			// keeps the blinking going.
			if(flush==true){
				flush=false;
			}else{
				flush=true;
			}
			iv.invalidate();
		}
		};

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the latest intent rather than the one that first started the
		// activity.
		setIntent(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws on return so the buttons reflect any flags changed while another screen was in
		// front.
		iv.invalidate();
	}
}
