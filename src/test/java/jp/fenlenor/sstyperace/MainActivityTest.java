package jp.fenlenor.sstyperace;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstLaunchOpensSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(SettingDisp.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("first", 9));
	}
}
