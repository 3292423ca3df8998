// Stand-in for the Google Places SDK for Android (not served in the needed version): only the
// members the project calls. It searches a small city list shipped as places/cities.csv.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    CITIES
}
