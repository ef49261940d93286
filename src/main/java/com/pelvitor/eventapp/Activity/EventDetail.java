/*
 * Shows one event, chosen by the id passed in the launching Intent. onCreate binds the views and
 * calls eventDetail. Its HTTP callback parses the EVENT_APP array into the static
 * Constant_Api.eventDetail_Lists, then fills the texts, images, map and contact click handlers
 * from entry 0. Every later action (favourite, share, map marker, directions, edit) reads that
 * same entry 0, so each one either checks the list size first or is only reachable after a load.
 * Directions use cached coordinates when they exist; otherwise a one-shot network location request
 * is handled by the LocationListener callbacks.
 */
package com.pelvitor.eventapp.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.pelvitor.eventapp.DataBase.DatabaseHandler;
import com.pelvitor.eventapp.Item.SubCategoryList;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own map-ready callback, so onMapReady runs after eventDetail calls getMapAsync. It
 * is also its own location listener, registered only by getLocation.
 */
public class EventDetail extends AppCompatActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Public so the anonymous AppBarLayout listener can retitle it while the user scrolls.
     */
    public Toolbar toolbar;
    private View view;
    /**
     * Kept from onCreateOptionsMenu so the network callback can change menu icons and visibility
     * later. It is null until the menu has been created.
     */
    private Menu menu;
    private Method method;
    private ProgressDialog progressDialog;
    private LocationManager locationManager;
    private Animation myAnim;

    private ImageView imageView, imageView_map, imageView_logo, imageView_email, imageView_phone, imageView_web;
    private ProgressBar progressBar;
    private TextView textView_data, textView_title, textView_address, textView_address_two, textView_time, textView_phone, textView_email, textView_web, textView_detail;
    private LinearLayout linearLayout, linearLayout_web, linearLayout_phone, linearLayout_email;
    private SupportMapFragment mapFragment;
    private DatabaseHandler db;

    private Button button;

    /**
     * id, type and type_update are read from the Intent extras in onCreate. The value of type
     * decides whether booking or the edit menu is shown.
     */
    public String id, type, type_update;

    /**
     * Turns true once the options menu exists. The eventDetail callback checks it before touching
     * menu, because the response may arrive before or after the menu is built.
     */
    private boolean isMenu = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds the screen, reads the launch extras, sizes the banner and starts the detail request.
     * The request only starts when a network is available; otherwise just a toast is shown and the
     * layout stays unfilled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        // Called right after setContentView so the window direction is set before any of the views
        // below are configured.
        Method.forceRTLIfSupported(getWindow(), EventDetail.this);

        method = new Method(EventDetail.this);
        db = new DatabaseHandler(this);
        progressDialog = new ProgressDialog(EventDetail.this);
        myAnim = AnimationUtils.loadAnimation(EventDetail.this, R.anim.bounce);

        // Extras are plain strings. If type is missing, the type.equals calls below and in
        // onCreateOptionsMenu depend on it being non-null.
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        type_update = intent.getStringExtra("type_update");

        int width = method.getScreenWidth();

        toolbar = findViewById(R.id.toolbar_event_detail);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        // Shows the "event detail" title only when the app bar is fully collapsed, and clears it
        // otherwise. isShow prevents resetting the title on every scroll frame while it is already
        // blank.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read lazily on the first offset event and then reused. -1
                // marks "not yet measured".
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 down to minus the scroll range. For example, with a
                // range of 300, an offset of -300 sums to 0, which means fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    toolbar.setTitle(getResources().getString(R.string.event_detail));
                    isShow = true;
                } else if (isShow) {
                    toolbar.setTitle("");
                    isShow = false;
                }
            }
        });

        progressBar = findViewById(R.id.progressbar_event_detail);
        linearLayout = findViewById(R.id.linearLayout_event_detail);
        imageView = findViewById(R.id.imageView_event_detail);
        view = findViewById(R.id.view_event_detail);
        imageView_logo = findViewById(R.id.imageView_logo_event_detail);
        imageView_map = findViewById(R.id.imageView_map_event_detail);
        imageView_phone = findViewById(R.id.imageView_phone_event_detail);
        imageView_email = findViewById(R.id.imageView_email_event_detail);
        imageView_web = findViewById(R.id.imageView_web_event_detail);

        textView_data = findViewById(R.id.textView_event_detail);
        textView_title = findViewById(R.id.textView_title_event_detail);
        textView_address = findViewById(R.id.textView_address_event_detail);
        textView_address_two = findViewById(R.id.textView_address_two_event_detail);
        textView_time = findViewById(R.id.textView_time_event_detail);
        textView_phone = findViewById(R.id.textView_phone_event_detail);
        textView_email = findViewById(R.id.textView_email_event_detail);
        textView_web = findViewById(R.id.textView_web_event_detail);
        textView_detail = findViewById(R.id.textView_detail_event_detail);
        button = findViewById(R.id.button_event_booking_event_detail);

        linearLayout_web = findViewById(R.id.linearLayout_web_event_detail);
        linearLayout_phone = findViewById(R.id.linearLayout_phone_event_detail);
        linearLayout_email = findViewById(R.id.linearLayout_email_event_detail);

        // The "no data" text starts hidden. The callback shows it only when the server returns no
        // event and the menu already exists.
        textView_data.setVisibility(View.GONE);

        // "my_event" means the viewer's own listing, so the booking button is hidden. The edit
        // menu item is made visible instead in onCreateOptionsMenu.
        if (type.equals("my_event")) {
            button.setVisibility(View.GONE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only the event id. The booking screen receives no other event fields
                // from here.
                startActivity(new Intent(EventDetail.this, EventBooking.class).putExtra("event_id", id));
            }
        });

        // The banner and the view overlaying it get the full screen width and half that width plus
        // 40 px in height. For example, a width of 1080 gives 1080 × 580.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width / 2 + 40);
        imageView.setLayoutParams(params);
        view.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 2 + 40));

        // The fragment is looked up now, but the map is only requested in the success callback,
        // once coordinates are in the list.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        if (Method.isNetworkAvailable(EventDetail.this)) {
            eventDetail();
        } else {
            Toast.makeText(EventDetail.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the event_detail menu and records that it exists, so the network callback can set
     * the favourite icon or hide items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.event_detail, menu);
        this.menu = menu;
        if (!isMenu) {
            isMenu = true;
        }

        // action_edit is shown only for the viewer's own events, matching the booking button being
        // hidden in onCreate.
        MenuItem item = menu.findItem(R.id.action_edit);
        if (type.equals("my_event")) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    /**
     * Dispatches the menu actions. Favourite and share are ignored while no event is loaded, and
     * every branch returns true, so the event is always treated as handled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_favourite:
                if (Constant_Api.eventDetail_Lists.size() > 0) {
                    // A true result from checkId_Fav leads to adding the event and showing the
                    // filled icon. A false result leads to removing it. The eventDetail callback
                    // uses the same mapping to pick the starting icon.
                    if (db.checkId_Fav(Constant_Api.eventDetail_Lists.get(0).getId())) {
                        favourite();
                        item.setIcon(R.drawable.ic_fav_hov);
                        Toast.makeText(EventDetail.this, getResources().getString(R.string.add_to_favourite), Toast.LENGTH_SHORT).show();

                    } else {
                        un_favourite();
                        item.setIcon(R.drawable.ic_fav);
                        Toast.makeText(EventDetail.this, getResources().getString(R.string.remove_to_favourite), Toast.LENGTH_SHORT).show();
                    }

                }
                break;

            case R.id.action_share:
                if (Constant_Api.eventDetail_Lists.size() > 0) {
                    // Share needs the storage permission flag kept in Method. Method.share is set
                    // before share_save, so that shared flag is already true during the call.
                    if (Method.allowPermitionExternalStorage) {
                        Method.share = true;
                        // Builds the same "start date start time to end date end time" string as
                        // the detail screen. The pieces are joined by single spaces, with the
                        // localized R.string.to in the middle.
                        String date_time = Constant_Api.eventDetail_Lists.get(0).getEvent_start_date() + " " +
                                Constant_Api.eventDetail_Lists.get(0).getEvent_start_time() + " " +
                                getResources().getString(R.string.to) + " " +
                                Constant_Api.eventDetail_Lists.get(0).getEvent_end_date() + " " +
                                Constant_Api.eventDetail_Lists.get(0).getEvent_end_time();
                        method.share_save(Constant_Api.eventDetail_Lists.get(0).getEvent_banner(), Constant_Api.eventDetail_Lists.get(0).getEvent_title(), Constant_Api.eventDetail_Lists.get(0).getEvent_address(), date_time,
                                Constant_Api.eventDetail_Lists.get(0).getEvent_phone(), Constant_Api.eventDetail_Lists.get(0).getEvent_email(),
                                Constant_Api.eventDetail_Lists.get(0).getEvent_website(), Constant_Api.eventDetail_Lists.get(0).getEvent_description());

                    } else {
                        Toast.makeText(EventDetail.this, getResources().getString(R.string.cannot_use_share_permission), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.edit_event:
                // Index 0 is the only entry this screen ever reads from
                // Constant_Api.eventDetail_Lists, and it is passed to EditEvent as the string "0".
                startActivity(new Intent(EventDetail.this, EditEvent.class).putExtra("position", "0"));
                break;

            case R.id.delete_event:
                if (Method.isNetworkAvailable(EventDetail.this)) {
                    // Deletion runs only with a network. It uses this activity's id field, which
                    // comes from the launch Intent rather than the parsed list.
                    delete_event(id);
                } else {
                    Toast.makeText(EventDetail.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
                break;
        }

        return true;
    }

    /**
     * Places a marker at the loaded event's coordinates and animates the camera there. It only
     * runs after getMapAsync, which the success callback calls once entry 0 exists.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The coordinates arrive from the server as strings and are parsed to doubles here.
        LatLng latLng = new LatLng(Double.parseDouble(Constant_Api.eventDetail_Lists.get(0).getEvent_map_latitude()),
                Double.parseDouble(Constant_Api.eventDetail_Lists.get(0).getEvent_map_longitude()));
        googleMap.addMarker(new MarkerOptions().position(latLng).title(""));
        // Zoom level 12 frames the marker together with its surrounding area.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * A location request still waiting for its fix ends with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Clears the shared list and shows the progress bar, then fetches Constant_Api.event_detail
     * with the id appended. On success it parses every array element into the list, then drives
     * the whole UI from entry 0. On failure it only hides the progress bar.
     */
    public void eventDetail() {

        // The list is static and shared. Clearing it first stops a previously viewed event from
        // showing, or being favourited or shared, if this response is empty or fails.
        Constant_Api.eventDetail_Lists.clear();
        progressBar.setVisibility(View.VISIBLE);

        String url = Constant_Api.event_detail + id;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.d("Response", new String(bytes));

                String res = new String(bytes);
                try {
                    JSONObject mainJson = new JSONObject(res);
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    JSONObject objJson;
                    // Each element becomes one SubCategoryList. A missing key throws
                    // JSONException, which skips the rest of the loop; the catch hides the progress
                    // bar.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        objJson = jsonArray.getJSONObject(j);

                        String id = objJson.getString("id");
                        String cat_id = objJson.getString("cat_id");
                        String event_title = objJson.getString("event_title");
                        String event_description = objJson.getString("event_description");
                        String event_email = objJson.getString("event_email");
                        String event_phone = objJson.getString("event_phone");
                        String event_website = objJson.getString("event_website");
                        String event_address = objJson.getString("event_address");
                        String event_map_latitude = objJson.getString("event_map_latitude");
                        String event_map_longitude = objJson.getString("event_map_longitude");
                        String event_start_date = objJson.getString("event_start_date");
                        String event_start_time = objJson.getString("event_start_time");
                        String event_end_date = objJson.getString("event_end_date");
                        String event_end_time = objJson.getString("event_end_time");
                        String event_logo = objJson.getString("event_logo");
                        String event_logo_thumb = objJson.getString("event_logo_thumb");
                        String event_banner = objJson.getString("event_banner");
                        String event_banner_thumb = objJson.getString("event_banner_thumb");

                        Constant_Api.eventDetail_Lists.add(new SubCategoryList(id, cat_id, event_title, event_description, event_email, event_phone, event_website, event_address,
                                event_map_latitude, event_map_longitude, event_start_date, event_start_time, event_end_date, event_end_time,
                                event_logo, event_logo_thumb, event_banner, event_banner_thumb));

                    }

                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }

                // An empty list after parsing means the event no longer exists or could not be
                // read. The else branch hides the content and removes local copies.
                if (Constant_Api.eventDetail_Lists.size() > 0) {

                    // When checkId_Recent_View returns false, the stored recent-view row is
                    // refreshed with the current title, dates and images.
                    if (!db.checkId_Recent_View(Constant_Api.eventDetail_Lists.get(0).getId())) {
                        db.update_recent(Constant_Api.eventDetail_Lists.get(0).getId(), Constant_Api.eventDetail_Lists.get(0).getEvent_title(), Constant_Api.eventDetail_Lists.get(0).getEvent_start_date(),
                                Constant_Api.eventDetail_Lists.get(0).getEvent_start_time(), Constant_Api.eventDetail_Lists.get(0).getEvent_end_date(),
                                Constant_Api.eventDetail_Lists.get(0).getEvent_end_time(), Constant_Api.eventDetail_Lists.get(0).getEvent_logo(),
                                Constant_Api.eventDetail_Lists.get(0).getEvent_logo_thumb(), Constant_Api.eventDetail_Lists.get(0).getEvent_banner(),
                                Constant_Api.eventDetail_Lists.get(0).getEvent_banner_thumb());
                    }

                    // The same refresh is applied to the favourites row, so a favourited event
                    // keeps its data in step with the server.
                    if (!db.checkId_Fav(Constant_Api.eventDetail_Lists.get(0).getId())) {
                        db.update_fav(Constant_Api.eventDetail_Lists.get(0).getId(), Constant_Api.eventDetail_Lists.get(0).getEvent_title(), Constant_Api.eventDetail_Lists.get(0).getEvent_start_date(),
                                Constant_Api.eventDetail_Lists.get(0).getEvent_start_time(), Constant_Api.eventDetail_Lists.get(0).getEvent_end_date(),
                                Constant_Api.eventDetail_Lists.get(0).getEvent_end_time(), Constant_Api.eventDetail_Lists.get(0).getEvent_logo(),
                                Constant_Api.eventDetail_Lists.get(0).getEvent_logo_thumb(), Constant_Api.eventDetail_Lists.get(0).getEvent_banner(),
                                Constant_Api.eventDetail_Lists.get(0).getEvent_banner_thumb());
                    }

                    // The favourite icon can only be set if the menu already exists. If the menu
                    // is built after this callback, it keeps the icon from its XML.
                    if (isMenu) {
                        if (db.checkId_Fav(Constant_Api.eventDetail_Lists.get(0).getId())) {
                            menu.findItem(R.id.action_favourite).setIcon(ContextCompat.getDrawable(EventDetail.this, R.drawable.ic_fav));
                        } else {
                            menu.findItem(R.id.action_favourite).setIcon(ContextCompat.getDrawable(EventDetail.this, R.drawable.ic_fav_hov));
                        }
                    }

                    // Requested only here, so onMapReady can count on entry 0 being present.
                    mapFragment.getMapAsync(EventDetail.this);

                    // Same space-joined start/end text that the share action builds.
                    String date_time = Constant_Api.eventDetail_Lists.get(0).getEvent_start_date() + " " +
                            Constant_Api.eventDetail_Lists.get(0).getEvent_start_time() + " " +
                            getResources().getString(R.string.to) + " " +
                            Constant_Api.eventDetail_Lists.get(0).getEvent_end_date() + " " +
                            Constant_Api.eventDetail_Lists.get(0).getEvent_end_time();

                    Picasso.get().load(Constant_Api.eventDetail_Lists.get(0).getEvent_banner()).into(imageView);
                    Picasso.get().load(Constant_Api.eventDetail_Lists.get(0).getEvent_logo_thumb()).into(imageView_logo);

                    textView_title.setText(Constant_Api.eventDetail_Lists.get(0).getEvent_title());
                    // The address and description are rendered as HTML. The address fills both
                    // address views.
                    textView_address.setText(Html.fromHtml(Constant_Api.eventDetail_Lists.get(0).getEvent_address()));
                    textView_address_two.setText(Html.fromHtml(Constant_Api.eventDetail_Lists.get(0).getEvent_address()));
                    textView_time.setText(date_time);
                    textView_phone.setText(Constant_Api.eventDetail_Lists.get(0).getEvent_phone());
                    textView_email.setText(Constant_Api.eventDetail_Lists.get(0).getEvent_email());
                    textView_web.setText(Constant_Api.eventDetail_Lists.get(0).getEvent_website());
                    textView_detail.setText(Html.fromHtml(Constant_Api.eventDetail_Lists.get(0).getEvent_description()));

                    // Opens the website with ACTION_VIEW. A missing handler or an unparsable URL
                    // is caught and reported as a generic error toast.
                    linearLayout_web.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            imageView_web.startAnimation(myAnim);
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant_Api.eventDetail_Lists.get(0).getEvent_website()));
                                startActivity(intent);
                            } catch (Exception ignored) {
                                Toast.makeText(EventDetail.this, getResources().getString(R.string.something_went_to_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    linearLayout_phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageView_phone.startAnimation(myAnim);

                            try {
                                // ACTION_DIAL only pre-fills the dialler with a tel: URI; it
                                // places no call itself.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + Constant_Api.eventDetail_Lists.get(0).getEvent_phone()));
                                startActivity(intent);
                            } catch (Exception ignored) {
                                Toast.makeText(EventDetail.this, getResources().getString(R.string.something_went_to_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    linearLayout_email.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageView_email.startAnimation(myAnim);

                            try {
                                // Sends a plain-text ACTION_SEND with the event email as
                                // recipient. Only ActivityNotFoundException is caught here, unlike
                                // the other handlers.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{Constant_Api.eventDetail_Lists.get(0).getEvent_email()});
                                i.setData(Uri.parse("mailto:"));
                                i.setType("text/plain");
                                startActivity(i);
                            } catch (ActivityNotFoundException ignored) {
                                Toast.makeText(EventDetail.this, getResources().getString(R.string.something_went_to_wrong), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    // Opens turn-by-turn directions from the user to the event. The progress
                    // dialog stays up until an outcome is reached: launch, error, missing
                    // permission, missing app, or a location reply.
                    imageView_map.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageView_map.startAnimation(myAnim);

                            progressDialog.show();
                            progressDialog.setMessage(getResources().getString(R.string.loading));
                            progressDialog.setCancelable(false);

                            // Method.isAppInstalled gates the launch because the intent below
                            // names a specific maps activity class. Without that app,
                            // startActivity would fail.
                            if (Method.isAppInstalled(EventDetail.this)) {
                                // Nested without braces: the else below getLocation belongs to the
                                // coordinate check, and the final else belongs to this permission
                                // flag. A saved latitude in Constant_Api is used directly; an
                                // empty one triggers a fresh location request.
                                if (Method.allowPermitionExternalStorage)
                                    if (!Constant_Api.stringLatitude.equals("") && !Constant_Api.stringLatitude.isEmpty()) {
                                        try {

                                            String eventDetail_map_latitude = Constant_Api.eventDetail_Lists.get(0).getEvent_map_latitude();
                                            String eventDetail_map_longitude = Constant_Api.eventDetail_Lists.get(0).getEvent_map_longitude();

                                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                    Uri.parse("http://maps.google.com/maps?saddr=+" +
                                                            Constant_Api.stringLatitude + "," +
                                                            Constant_Api.stringLongitude + "&daddr=" +
                                                            eventDetail_map_latitude + "," +
                                                            eventDetail_map_longitude));
                                            // Pins the maps app's own activity so the intent does
                                            // not open a browser or a chooser.
                                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                            startActivity(intent);

                                        } catch (Exception ignored) {
                                            progressDialog.dismiss();
                                            Toast.makeText(EventDetail.this, getResources().getString(R.string.something_went_to_wrong), Toast.LENGTH_SHORT).show();
                                        }


                                        // Reached after both launch and failure, so the dialog is
                                        // always closed on this path.
                                        progressDialog.dismiss();
                                    } else {
                                        // The dialog is left open here; onLocationChanged or the
                                        // provider callbacks dismiss it.
                                        getLocation();
                                    }
                                else {
                                    progressDialog.dismiss();
                                    Toast.makeText(EventDetail.this, getResources().getString(R.string.please_allowlocation), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(EventDetail.this, getResources().getString(R.string.map_not_install), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });


                } else {
                    // Shown only once the menu exists. Favourite and share are hidden and the
                    // content is swapped for the "no data" text, because entry 0 is missing.
                    if (isMenu) {
                        MenuItem item = menu.findItem(R.id.action_favourite);
                        MenuItem item2 = menu.findItem(R.id.action_share);
                        item.setVisible(false);
                        item2.setVisible(false);
                        linearLayout.setVisibility(View.GONE);
                        textView_data.setVisibility(View.VISIBLE);
                    }

                    // Local copies are removed only when the check methods return false for this
                    // id, mirroring the refresh conditions above.
                    if (!db.checkId_Recent_View(id)) {
                        db.deleteDetail(id);
                    }
                    if (!db.checkId_Fav(id)) {
                        db.deleteFav(id);
                    }
                }
            }

            // Network failures only hide the progress bar. The list stays empty, so the menu
            // actions do nothing.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stores a favourite row built from entry 0's id, title, dates and image fields. It is only
     * called from the menu after a size check.
     */
    public void favourite() {

        db.addDetailFav(new SubCategoryList(Constant_Api.eventDetail_Lists.get(0).getId(), Constant_Api.eventDetail_Lists.get(0).getEvent_title(),
                Constant_Api.eventDetail_Lists.get(0).getEvent_start_date(), Constant_Api.eventDetail_Lists.get(0).getEvent_start_time(),
                Constant_Api.eventDetail_Lists.get(0).getEvent_end_date(), Constant_Api.eventDetail_Lists.get(0).getEvent_end_time(),
                Constant_Api.eventDetail_Lists.get(0).getEvent_logo(), Constant_Api.eventDetail_Lists.get(0).getEvent_logo_thumb(),
                Constant_Api.eventDetail_Lists.get(0).getEvent_banner(), Constant_Api.eventDetail_Lists.get(0).getEvent_banner_thumb()));

    }

    /**
     * Removes the favourite row keyed by entry 0's id.
     */
    public void un_favourite() {

        db.deleteFav(Constant_Api.eventDetail_Lists.get(0).getId());

    }

    /**
     * Calls Constant_Api.event_delete with the id and shows every server message. Success is
     * signalled by the string "1", not a number.
     */
    public void delete_event(String id) {
        progressBar.setVisibility(View.VISIBLE);
        String delete_url = Constant_Api.event_delete + id;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(delete_url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.d("Response", new String(bytes));

                String res = new String(bytes);
                try {
                    JSONObject mainJson = new JSONObject(res);
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    JSONObject objJson;
                    for (int j = 0; j < jsonArray.length(); j++) {
                        objJson = jsonArray.getJSONObject(j);

                        String ms = objJson.getString("msg");
                        String success = objJson.getString("success");

                        if (success.equals("1")) {
                            // Sets the shared static Method.event_delete flag, then closes this
                            // screen, because the event it shows no longer exists.
                            Method.event_delete = true;
                            Toast.makeText(EventDetail.this, ms, Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } else {
                            Toast.makeText(EventDetail.this, ms, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Hidden after the reply is read, or in the catch when it can't be.
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the network provider for updates, with this activity as listener. A SecurityException,
     * raised when location permission is missing, closes the dialog and asks the user to allow
     * location.
     */
    public void getLocation() {

        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // The provider calls back at most every 5000 ms and only after 5 m of movement.
            // onLocationChanged unregisters after the first fix, so the request behaves as
            // one-shot.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
        } catch (SecurityException e) {
            progressDialog.dismiss();
            Toast.makeText(EventDetail.this, getResources().getString(R.string.please_allowlocation), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Uses the first fix as the start point and the event coordinates as the destination, then
     * opens the same maps activity as the cached-coordinate path.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Unregistered before anything else, so a second fix cannot launch directions twice.
        locationManager.removeUpdates(this);
        try {

            String eventDetail_map_latitude = Constant_Api.eventDetail_Lists.get(0).getEvent_map_latitude();
            String eventDetail_map_longitude = Constant_Api.eventDetail_Lists.get(0).getEvent_map_longitude();
            double lat = location.getLatitude();
            double lng = location.getLongitude();

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr=+" + lat + "," + lng + "&daddr=" + eventDetail_map_latitude + "," + eventDetail_map_longitude));
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);

        } catch (Exception ignored) {
            Toast.makeText(EventDetail.this, getResources().getString(R.string.something_went_to_wrong), Toast.LENGTH_SHORT).show();
        }

        // Runs after both success and failure, ending the loading state started by the map click.
        progressDialog.dismiss();
    }

    /**
     * Any provider status change stops updates and closes the dialog without opening directions,
     * as enabling a provider does.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        progressDialog.dismiss();
        locationManager.removeUpdates(this);
    }

    /**
     * Enabling a provider cancels the pending request and closes the dialog without opening
     * directions.
     */
    @Override
    public void onProviderEnabled(String provider) {
        progressDialog.dismiss();
        locationManager.removeUpdates(this);
    }

    /**
     * Updates stay registered here. The user only sees a toast asking them to turn location on.
     */
    @Override
    public void onProviderDisabled(String provider) {
        progressDialog.dismiss();
        Toast.makeText(EventDetail.this, getResources().getString(R.string.please_location), Toast.LENGTH_SHORT).show();
    }
}
