/*
 * Loads the signed-in user's details from the server and shows them. onCreate reads the stored
 * user id from Method's shared preferences. When the network check passes, it calls profile, which
 * makes a GET request to Constant_Api.profile with the id appended. Each entry in the reply's
 * "EVENT_APP" array fills the name, email and phone texts, and a non-empty "user_image" is loaded
 * into the round image with Picasso.
 */
package com.pelvitor.eventapp.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Profile extends AppCompatActivity {

    /**
     * Shown only while the profile request runs.
     */
    private ProgressBar progressBar;
    private TextView textView_name, textView_email, textView_phone;
    private CircleImageView circleImageView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Method.forceRTLIfSupported(getWindow(), Profile.this);

        // Kept local, because only the stored profile id is read, once, right here.
        Method method = new Method(Profile.this);

        Toolbar toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitle(getResources().getString(R.string.profile));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressbar_profile);
        textView_name = findViewById(R.id.textView_name_profile);
        textView_email = findViewById(R.id.textView_email_profile);
        textView_phone = findViewById(R.id.textView_phone_profile);
        circleImageView = findViewById(R.id.imageView_profile);

        if (Method.isNetworkAvailable(Profile.this)) {
            // With no stored id the default is null, which the concatenation in profile turns into
            // "null" in the URL.
            profile(method.pref.getString(method.profileId, null));
        } else {
            // Offline, nothing is requested, and nothing retries later on this screen.
            Toast.makeText(Profile.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void profile(String id) {
        progressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constant_Api.profile + id, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                try {
                    JSONObject mainJson = new JSONObject(new String(responseBody));
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    // With several entries, the last entry's values stay on screen, since each one
                    // overwrites the same views.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        textView_name.setText(object.getString("name"));
                        textView_email.setText(object.getString("email"));
                        textView_phone.setText(object.getString("phone"));
                        // An empty image leaves the view as it was. Otherwise, the user_profile
                        // drawable shows until the image loads.
                        if (!object.getString("user_image").equals("")) {
                            Picasso.get().load(object.getString("user_image")).placeholder(R.drawable.user_profile).into(circleImageView);
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A missing key stops the filling partway; fields set before it keep their new
                    // values.
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure leaves the texts unchanged and shows no message.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
