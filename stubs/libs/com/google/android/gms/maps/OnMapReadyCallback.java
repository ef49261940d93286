// Stand-in for Google Play services' maps, which no registry serves here (a renderer): see SupportMapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
