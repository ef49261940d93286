/*
 * Hosts a Google map fragment, chooses a starting point in onMapReady, and keeps the latest tapped
 * point in latLng. On the button press the point is written as strings to the shared Constant_Api
 * fields and Method.location_app is set to true before the screen finishes; no activity result is
 * set.
 */
package com.pelvitor.eventapp.Activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Picks an event's position on the map: a tap moves the marker, the button hands its position
 * back through Constant_Api.select_Latitude and select_Longitude.
 */
public class LocationApp extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Starts at 0,0, so the button saves a value even when no start point or tap has replaced it,
     * or before the map has loaded.
     */
    private LatLng latLng = new LatLng(0, 0);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_app);
        Method.forceRTLIfSupported(getWindow(), LocationApp.this);

        Toolbar toolbar = findViewById(R.id.toolbar_location_app);
        toolbar.setTitle(getResources().getString(R.string.select_location));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_location_app);
        // The map loads asynchronously, and onMapReady runs later on this activity.
        mapFragment.getMapAsync(LocationApp.this);

        Button button = findViewById(R.id.button_location_app);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved as text, so 12.5 becomes "12.5".
                Constant_Api.select_Latitude = String.valueOf(latLng.latitude);
                Constant_Api.select_Longitude = String.valueOf(latLng.longitude);
                // Only this button sets the flag. Leaving through back or up changes neither it
                // nor the shared coordinates.
                Method.location_app = true;
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // starts on the event being edited, else on the user's known location
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // When Method.map_type is set, the start point comes from the first entry of
        // Constant_Api.eventDetail_Lists, whose coordinate strings are parsed as doubles.
        if (Method.map_type) {
            latLng = new LatLng(Double.parseDouble(Constant_Api.eventDetail_Lists.get(0).getEvent_map_latitude()),
                    Double.parseDouble(Constant_Api.eventDetail_Lists.get(0).getEvent_map_longitude()));
        } else if (!Constant_Api.stringLatitude.equals("")) {
            latLng = new LatLng(Double.parseDouble(Constant_Api.stringLatitude), Double.parseDouble(Constant_Api.stringLongitude));
        } else {
            try {
                // Without location permission this throws SecurityException, which is caught, and
                // latLng stays at 0,0. A null result, when the provider has no fix, also keeps
                // 0,0.
                Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        googleMap.addMarker(new MarkerOptions().position(latLng).title(""));
        // Moves the camera to the start point at zoom level 12.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                latLng = point;
                // Clearing before re-adding keeps a single marker. Because latLng follows each
                // tap, the last tap is the point the button saves.
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions().position(point).title(""));
            }
        });
    }
}
