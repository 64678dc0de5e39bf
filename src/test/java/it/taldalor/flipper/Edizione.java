package it.taldalor.flipper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import host.Host;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Edicola.Edicola;
import it.milato.repubblica.sfoglio.andr.Splash;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: an issue opened as the newsstand opens it, and the phone's part in reading it (touches, frames, results). */
public class Edizione {

	/** Opens an issue as an authorised tap in the newsstand does (Edicola.apriIssue's extras). */
	public static Activity apri(String newspaper, String edition, String issue) {
		Intent intent = new Intent(Host.current(), Starter.class);
		intent.putExtra("newspaper", newspaper);
		intent.putExtra("edition", edition);
		intent.putExtra("issue", issue);
		intent.putExtra("startfrompush", false);
		if (Splash.jsonLogin != null)
			intent.putExtra("jsonlogin", Splash.jsonLogin.toString());
		Edicola.createService(intent, edition);
		intent.putExtra("fromEdicola", true);
		Host.start(Starter.class, intent);
		return attendi();
	}

	/** Settles until the download has opened the flipper or closed the starter (a minute at most). */
	public static Activity attendi() {
		Activity current = Host.settle();
		for (int i = 0; i < 30 && current instanceof Starter; i++)
			current = Host.settle();
		return current;
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** One finger on the view: down at the first point, through the others 10 ms apart, up at the last. */
	public static void dito(View view, float... xy) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
			idle(10);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	/** A quick swipe across the middle of the view, right to left (next page) or left to right. */
	public static void sfoglia(View view, boolean avanti) {
		float w = view.getWidth(), y = view.getHeight() / 2f;
		float from = avanti ? w * 0.9f : w * 0.1f, to = avanti ? w * 0.1f : w * 0.9f;
		dito(view, from, y, (from * 2 + to) / 3, y, (from + to * 2) / 3, y, to, y);
		fotogrammi(view);
	}

	/** Draws the view's screen frame by frame for half a second, as the phone does while the pages slide. */
	public static void fotogrammi(View view) {
		View root = view.getRootView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			root.draw(canvas);
			idle(16);
		}
	}

	/** Draws the screen once, as the phone does when a view asks to be drawn again; returns the frame. */
	public static Bitmap schermo(Activity a) {
		View root = a.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(frame));
		return frame;
	}

	/** The page label of the flipper. */
	public static String etichetta(Activity flipper) {
		return ((TextView) flipper.findViewById(R.id.text_flipper)).getText().toString();
	}

	/** The phone hands the result of a screen opened for a result back to its caller. */
	public static void risultato(Activity caller, Activity screen) {
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Host.settle();
	}

	/** Back to the newsstand: Starter.apriEdicola clears the loader and the downloader for the next open. */
	public static void chiudi() {
		for (Activity a : Host.started)
			if (a instanceof Flipper && !a.isFinishing())
				a.onBackPressed();
	}

	public static FlipperPager pager(Activity flipper) {
		return (FlipperPager) flipper.findViewById(R.id.pager_flipper);
	}

	public static FlipperSurface superficie(Activity flipper) {
		return ((FlipperAdapter) pager(flipper).getAdapter()).getCurrent_surface();
	}

}
