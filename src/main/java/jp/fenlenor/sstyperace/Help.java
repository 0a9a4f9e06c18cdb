/*
 * Builds a help screen entirely in code: a menu whose buttons fill one shared scrolling text view
 * with entries from a hint list, plus a sub-screen of game-trait pages that is swapped in with
 * setContentView. The isSub flag records which of the two layouts is showing. The Back key and the
 * return button use it to go back to the menu or to close the activity with a result marked as
 * coming from help. It also keeps ten boolean flags that can be read from, written to, or reset in
 * a private file, one value per line.
 */
package jp.fenlenor.sstyperace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Help extends Activity {

	LinearLayout llMenu;
	int page = 0;
	boolean isSub = false;
	/**
	 * Ten flags, one per line of the saved file; the read, write and reset loops all assume
	 * exactly ten.
	 */
	boolean[] pass;

	public Help(){
		pass = new boolean[10];
		page = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters because buttons fetch hints by index: 0 is controls, 1 and 2 are the trait
		// pages, 3 is settings, 4 is about, and 5 explains SS.
		ArrayList<String> hint = new ArrayList<String>();

		hint.add("進行方向に進む時は右ボタンをタップし、フリック入力してください。\n" +
				"上下のハンドルは上ボタン、下ボタンをタップした上でフリック入力すると動きます。" +
				"\n\n再び直進したい時は右ボタンを押してください。" +
				"\n\nブレーキはＢボタンを押している間だけかかります。");
		hint.add("SSは進行方向に近ければ近いほど、前の車との上下方向の違いが少ないほど強く効きます。" +
				"\n近づき過ぎたり真後ろ過ぎたりすると追突してしまうので適度に利用すると良いでしょう。" +
				"\n\nまた、先行車から遠く離れたら正確に先行車との上下方向の位置を合わせると良いでしょう。" +
				"自車の下の黒線と相手までの距離の赤線が重なるとSSがMAXになります。");

		hint.add("SSは一定量距離が離れるとゼロになります。" +
				"\n敵をそこまで離せば勝利は近いでしょう。また、プレイヤーがそこまで離されると勝利は厳しいかもしれません。" +
				"\n\n3台でレースをしている時に一台が逃げしまっても、近くにいるもう一台のSSを使ってまた追いかけると良いでしょう。");

		hint.add("動作が重いと感じたら、設定画面１ページ目でリフレッシュレートを変えてください。数字が大きくなるほど軽快に動きます。" +
				"\n\n「ぱ」や「づ」の濁点、半濁点をフリック入力出来る機種の練習をしたい時は、設定画面の2ページ目にある「濁点フリック」をONにして下さい。");

		hint.add("このアプリについて\n\nキャラクター作画:Y.M.\nひらがな作画:H.K.\nタイトル文字作画:devstudio\nall rights reserved:Taro Yamada / devstudio\n\n\nspecial thanks to\nN.S.\nPochi");

		hint.add("相手の背後につくと車がすごく加速する\"スリップストリーム\"の略です。");

		final TextView tvNaiyo = new TextView(this);

		ScrollView svMain = new ScrollView(this);
		final ScrollView svSubSs = new ScrollView(this);

		llMenu = new LinearLayout(this);
		final LinearLayout llSubSs = new LinearLayout(this);

		final TextView tvSs1 = new TextView(this);
		tvSs1.setTextSize(24);
		// page is still 0 from construction at this point, so the sub-screen opens on hint 1.
		if(page==0){
			tvSs1.setText(hint.get(1));
		}else{
			tvSs1.setText(hint.get(2));
		}

		Button btBack = new Button(this);
		btBack.setText("もどる");
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returning to the menu clears the shared text view, so the menu shows no topic
				// until another button is pressed.
				setContentView(llMenu);
				tvNaiyo.setText("");
				isSub = false;

			}
		});
		llSubSs.addView(btBack);
		llSubSs.setOrientation(LinearLayout.VERTICAL);

		Button btSubSs1 = new Button(this);
		btSubSs1.setText("特性１");
		btSubSs1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page = 0;
				tvSs1.setText(hint.get(1));
			}
		});
		llSubSs.addView(btSubSs1);

		Button btSubSs2 = new Button(this);
		btSubSs2.setText("特性２");
		btSubSs2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page = 1;
				tvSs1.setText(hint.get(2));
			}
		});
		llSubSs.addView(btSubSs2);

		Button btSubSs3 = new Button(this);
		btSubSs3.setText("SSとは？");
		btSubSs3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page = 1;
				tvSs1.setText(hint.get(5));
			}
		});
		llSubSs.addView(btSubSs3);

		svSubSs.addView(tvSs1);
		llSubSs.addView(svSubSs);


		llMenu.setOrientation(LinearLayout.VERTICAL);

		TextView tvTitle = new TextView(this);
		tvTitle.setText("ssTypeRaceのヘルプ");
		tvTitle.setTextSize(32);
		llMenu.addView(tvTitle);

		Button btControls = new Button(this);
		btControls.setText("車の操作について");
		btControls.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvNaiyo.setText(hint.get(0));
			}
		});
		llMenu.addView(btControls);

		Button btTraits = new Button(this);
		btTraits.setText("ゲームの特性について");
		btTraits.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Swaps the whole content view; isSub must be set so the Back key returns to the
				// menu instead of finishing the activity.
				setContentView(llSubSs);
				isSub = true;
			}
		});
		llMenu.addView(btTraits);

		Button btSettings = new Button(this);
		btSettings.setText("設定について");
		btSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvNaiyo.setText(hint.get(3));
			}
		});
		llMenu.addView(btSettings);

		Button btAbout = new Button(this);
		btAbout.setText("about");
		btAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvNaiyo.setText(hint.get(4));
			}
		});
		llMenu.addView(btAbout);

		Button btTop = new Button(this);
		btTop.setText("Topへ");
		btTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The "from" extra set to "help" lets the caller tell which screen returned; the
				// Back key path sends the same result.
				Intent intent = new Intent();
				intent.putExtra("from", "help");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		llMenu.addView(btTop);

		tvNaiyo.setTextSize(24);
		svMain.addView(tvNaiyo);
		llMenu.addView(svMain);

		setContentView(llMenu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the Back key is consumed; any other key returns false and falls through to default
		// handling.
		boolean consumed = false;

		//バックボタン
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if(isSub){
				isSub = false;
				setContentView(llMenu);
			}else{
				Intent intent = new Intent();
				intent.putExtra("from", "help");
				setResult(RESULT_OK, intent);
				finish();
			}


			consumed = true;
		}

		return consumed;
	}

	void readGameData(){
		FileInputStream fis = null;
		try{

			fis = openFileInput("kyoshubo.ini");

			BufferedReader br = new BufferedReader(new InputStreamReader(fis));

			// Reads exactly ten lines; Boolean.valueOf yields false for a null line or any text
			// other than "true" (case ignored), so a short file gives false flags instead of an
			// error.
			for(int i = 0; i < 10; i++){
				pass[i] = Boolean.valueOf(br.readLine());
			}

		}catch(Exception e){

			// Any exception, such as a missing file, resets all flags to false and writes them
			// back, which creates the file.
			initGameData();
		}finally{
			try{ if(fis != null) fis.close(); }catch(Exception e){}
		}
	}

	void writeGameData(){
		String toOut = "";

		for(int i = 0 ; i < 10 ; i++){
			// Each flag becomes "true" or "false" plus a newline, matching the line-by-line read.
			toOut += Boolean.toString(pass[i]) + "\n";
		}
		try{
			// MODE_PRIVATE replaces the file's contents, so each write stores the full set of ten
			// flags; any exception here is swallowed.
			FileOutputStream fos = openFileOutput("kyoshubo.ini", MODE_PRIVATE);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));

			bw.write(toOut);
			bw.flush();
			bw.close();


		}catch(Exception e){}
	}


	void initGameData(){

		for(int i = 0 ; i < 10 ; i++){
			pass[i] = false;
		}
		// Writing right after clearing makes the stored file match the in-memory flags.
		writeGameData();
	}

}
