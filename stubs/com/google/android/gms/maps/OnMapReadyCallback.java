// Stand-in for the Google Maps Android API, which draws through Google Play services that this
// machine lacks: see SupportMapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
