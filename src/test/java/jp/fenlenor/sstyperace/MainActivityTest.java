/*
 * Starts the title screen against different ini.ini contents and checks where its bands lead.
 * First launch or a bad file opens settings; otherwise the tournament, practice book, settings,
 * help and a championship race open, each gated by the saved flags. Tests write the files before
 * title builds the activity.
 */
package jp.fenlenor.sstyperace;

import static jp.fenlenor.sstyperace.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Twelve newline-separated settings that the title accepts; tests flip a single line with
	 * replace.
	 */
	static final String INI = "0.0\n0.6\n1.0\n1.0\n60\nfalse\n50\ntrue\nfalse\nfalse\nfalse\nfalse\n";

	static MainActivity title() {
		// setup runs create, start and resume, and draw then runs one frame, so anything done
		// while drawing happens before the assertions.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		draw(main);
		return main;
	}

	@Test
	public void firstLaunchOpensSettings() {
		Intent next = started(title());
		assertEquals(SettingDisp.class.getName(), next.getComponent().getClassName());
		// A default of 9 makes a missing extra fail both the 0 and the -1 checks.
		assertEquals(0, next.getIntExtra("first", 9));
	}

	@Test
	public void savedIniOpensNoSettingsAndBandsStartTheirScreens() throws Exception {
		write("ini.ini", INI);
		MainActivity main = title();
		assertNull(started(main));
		assertEquals(60, main.refresh);

		tap(main, 50, 35);
		// kyoshubo.ini does not exist yet, so pass 0 is not set.
		assertNull("tournament stays shut until practice stage 0 is passed", started(main));
		tap(main, 50, 64);
		assertEquals(Kyoshu.class.getName(), started(main).getComponent().getClassName());
		tap(main, 25, 78);
		Intent settings = started(main);
		assertEquals(SettingDisp.class.getName(), settings.getComponent().getClassName());
		assertEquals(-1, settings.getIntExtra("first", 9));
		tap(main, 75, 78);
		assertEquals("help opens the tutorial before it was seen", Torisetsu.class.getName(),
				started(main).getComponent().getClassName());
		// A second help tap on the same activity shows a choice instead of opening the tutorial
		// again.
		tap(main, 75, 78);
		assertTrue("then it offers the choice", main.disping);

		// Passes 0 and 9 set, read by the next title started below.
		write("kyoshubo.ini", "true\nfalse\nfalse\nfalse\nfalse\nfalse\nfalse\nfalse\nfalse\ntrue\n");
		main = title();
		tap(main, 50, 35);
		Intent tournament = started(main);
		assertEquals(tournament.class.getName(), tournament.getComponent().getClassName());
		assertFalse(tournament.getBooleanExtra("champion", true));
	}

	@Test
	public void beginnersPracticeButtonBlinksOnceAHalfSecondHoweverOftenDrawn() throws Exception {
		write("ini.ini", INI.replace("false\nfalse\nfalse\nfalse\n", "false\nfalse\ntrue\nfalse\n"));
		MainActivity main = title();
		// A second draw within the same half second must not toggle the flag again; after 500 ms
		// of idling it ends false.
		draw(main);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(main.flush);
	}

	@Test
	public void championRankingStartsThreeCarRace() throws Exception {
		write("ini.ini", INI.replace("true\nfalse\nfalse\nfalse\nfalse\n", "true\ntrue\nfalse\nfalse\nfalse\n"));
		MainActivity main = title();
		tap(main, 50, 50);
		Intent grid = started(main);
		assertEquals(StartingGrid.class.getName(), grid.getComponent().getClassName());
		assertEquals(3, grid.getIntExtra("numOfRacer", 0));
		assertEquals(6, grid.getIntExtra("raceDist", 0));
	}

	@Test
	public void badIniFallsBackToFirstLaunch() throws Exception {
		// Raising one value from 0.6 to 1.6 makes the whole file rejected.
		write("ini.ini", INI.replace("0.6", "1.6"));
		assertEquals(0, started(title()).getIntExtra("first", 9));
		// A file cut after two lines also counts as first launch; refresh then reads 80, not a
		// value from the file.
		write("ini.ini", "0.0\n0.6\n");
		MainActivity main = title();
		assertEquals(0, started(main).getIntExtra("first", 9));
		assertEquals(80, main.refresh);
	}
}
