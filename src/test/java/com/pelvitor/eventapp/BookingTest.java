/*
 * Drives booking from an event's detail screen. The first test fills in the form, submits it and
 * expects the screen to finish with the confirmation toast. The second submits with a field
 * missing or invalid and expects, each time, an error on the first bad field in the order name,
 * email, phone, with the progress bar left hidden.
 */
package com.pelvitor.eventapp;

import android.widget.EditText;

import com.pelvitor.eventapp.Activity.EventBooking;
import com.pelvitor.eventapp.Activity.EventDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class BookingTest extends AppTestBase {

    @Test
    public void aBookingFromEventDetailReachesTheServer() throws Exception {
        EventDetail detail = openEvent("1", "simple");
        detail.findViewById(R.id.button_event_booking_event_detail).performClick();
        final EventBooking booking = next(detail, EventBooking.class);
        // The booking screen gets the opened event's id under the key event_id.
        assertEquals("1", booking.getIntent().getStringExtra("event_id"));

        ((EditText) booking.findViewById(R.id.editText_name_event_booking)).setText("Asha");
        ((EditText) booking.findViewById(R.id.editText_email_event_booking)).setText("asha@example.com");
        ((EditText) booking.findViewById(R.id.editText_phone_event_booking)).setText("98450 12345");
        booking.findViewById(R.id.button_event_booking).performClick();
        // The screen closing is taken as the sign that the reply was handled, after which the
        // latest toast is read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return booking.isFinishing();
            }
        });
        assertEquals("Your booking is confirmed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAreRefusedInOrder() throws Exception {
        EventDetail detail = openEvent("1", "simple");
        detail.findViewById(R.id.button_event_booking_event_detail).performClick();
        EventBooking booking = next(detail, EventBooking.class);
        EditText name = booking.findViewById(R.id.editText_name_event_booking);
        EditText email = booking.findViewById(R.id.editText_email_event_booking);
        EditText phone = booking.findViewById(R.id.editText_phone_event_booking);
        booking.findViewById(R.id.button_event_booking).performClick();
        // With all fields empty, the expected error is on name, the first field checked.
        assertEquals(booking.getString(R.string.please_enter_name), name.getError());
        name.setText("Asha");
        // "asha@" has no domain, so email is refused for its format, not because it is empty.
        email.setText("asha@");
        booking.findViewById(R.id.button_event_booking).performClick();
        assertEquals(booking.getString(R.string.please_enter_email), email.getError());
        email.setText("asha@example.com");
        booking.findViewById(R.id.button_event_booking).performClick();
        assertEquals(booking.getString(R.string.please_enter_phone), phone.getError());
        // Every submit was refused, so the progress bar never showed and no request was sent.
        assertFalse(shown(booking.findViewById(R.id.progressbar_event_booking)));
    }
}
