/*
 * Tests the home screen's lists against the server's sample events. It covers category loading,
 * trending, nearby with stored or freshly fixed coordinates, an offline start, switching lists
 * while one is loading, a screen stopped or destroyed with replies still pending, and a category
 * that empties after an event is deleted on the server. Most tests open MainActivity, wait through
 * categories for the default trending list, click a section and read titles through listedTitles.
 */
package com.pelvitor.eventapp;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.pelvitor.eventapp.Activity.MainActivity;
import com.pelvitor.eventapp.Util.Constant_Api;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTestBase {

    private static RecyclerView categories(final MainActivity activity) throws Exception {
        final RecyclerView recyclerView = activity.findViewById(R.id.recyclerView_home);
        // An attached adapter is the sign that the category list has been bound.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return recyclerView.getAdapter() != null;
            }
        });
        // trending, opened by default, has its answer before anything else is opened
        listedTitles(activity);
        return recyclerView;
    }

    @Test
    public void homeLoadsCategoriesAndOpensTrending() throws Exception {
        MainActivity activity = startMain();
        // Four categories and all three events in trending are what the server lists.
        assertEquals(4, categories(activity).getAdapter().getItemCount());
        assertEquals(Arrays.asList("City Marathon", "Jazz Night", "Street Food Fair"), listedTitles(activity));
    }

    @Test
    public void nearbyUsesStoredCoordinatesNearestFirst() throws Exception {
        MainActivity activity = startMain();
        categories(activity);
        // Coordinates stored before the click are used directly; from this point City Marathon
        // comes first and Street Food Fair is not listed.
        Constant_Api.stringLatitude = "12.9350";
        Constant_Api.stringLongitude = "77.6240";
        activity.findViewById(R.id.relativeLayout_nearby).performClick();
        assertEquals(Arrays.asList("City Marathon", "Jazz Night"), listedTitles(activity));
    }

    @Test
    public void nearbyTakesOneLocationFix() throws Exception {
        MainActivity activity = startMain();
        categories(activity);
        // With location on but no fix yet, the home progress bar stays shown while the app waits
        // for a location.
        locationOn();
        activity.findViewById(R.id.relativeLayout_nearby).performClick();
        assertTrue(shown(activity.findViewById(R.id.progressbar_home_fragment)));

        // A fix at 12.97, 77.59 puts Jazz Night first, the reverse of the stored point above, and
        // the app writes the fix into Constant_Api as strings.
        fix(12.97, 77.59);
        assertEquals(Arrays.asList("Jazz Night", "City Marathon"), listedTitles(activity));
        assertEquals("12.97", Constant_Api.stringLatitude);
        assertEquals("77.59", Constant_Api.stringLongitude);
    }

    @Test
    public void homeLeftBeforeItsAnswersArriveShowsThemOnItsReturn() throws Exception {
        // left is created, then saves its state and stops before its replies arrive, as when the
        // user leaves the screen.
        ActivityController<MainActivity> left = controller(MainActivity.class, new Intent());
        left.pause().saveInstanceState(new Bundle()).stop();
        // A second MainActivity is created and destroyed at once, so its replies arrive with no
        // screen to show them and must not disturb left.
        controller(MainActivity.class, new Intent()).pause().stop().destroy();
        // The replies are handled while left is stopped, and resuming must still show the trending
        // list it missed.
        awaitReplies();
        left.start().resume();
        assertEquals(Arrays.asList("City Marathon", "Jazz Night", "Street Food Fair"), listedTitles(left.get()));

        locationOn();
        left.get().findViewById(R.id.relativeLayout_nearby).performClick();
        // This time the location fix arrives while left is stopped, and nearby must list by it
        // once left resumes.
        left.pause().saveInstanceState(new Bundle()).stop();
        fix(12.97, 77.59);
        left.start().resume();
        assertEquals(Arrays.asList("Jazz Night", "City Marathon"), listedTitles(left.get()));

        // With the longitude cleared, the next nearby click waits for a fix again; the screen is
        // destroyed before that fix, which must then arrive without error.
        Constant_Api.stringLongitude = "";
        left.get().findViewById(R.id.relativeLayout_nearby).performClick();
        left.pause().stop().destroy();
        fix(12.97, 77.59);
    }

    @Test
    public void trendingAndNearbyOpenAfterAnOfflineStart() throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // A null active network makes Method.isNetworkAvailable false, so startup shows the
        // connection toast.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        MainActivity activity = startMain();
        assertEquals(activity.getString(R.string.internet_connection), ShadowToast.getTextOfLatestToast());

        // Restoring the network lets each section load without a restart; nearby has no
        // coordinates here, so its list is empty.
        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        activity.findViewById(R.id.relativeLayout_trending).performClick();
        assertEquals(Arrays.asList("City Marathon", "Jazz Night", "Street Food Fair"), listedTitles(activity));
        activity.findViewById(R.id.relativeLayout_nearby).performClick();
        assertEquals(Collections.emptyList(), listedTitles(activity));
    }

    @Test
    public void aListOpenedWhileAnotherLoadsShowsOnlyItsOwnEvents() throws Exception {
        MainActivity activity = startMain();
        categories(activity);
        Constant_Api.stringLatitude = "12.9350";
        Constant_Api.stringLongitude = "77.6240";
        // Trending is clicked before nearby's reply arrives; once all replies are in, only
        // trending's three events may be listed.
        activity.findViewById(R.id.relativeLayout_nearby).performClick();
        activity.findViewById(R.id.relativeLayout_trending).performClick();
        awaitReplies();
        assertEquals(Arrays.asList("City Marathon", "Jazz Night", "Street Food Fair"), listedTitles(activity));
    }

    @Test
    public void nearbyWithLocationOffListsWithoutCoordinates() throws Exception {
        MainActivity activity = startMain();
        categories(activity);
        // Permissions are granted but the provider is switched off, so no fix is possible: the
        // list is empty, the location toast shows and the progress bar is hidden.
        shadowOf(locationOn()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.findViewById(R.id.relativeLayout_nearby).performClick();
        assertEquals(Collections.emptyList(), listedTitles(activity));
        assertEquals(activity.getString(R.string.please_location), ShadowToast.getTextOfLatestToast());
        assertTrue(!shown(activity.findViewById(R.id.progressbar_home_fragment)));
    }

    @Test
    public void nearbyWithoutCoordinatesListsNothing() throws Exception {
        MainActivity activity = startMain();
        categories(activity);
        // With neither the permission flag nor stored coordinates, nearby lists nothing and shows
        // the empty-list text.
        activity.findViewById(R.id.relativeLayout_nearby).performClick();
        assertEquals(Collections.emptyList(), listedTitles(activity));
        assertTrue(shown(activity.findViewById(R.id.textView_sub_category_fragment)));
    }

    /**
     * Sends a down and an up 50 ms apart at the row's centre, which RecyclerTouchListener's
     * detector treats as a tap; the row must be laid out at that position.
     */
    private static void tap(RecyclerView recyclerView, int position) {
        View row = recyclerView.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aCategoryListsItsEventsAndRefreshes() throws Exception {
        MainActivity activity = startMain();
        RecyclerView categories = categories(activity);
        activity.findViewById(R.id.relativeLayout_home_fragment).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The category at position 3 has no events, so the empty-list text shows.
        tap(categories, 3);
        assertEquals(Collections.emptyList(), listedTitles(activity));
        assertTrue(shown(activity.findViewById(R.id.textView_sub_category_fragment)));

        // The category at position 0 lists exactly one event.
        tap(categories, 0);
        assertEquals(Collections.singletonList("Jazz Night"), listedTitles(activity));
        assertTrue(!shown(activity.findViewById(R.id.textView_sub_category_fragment)));

        // Event 1, Jazz Night here, is deleted on the server directly, outside the app; the
        // refresh must then empty the list.
        fetch(Constant_Api.event_delete + "1");
        SwipeRefreshLayout swipeRefreshLayout = activity.findViewById(R.id.swipeRefresh_sub_category);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called, as a pull-to-refresh would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipeRefreshLayout, "mListener").onRefresh();
        assertEquals(Collections.emptyList(), listedTitles(activity));
        assertTrue(shown(activity.findViewById(R.id.textView_sub_category_fragment)));
        // No rows remain drawn, so the deleted event's row does not stay on screen after the
        // refresh.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView_sub_category)).getChildCount());
    }
}
