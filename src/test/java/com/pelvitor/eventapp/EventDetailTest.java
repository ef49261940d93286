/*
 * Checks the event detail screen and the local tables behind it: opening an event from the home
 * list, the recent-views and favourites rows kept by DatabaseHandler, sharing, the website, phone
 * and email actions, directions, and an event the API no longer has. Several tests write static
 * fields on Method and Constant_Api, which the activities read as permission state and stored
 * coordinates. Each test therefore sets the values it depends on before the click that reads them.
 * Asynchronous loads are awaited by polling a condition rather than assumed done after a click.
 */
package com.pelvitor.eventapp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitor.eventapp.Activity.EventDetail;
import com.pelvitor.eventapp.Activity.MainActivity;
import com.pelvitor.eventapp.DataBase.DatabaseHandler;
import com.pelvitor.eventapp.Item.SubCategoryList;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventDetailTest extends AppTestBase {

    @Test
    public void tappingAListedEventRecordsItAndShowsIt() throws Exception {
        MainActivity main = startMain();
        listedTitles(main);
        RecyclerView list = main.findViewById(R.id.recyclerView_sub_category);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The recent-view row already exists when the click returns, before the detail activity is
        // taken from the queue of started activities.
        assertEquals("City Marathon", new DatabaseHandler(main).getRecentEvent().get(0).getEvent_title());

        final EventDetail detail = next(main, EventDetail.class);
        // The fields fill after the event loads, so the title is polled until it is non-empty
        // before any field is compared.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !text(detail, R.id.textView_title_event_detail).isEmpty();
            }
        });
        assertEquals("City Marathon", text(detail, R.id.textView_title_event_detail));
        assertEquals("18, Jan 2027 6:00 am to 18, Jan 2027 12:00 pm", text(detail, R.id.textView_time_event_detail));
        assertEquals("Stadium Road, Bengaluru", text(detail, R.id.textView_address_event_detail));
        assertEquals("+91 80 3333 4444", text(detail, R.id.textView_phone_event_detail));
        assertEquals("run@example.com", text(detail, R.id.textView_email_event_detail));
        assertEquals("https://run.example.com", text(detail, R.id.textView_web_event_detail));
        assertEquals("Run 42 km through the city.", text(detail, R.id.textView_detail_event_detail).trim());
        // In this setup the map fragment's view is a TextView that describes its markers, with
        // coordinates printed to five decimal places.
        assertTrue(((TextView) detail.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText()
                .toString().contains("Marker  at 12.93520, 77.62450"));
        final ImageView banner = detail.findViewById(R.id.imageView_event_detail);
        // The banner loads separately from the text, so the test polls until the drawable's bitmap
        // is 320 pixels wide.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 320;
            }
        });
    }

    @Test
    public void recentViewsKeepOneRowAnEventAndMoveItToTheEnd() throws Exception {
        MainActivity main = startMain();
        listedTitles(main);
        RecyclerView list = main.findViewById(R.id.recyclerView_sub_category);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        DatabaseHandler db = new DatabaseHandler(main);
        assertEquals(2, db.getRecentEvent().size());
        assertEquals("Jazz Night", db.getRecentEvent().get(0).getEvent_title());
        assertEquals("City Marathon", db.getRecentEvent().get(1).getEvent_title());
    }

    @Test
    public void databaseChecksAreTrueForAbsentIdsAndUpdatesAddNothing() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        assertTrue(db.checkId_Recent_View("7"));
        assertEquals(0, db.update_recent("7", "t", "", "", "", "", "", "", "", ""));
        assertFalse(db.deleteDetail("7"));
        assertEquals(0, db.getRecentEvent().size());

        // Adding a favourite creates no recent-view row. update_fav then changes exactly one row,
        // and after deleteFav the check reports the id absent again.
        db.addDetailFav(new SubCategoryList("7", "Old", "", "", "", "", "", "", "", ""));
        assertFalse(db.checkId_Fav("7"));
        assertTrue(db.checkId_Recent_View("7"));
        assertEquals(1, db.update_fav("7", "New", "", "", "", "", "", "", "", ""));
        assertEquals("New", db.getEventDetailFav().get(0).getEvent_title());
        assertTrue(db.deleteFav("7"));
        assertTrue(db.checkId_Fav("7"));
    }

    @Test
    public void shareSendsTheBannerAndTheText() throws Exception {
        final EventDetail detail = openEvent("2", "simple");
        detail.onOptionsItemSelected(menuItem(detail, R.id.action_share));
        assertEquals(detail.getString(R.string.cannot_use_share_permission), ShadowToast.getTextOfLatestToast());

        Method.allowPermitionExternalStorage = true;
        detail.onOptionsItemSelected(menuItem(detail, R.id.action_share));
        final Intent[] chooser = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                chooser[0] = shadowOf(detail).getNextStartedActivity();
                return chooser[0] != null;
            }
        });
        // The chooser wraps the real send intent in EXTRA_INTENT. Its text starts with the title,
        // time line and address separated by newlines, and its stream Uri uses the app's
        // FileProvider authority.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("City Marathon\n18, Jan 2027 6:00 am to 18, Jan 2027 12:00 pm\nStadium Road"));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelvitor.eventapp.fileprovider", picture.getAuthority());
        // The banner is saved under the app's external pictures directory with the file name from
        // its URL, and it must not be empty.
        File saved = new File(detail.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "run_banner.png");
        assertTrue(saved.length() > 0);
        assertFalse(Method.share);
    }

    @Test
    public void contactStartsWebsitePhoneAndEmail() throws Exception {
        EventDetail detail = openEvent("2", "simple");
        detail.findViewById(R.id.linearLayout_web_event_detail).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://run.example.com", web.getDataString());
        detail.findViewById(R.id.linearLayout_phone_event_detail).performClick();
        Intent phone = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("tel:+91 80 3333 4444", phone.getDataString());
        detail.findViewById(R.id.linearLayout_email_event_detail).performClick();
        Intent email = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"run@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void directionsNeedTheMapsAppAndThePermission() throws Exception {
        EventDetail detail = openEvent("2", "simple");
        detail.findViewById(R.id.imageView_map_event_detail).performClick();
        assertEquals(detail.getString(R.string.map_not_install), ShadowToast.getTextOfLatestToast());

        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(detail.getPackageManager()).installPackage(maps);
        detail.findViewById(R.id.imageView_map_event_detail).performClick();
        assertEquals(detail.getString(R.string.please_allowlocation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Stored coordinates become the route start exactly as written, after a plus sign. daddr
        // carries the event's coordinates without the trailing zeros the marker text shows, and
        // the intent targets the maps package.
        Method.allowPermitionExternalStorage = true;
        Constant_Api.stringLatitude = "12.97";
        Constant_Api.stringLongitude = "77.59";
        detail.findViewById(R.id.imageView_map_event_detail).performClick();
        Intent stored = shadowOf(detail).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=+12.97,77.59&daddr=12.9352,77.6245", stored.getDataString());
        assertEquals("com.google.android.apps.maps", stored.getComponent().getPackageName());

        Constant_Api.stringLatitude = "";
        Constant_Api.stringLongitude = "";
        // With the stored strings empty, the click waits for a location, and the fix delivered
        // after it becomes the route start.
        locationOn();
        detail.findViewById(R.id.imageView_map_event_detail).performClick();
        fix(13.0, 77.5);
        assertEquals("http://maps.google.com/maps?saddr=+13.0,77.5&daddr=12.9352,77.6245",
                shadowOf(detail).getNextStartedActivity().getDataString());

        // A further click shows a dialog, and a status change of the network provider to
        // TEMPORARILY_UNAVAILABLE closes it.
        detail.findViewById(R.id.imageView_map_event_detail).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        detail.onStatusChanged(LocationManager.NETWORK_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGoneEventShowsNoDataAndLeavesLocalLists() throws Exception {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        SubCategoryList event = new SubCategoryList("3", "Street Food Fair", "", "", "", "", "", "", "", "");
        db.addRecentEvent(event);
        db.addDetailFav(event);
        fetch(Constant_Api.event_delete + "3");

        EventDetail detail = openEvent("3", "simple");
        assertTrue(shown(detail.findViewById(R.id.textView_event_detail)));
        assertFalse(shown(detail.findViewById(R.id.linearLayout_event_detail)));
        assertFalse(menuItem(detail, R.id.action_favourite).isVisible());
        assertFalse(menuItem(detail, R.id.action_share).isVisible());
        assertTrue(db.checkId_Recent_View("3"));
        assertTrue(db.checkId_Fav("3"));
    }
}
