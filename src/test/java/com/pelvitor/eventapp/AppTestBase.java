/*
 * Base class for the Robolectric tests. Before each test it starts the server on the port from the
 * app's default base URL, registers Picasso's provider and resets the shared static fields of
 * Constant_Api and Method. After each test it waits for pending requests, then stops the server.
 * Helpers start activities while holding the server's monitor, run the main looper until
 * conditions hold, feed location fixes and read views. waitFor is the loop the other waits build
 * on.
 */
package com.pelvitor.eventapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpRequest;
import com.pelvitor.eventapp.Activity.EventDetail;
import com.pelvitor.eventapp.Fragment.SubCategoryFragment;
import com.pelvitor.eventapp.Item.SubCategoryList;

import com.pelvitor.eventapp.Activity.MainActivity;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the API stand-in, as the app itself joins its parts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 8585 matches Constant_Api's default server_url, so the app reaches this server
        // unless eventapp.server is set.
        server = ApiServer.start(8585);
        // Registering PicassoProvider gives Picasso its context before any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Static fields keep their values from one test to the next, so each is set back to its
        // declared value here.
        Constant_Api.eventDetail_Lists.clear();
        Constant_Api.stringLatitude = "";
        Constant_Api.stringLongitude = "";
        Constant_Api.select_Latitude = "";
        Constant_Api.select_Longitude = "";
        Method.allowPermitionExternalStorage = false;
        Method.onBackPress = false;
        Method.categoryRecyclerView = false;
        Method.category = false;
        Method.share = false;
        Method.loginBack = false;
        Method.location_app = false;
        Method.map_type = false;
        Method.event_delete = false;
    }

    /** Lets replies still on their way reach their screens in this test, not in the next one. */
    @After
    public void stopServer() throws Exception {
        // The wait comes before server.stop(); in the other order, pending requests would fail
        // against a closed port.
        awaitReplies();
        server.stop();
    }

    /** Waits until every request has been answered and its reply handled. */
    public static void awaitReplies() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A request counts as pending while any live thread's stack contains an
                // AsyncHttpRequest frame; every thread is checked on each pass.
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().equals(AsyncHttpRequest.class.getName())) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        // Once those threads end, their replies sit on the main looper, and this last idle
        // delivers them.
        idle();
    }

    /** Lets the app use location, from a network provider that is on. */
    public static LocationManager locationOn() {
        // The app reads this flag as permission already granted, so both the flag and the shadow
        // application's grant are set.
        Method.allowPermitionExternalStorage = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is switched on, and fix reports through that same provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return locationManager;
    }

    /** The network provider reports the device at that place. */
    public static void fix(double latitude, double longitude) {
        // The fix carries the current time on both clocks, as a fresh reading would.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling delivers the simulated fix to listeners on the main looper before the caller goes
        // on.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits until the view, a progress bar, is hidden. */
    public static void awaitHidden(final View view) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shown(view);
            }
        });
    }

    /** Lets the main looper run, and the replies from the server arrive, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall time; the condition is checked after each idle, so a
        // condition that already holds returns after one idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop and the test.
                fail("timed out waiting");
            }
            // The short sleep lets HTTP threads run and post replies between passes.
            Thread.sleep(10);
        }
    }

    public MainActivity startMain() {
        return start(MainActivity.class, new Intent());
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the recorded Intent, so a second next for the same start
        // fails the null check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Compares the Intent's target class, so a start of a different screen fails here instead
        // of later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Sets the activity up; the server answers only once it is up, as a server across a network does. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    public <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible in one call.
        synchronized (server) {
            return Robolectric.buildActivity(type, intent).setup();
        }
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type in the fragment manager's order; isInstance also
        // matches subclasses.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens EventDetail as the lists open it, once the server's answer has been shown. */
    public EventDetail openEvent(String id, String type) throws Exception {
        // The extras id and type are the keys the lists pass; callers supply values such as
        // "simple".
        EventDetail detail = start(EventDetail.class, new Intent(RuntimeEnvironment.getApplication(), EventDetail.class)
                .putExtra("id", id).putExtra("type", type));
        // Waiting for the progress bar to hide means the detail fields are filled before the test
        // reads them.
        awaitHidden(detail.findViewById(R.id.progressbar_event_detail));
        return detail;
    }

    public static MenuItem menuItem(Activity activity, int id) {
        // Looks in EventDetail's toolbar, so it only works for an activity whose layout has that
        // toolbar.
        return ((Toolbar) activity.findViewById(R.id.toolbar_event_detail)).getMenu().findItem(id);
    }

    /** The rows that a SubCategoryFragment lists once the server has answered. */
    public static List<String> listedTitles(FragmentActivity activity) throws Exception {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The fragment is looked up by tag on every pass, so a fragment that replaced an
                // earlier one under the same tag is the one checked.
                Fragment fragment = fragmentManager.findFragmentByTag("subcategory");
                return fragment != null && fragment.getView() != null
                        && !shown(fragment.getView().findViewById(R.id.progressbar_sub_category));
            }
        });
        List<String> titles = new ArrayList<>();
        // Reads the fragment's own list field, not the drawn rows, so the titles include rows not
        // yet on screen.
        for (SubCategoryList event : ((SubCategoryFragment) fragmentManager.findFragmentByTag("subcategory")).subCategoryLists) {
            titles.add(event.getEvent_title());
        }
        return titles;
    }

    public static void signIn() {
        // Uses the same file and keys as Method's preference fields; commit writes them
        // synchronously, before the app reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_login", true).putString("profileId", "1").putString("userName", "Demo Organiser").commit();
    }

    public static boolean shown(View view) {
        // Checks only the view's own visibility, not its parents'.
        return view.getVisibility() == View.VISIBLE;
    }

    /** What the API stand-in answers at that URL. */
    public static String fetch(String url) throws Exception {
        return new String(fetchBytes(url), StandardCharsets.UTF_8);
    }

    public static byte[] fetchBytes(String url) throws Exception {
        // openStream sends a GET from the test thread, outside the app, for example to change
        // server data as BrowseTest does with event_delete.
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the stream in 4096-byte chunks until read reports no more data.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
