/*
 * Drives the flows for a user's own events: creating one through UploadEventFragment, choosing its
 * place in LocationApp, and listing the user's events in MyEvent. It also covers editing, deleting
 * and the time and date conversions the forms use. The helpers walk view trees to find pickers and
 * fields, operate the date range, time range, place and image picker dialogs, and read the API's
 * answer from the latest toast once the progress bar hides. Results are checked by fetching the
 * event back from the API, with picture files of different byte sizes telling the uploaded logo
 * and banner apart.
 */
package com.pelvitor.eventapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;
import com.pelvitor.eventapp.Activity.EditEvent;
import com.pelvitor.eventapp.Activity.EventDetail;
import com.pelvitor.eventapp.Activity.LocationApp;
import com.pelvitor.eventapp.Activity.MainActivity;
import com.pelvitor.eventapp.Activity.MyEvent;
import com.pelvitor.eventapp.Fragment.UploadEventFragment;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OwnEventsTest extends AppTestBase {

    /**
     * Collects every view of the type in the tree, the root included, in depth-first pre-order.
     * Callers rely on this order, taking the first picker as the start and the second as the end.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Picks the start and end dates in the date range dialog that the activity shows. */
    private static void pickDates(Activity activity, int year, int month, int day, int endDay) {
        idle();
        // The range dialog is a framework DialogFragment found by its tag, so it is looked up in
        // getFragmentManager, not the support manager.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog();
        List<DatePicker> pickers = views(dialog.getWindow().getDecorView(), DatePicker.class);
        // DatePicker months are zero-based, so month 2 is shown as 03 in the form's text.
        pickers.get(0).updateDate(year, month, day);
        pickers.get(1).updateDate(year, month, endDay);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickTimes(Activity activity, int hour, int minute, int endHour, int endMinute) {
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("Timepickerdialog")).getDialog();
        List<TimePicker> pickers = views(dialog.getWindow().getDecorView(), TimePicker.class);
        // setCurrentHour takes the 24-hour value: 17 is shown as 5 PM in the form's text.
        pickers.get(0).setCurrentHour(hour);
        pickers.get(0).setCurrentMinute(minute);
        pickers.get(1).setCurrentHour(endHour);
        pickers.get(1).setCurrentMinute(endMinute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the image picker that the activity started, taps the named file, and hands back the result. */
    private static void pickImage(Activity activity, String name) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        ListView listView = (ListView) views(picker.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < listView.getCount(); i++) {
            // Clicks every item whose string ends with the file name, passing the position as the
            // id as well.
            if (listView.getItemAtPosition(i).toString().endsWith(name)) {
                listView.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());
        // The picker finishes on selection, and its result intent is handed back to the calling
        // activity as RESULT_OK.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static File picture(String name, int size) throws Exception {
        // Writes size zero bytes under DCIM/Camera on external storage; the byte count later
        // identifies the file after it has been uploaded.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    private static void upload(View form, String message) {
        form.findViewById(R.id.button_upload_fragment).performClick();
        // A message prefixed with error: is expected as some EditText's error and compared after
        // the six-character prefix; any other message is expected as the latest toast. The matches
        // are ORed, so one field carrying the error is enough.
        if (message.startsWith("error:")) {
            boolean found = false;
            for (EditText editText : views(form, EditText.class)) {
                found |= editText.getError() != null && editText.getError().toString().equals(message.substring(6));
            }
            assertTrue(message, found);
        } else {
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Sends the form with the given button and gives the server's answer once it has come. */
    private static String send(View button, View progressBar) throws Exception {
        button.performClick();
        // The request has finished once the progress bar hides, and the toast it left is the API's
        // reply.
        awaitHidden(progressBar);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the dialog for typing a place in, from the form's location button. */
    private static Dialog placeDialog(View locationButton) {
        locationButton.performClick();
        // The location button opens a chooser dialog, and its manual button opens the latitude and
        // longitude dialog, which is returned.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_manually_latlong_type).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void place(Dialog dialog, String latitude, String longitude) {
        ((EditText) dialog.findViewById(R.id.editText_latitude_dialogbox)).setText(latitude);
        ((EditText) dialog.findViewById(R.id.editText_longitude_dialogbox)).setText(longitude);
        dialog.findViewById(R.id.button_dialogbox_lat_long).performClick();
    }

    private static JSONObject event(JSONArray events, String title) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("event_title").equals(title)) {
                return events.getJSONObject(i);
            }
        }
        // Fails the test with the missing title when no event matches.
        throw new AssertionError("no " + title);
    }

    @Test
    public void createChecksEachFieldInOrderThenUploads() throws Exception {
        signIn();
        Method.allowPermitionExternalStorage = true;
        File banner = picture("banner.png", 300);
        File logo = picture("logo.png", 200);
        final MainActivity main = startMain();
        MainActivity.viewPager.setCurrentItem(1);
        idle();
        final View form = fragment(main, UploadEventFragment.class).getView();
        final Spinner spinner = form.findViewById(R.id.spinner_event_fragment);
        // The categories load asynchronously. The spinner's first entry is the selected_category
        // prompt, and the category is refused until position 4 is picked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null;
            }
        });
        assertEquals(main.getString(R.string.selected_category), spinner.getAdapter().getItem(0));
        assertEquals(5, spinner.getAdapter().getCount());

        upload(form, "error:" + main.getString(R.string.please_enter_title));
        ((EditText) form.findViewById(R.id.editText_eventTitle_upload_fragment)).setText("Quiz Night");
        ((EditText) form.findViewById(R.id.editText_eventEmail_upload_fragment)).setText("quiz@");
        upload(form, "error:" + main.getString(R.string.please_enter_email));
        ((EditText) form.findViewById(R.id.editText_eventEmail_upload_fragment)).setText("quiz@example.com");
        upload(form, "error:" + main.getString(R.string.please_enter_phone));
        ((EditText) form.findViewById(R.id.editText_eventPhone_upload_fragment)).setText("98450 00000");
        upload(form, "error:" + main.getString(R.string.please_enter_website));
        ((EditText) form.findViewById(R.id.editText_eventWebsite_upload_fragment)).setText("https://quiz.example.com");
        upload(form, main.getString(R.string.please_enter_latitude));

        // A latitude of - passes the form's own check and moves on to the date check; only the API
        // rejects it below.
        place(placeDialog(form.findViewById(R.id.imageView_location_upload_fragment)), "-", "77.60");
        upload(form, main.getString(R.string.please_enter_date));

        form.findViewById(R.id.imageView_date_event_fragment).performClick();
        pickDates(main, 2027, 2, 4, 6);
        assertEquals("04/03/2027 to 06/03/2027", text(form, R.id.textView_select_date_event_fragment));
        upload(form, main.getString(R.string.please_enter_time));

        form.findViewById(R.id.imageView_time_event_fragment).performClick();
        pickTimes(main, 9, 5, 17, 30);
        assertEquals("09:05 AM to 5:30 PM", text(form, R.id.textView_select_time_event_fragment));
        upload(form, "error:" + main.getString(R.string.please_enter_description));
        ((EditText) form.findViewById(R.id.editText_description_upload_fragment)).setText("Six rounds, teams of four.");
        upload(form, "error:" + main.getString(R.string.please_enter_address));
        ((EditText) form.findViewById(R.id.editText_address_upload_fragment)).setText("Hall 2, Bengaluru");
        upload(form, main.getString(R.string.please_select_banner));

        form.findViewById(R.id.linearLayout_banner_event_fragment).performClick();
        pickImage(main, "banner.png");
        upload(form, main.getString(R.string.please_select_logo));
        form.findViewById(R.id.linearLayout_logo_event_fragment).performClick();
        pickImage(main, "logo.png");
        upload(form, main.getString(R.string.please_select_category));

        spinner.setSelection(4);
        idle();
        View button = form.findViewById(R.id.button_upload_fragment), progressBar = form.findViewById(R.id.progressbar_upload_fragment);
        // The refused upload leaves the form filled. After a valid latitude the upload succeeds
        // and the title field is cleared.
        assertEquals("Wrong location, date or time", send(button, progressBar));
        assertEquals("Quiz Night", text(form, R.id.editText_eventTitle_upload_fragment));
        place(placeDialog(form.findViewById(R.id.imageView_location_upload_fragment)), "12.95", "77.60");
        assertEquals("Event uploaded", send(button, progressBar));
        assertEquals("", text(form, R.id.editText_eventTitle_upload_fragment));

        // The event is found in the list fetched for category 4, the position picked. The API
        // keeps the start date as day, short month and year and the end time in lower-case 12-hour
        // form. The logo and banner have the byte sizes written by picture, so they were not
        // swapped.
        JSONObject event = event(new JSONObject(fetch(Constant_Api.sub_category + "4")).getJSONArray("EVENT_APP"), "Quiz Night");
        assertEquals("04, Mar 2027", event.getString("event_start_date"));
        assertEquals("5:30 pm", event.getString("event_end_time"));
        assertEquals("12.95", event.getString("event_map_latitude"));
        assertEquals(200, fetchBytes(event.getString("event_logo")).length);
        assertEquals(300, fetchBytes(event.getString("event_banner")).length);
    }

    @Test
    public void locationAppPicksThePositionForTheForm() throws Exception {
        signIn();
        Method.allowPermitionExternalStorage = true;
        Constant_Api.stringLatitude = "12.9716";
        Constant_Api.stringLongitude = "77.5946";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.viewPager.setCurrentItem(1);
        idle();
        View form = fragment(controller.get(), UploadEventFragment.class).getView();
        form.findViewById(R.id.imageView_location_upload_fragment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_map_latlong_type).performClick();
        assertFalse(Method.map_type);

        LocationApp locationApp = next(controller.get(), LocationApp.class);
        TextView map = (TextView) locationApp.getSupportFragmentManager().findFragmentById(R.id.map_location_app).getView();
        assertTrue(map.getText().toString().contains("Marker  at 12.97160, 77.59460"));
        long now = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f + 40, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        locationApp.findViewById(R.id.button_location_app).performClick();
        assertTrue(locationApp.isFinishing());
        assertTrue(Method.location_app);
        assertEquals(12.9716, Double.parseDouble(Constant_Api.select_Latitude), 1e-9);
        assertTrue(Double.parseDouble(Constant_Api.select_Longitude) > 77.5946);

        // On resume the form consumes Method.location_app, clearing it, and the place dialog opens
        // with the chosen longitude filled in.
        controller.pause().resume();
        assertFalse(Method.location_app);
        assertEquals(Constant_Api.select_Longitude, text(placeDialog(form.findViewById(R.id.imageView_location_upload_fragment))
                .getWindow().getDecorView(), R.id.editText_longitude_dialogbox));
    }

    @Test
    public void myEventsListsTheUsersOwnAndOpensThemForEditing() throws Exception {
        signIn();
        MainActivity main = startMain();
        MainActivity.viewPager.setCurrentItem(2);
        idle();
        main.findViewById(R.id.linearLayout_myEvent_profile_fragment).performClick();
        final MyEvent myEvent = next(main, MyEvent.class);
        assertEquals("1", myEvent.getIntent().getStringExtra("user_id"));
        awaitHidden(myEvent.findViewById(R.id.progressbar_event_list));
        assertEquals(2, myEvent.eventLists.size());
        assertEquals("Jazz Night", myEvent.eventLists.get(0).getEvent_title());
        assertEquals("City Marathon", myEvent.eventLists.get(1).getEvent_title());

        ((RecyclerView) myEvent.findViewById(R.id.recyclerView_event_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        EventDetail detail = next(myEvent, EventDetail.class);
        assertEquals("my_event", detail.type);
        assertFalse(shown(detail.findViewById(R.id.button_event_booking_event_detail)));
        assertTrue(menuItem(detail, R.id.action_edit).isVisible());
    }

    @Test
    public void editSavesTheChangesAndKeepsThePictures() throws Exception {
        signIn();
        EventDetail detail = openEvent("1", "my_event");
        detail.onOptionsItemSelected(menuItem(detail, R.id.edit_event));
        final EditEvent edit = next(detail, EditEvent.class);
        assertEquals("Jazz Night", text(edit, R.id.editText_eventTitle_edit_event));
        assertEquals("31/12/2026 to 31/12/2026", text(edit, R.id.textView_select_date_edit_event));
        assertEquals("7:30 pm to 11:00 pm", text(edit, R.id.textView_select_time_edit_event));
        final Spinner spinner = edit.findViewById(R.id.spinner_edit_event);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null;
            }
        });
        assertEquals(0, spinner.getSelectedItemPosition());

        Method.allowPermitionExternalStorage = true;
        edit.findViewById(R.id.imageView_location_edit_event).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_map_latlong_type).performClick();
        assertTrue(Method.map_type);
        LocationApp locationApp = next(edit, LocationApp.class);
        assertTrue(((TextView) locationApp.getSupportFragmentManager().findFragmentById(R.id.map_location_app).getView())
                .getText().toString().startsWith("Map centred on 12.97160, 77.59460"));

        ((EditText) edit.findViewById(R.id.editText_eventTitle_edit_event)).setText("Jazz Night Live");
        edit.findViewById(R.id.imageView_time_edit_event).performClick();
        pickTimes(edit, 20, 0, 23, 15);
        // A successful update starts EventDetail again with the same id and type my_event and sets
        // Method.event_delete. The reopen is polled because it follows the API's answer.
        edit.findViewById(R.id.button_edit_event).performClick();
        final Intent[] reopened = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                reopened[0] = shadowOf(edit).getNextStartedActivity();
                return reopened[0] != null;
            }
        });
        assertEquals("Event updated", ShadowToast.getTextOfLatestToast());
        assertEquals(EventDetail.class.getName(), reopened[0].getComponent().getClassName());
        assertEquals("1", reopened[0].getStringExtra("id"));
        assertEquals("my_event", reopened[0].getStringExtra("type"));
        assertTrue(Method.event_delete);

        // On the API only the edited fields change: the title and start time are new, the date
        // stays, and both pictures keep their earlier files because none was picked.
        JSONObject event = new JSONObject(fetch(Constant_Api.event_detail + "1")).getJSONArray("EVENT_APP").getJSONObject(0);
        assertEquals("Jazz Night Live", event.getString("event_title"));
        assertEquals("31, Dec 2026", event.getString("event_start_date"));
        assertEquals("8:00 pm", event.getString("event_start_time"));
        assertTrue(event.getString("event_logo").endsWith("/jazz_logo.png"));
        assertTrue(event.getString("event_banner").endsWith("/jazz_banner.png"));
    }

    @Test
    public void aRefusedEditKeepsTheFormAndEachPictureGoesToItsPlace() throws Exception {
        signIn();
        picture("logo.png", 200);
        EventDetail detail = openEvent("1", "my_event");
        detail.onOptionsItemSelected(menuItem(detail, R.id.edit_event));
        final EditEvent edit = next(detail, EditEvent.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) edit.findViewById(R.id.spinner_edit_event)).getAdapter() != null;
            }
        });
        edit.findViewById(R.id.linearLayout_banner_edit_event).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        edit.findViewById(R.id.linearLayout_logo_edit_event).performClick();
        pickImage(edit, "logo.png");

        View button = edit.findViewById(R.id.button_edit_event), progressBar = edit.findViewById(R.id.progressbar_edit_event);
        place(placeDialog(edit.findViewById(R.id.imageView_location_edit_event)), "-", "77.60");
        assertEquals("Wrong location, date or time", send(button, progressBar));
        assertEquals("Jazz Night", text(edit, R.id.editText_eventTitle_edit_event));
        Dialog dialog = placeDialog(edit.findViewById(R.id.imageView_location_edit_event));
        assertEquals("-", text(dialog.getWindow().getDecorView(), R.id.editText_latitude_dialogbox));
        place(dialog, "12.95", "77.60");
        assertEquals("Event updated", send(button, progressBar));

        JSONObject event = new JSONObject(fetch(Constant_Api.event_detail + "1")).getJSONArray("EVENT_APP").getJSONObject(0);
        assertEquals("12.95", event.getString("event_map_latitude"));
        assertEquals("77.60", event.getString("event_map_longitude"));
        assertEquals(200, fetchBytes(event.getString("event_logo")).length);
        assertTrue(event.getString("event_banner").endsWith("/jazz_banner.png"));
    }

    @Test
    public void deleteRemovesTheEventAndMyEventsReloads() throws Exception {
        signIn();
        final ActivityController<MyEvent> myEvent = Robolectric.buildActivity(MyEvent.class,
                new Intent().putExtra("user_id", "1")).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return myEvent.get().eventLists.size() == 2;
            }
        });
        final EventDetail detail = openEvent("2", "my_event");
        detail.onOptionsItemSelected(menuItem(detail, R.id.delete_event));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals("Event deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"EVENT_APP\":[]}", fetch(Constant_Api.event_detail + "2"));

        myEvent.pause().resume();
        assertFalse(Method.event_delete);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return myEvent.get().eventLists.size() == 1;
            }
        });
    }

    @Test
    public void timesAndDatesConvertBetweenTheirForms() throws Exception {
        signIn();
        EventDetail detail = openEvent("1", "my_event");
        detail.onOptionsItemSelected(menuItem(detail, R.id.edit_event));
        EditEvent edit = next(detail, EditEvent.class);
        assertEquals(Arrays.asList("00", "11", "12", "23", ""), Arrays.asList(edit.time_format("12", "am"),
                edit.time_format("11", "am"), edit.time_format("12", "pm"), edit.time_format("11", "pm"), edit.time_format("1", "x")));
        assertEquals("23", edit.time_format("11", "PM"));
        assertEquals(Arrays.asList("01", "12", ""), Arrays.asList(edit.date_format_mont("Jan"), edit.date_format_mont("Dec"), edit.date_format_mont("jan")));
        // timeFormat goes the other way, from 24-hour hours and minutes to 12-hour text: hour 00
        // is 12 AM, 12 is 12 PM, and 11 stays AM. UploadEventFragment's timeFormat gives the same
        // text.
        edit.timeFormat("00", "05", "23", "59");
        assertEquals("12:05 AM to 11:59 PM", text(edit, R.id.textView_select_time_edit_event));
        edit.timeFormat("12", "00", "11", "30");
        assertEquals("12:00 PM to 11:30 AM", text(edit, R.id.textView_select_time_edit_event));

        MainActivity main = startMain();
        MainActivity.viewPager.setCurrentItem(1);
        idle();
        UploadEventFragment upload = fragment(main, UploadEventFragment.class);
        upload.timeFormat("00", "05", "23", "59");
        assertEquals("12:05 AM to 11:59 PM", text(upload.getView(), R.id.textView_select_time_event_fragment));
        upload.timeFormat("12", "00", "11", "30");
        assertEquals("12:00 PM to 11:30 AM", text(upload.getView(), R.id.textView_select_time_event_fragment));
    }
}
