/*
 * Reuses the favourite-list screen for events fetched from the server for the id in the "user_id"
 * extra. The list is loaded once in onCreate. After that, refresh on each resume reloads only when
 * Method.event_delete is set, and clears the flag so one change causes one reload. Rows use
 * MyEventAdapter, and taps open the detail screen with "my_event" in both type extras.
 */
package com.pelvitor.eventapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelvitor.eventapp.Adapter.MyEventAdapter;
import com.pelvitor.eventapp.Item.SubCategoryList;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEvent extends FavouriteEvent {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the views and progress bar that myEvent uses, so it must run
        // first.
        super.onCreate(savedInstanceState);
        myEvent();
    }

    @Override
    public int title() {
        return R.string.my_event;
    }

    // an event edited or deleted since the list was loaded
    @Override
    public void refresh() {
        // The flag is cleared before loading, so a failed load is not retried on the next resume.
        if (Method.event_delete) {
            Method.event_delete = false;
            myEvent();
        }
    }

    @Override
    public RecyclerView.Adapter adapter() {
        return new MyEventAdapter(MyEvent.this, eventLists, method);
    }

    @Override
    public void openEvent(String id) {
        startActivity(new Intent(MyEvent.this, EventDetail.class).putExtra("id", id).putExtra("type", "my_event").putExtra("type_update", "my_event"));
    }

    public void myEvent() {
        // Offline, only a toast shows, and the list already on screen stays.
        if (!Method.isNetworkAvailable(MyEvent.this)) {
            Toast.makeText(MyEvent.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        // The user id is appended straight to the URL; a missing extra is appended as the text
        // "null".
        client.get(Constant_Api.my_event + getIntent().getStringExtra("user_id"), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                List<SubCategoryList> list = new ArrayList<>();
                try {
                    JSONObject mainJson = new JSONObject(new String(responseBody));
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Each entry must carry all eighteen keys. One missing key throws before
                        // showEvents runs, so none of the events are shown, even those parsed
                        // earlier.
                        list.add(new SubCategoryList(object.getString("id"), object.getString("cat_id"), object.getString("event_title"),
                                object.getString("event_description"), object.getString("event_email"), object.getString("event_phone"),
                                object.getString("event_website"), object.getString("event_address"), object.getString("event_map_latitude"),
                                object.getString("event_map_longitude"), object.getString("event_start_date"), object.getString("event_start_time"),
                                object.getString("event_end_date"), object.getString("event_end_time"), object.getString("event_logo"),
                                object.getString("event_logo_thumb"), object.getString("event_banner"), object.getString("event_banner_thumb")));
                    }
                    // Swaps in the new list and adapter together; an empty array shows the no-data
                    // text.
                    showEvents(list);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure, the list shown before stays on screen.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
