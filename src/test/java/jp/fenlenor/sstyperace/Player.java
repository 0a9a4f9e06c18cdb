/*
 * Helpers that let Robolectric tests drive the game's activities as a player would. start builds
 * an activity from an intent and draws it once, and touch, tap, flick and key feed input and
 * redraw. started, result and receive read or replay the intents exchanged with other screens,
 * while read and write reach the app's files directory where the screens keep their ini files. The
 * nested Surface shadow gives SurfaceViews a real canvas, so screens that draw through a surface
 * holder can be drawn in tests.
 */
package jp.fenlenor.sstyperace;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/** Plays a screen as a player does: started as its caller starts it, drawn, then touched. */
class Player {

	static <T extends Activity> T start(Class<T> type, Intent extras) {
		// setClass adds the component and keeps the caller's extras, so this intent is what the
		// activity reads from getIntent().
		extras.setClass(RuntimeEnvironment.getApplication(), type);
		T activity = Robolectric.buildActivity(type, extras).setup().get();
		draw(activity);
		return activity;
	}

	static void draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Draws the decor view into an offscreen bitmap of its size so drawing code runs; a zero
		// width or height would make createBitmap throw IllegalArgumentException.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Coordinates are in percent of the window's width and height. */
	static void touch(Activity activity, int action, float x, float y) {
		View root = activity.getWindow().getDecorView();
		// Percent to pixels: in a 480-pixel-wide window x = 25 becomes 120. Down and event times
		// are both 0, and metaState is 0.
		MotionEvent e = MotionEvent.obtain(0, 0, action, root.getWidth() * x / 100, root.getHeight() * y / 100, 0);
		activity.dispatchTouchEvent(e);
		// The event is recycled after dispatch, so a screen must not keep it.
		e.recycle();
		// Runs whatever the handler posted to the main looper before the redraw.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		if (!activity.isFinishing()) draw(activity);
	}

	static void tap(Activity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		// DOWN and UP fall at the same point, so a screen that measures movement on release sees
		// none.
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	static void flick(Activity activity, float x1, float y1, float x2, float y2) {
		touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
		// A single MOVE jumps straight to the end point, so a screen measuring from the DOWN point
		// sees the whole flick at once.
		touch(activity, MotionEvent.ACTION_MOVE, x2, y2);
		touch(activity, MotionEvent.ACTION_UP, x2, y2);
	}

	static void key(Activity activity, int code) {
		// KeyEvent(action, code) leaves the repeat count at 0, so the screen sees one press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The activity that the screen started, or null. */
	static Intent started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start.
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** What the finished screen hands back. */
	static Intent result(Activity activity) {
		// Fails the test unless the screen has called finish.
		assertTrue(activity.isFinishing());
		return Shadows.shadowOf(activity).getResultIntent();
	}

	/** Hands a child screen's result to the screen, as Android does on the child's finish. */
	static void receive(Activity activity, Intent result) {
		// Request code 0 is passed whatever code the screen used when starting the child.
		Shadows.shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, result);
		if (!activity.isFinishing()) draw(activity);
	}

	static String read(String name) throws Exception {
		// Reads the whole file as UTF-8; a missing file throws NoSuchFileException.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static void write(String name, String text) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Replaces any existing file of that name.
		Files.write(new File(c.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A SurfaceView whose holder gives a canvas of the view's size, so Repaint draws. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * The real SurfaceView behind this shadow, injected by Robolectric.
		 */
		@RealObject SurfaceView view;
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// Each lock gets a fresh bitmap sized to the view at that moment, and nothing is
				// kept between frames.
				return new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		};

		/**
		 * Shadowing getHolder makes every SurfaceView, in tests that list this shadow, hand out
		 * this holder.
		 */
		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}
}
