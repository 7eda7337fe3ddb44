/*
 * Shows each beach stored in the Parse "beaches" class as a marker on a Google map. When the user
 * taps a marker's info window, it remembers that beach and opens the beach screen for the stored
 * user type. onCreate asks the map fragment for the map asynchronously. onMapReady then queries
 * the beaches in creation order and tags each marker with its position in that list. chooseBeach
 * reads the tag back as the data index, writes the beach to the "userInfo" preferences and passes
 * the same values as intent extras, so the next screen can read either.
 */
package com.elsarex.seau;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class MapDisplay extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_display);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // the beaches in the data's order: a beach's place in it is the dataIndex of its forecast
        ParseQuery<ParseObject> query = ParseQuery.getQuery("beaches");
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                // On a failed query the error is only logged and the map stays without markers.
                if (e != null) {
                    Log.d("yadin", "Error: " + e.getMessage());
                    return;
                }
                for (int i = 0; i < objects.size(); i++) {
                    ParseGeoPoint location = objects.get(i).getParseGeoPoint("location");
                    Marker marker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .title(objects.get(i).getString("title"))
                            .snippet(objects.get(i).getString("subtitle")));
                    // The tag is the list position, e.g. the third beach in creation order is
                    // tagged 2.
                    marker.setTag(i);
                }
            }
        });
        // The listener is registered before any marker exists, so it only ever sees markers that
        // the query callback added and tagged.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                chooseBeach(marker);
            }
        });
    }

    private void chooseBeach(Marker marker) {
        // Unboxing the tag relies on the marker having been tagged in onMapReady.
        int dataIndex = (Integer) marker.getTag();
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userType = sp.getString("userType", null);
        // The preferences hold the index and coordinates as strings, while the intent carries
        // dataIndex as an int. apply updates the in-memory values at once, so the next screen
        // already reads these keys.
        sp.edit().putString("beachTitle", marker.getTitle())
                .putString("beachSubtitle", marker.getSnippet())
                .putString("dataIndex", String.valueOf(dataIndex))
                .putString("lat", String.valueOf(marker.getPosition().latitude))
                .putString("lng", String.valueOf(marker.getPosition().longitude))
                .apply();
        Intent intent = new Intent(this, UserType.screenOf(userType));
        intent.putExtra("title", marker.getTitle());
        intent.putExtra("subtitle", marker.getSnippet());
        intent.putExtra("dataIndex", dataIndex);
        intent.putExtra("userType", userType);
        startActivity(intent);
        // Finishing keeps the map off the back stack.
        finish();
    }
}
