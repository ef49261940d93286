// Stand-in for Google Play services' maps, which no registry serves here (a renderer): it draws no
// map; its view says in words where the camera and the markers are (see GoogleMap).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private GoogleMap googleMap;
    private OnMapReadyCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        googleMap = new GoogleMap(textView);
        if (callback != null) {
            callback.onMapReady(googleMap);
            callback = null;
        }
        return textView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (googleMap != null) {
            callback.onMapReady(googleMap);
        } else {
            this.callback = callback;
        }
    }
}
