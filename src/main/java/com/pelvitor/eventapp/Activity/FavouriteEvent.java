/*
 * Builds a toolbar list screen whose default rows come from the local DatabaseHandler, with title,
 * refresh, adapter and openEvent as the points subclasses override. onCreate builds the views and
 * a Method bound to a callback that turns a row position into openEvent with that row's id.
 * onResume then calls refresh, which hands a list to showEvents. showEvents replaces eventLists,
 * toggles the empty-state text and installs a fresh adapter over the new list.
 */
package com.pelvitor.eventapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvitor.eventapp.Adapter.SubCategoryAdapter;
import com.pelvitor.eventapp.DataBase.DatabaseHandler;
import com.pelvitor.eventapp.InterFace.InterstitialAdView;
import com.pelvitor.eventapp.Item.SubCategoryList;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Method;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the favourite events; RecentEvent and MyEvent list theirs on the same screen.
 */
public class FavouriteEvent extends AppCompatActivity {

    /**
     * Built in onCreate with a position callback. Adapters receive it so that a row tap comes back
     * here as a position.
     */
    public Method method;
    public DatabaseHandler db;
    /**
     * Replaced, not cleared, on each showEvents call. The position callback reads whichever list
     * is current at the time of the tap.
     */
    public List<SubCategoryList> eventLists = new ArrayList<>();
    /**
     * Public so that subclasses loading from the network can show and hide it.
     */
    public ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView textView_no_data_found;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        Method.forceRTLIfSupported(getWindow(), FavouriteEvent.this);

        Toolbar toolbar = findViewById(R.id.toolbar_event_list);
        // title() runs inside onCreate, so an override must not rely on state that a subclass sets
        // after super.onCreate.
        toolbar.setTitle(getResources().getString(title()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        db = new DatabaseHandler(FavouriteEvent.this);
        method = new Method(FavouriteEvent.this, new InterstitialAdView() {
            @Override
            public void position(int pos) {
                // pos indexes eventLists, so a tap on the third row gives pos 2 and opens that
                // event's id.
                openEvent(eventLists.get(pos).getId());
            }
        });

        progressBar = findViewById(R.id.progressbar_event_list);
        textView_no_data_found = findViewById(R.id.textView_event_list);
        recyclerView = findViewById(R.id.recyclerView_event_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(FavouriteEvent.this));

        progressBar.setVisibility(View.GONE);
        textView_no_data_found.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start, and again each time the screen returns to the
        // foreground.
        refresh();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public int title() {
        return R.string.favourite;
    }

    // reloads the list each time the screen comes back, so an unfavourited event has left it
    public void refresh() {
        showEvents(db.getEventDetailFav());
    }

    /**
     * A new adapter is built on every showEvents call, over the list reference current at that
     * moment.
     */
    public RecyclerView.Adapter adapter() {
        return new SubCategoryAdapter(FavouriteEvent.this, eventLists, method);
    }

    public void openEvent(String id) {
        // Passes the event id and a "simple" type extra; MyEvent overrides this with its own type
        // values.
        startActivity(new Intent(FavouriteEvent.this, EventDetail.class).putExtra("id", id).putExtra("type", "simple"));
    }

    public void showEvents(List<SubCategoryList> list) {
        eventLists = list;
        // An empty list, such as zero favourites, shows the no-data text; any other size hides it.
        textView_no_data_found.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(adapter());
    }
}
