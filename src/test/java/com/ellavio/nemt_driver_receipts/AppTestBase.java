/*
 * Base for the Robolectric tests. Before each test it starts a fresh dispatch-server replacement
 * and stores its domain and a clocked-in driver D100 through StartApp.logIn, so every request the
 * screens make goes to that server; after each test it stops the server. Helpers pick a trip into
 * CallDetailSingleton, open activities through Robolectric's lifecycle, read back the server's
 * copy of a trip, and pump the main looper until a condition holds.
 */
package com.ellavio.nemt_driver_receipts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ellavio.nemt_driver_receipts.Activities.SchedualDetailActivity;
import com.ellavio.nemt_driver_receipts.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.dispatch.DispatchServer;

/** Each test gets a fresh dispatch-server replacement and a clocked-in driver D100. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected DispatchServer server;

    @Before
    public void startServer() throws Exception {
        server = DispatchServer.start();
        StartApp.logIn(server.domain(), true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: the app's requests answer on it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 s. Each pass idles the main looper to run posted HTTP callbacks, then
        // sleeps 20 ms while the request is still in flight.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected SchedualObjectDataModel pick(String tdid) throws Exception {
        return StartApp.pickTrip(server, tdid);
    }

    protected SchedualDetailActivity openTrip(String tdid) throws Exception {
        pick(tdid);
        return Robolectric.buildActivity(SchedualDetailActivity.class).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so onCreate has already
        // read the intent when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected String state(String tdid, String key) {
        return server.trip(tdid).optString(key);
    }
}
