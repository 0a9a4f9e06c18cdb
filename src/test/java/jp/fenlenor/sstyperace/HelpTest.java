/*
 * Walks the help screen's menus by clicking the text views found by their opening words, then
 * leaves through the top entry and checks what is handed back.
 */
package jp.fenlenor.sstyperace;

import static jp.fenlenor.sstyperace.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * Depth-first search of the view tree for the first TextView whose text starts with prefix. It
	 * returns null if none matches, so performClick on the result throws NullPointerException when
	 * the text is absent.
	 */
	static TextView find(View v, String prefix) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), prefix);
				if (t != null) return t;
			}
		return null;
	}

	static TextView find(Activity a, String prefix) {
		return find(a.getWindow().getDecorView(), prefix);
	}

	@Test
	public void menuShowsTextsSubPageComesBackAndTopHandsBack() {
		Help h = start(Help.class, new Intent());
		find(h, "車の操作").performClick();
		assertTrue(find(h, "進行方向に進む時") != null);
		find(h, "about").performClick();
		assertTrue(find(h, "このアプリについて") != null);
		find(h, "ゲームの特性").performClick();
		find(h, "特性２").performClick();
		assertTrue(find(h, "SSは一定量") != null);
		// Back returns from the sub-page, so the Topへ entry can be found again.
		key(h, KeyEvent.KEYCODE_BACK);
		find(h, "Topへ").performClick();
		assertEquals("help", result(h).getStringExtra("from"));
	}
}
