/*
 * Plays the race screen with a two-car gojuon race, entering kana through taps and flicks on the 3
 * x 4 key grid. The tests check how the queue head in odaiBuf and the speed in carV react, and how
 * sensitivity and the dakuten key change what a gesture means. They also check how pauses shift
 * startJikoku and what the screen hands back when the race ends or is given up. race stops the
 * timer and advances the race by calling move directly, so each step happens under the test's
 * control.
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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Player.Surface.class)
public class RaceTest {

	/** A gojuon race (its queue starts あいうえお) as StartingGrid starts it, rolled past the start line. */
	static race race(int sensitive, boolean dakuten) {
		race r = start(race.class, grid(sensitive, dakuten));
		// With the timer stopped, only the test's move calls advance the race.
		r.stopTimer();
		// surfaceCreated is called with the shadow's holder so Repaint has a canvas to lock.
		r.msv.surfaceCreated(r.msv.getHolder());
		r.msv.Repaint();
		while (r.co.beforStart) r.co.move(100);
		return r;
	}

	static Intent grid(int sensitive, boolean dakuten) {
		return new Intent().putExtra("numOfRacer", 2).putExtra("rate", new float[] { 0, 0.6f, 1, 1 })
				.putExtra("refresh", 60).putExtra("tekiFace", new int[] { 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0 })
				.putExtra("level", new float[] { 5, 55, 0, 0, 0, 0, 0, 0, 0, 0, 0 }).putExtra("raceDist", 2)
				.putExtra("title", 3).putExtra("odaiCar", false).putExtra("sensitive", sensitive)
				.putExtra("navi", true).putExtra("aiueo", true).putExtra("AT", false).putExtra("dakuten", dakuten);
	}

	/** Key 1-12 of the 3 x 4 kana keys, entered by a tap (1) or a flick left, up, right or down (2-5). */
	static void enter(race r, int key, int direction) {
		// Key centres sit at 30, 50 and 70% across and 65, 75, 85 and 95% down; key 5 is at (50,
		// 75).
		float x = 30 + 20 * ((key - 1) % 3), y = 65 + 10 * ((key - 1) / 3);
		// Offsets per direction are 15% of the width sideways or 8% of the height up or down;
		// direction 1 has no offset and is a tap.
		float[][] to = { { 0, 0 }, { -15, 0 }, { 0, -8 }, { 15, 0 }, { 0, 8 } };
		flick(r, x, y, x + to[direction - 1][0], y + to[direction - 1][1]);
	}

	@Test
	public void rightInputMovesQueueAndSpeedsUpWrongOneSlowsDown() {
		race r = race(50, false);
		// 11 is the code at the head of the queue once the start has passed.
		assertEquals(11, r.odaiBuf[0]);
		float speed = r.co.carV[0][0];
		enter(r, 1, 1);
		// A tap and then a flick left on key 1 are the right input here: the head moves on to 13
		// and the speed gains 5 in all.
		enter(r, 1, 2);
		assertEquals(13, r.odaiBuf[0]);
		assertEquals(speed + 5, r.co.carV[0][0], 0.001);
		// A wrong input costs 0.5 of speed and leaves the head where it was.
		enter(r, 1, 1);
		assertEquals(13, r.odaiBuf[0]);
		assertEquals(speed + 4.5f, r.co.carV[0][0], 0.001);
	}

	@Test
	public void sensitivitySetsHowFarATapMayMove() {
		race r = race(50, false);
		flick(r, 30, 65, 22, 65);
		assertEquals("8% of the width is within half a key: a tap on あ", 12, r.odaiBuf[0]);
		// Sensitivity 20 tightens the limit, so the same 8% move now counts as a flick.
		r = race(20, false);
		flick(r, 30, 65, 22, 65);
		assertEquals("but beyond a fifth of one: い, a mistake here", 11, r.odaiBuf[0]);
	}

	/** Sets the head of the queue, enters the inputs, and tells whether the queue moved on. */
	static boolean typed(race r, int target, int... keys) {
		// Overwrites the head so any code can be tried. The result is true only if the head became
		// the old second entry and differs from target.
		r.odaiBuf[0] = target;
		int next = r.odaiBuf[1];
		for (int i = 0; i < keys.length; i += 2) enter(r, keys[i], keys[i + 1]);
		return r.odaiBuf[0] == next && r.odaiBuf[0] != target;
	}

	@Test
	public void dakutenKeyRewritesTheLastInputAndTwoStepCodesCount() {
		race r = race(50, false);
		float speed = r.co.carV[0][0];
		// Key 2 tapped against target 101 does not finish it, but counts as a right first step and
		// adds 2.5 to the speed.
		assertFalse(typed(r, 101, 2, 1));
		assertEquals("か is the first step of が and counts", speed + 2.5f, r.co.carV[0][0], 0.001);
		// Head reset to 101 so the ゛ key rewrites the step just entered.
		r.odaiBuf[0] = 101;
		enter(r, 10, 1);
		assertEquals("゛ turns it into が", 12, r.odaiBuf[0]);
		assertTrue("つ then ゛ gives っ", typed(r, 46, 4, 3, 10, 1));
		assertTrue("や then ゛ gives ゃ", typed(r, 151, 8, 1, 10, 1));
		// Two taps on key 8 toward 151: the second first step is a mistake, so the pending input
		// in nyuryoku[0] is cleared to 0.
		assertFalse(typed(r, 151, 8, 1, 8, 1));
		assertEquals("a first step twice is a mistake and clears the input", 0, r.nyuryoku[0]);
		assertFalse("a flick on ゛ needs dakuten flicks", typed(r, 141, 6, 1, 10, 4));

		// The same inputs that failed above pass once the race starts with dakuten true.
		r = race(50, true);
		assertTrue("with them, は then ゛ flicked right gives ぱ", typed(r, 141, 6, 1, 10, 4));
	}

	@Test
	public void aPauseBeforeTheStartLeavesALaterPauseItsOwnLength() throws Exception {
		// Built without race(), so the timer keeps running and the first pause falls before the
		// start.
		race r = start(race.class, grid(50, false));
		r.stopTimer();
		r.resumeTimer();
		while (r.co.beforStart) r.co.move(100);
		// 300 ms pass after the start; the later pause and resume must shift startJikoku by less
		// than 100 ms, not by this gap.
		Thread.sleep(300);
		long started = r.co.startJikoku;
		r.stopTimer();
		r.resumeTimer();
		r.stopTimer();
		assertTrue(r.co.startJikoku - started < 100);
	}

	@Test
	public void backPausesAndRetireGivesUp() {
		race r = race(50, false);
		key(r, KeyEvent.KEYCODE_BACK);
		assertTrue(r.co.inPause);
		tap(r, 50, 25);
		assertTrue(result(r).getBooleanExtra("giveup", false));
	}

	@Test
	public void finishedRaceHandsBackRanksAndTimesInFinishOrder() throws Exception {
		race r = race(50, false);
		// Moving the start 20 s back gives both cars finish times well above 0.
		r.co.startJikoku -= 20000;
		// Car 1 crosses first and is ranked 0; car 0 crosses on the next move and gets rank 4.
		r.co.carPos[1][0] = r.co.raceDistance + 1;
		r.co.move(10);
		r.co.carPos[0][0] = r.co.raceDistance + 1;
		r.co.move(10);
		assertTrue(r.co.allfinish);
		// With both cars stopped, the test waits 1.3 s before the move that ends the screen.
		r.co.carV[0][0] = r.co.carV[1][0] = 0;
		Thread.sleep(1300);
		r.co.move(10);
		Intent back = result(r);
		assertFalse(back.getBooleanExtra("giveup", true));
		assertArrayEquals(new int[] { 4, 0 }, new int[] { back.getIntArrayExtra("rank")[0], back.getIntArrayExtra("rank")[1] });
		long[] times = back.getLongArrayExtra("finishTime");
		assertTrue(times[0] > 0 && times[0] <= times[1]);
	}

	@Test
	public void raceIsForcedToEndTenSecondsAfterThePlayerFinishes() {
		race r = race(50, false);
		r.co.carPos[0][0] = r.co.raceDistance + 1;
		r.co.move(10);
		assertFalse(r.isFinishing());
		// Shifting playerCheckeredTime back by 10001 ms puts it just past the ten-second limit
		// without waiting.
		r.co.playerCheckeredTime -= 10001;
		r.co.move(10);
		Intent back = result(r);
		assertFalse("everyone is ranked, so it is no give-up", back.getBooleanExtra("giveup", true));
		assertEquals(4, back.getIntArrayExtra("rank")[1]);
	}
}
