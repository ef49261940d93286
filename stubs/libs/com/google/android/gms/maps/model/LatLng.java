// Stand-in for Google Play services' maps, which no registry serves here (a renderer): a position.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
