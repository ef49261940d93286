/*
 * Checks an email and password, posts them to Constant_Api.login, and on a successful reply
 * records the session through Method's shared preferences. submit checks the email pattern, then a
 * non-empty password, then the network, and only then calls login. Every entry in the reply's
 * "EVENT_APP" array has its "msg" toasted. An entry with "success" "1" stores the login flag, user
 * id, name and image, then either just finishes when Method.loginBack is set, or starts
 * MainActivity first.
 */
package com.pelvitor.eventapp.Activity;

import android.content.Context;
import android.content.Intent;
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

public class Login extends AppCompatActivity {

    /**
     * Created in onCreate; its preference keys and editor hold the stored session.
     */
    private Method method;
    private EditText editText_email, editText_password;
    private ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Method.forceRTLIfSupported(getWindow(), Login.this);

        // Must exist before any reply arrives, since onSuccess writes through method.editor.
        method = new Method(Login.this);

        Toolbar toolbar = findViewById(R.id.toolbar_login);
        toolbar.setTitle(getResources().getString(R.string.login));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressbar_login);
        editText_email = findViewById(R.id.editText_email_login);
        editText_password = findViewById(R.id.editText_password_login);
        Button button = findViewById(R.id.button_login);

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
        String email = editText_email.getText().toString();
        String password = editText_password.getText().toString();

        editText_email.setError(null);
        editText_password.setError(null);

        // An empty or malformed address stops here, and the password is not checked.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || email.isEmpty()) {
            editText_email.requestFocus();
            editText_email.setError(getResources().getString(R.string.please_enter_email));
        } else if (password.isEmpty()) {
            editText_password.requestFocus();
            editText_password.setError(getResources().getString(R.string.please_enter_password));
        } else if (Method.isNetworkAvailable(Login.this)) {
            login(email, password);
        } else {
            Toast.makeText(Login.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends both fields in the POST body. The callbacks arrive on the main thread that started the
     * request, so they update views directly.
     */
    public void login(String email, String password) {
        progressBar.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constant_Api.login, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                try {
                    JSONObject mainJson = new JSONObject(new String(responseBody));
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Toast.makeText(Login.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (object.getString("success").equals("1")) {
                            // All four values go into one editor and are written together by the
                            // single commit below, before the screen changes.
                            method.editor.putBoolean(method.pref_login, true);
                            method.editor.putString(method.profileId, object.getString("user_id"));
                            method.editor.putString(method.userName, object.getString("name"));
                            // An empty "user_image" is stored as "a" instead, so the saved value
                            // is never empty; any other value is stored unchanged.
                            method.editor.putString(method.userImage, object.getString("user_image").equals("") ? "a" : object.getString("user_image"));
                            method.editor.commit();
                            // loginBack is one-shot: it is reset here so that a later login from
                            // another screen goes to MainActivity again. When it is set, finish
                            // alone returns to the screen below.
                            if (Method.loginBack) {
                                Method.loginBack = false;
                            } else {
                                // The main screen starts before this one finishes, so back from it
                                // does not return to the login form.
                                startActivity(new Intent(Login.this, MainActivity.class));
                            }
                            finish();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A malformed reply or a missing key hides the bar; the form stays for another
                    // try.
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP failure only hides the bar, with no message and no change to
                // the session.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
