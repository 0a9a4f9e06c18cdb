/*
 * Drives the settings screen with the extras the title passes: dragging the refresh knob, choosing
 * options on page 2, and the ways the screen saves and hands its choices back. One test feeds the
 * result to a title screen, then rebuilds the title to show that the saved ini.ini is read back.
 */
package jp.fenlenor.sstyperace;

import static jp.fenlenor.sstyperace.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingDispTest {

	/** The extras MainActivity.onStartDn(4) puts. */
	static Intent fromTitle(int first) {
		// first is 0 on first launch and -1 otherwise, matching what MainActivityTest expects the
		// title to send.
		return new Intent().putExtra("rate", new float[] { 0, 0.6f, 1, 1 }).putExtra("refresh", 60)
				.putExtra("odaiCar", false).putExtra("sensitive", 50).putExtra("push", false)
				.putExtra("dakuten", false).putExtra("first", first);
	}

	@Test
	public void refreshKnobMovesInStepsOfFiveWithin20To80() {
		SettingDisp s = start(SettingDisp.class, fromTitle(-1));
		// The drag is one DOWN and several MOVEs with no UP between them, so the knob stays held.
		touch(s, MotionEvent.ACTION_DOWN, 55, 32);
		// Moving 3% left from 55 drops refresh from 60 to 55, one step of five.
		touch(s, MotionEvent.ACTION_MOVE, 52, 32);
		assertEquals(55, s.refresh);
		// Far right and far left clamp refresh at 80 and 20.
		touch(s, MotionEvent.ACTION_MOVE, 98, 32);
		assertEquals(80, s.refresh);
		touch(s, MotionEvent.ACTION_MOVE, 1, 32);
		assertEquals(20, s.refresh);
		touch(s, MotionEvent.ACTION_UP, 1, 32);
		// After UP, a MOVE without a new DOWN no longer moves the knob.
		touch(s, MotionEvent.ACTION_MOVE, 60, 32);
		assertEquals("released knob stays", 20, s.refresh);
	}

	@Test
	public void pageTwoChoicesAreSavedAndReadBackByTitle() throws Exception {
		write("ini.ini", MainActivityTest.INI);
		// Built first so receive can hand it the result later; it reads the INI written just
		// above.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingDisp s = start(SettingDisp.class, fromTitle(0));
		// With first at 0, the save tab at (85, 15) is refused until page 2 has been shown.
		tap(s, 85, 15);
		assertFalse("saving waits until page 2 was seen", s.isFinishing());
		// Opens page 2, and the next four taps pick the options asserted below.
		tap(s, 50, 15);
		tap(s, 40, 42);
		tap(s, 59, 50);
		tap(s, 59, 60);
		tap(s, 76, 70);
		tap(s, 85, 15);
		Intent back = result(s);
		assertEquals("setting", back.getStringExtra("from"));
		assertTrue(back.getBooleanExtra("odaiCar", false));
		assertTrue(back.getBooleanExtra("push", false));
		assertTrue(back.getBooleanExtra("dakuten", false));
		assertEquals("-1", read("hint.ini").trim());

		// refresh is changed in the handed-back intent, so the value read back shows that the
		// title saved what it received.
		back.putExtra("refresh", 45);
		receive(main, back);
		// A fresh title reads ini.ini; no started settings screen means the file was accepted.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(started(main));
		assertEquals(45, main.refresh);
		assertTrue(main.odaiCar && main.push && main.dakuten);
	}

	@Test
	public void backSavesWhileTheSaveTabIsShut() {
		SettingDisp s = start(SettingDisp.class, fromTitle(0));
		key(s, KeyEvent.KEYCODE_BACK);
		assertEquals("setting", result(s).getStringExtra("from"));
	}
}
