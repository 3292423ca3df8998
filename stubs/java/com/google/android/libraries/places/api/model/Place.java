// Stand-in for the Google Places SDK for Android (not served in the needed version): only the
// members the project calls. It searches a small city list shipped as places/cities.csv.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** A fetched place; fields not asked for in the request stay null. */
public final class Place {
    public enum Field {
        LAT_LNG
    }

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
