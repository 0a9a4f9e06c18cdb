/*
 * Plays the tournament bracket: each race goes from a bracket tap through StartingGrid and
 * Classification results. The tests check how the stage moves on or falls back, how it is saved in
 * tournament.ini, and how winning the final makes a champion that the title screen picks up.
 * fromGrid and race are reused by other tests to replay those child results.
 */
package jp.fenlenor.sstyperace;

import static jp.fenlenor.sstyperace.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TournamentTest {

	/** The extras MainActivity's toStart.startTournament puts. */
	static Intent fromTitle() {
		return new Intent().putExtra("member", new int[] { 0, 1, 2, 3, 4, 5, 6, 0, 0, 0, 0, 0 }).putExtra("stage", 0)
				.putExtra("champion", false).putExtra("refresh", 60).putExtra("rate", new float[] { 0, 0.6f, 1, 1 })
				.putExtra("dataFile", new String[32]).putExtra("odaiCar", false).putExtra("sensitive", 50)
				.putExtra("dakuten", false);
	}

	/**
	 * Finish times are fixed at 30, 31 and 32 s for up to three cars, whatever the ranks.
	 */
	static Intent fromGrid(int... rank) {
		return new Intent().putExtra("from", "StGd").putExtra("rank", rank)
				.putExtra("finishTime", new long[] { 30000, 31000, 32000 }).putExtra("giveup", false);
	}

	/** Starts the race from the bracket, hands back its result and the classification's. */
	static Intent race(tournament t, int... rank) {
		// (30, 80) is the bracket's start tap.
		tap(t, 30, 80);
		assertEquals(StartingGrid.class.getName(), started(t).getComponent().getClassName());
		receive(t, fromGrid(rank));
		Intent classification = started(t);
		assertEquals(Classification.class.getName(), classification.getComponent().getClassName());
		// The same ranks come back as the classification's result.
		receive(t, new Intent().putExtra("from", "classificate").putExtra("rank", rank).putExtra("giveup", false));
		return classification;
	}

	static String stageLine() throws Exception {
		return read("tournament.ini").split("\n")[12];
	}

	@Test
	public void wonRaceMovesTheStageOnAndLostOneGoesBackToZero() throws Exception {
		tournament t = start(tournament.class, fromTitle());
		assertEquals(0, race(t, 0, 1).getIntExtra("nextround", -1));
		assertEquals(1, t.stage);
		assertEquals("1", stageLine());

		tap(t, 30, 80);
		Intent grid = started(t);
		assertEquals(4, grid.getIntExtra("raceDist", 0));
		// The stage 1 opponent's face is taken from face[8].
		assertEquals(t.face[8], grid.getIntArrayExtra("tekiFace")[1]);
		receive(t, fromGrid(1, 0));
		assertEquals(5, started(t).getIntExtra("nextround", -1));
		receive(t, new Intent().putExtra("from", "classificate").putExtra("rank", new int[] { 1, 0 }));
		assertEquals(0, t.stage);
		assertEquals("0", stageLine());
	}

	@Test
	public void finalWonMakesChampionThatTitleReads() throws Exception {
		write("tournament.ini", "0\n1\n2\n3\n4\n5\n6\n0\n2\n0\n4\n0\n2\nfalse\n");
		tournament t = start(tournament.class, fromTitle());
		// Three ranks are passed, matching a three-car final.
		race(t, 0, 1, 2);
		assertTrue(t.champion);
		assertEquals(0, t.face[11]);
		tap(t, 50, 50);
		Intent back = result(t);
		assertEquals("tmNo", back.getStringExtra("from"));
		assertTrue(back.getBooleanExtra("champion", false));
		// The title needs a valid ini.ini, or it would open settings first.
		write("ini.ini", MainActivityTest.INI);
		assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isChampion);
	}
}
