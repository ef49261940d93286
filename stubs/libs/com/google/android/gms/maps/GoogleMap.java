// Stand-in for Google Play services' maps, which no registry serves here (a renderer): it keeps
// the camera and the markers and writes them into its view; a tap on the view becomes the
// position at that distance from the camera's centre.
package com.google.android.gms.maps;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final TextView view;
    private CameraUpdate camera = new CameraUpdate(new LatLng(0, 0), 2);
    private final List<MarkerOptions> markers = new ArrayList<>();

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void addMarker(MarkerOptions markerOptions) {
        markers.add(markerOptions);
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void animateCamera(CameraUpdate cameraUpdate) {
        camera = cameraUpdate;
        show();
    }

    public void setOnMapClickListener(final OnMapClickListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // as on a web map: 256 pixels span the world's 360 degrees at zoom 0
                    double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
                    listener.onMapClick(new LatLng(camera.latLng.latitude - (event.getY() - v.getHeight() / 2f) * degreesPerPixel,
                            camera.latLng.longitude + (event.getX() - v.getWidth() / 2f) * degreesPerPixel));
                }
                return true;
            }
        });
    }

    private void show() {
        StringBuilder text = new StringBuilder(String.format(Locale.US, "Map centred on %.5f, %.5f (zoom %.0f)",
                camera.latLng.latitude, camera.latLng.longitude, camera.zoom));
        for (MarkerOptions marker : markers) {
            text.append(String.format(Locale.US, "\nMarker %s at %.5f, %.5f", marker.getTitle(),
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
        view.setText(text);
    }
}
