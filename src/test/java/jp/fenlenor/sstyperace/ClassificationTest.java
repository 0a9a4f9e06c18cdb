/*
 * Checks the race result screen, started with the extras a two-car race hands it. It covers
 * whether a win records a best time in best.ini, what an OK tap or the back key hands back, and
 * how a loss shows hints that hint.ini can switch off. Each test builds its start intent with
 * result, drives the screen through Player's start, tap and key, then reads the files the screen
 * wrote.
 */
package jp.fenlenor.sstyperace;

import static jp.fenlenor.sstyperace.Player.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassificationTest {

	/**
	 * Builds the extras for a finished two-car race. The second car's time is always playerTime +
	 * 2000, so rank alone decides who won.
	 */
	static Intent result(long playerTime, int... rank) {
		return new Intent().putExtra("giveup", false).putExtra("rank", rank).putExtra("numOfRacer", 2)
				.putExtra("finishTime", new long[] { playerTime, playerTime + 2000 }).putExtra("currentRace", 3)
				.putExtra("nextround", 4);
	}

	/**
	 * Fourth CRLF-separated line of best.ini, where the tests look for the recorded best; a file
	 * with fewer lines makes this throw ArrayIndexOutOfBoundsException.
	 */
	static String best() throws Exception {
		return read("best.ini").split("\r\n")[3];
	}

	@Test
	public void firstWinWritesBestAndOkHandsBackRanks() throws Exception {
		Classification c = start(Classification.class, result(30000, 0, 2));
		assertTrue(c.bestOrNot);
		assertEquals("300001", best());
		tap(c, 50, 80);
		Intent back = Player.result(c);
		assertEquals("classificate", back.getStringExtra("from"));
		assertArrayEquals(new int[] { 0, 2 }, back.getIntArrayExtra("rank"));
	}

	@Test
	public void bestIsKeptUnlessTiedOrBeatenByAWinWithATime() throws Exception {
		// Seeds a best of 30000 so the later starts compare against it; best.ini persists between
		// starts within one test.
		start(Classification.class, result(30000, 0, 1));
		assertFalse(start(Classification.class, result(30001, 0, 1)).bestOrNot);
		assertTrue("a tie replaces", start(Classification.class, result(30000, 0, 2)).bestOrNot);
		assertEquals("300001", best());
		assertFalse("a loss never counts", start(Classification.class, result(100, 1, 0)).bestOrNot);
		assertFalse("no time never counts", start(Classification.class, result(0, 0, 1)).bestOrNot);
		assertEquals("300001", best());
		// A one-line file that best() could not index; the next win must overwrite it.
		write("best.ini", "x\r\n");
		assertTrue("an unreadable file is reset", start(Classification.class, result(40000, 0, 1)).bestOrNot);
	}

	@Test
	public void lossShowsHintAndNeverTurnsItOff() throws Exception {
		Classification c = start(Classification.class, result(30000, 1, 0));
		tap(c, 50, 80);
		assertTrue(c.iv.showHint);
		int shown = c.iv.hintNum;
		// A fresh screen on a second loss has to pick a different hint from the first one.
		c = start(Classification.class, result(30000, 1, 0));
		tap(c, 50, 80);
		assertNotEquals("the next loss shows another hint", shown, c.iv.hintNum);
		// The tap at (60, 72) on the hint turns hints off, which writes -1 into hint.ini.
		tap(c, 60, 72);
		assertEquals("-1", read("hint.ini").trim());
		tap(c, 50, 50);
		assertEquals("classificate", Player.result(c).getStringExtra("from"));

		// With hint.ini at -1, a loss finishes at the first tap and shows no hint.
		c = start(Classification.class, result(30000, 1, 0));
		tap(c, 50, 80);
		assertTrue("no hint once turned off", c.isFinishing());
	}

	@Test
	public void giveUpAndBackKeyHandBackAtOnce() {
		// A give-up finishes as soon as the screen starts, without any tap.
		Classification c = start(Classification.class, result(0, 1, 0).putExtra("giveup", true));
		assertTrue(Player.result(c).getBooleanExtra("giveup", false));
		c = start(Classification.class, result(30000, 1, 0));
		key(c, KeyEvent.KEYCODE_BACK);
		assertEquals("classificate", Player.result(c).getStringExtra("from"));
	}
}
