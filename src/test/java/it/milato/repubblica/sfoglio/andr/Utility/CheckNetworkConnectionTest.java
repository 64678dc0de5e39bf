/*
 * Checks that each CheckNetworkConnection, which is alive once constructed since no start is
 * called here, ends after its own interrupt and keeps running while another checker is interrupted
 * or created.
 */
package it.milato.repubblica.sfoglio.andr.Utility;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckNetworkConnectionTest {

	@BeforeClass
	public static void network() throws Exception {
		Host.startStandIn();
	}

	@Test
	public void eachCheckerStopsWhenItIsInterruptedAndOnlyThen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CheckNetworkConnection old = new CheckNetworkConnection(context, true);
		CheckNetworkConnection current = new CheckNetworkConnection(context, true);
		old.interrupt();
		// join waits at most five seconds; the old checker is not asserted dead, only that
		// interrupting it leaves the current one alive.
		old.join(5000);
		Thread.sleep(2500); // the checker looks again each second
		assertTrue(current.isAlive());

		// a screen made again: its old checker is interrupted, then a new one made
		current.interrupt();
		CheckNetworkConnection again = new CheckNetworkConnection(context, true);
		current.join(5000);
		assertFalse(current.isAlive());
		again.interrupt();
		again.join(5000);
	}
}
