/*
 * Collects helpers the screens share: static flags that carry state from one screen to the next, a
 * login preference store bound to one Activity, connectivity and layout checks, and a
 * download-then-share routine for an event's banner. An instance is built per Activity. Only the
 * two-argument constructor keeps the InterstitialAdView that interstitialAdShow calls. share_save
 * downloads asynchronously and acts in its callback, where it reads and clears the static share
 * flag.
 */
package com.pelvitor.eventapp.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.pelvitor.eventapp.InterFace.InterstitialAdView;
import com.pelvitor.eventapp.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Locale;

public class Method {

    // storage and location permissions granted
    public static boolean allowPermitionExternalStorage = false;
    /**
     * These static flags live as long as the process and are visible to every screen; AppTestBase
     * sets each one back to false before a test, so a new flag needs resetting there too.
     */
    public static boolean onBackPress = false;
    public static boolean categoryRecyclerView = false;
    public static boolean category = false;
    public static boolean share = false;
    // Login goes back to the screen that opened it
    public static boolean loginBack = false;
    // LocationApp has picked a position
    public static boolean location_app = false;
    // LocationApp starts on the event being edited
    public static boolean map_type = false;
    // an own event was edited or deleted: its lists reload
    public static boolean event_delete = false;

    public Activity activity;
    private InterstitialAdView interstitialAdView;

    /**
     * pref and editor work on the private preference file named by myPreference, and the String
     * fields below are its key names; for example, pref_login holds the signed-in boolean that
     * AppTestBase.signIn writes.
     */
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    private final String myPreference = "login";
    public String pref_login = "pref_login";
    public String profileId = "profileId";
    public String userName = "userName";
    public String userImage = "userImage";

    public Method(Activity activity) {
        this.activity = activity;
        pref = activity.getSharedPreferences(myPreference, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Delegates to the one-argument constructor so pref and editor are ready before the ad view is
     * stored.
     */
    public Method(Activity activity, InterstitialAdView interstitialAdView) {
        this(activity);
        this.interstitialAdView = interstitialAdView;
    }

    /**
     * Returns false when getActiveNetworkInfo gives null, as BrowseTest arranges for an offline
     * start, or when the active network is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // lays the window out right to left where the platform can and the language reads that way
    public static void forceRTLIfSupported(Window window, Activity activity) {
        // The API-level check guards setLayoutDirection, which first appeared in JELLY_BEAN_MR1;
        // older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Measures the default display of this instance's Activity, not a view, in pixels.
     */
    public int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    // the maps app that the directions Intent names
    public static boolean isAppInstalled(Activity activity) {
        // getApplicationInfo throws NameNotFoundException for a package that is absent, so the
        // catch is the not-installed answer.
        try {
            activity.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // no ad network here: the position goes straight on to the screen's handler
    public void interstitialAdShow(int position) {
        interstitialAdView.position(position);
    }

    // saves the banner on the device, then shares it with the event's text when share is set
    public void share_save(String image, final String title, final String address, final String date_time,
                           final String phone, final String email, final String website, final String description) {
        // The file name is the URL's last path segment, so .../upload/banner.jpg is stored as
        // banner.jpg in the app's pictures folder, and two banners with the same name share one
        // file.
        File directory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(directory, image.substring(image.lastIndexOf('/') + 1));
        // The callbacks run after the download finishes, so a caller that wants sharing must set
        // share before this call.
        new AsyncHttpClient().get(image, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Clearing the flag first keeps a later finished download from opening a second
                // chooser; with share false the banner is only saved.
                if (share) {
                    share = false;
                    // The fields are joined with newlines, and the HTML description is converted
                    // to styled text and placed after a blank line.
                    String text = title + "\n" + date_time + "\n" + address + "\n" + phone + "\n" + email + "\n"
                            + website + "\n\n" + Html.fromHtml(description);
                    // getUriForFile needs a FileProvider registered under the package name plus
                    // ".fileprovider"; the read grant lets the chosen app open the content URI.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Any failed download shows the same generic toast, whether or not share was set.
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_to_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
