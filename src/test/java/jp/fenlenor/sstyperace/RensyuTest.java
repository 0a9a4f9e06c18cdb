/*
 * Checks the free practice screen. Tapping a stage starts the grid with that stage's settings, and
 * a won race reported back through classification marks the stage cleared in cleared.ini. The
 * cleared list both goes back to the caller and is read again on the next start.
 */
package jp.fenlenor.sstyperace;

import static jp.fenlenor.sstyperace.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RensyuTest {

	@Test
	public void stageTapStartsGridAndAWinIsCleared() throws Exception {
		rensyu r = start(rensyu.class, KyoshuTest.fromTitle());
		// The tap at (75, 38) picks stage 5, whose level, distance and opponent face are checked
		// below.
		tap(r, 75, 38);
		Intent grid = started(r);
		assertEquals(StartingGrid.class.getName(), grid.getComponent().getClassName());
		assertEquals(5f, grid.getFloatArrayExtra("level")[0], 0);
		assertEquals(6, grid.getIntExtra("raceDist", 0));
		assertEquals(2, grid.getIntArrayExtra("tekiFace")[1]);

		receive(r, TournamentTest.fromGrid(0, 2));
		Intent classification = started(r);
		assertEquals(5, classification.getIntExtra("currentRace", 0));
		receive(r, new Intent().putExtra("from", "classificate").putExtra("rank", new int[] { 0, 2 }));
		assertEquals("true", read("cleared.ini").split("\n")[5]);

		tap(r, 50, 80);
		assertTrue(result(r).getBooleanArrayExtra("cleared")[5]);
		assertTrue("cleared stages are read back", start(rensyu.class, KyoshuTest.fromTitle()).cleared[5]);
	}
}
