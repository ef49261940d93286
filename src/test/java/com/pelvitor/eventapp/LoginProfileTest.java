/*
 * Checks signing in and the profile screens. A successful login stores the user in the "login"
 * shared preferences and returns to the screen that asked, while a refused one keeps the form and
 * shows the API's message. Empty fields are rejected before any request, and the profile shows the
 * signed-in user. submit fills the form and waits for the progress bar to hide, which marks the
 * end of the request.
 */
package com.pelvitor.eventapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pelvitor.eventapp.Activity.Login;
import com.pelvitor.eventapp.Activity.MainActivity;
import com.pelvitor.eventapp.Activity.Profile;
import com.pelvitor.eventapp.Util.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginProfileTest extends AppTestBase {

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    private static void submit(final Login login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.editText_email_login)).setText(email);
        ((EditText) login.findViewById(R.id.editText_password_login)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        awaitHidden(login.findViewById(R.id.progressbar_login));
    }

    @Test
    public void signInReturnsToTheScreenThatAsked() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MainActivity.viewPager.setCurrentItem(2);
        idle();
        main.findViewById(R.id.textView_viewProfile_profile_fragment).performClick();
        // Opening the profile while signed out sets Method.loginBack. After the login below, the
        // flag is cleared and Login finishes without starting anything, returning to the screen
        // that asked.
        assertTrue(Method.loginBack);

        Login login = next(main, Login.class);
        shadowOf(main).clearNextStartedActivities();
        submit(login, "demo@example.com", "demo1234");
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Method.loginBack);
        assertTrue(preferences().getBoolean("pref_login", false));
        assertEquals("1", preferences().getString("profileId", null));

        // The profile fragment refreshes on resume, so the user name and the signed-in layout
        // appear only after pause and resume.
        controller.pause().resume();
        assertEquals("Demo Organiser", text(main, R.id.textView_userName_profile_fragment));
        assertTrue(shown(main.findViewById(R.id.linearLayout_event_fragment)));
        assertFalse(shown(main.findViewById(R.id.relativeLayout_event_fragment)));
    }

    @Test
    public void refusedSignInShowsTheServersMessage() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        submit(login, "demo@example.com", "wrong");
        assertEquals("Email or password is wrong", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the activity open and the pref_login flag unset.
        assertFalse(login.isFinishing());
        assertFalse(preferences().getBoolean("pref_login", false));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeSending() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText email = login.findViewById(R.id.editText_email_login);
        EditText password = login.findViewById(R.id.editText_password_login);
        // Fields are checked email first, then password, and each click reports only the first
        // empty field; filling the email clears its error. The progress bar never shows, so no
        // request was made.
        login.findViewById(R.id.button_login).performClick();
        assertEquals(login.getString(R.string.please_enter_email), email.getError());
        email.setText("demo@example.com");
        login.findViewById(R.id.button_login).performClick();
        assertNull(email.getError());
        assertEquals(login.getString(R.string.please_enter_password), password.getError());
        assertFalse(shown(login.findViewById(R.id.progressbar_login)));
    }

    @Test
    public void profileShowsTheSignedInUser() throws Exception {
        // With the session set before MainActivity starts, view-profile opens Profile, whose
        // details are read once its progress bar hides.
        signIn();
        MainActivity main = startMain();
        MainActivity.viewPager.setCurrentItem(2);
        idle();
        main.findViewById(R.id.textView_viewProfile_profile_fragment).performClick();
        final Profile profile = next(main, Profile.class);
        awaitHidden(profile.findViewById(R.id.progressbar_profile));
        assertEquals("Demo Organiser", text(profile, R.id.textView_name_profile));
        assertEquals("demo@example.com", text(profile, R.id.textView_email_profile));
        assertEquals("+91 80 1234 5678", text(profile, R.id.textView_phone_profile));
    }
}
