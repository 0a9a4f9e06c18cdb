/*
 * Checks the screen before a race. Its start tap launches the race with the settings it received,
 * and its navi choice is passed on. Only a race's result goes back to the caller, with the navi
 * choice added. TournamentTest.fromGrid gives the base intent, and the grid's own extras are added
 * on top.
 */
package jp.fenlenor.sstyperace;

import static jp.fenlenor.sstyperace.Player.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartingGridTest {

	@Test
	public void startTapStartsRaceAndItsResultGoesBackWithNavi() {
		StartingGrid g = start(StartingGrid.class, TournamentTest.fromGrid().putExtra("numOfRacer", 2)
				.putExtra("rate", new float[] { 0, 0.6f, 1, 1 }).putExtra("refresh", 60)
				.putExtra("tekiFace", new int[] { 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 })
				.putExtra("level", new float[] { 0.9f, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0 }).putExtra("raceDist", 2)
				.putExtra("title", 3).putExtra("cannavi", true).putExtra("AT", true));
		assertFalse("drawn in software, so the view may recycle its bitmaps once drawn", g.iv.isHardwareAccelerated());
		// The tap at (80, 69) comes before the start tap at (50, 80); with cannavi true and no
		// navi extra, the race then gets navi false.
		tap(g, 80, 69);
		tap(g, 50, 80);
		Intent race = started(g);
		assertEquals(race.class.getName(), race.getComponent().getClassName());
		assertEquals(2, race.getIntExtra("raceDist", 0));
		assertEquals(55f, race.getFloatArrayExtra("level")[1], 0);
		assertFalse(race.getBooleanExtra("navi", true));

		// Back here does not finish the screen, as the isFinishing check after the error result
		// shows.
		key(g, KeyEvent.KEYCODE_BACK);
		receive(g, new Intent().putExtra("from", "error").putExtra("errorNum", 20));
		assertFalse("only race results are handed on", g.isFinishing());
		receive(g, new Intent().putExtra("from", "race").putExtra("rank", new int[] { 1, 0 })
				.putExtra("finishTime", new long[] { 20000, 21000 }).putExtra("giveup", false));
		Intent back = result(g);
		assertEquals("StGd", back.getStringExtra("from"));
		assertArrayEquals(new int[] { 1, 0 }, back.getIntArrayExtra("rank"));
		assertFalse(back.getBooleanExtra("navi", true));
	}

	@Test
	public void naviChoiceIsWhereItIsDrawnAndStaysOffWhereItIsNot() {
		Intent extras = TournamentTest.fromGrid().putExtra("numOfRacer", 2).putExtra("rate", new float[] { 0, 0.6f, 1, 1 })
				.putExtra("tekiFace", new int[11]).putExtra("level", new float[11]).putExtra("title", 3).putExtra("navi", false);
		// new Intent(extras) copies the shared extras, so each start gets its own cannavi value.
		StartingGrid g = start(StartingGrid.class, new Intent(extras).putExtra("cannavi", true));
		// The navi switch sits at (80, 59); where cannavi is false the tap leaves navi off.
		tap(g, 80, 59);
		assertTrue(g.navi);
		g = start(StartingGrid.class, new Intent(extras).putExtra("cannavi", false));
		tap(g, 80, 59);
		tap(g, 50, 80);
		assertFalse(started(g).getBooleanExtra("navi", true));
	}
}
