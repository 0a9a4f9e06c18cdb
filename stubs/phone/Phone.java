// Stand-in for the phone around the game: Robolectric is the Android host, and this class does
// what a phone does beyond it. It keeps the activity stack (starting what an activity asks for,
// handing results back), draws the top screen when the app has invalidated it, gives the
// SurfaceViews of race and Torisetsu a real canvas, lets time pass, and plays touches and keys
// read from the file named by -Dplay. Not a test: run it with
//   mvn -q test -Dtest=Phone -Dplay=stubs/phone/first-launch.play
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.fenlenor.sstyperace.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi", shadows = Phone.Surface.class)
public class Phone {

	static final int FRAME = 10;

	/** One screen of the stack: its activity and the request that started it. */
	static class Screen {
		ActivityController<? extends Activity> controller;
		int requestCode;
		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
		Activity activity() {
			return controller.get();
		}
	}

	final List<Screen> stack = new ArrayList<>();
	Bitmap screen;

	@Test
	public void play() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("play")));
		launch();
		System.out.println("start: " + stackText());
		for (String line : lines) {
			String command = line.replaceAll("#.*", "").trim();
			if (command.isEmpty()) continue;
			run(command.split("\\s+"));
			System.out.println(command + ": " + stackText());
		}
		while (!stack.isEmpty()) close(stack.get(stack.size() - 1));
	}

	void launch() {
		stack.add(new Screen(Robolectric.buildActivity(MainActivity.class).setup(), -1));
		settle();
	}

	void run(String[] c) throws Exception {
		switch (c[0]) {
		case "tap":
			touch(MotionEvent.ACTION_DOWN, x(c[1]), y(c[2]));
			touch(MotionEvent.ACTION_UP, x(c[1]), y(c[2]));
			break;
		case "flick":
			touch(MotionEvent.ACTION_DOWN, x(c[1]), y(c[2]));
			for (int i = 1; i <= 5; i++) {
				pass(FRAME);
				touch(MotionEvent.ACTION_MOVE, x(c[1]) + (x(c[3]) - x(c[1])) * i / 5,
						y(c[2]) + (y(c[4]) - y(c[2])) * i / 5);
			}
			touch(MotionEvent.ACTION_UP, x(c[3]), y(c[4]));
			break;
		case "key":
			key(c[1].equals("BACK") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU);
			break;
		case "wait":
			pass(Integer.parseInt(c[1]));
			break;
		case "shot":
			shot(c[1]);
			break;
		case "restart":
			while (!stack.isEmpty()) close(stack.get(stack.size() - 1));
			launch();
			break;
		default:
			throw new IllegalArgumentException("unknown command " + c[0]);
		}
		settle();
	}

	float x(String percent) {
		return screen.getWidth() * Float.parseFloat(percent) / 100;
	}

	float y(String percent) {
		return screen.getHeight() * Float.parseFloat(percent) / 100;
	}

	void touch(int action, float x, float y) {
		if (stack.isEmpty()) return;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		top().dispatchTouchEvent(e);
		e.recycle();
		settle();
	}

	void key(int code) {
		Dialog dialog = dialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent e = new KeyEvent(action, code);
			if (dialog != null) dialog.dispatchKeyEvent(e);
			else if (!stack.isEmpty()) top().dispatchKeyEvent(e);
			settle();
		}
	}

	/** The phone runs on for ms milliseconds: real time for the app's timers, and the looper. */
	void pass(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += FRAME) {
			Thread.sleep(FRAME);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
			settle();
		}
	}

	Activity top() {
		return stack.get(stack.size() - 1).activity();
	}

	/** Runs what is due, follows the activities' starts and finishes, and draws a frame. */
	void settle() {
		for (boolean changed = true; changed;) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			for (int i = stack.size() - 1; i >= 0; i--) {
				Screen s = stack.get(i);
				if (s.activity().isFinishing()) {
					finish(s);
					changed = true;
					break;
				}
			}
			if (stack.isEmpty()) return;
			ShadowActivity.IntentForResult next = Shadows.shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				start(next);
				changed = true;
			}
		}
		Activity top = top();
		View decor = top.getWindow().getDecorView();
		for (SurfaceView v : surfaces(decor, new ArrayList<>())) {
			Surface s = Shadow.extract(v);
			if (!s.holder.created && v.getWidth() > 0) s.holder.create(v.getWidth(), v.getHeight());
		}
		if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight()) {
			screen = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
					Bitmap.Config.ARGB_8888);
			decor.invalidate();
		}
		if (dirty(decor)) decor.draw(new Canvas(screen));
	}

	void start(ShadowActivity.IntentForResult next) {
		Screen below = stack.get(stack.size() - 1);
		hide(below);
		below.controller.pause().stop();
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("  start " + cls.getSimpleName() + extras(next.intent));
		stack.add(new Screen(Robolectric.buildActivity(cls, next.intent).setup(), next.requestCode));
	}

	void finish(Screen s) {
		ShadowActivity shadow = Shadows.shadowOf(s.activity());
		Intent result = shadow.getResultIntent();
		System.out.println("  finish " + s.activity().getClass().getSimpleName() + " result "
				+ shadow.getResultCode() + (result == null ? "" : extras(result)));
		boolean wasTop = s == stack.get(stack.size() - 1);
		close(s);
		if (!wasTop || stack.isEmpty()) return;
		Screen below = stack.get(stack.size() - 1);
		below.controller.restart();
		Shadows.shadowOf(below.activity()).callOnActivityResult(s.requestCode, shadow.getResultCode(), result);
		below.controller.resume();
	}

	void close(Screen s) {
		hide(s);
		if (s == stack.get(stack.size() - 1)) s.controller.pause().stop();
		stack.remove(s);
		s.controller.destroy();
	}

	/** The screen goes from view: its surfaces are destroyed, as a phone does. */
	void hide(Screen s) {
		for (SurfaceView v : surfaces(s.activity().getWindow().getDecorView(), new ArrayList<>())) {
			Surface surface = Shadow.extract(v);
			surface.holder.destroy();
		}
	}

	static List<SurfaceView> surfaces(View v, List<SurfaceView> found) {
		if (v instanceof SurfaceView) found.add((SurfaceView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	static boolean dirty(View v) {
		if (v.isDirty() || v.isLayoutRequested()) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (dirty(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	String stackText() {
		StringBuilder b = new StringBuilder();
		for (Screen s : stack) b.append(b.length() == 0 ? "" : " > ").append(s.activity().getClass().getSimpleName());
		Dialog d = dialog();
		if (d instanceof AlertDialog) {
			ShadowAlertDialog a = Shadow.extract(d);
			b.append(" [dialog: ").append(a.getTitle()).append(" / ").append(a.getMessage()).append("]");
		}
		return b.toString();
	}

	static String extras(Intent intent) {
		Bundle b = intent.getExtras();
		if (b == null) return "";
		StringBuilder out = new StringBuilder();
		for (String k : new TreeSet<>(b.keySet())) {
			Object v = b.get(k);
			out.append(' ').append(k).append('=');
			if (v != null && v.getClass().isArray()) {
				out.append('[');
				for (int i = 0; i < Array.getLength(v); i++) out.append(i == 0 ? "" : ",").append(Array.get(v, i));
				out.append(']');
			} else {
				out.append(v);
			}
		}
		return out.toString();
	}

	void shot(String file) throws Exception {
		View decor = top().getWindow().getDecorView();
		Bitmap out = screen.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(out);
		for (SurfaceView v : surfaces(decor, new ArrayList<>())) {
			Surface s = Shadow.extract(v);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			if (s.holder.frame != null) c.drawBitmap(s.holder.frame, at[0], at[1], null);
		}
		try (FileOutputStream f = new FileOutputStream(file)) {
			out.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("  saved " + file);
	}

	/** A SurfaceView whose holder hands out a real canvas and keeps the last posted frame. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		@RealObject SurfaceView view;
		final Holder holder = new Holder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		class Holder implements SurfaceHolder {
			final List<Callback> callbacks = new CopyOnWriteArrayList<>();
			volatile boolean created;
			Bitmap buffer;
			volatile Bitmap frame;

			void create(int width, int height) {
				created = true;
				for (Callback c : callbacks) c.surfaceCreated(this);
				for (Callback c : callbacks) c.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
			}

			void destroy() {
				if (!created) return;
				created = false;
				for (Callback c : callbacks) c.surfaceDestroyed(this);
			}

			@Override public void addCallback(Callback c) { callbacks.add(c); }
			@Override public void removeCallback(Callback c) { callbacks.remove(c); }
			/**
			 * isCreating is always false here, even while create() runs the surfaceCreated and
			 * surfaceChanged callbacks, whereas Android's holder reports true during those
			 * callbacks.
			 */
			@Override public boolean isCreating() { return false; }
			@Override public void setType(int type) {}
			/**
			 * The requested size is ignored in this stub, so lockCanvas always sizes the buffer to
			 * the view; in Android a fixed size sets the surface buffer apart from the view's
			 * size.
			 */
			@Override public void setFixedSize(int width, int height) {}
			@Override public void setSizeFromLayout() {}
			/**
			 * The format is ignored here, and create() always reports RGBA_8888 to surfaceChanged,
			 * where Android reports the format that was set.
			 */
			@Override public void setFormat(int format) {}
			@Override public void setKeepScreenOn(boolean screenOn) {}
			/**
			 * The dirty rectangle is ignored and left unchanged, while Android may enlarge it to
			 * the area the caller must redraw. The canvas covers the whole buffer, which still
			 * holds what was drawn before.
			 */
			@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
			/**
			 * Gives null in this stub, where Android's SurfaceView holder gives its Surface
			 * object.
			 */
			@Override public android.view.Surface getSurface() { return null; }

			@Override
			public synchronized Canvas lockCanvas() {
				if (!created) return null;
				if (buffer == null || buffer.getWidth() != view.getWidth() || buffer.getHeight() != view.getHeight())
					buffer = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				return new Canvas(buffer);
			}

			@Override
			public synchronized void unlockCanvasAndPost(Canvas canvas) {
				// Posting only copies the buffer into frame, which reaches a screen image only
				// when shot draws it over the views; settle never draws it. A canvas that
				// lockCanvas did not return is not rejected here, unlike Android, which throws
				// IllegalArgumentException.
				if (canvas != null) frame = buffer.copy(Bitmap.Config.ARGB_8888, false);
			}

			@Override
			public Rect getSurfaceFrame() {
				return new Rect(0, 0, view.getWidth(), view.getHeight());
			}
		}
	}
}
