/*
 * Drives the practice book screen: which cells open which screens, and how results from the
 * tutorial, a race and free practice set the pass flags. It also checks how those flags are
 * written to kyoshubo.ini and read back on the next start. Tests seed kyoshubo.ini with passed,
 * open the book with book, tap cells by index with cell, and use started and receive to replay the
 * child screens.
 */
package jp.fenlenor.sstyperace;

import static jp.fenlenor.sstyperace.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KyoshuTest {

	/** The extras MainActivity's toStart.startPractice puts. */
	static Intent fromTitle() {
		return new Intent().putExtra("rate", new float[] { 0.1f, 0.6f, 0.9f, 1 }).putExtra("refresh", 60)
				.putExtra("cleared", new boolean[12]).putExtra("dataFile", new String[32]).putExtra("odaiCar", false)
				.putExtra("sensitive", 50).putExtra("cannavi", true).putExtra("navi", true).putExtra("dakuten", false);
	}

	/**
	 * Writes kyoshubo.ini as ten CRLF-terminated true/false lines, with true at each given index;
	 * an index of 10 or more throws ArrayIndexOutOfBoundsException.
	 */
	static void passed(int... cells) throws Exception {
		boolean[] pass = new boolean[10];
		for (int c : cells) pass[c] = true;
		StringBuilder b = new StringBuilder();
		for (boolean p : pass) b.append(p).append("\r\n");
		write("kyoshubo.ini", b.toString());
	}

	/** Opens the practice book and taps away the banner it may open with. */
	static Kyoshu book() {
		Kyoshu k = start(Kyoshu.class, fromTitle());
		// Whether the banner is up depends on the passes read from the file, so the tap is made
		// only when it is.
		if (k.iv.confirm) tap(k, 50, 50);
		return k;
	}

	static void cell(Kyoshu k, int i) {
		// Maps a cell index to a tap point on a 3-column grid. Column i % 3 steps 23.3% across
		// from 16.25%, and row i / 3 steps 17% down from 38.1%; cell 7 lands at (39.55, 72.1) and
		// cell 3 at (16.25, 55.1).
		tap(k, 16.25f + 23.3f * (i % 3), 38.1f + 17 * (i / 3));
	}

	static String name(Intent i) {
		return i.getComponent().getClassName();
	}

	@Test
	public void manualStripStartsTutorialAndItsReturnOpensCellZero() throws Exception {
		Kyoshu k = book();
		cell(k, 0);
		assertNull("cell 0 waits for the manual", started(k));
		// The strip at 21% height opens the tutorial.
		tap(k, 50, 21);
		assertEquals(Torisetsu.class.getName(), name(started(k)));
		receive(k, new Intent().putExtra("from", "torisetsu"));
		assertTrue(k.pass[9]);
		assertEquals("true", read("kyoshubo.ini").split("\r\n")[9]);
		// The middle tap used by book for its banner comes before cell 0 is tried again.
		tap(k, 50, 50);
		cell(k, 0);
		Intent grid = started(k);
		assertEquals(StartingGrid.class.getName(), name(grid));
		assertTrue(grid.getBooleanExtra("AT", false));
		assertEquals(12, grid.getIntExtra("currentRace", 0));
		assertEquals("the manual's rates are its own", 0.1f, grid.getFloatArrayExtra("rate")[0], 0);
	}

	@Test
	public void wonCellZeroSetsPassAndShowsUnlockBanner() throws Exception {
		passed(9);
		Kyoshu k = book();
		cell(k, 0);
		assertEquals(StartingGrid.class.getName(), name(started(k)));
		// Replays StartingGrid's result with ranks 0 and 1; the book answers by starting the
		// classification screen.
		receive(k, TournamentTest.fromGrid(0, 1));
		Intent classification = started(k);
		assertEquals(Classification.class.getName(), name(classification));
		assertEquals(4, classification.getIntExtra("nextround", 0));
		// Only the classification's rank array comes back. With rank 0 for the first car, pass 0
		// and the unlock banner are set.
		receive(k, new Intent().putExtra("from", "classificate").putExtra("rank", new int[] { 0, 1 }));
		assertTrue(k.pass[0]);
		assertTrue(k.iv.dispUnlocked);
		assertEquals("true", read("kyoshubo.ini").split("\r\n")[0]);
		key(k, KeyEvent.KEYCODE_BACK);
		Intent back = result(k);
		assertEquals("kyoshu", back.getStringExtra("from"));
		assertTrue(back.getBooleanArrayExtra("pass")[0]);
	}

	@Test
	public void practiceCellsOpenFreePracticeWhoseClearedListSetsPasses() throws Exception {
		passed(0, 9);
		Kyoshu k = book();
		cell(k, 7);
		assertEquals(rensyu.class.getName(), name(started(k)));
		boolean[] cleared = new boolean[12];
		// Clears stages 0 to 8 except 7. Stages 0 to 5 all true sets pass 6, the missing 7 keeps
		// pass 7 off, and 9 to 11 left false keep pass 8 off.
		for (int i = 0; i < 9; i++) cleared[i] = i != 7;
		receive(k, new Intent().putExtra("from", "renshuBack").putExtra("cleared", cleared));
		assertTrue("needs cleared 0 to 5", k.pass[6]);
		assertFalse("needs cleared 6 to 8", k.pass[7]);
		assertFalse("needs cleared 9 to 11", k.pass[8]);
	}

	@Test
	public void statusFollowsTheHighestPassedCell() throws Exception {
		// Without pass 9 the status stays -1, even with pass 0 set.
		passed(0);
		Kyoshu k = book();
		assertEquals("locked until the manual is read", -1, k.iv.status);
		// Status is worked out from the file on each start, so every book() after passed sees the
		// new flags.
		passed(9);
		assertEquals(0, book().iv.status);
		k = book();
		cell(k, 3);
		assertNull("later cells wait for cell 0", started(k));
		passed(0, 3, 9);
		k = book();
		assertEquals(4, k.iv.status);
		cell(k, 3);
		Intent grid = started(k);
		assertTrue(grid.getBooleanExtra("aiueo", false));
		assertEquals(2, grid.getIntExtra("raceDist", 0));
		passed(0, 6, 9);
		assertEquals(100, book().iv.status);
	}
}
