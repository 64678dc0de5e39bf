package host;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import it.milato.repubblica.sfoglio.andr.Splash;

/**
 * The start (host's part): the Application from the manifest, then the launcher activity and each
 * activity the app starts, until the app rests. Prints each screen's texts and saves the last
 * screen as target/last-screen.png. -Dlauncher.offline=true starts it as a phone without network.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@BeforeClass
	public static void network() throws Exception {
		// The Application starts before the test method: the stand-in must already answer.
		if (!Boolean.getBoolean("launcher.offline"))
			Host.startStandIn();
	}

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("launcher.offline"))
			Host.setOffline();
		Host.launch(Splash.class);
		for (Activity a : Host.started) {
			System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
			for (String text : Host.texts(a))
				System.out.println("   " + text);
		}
		Host.screenshot(Host.current(), new File("target/last-screen.png"));
		System.out.println("Screen saved: target/last-screen.png");
	}
}
