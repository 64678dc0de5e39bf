package it.milato.repubblica.sfoglio.andr;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.Edicola.Menu.MenuItem;
import it.taldalor.utility.network.NetworkUtility;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Test-only parts of the phone: what the tests record or set, and the user's taps on the drawer. */
public class TestDevice {

	/** Records each ad unit asked for, with its "cliente" targeting (null when it has none). */
	@Implements(PublisherAdView.class)
	public static class Ads extends ShadowViewGroup {
		public static final Map<String, String> cliente = new HashMap<>();
		@RealObject
		PublisherAdView view;

		@Implementation
		protected void loadAd(PublisherAdRequest request) {
			cliente.put(view.getAdUnitId(), request.getCustomTargeting().getString("cliente"));
		}
	}

	/**
	 * Records the app's POSTs (login and issue authorisation); when {@code paid} is set, the
	 * stand-in's answer to an issue authorisation is turned into "authorised" here, on the test side.
	 */
	@Implements(NetworkUtility.class)
	public static class Sso {
		public static final List<JSONObject> posted = new ArrayList<>();
		public static boolean paid;

		@Implementation
		protected static String post(String url, JSONObject params) {
			String answer = reflector(Real.class).post(url, params);
			if (params != null)
				posted.add(params);
			if (paid && params != null && params.has("issue_id")) {
				try {
					return new JSONObject(answer).put("authorization", true).toString();
				} catch (JSONException e) {
					return answer;
				}
			}
			return answer;
		}

		public static List<JSONObject> authorisations() {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject p : posted)
				if (p.has("issue_id"))
					out.add(p);
			return out;
		}

		@ForType(NetworkUtility.class)
		interface Real {
			@Static
			@Direct
			String post(String url, JSONObject params);
		}
	}

	public static Fragment shown(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	public static List<String> menu() {
		List<String> names = new ArrayList<>();
		for (MenuItem item : Splash.items_menu)
			names.add(item.getNome());
		return names;
	}

	/** Taps the drawer row that shows this entry (the list's positions count its header row), then settles. */
	public static void tapEntry(Activity main, String name) {
		ListView list = (ListView) main.findViewById(R.id.left_drawer);
		ListAdapter adapter = list.getAdapter();
		for (int p = 0; p < adapter.getCount(); p++) {
			if (adapter.getItem(p) instanceof MenuItem && ((MenuItem) adapter.getItem(p)).getNome().equals(name)) {
				list.performItemClick(adapter.getView(p, null, list), p, p);
				Host.settle();
				return;
			}
		}
		fail("no drawer entry " + name);
	}

	/** Draws the screen frame by frame for a second, as the phone does while something slides. */
	public static void frames(Activity a) {
		View root = a.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			root.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** The next activity that the app asks for, waiting for the app's threads (not started). */
	public static Intent nextStarted(ContextWrapper from) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		return null;
	}
}
