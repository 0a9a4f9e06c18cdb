/*
 * Steps through the tutorial's pages with the skip and back taps at the top of the screen and
 * leaves through the middle one. It makes the surface drawable by hand first, as RaceTest does.
 */
package jp.fenlenor.sstyperace;

import static jp.fenlenor.sstyperace.Player.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Player.Surface.class)
public class TorisetsuTest {

	@Test
	public void skipAndBackMovePagesAndTopHandsBack() {
		Torisetsu t = start(Torisetsu.class, new Intent().putExtra("levTemp", 35.3).putExtra("raceDist", 20000)
				.putExtra("rate", new float[] { 0, 0.6f, 1, 1 }).putExtra("refresh", 60));
		t.stopTimer();
		t.surfaceView.surfaceCreated(t.surfaceView.getHolder());
		t.surfaceView.Repaint();
		// Two skips put phaseHigh at 2, and one back lowers it to 1.
		tap(t, 90, 14);
		tap(t, 90, 14);
		assertEquals(2, t.carOrder.phaseHigh);
		tap(t, 10, 14);
		assertEquals(1, t.carOrder.phaseHigh);
		tap(t, 50, 14);
		assertEquals("torisetsu", result(t).getStringExtra("from"));
	}
}
