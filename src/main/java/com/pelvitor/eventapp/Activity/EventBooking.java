/*
 * Collects a name, email and phone for the event whose id arrives in the "event_id" extra, and
 * posts them with that id to Constant_Api.event_booking. A button tap runs submit, which checks
 * the fields in order and stops at the first bad one. Only when all fields pass and the network
 * check succeeds does booking send the request. The reply is read as an object holding an
 * "EVENT_APP" array: each entry's "msg" is toasted, and a "success" of "1" closes the screen.
 */
package com.pelvitor.eventapp.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EventBooking extends AppCompatActivity {

    private EditText editText_name, editText_email, editText_phone;
    private ProgressBar progressBar;
    /**
     * Read once in onCreate and sent unchanged with every booking. It is null if the launching
     * intent carried no "event_id" extra.
     */
    private String event_id;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context here, before onCreate inflates any layout, so its
        // font settings reach every view.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_booking);
        Method.forceRTLIfSupported(getWindow(), EventBooking.this);

        event_id = getIntent().getStringExtra("event_id");

        Toolbar toolbar = findViewById(R.id.toolbar_event_booking);
        toolbar.setTitle(getResources().getString(R.string.event_booking));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressbar_event_booking);
        editText_name = findViewById(R.id.editText_name_event_booking);
        editText_email = findViewById(R.id.editText_email_event_booking);
        editText_phone = findViewById(R.id.editText_phone_event_booking);
        Button button = findViewById(R.id.button_event_booking);

        // Hidden at start and shown only while a booking request is in flight.
        progressBar.setVisibility(View.GONE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void submit() {
        String name = editText_name.getText().toString();
        String email = editText_email.getText().toString();
        String phone = editText_phone.getText().toString();

        // Errors from an earlier attempt are cleared first, so only the field that fails this time
        // shows one.
        editText_name.setError(null);
        editText_email.setError(null);
        editText_phone.setError(null);

        if (name.isEmpty()) {
            editText_name.requestFocus();
            editText_name.setError(getResources().getString(R.string.please_enter_name));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || email.isEmpty()) {
            editText_email.requestFocus();
            editText_email.setError(getResources().getString(R.string.please_enter_email));
        } else if (phone.isEmpty()) {
            editText_phone.requestFocus();
            editText_phone.setError(getResources().getString(R.string.please_enter_phone));
        } else if (Method.isNetworkAvailable(EventBooking.this)) {
            booking(name, email, phone);
        } else {
            Toast.makeText(EventBooking.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the bar, then posts the four fields asynchronously. The request starts on the main
     * thread, so the handler's callbacks run there and may touch views and toasts directly.
     */
    public void booking(String name, String email, String phone) {
        progressBar.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.put("event_id", event_id);
        params.put("name", name);
        params.put("email", email);
        params.put("phone", phone);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constant_Api.event_booking, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                try {
                    JSONObject mainJson = new JSONObject(new String(responseBody));
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    // Each array entry is handled on its own: two entries give two toasts, and any
                    // entry with success "1" ends the activity.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Toast.makeText(EventBooking.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (object.getString("success").equals("1")) {
                            // finish only schedules the close, so the loop and the bar reset below
                            // still run.
                            finish();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP error shows no message; it only hides the bar.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
