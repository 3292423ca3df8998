// Stand-in for the Google Places SDK for Android (not served in the needed version): only the
// members the project calls. It searches a small city list shipped as places/cities.csv.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Answers from the rows of places/cities.csv: name, region, country, latitude, longitude. */
public final class PlacesClient {
    private final List<String[]> cities = new ArrayList<>();

    public PlacesClient() {
        InputStream in = PlacesClient.class.getResourceAsStream("/places/cities.csv");
        if (in == null) {
            throw new IllegalStateException("places/cities.csv not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    cities.add(line.split(","));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Cities whose name starts with the query, ignoring case. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.query == null ? "" : request.query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (String[] city : cities) {
            // Only a prefix of the city name matches, and the request's type filter and session
            // token are ignored. The Places service also matches later words of a place's text and
            // applies the filter.
            if (!query.isEmpty() && city[0].toLowerCase(Locale.ROOT).startsWith(query)) {
                predictions.add(new AutocompletePrediction(placeId(city), city[0], city[1] + ", " + city[2], query.length()));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (String[] city : cities) {
            if (placeId(city).equals(request.placeId)) {
                LatLng latLng = request.placeFields.contains(Place.Field.LAT_LNG)
                        ? new LatLng(Double.parseDouble(city[3]), Double.parseDouble(city[4]))
                        : null;
                return Tasks.forResult(new FetchPlaceResponse(new Place(latLng)));
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: unknown place id " + request.placeId)));
    }

    /** e.g. "city:bern:switzerland" */
    private static String placeId(String[] city) {
        return ("city:" + city[0] + ":" + city[2]).toLowerCase(Locale.ROOT).replace(' ', '-');
    }
}
