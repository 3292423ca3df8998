/*
 * Runs a two-step Places lookup. An editor action on the search field sends the text as a
 * city-only autocomplete query, and the predictions fill a LocationSearchAdapter. Tapping a row
 * fetches that place's coordinates. On success the coordinates and the chosen CustomLocation are
 * written to CorePreferenceHelper, and a fragment result is posted for the host. finishInit uses
 * etSearch and suggestionView, so it needs the views that inflateElements looks up.
 */
package ch.belvavio.core.location

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import ch.belvavio.core.Core
import ch.belvavio.core.R
import ch.belvavio.core.config.Config
import ch.belvavio.core.config.CONFIG_WEATHER_SEARCH_LOCATION_RESULT
import ch.belvavio.core.config.SwipeDismissFragment
import ch.belvavio.core.utils.CorePreferenceHelper
import ch.belvavio.core.utils.RepeatSafeToast
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.textfield.TextInputEditText

/**
 * Searches cities by name and stores the chosen one as the custom place, together with its
 * coordinates. The Places key is passed in through the constructor; a fragment the system
 * recreates takes the one set up in Core.
 */
class LocationSearchFragment(private val placesApiKey: String = Core.Setup.placesApiKey) : SwipeDismissFragment(R.layout.location_search_fragment) {

    private val TAG = javaClass.simpleName

    private lateinit var suggestionView: WearableRecyclerView
    private lateinit var suggestionAdapter: LocationSearchAdapter
    private lateinit var etSearch: TextInputEditText

    private lateinit var placesClient: PlacesClient
    /**
     * Created on first use and then reused by every autocomplete request this fragment sends; the
     * place fetch is not given it.
     */
    private val token: AutocompleteSessionToken by lazy { AutocompleteSessionToken.newInstance() }

    override fun inflateElements(inflatedView: View) {
        suggestionView = inflatedView.findViewById(R.id.suggestionView)
        etSearch = inflatedView.findViewById(R.id.etSearch)
    }

    override fun finishInit() {
        super.finishInit()

        // The editor listener set here fires only on user input. By then initSuggestionView has
        // also run, so suggestionAdapter exists when results come back.
        initializePlaceAutoComplete()

        initSuggestionView()
    }

    private fun initSuggestionView() {
        suggestionAdapter = LocationSearchAdapter().apply {
            locationSelectionListener = object : LocationSearchAdapter.LocationSelectionListener {
                override fun onLocationSelected(customLocation: CustomLocation) {
                    fetchCoordinatesAndClose(customLocation)
                }
            }
        }
        suggestionView.layoutManager = LinearLayoutManager(fragContext)
        // The list's own size does not depend on its contents, so adapter updates can skip
        // re-measuring the whole view.
        suggestionView.setHasFixedSize(true)
        suggestionView.adapter = suggestionAdapter
    }


    private fun initializePlaceAutoComplete() {
        // Initialize the SDK
        Places.initialize(fragContext, placesApiKey)

        // Create a new Places client instance
        placesClient = Places.createClient(fragContext)

        etSearch.setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener when (actionId) {
                // All four of these IME actions count as submitting the search, and returning true
                // consumes the action.
                EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_SEARCH,
                EditorInfo.IME_ACTION_GO ,
                EditorInfo.IME_ACTION_NEXT -> {
                    Log.i(TAG, "Typing done")
                    // Empty text skips the search but still hides the keyboard; text made only of
                    // spaces is still sent as a query.
                    if (!etSearch.text.isNullOrEmpty())
                        searchPlaces(etSearch.text.toString())

                    (fragContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(etSearch.windowToken, 0)

                    return@setOnEditorActionListener true
                }

                else -> {
                    // Any other action returns false, leaving the editor to its default handling.
                    return@setOnEditorActionListener false
                }
            }
        }
    }

    private fun searchPlaces(query: String) {
        val request =
            FindAutocompletePredictionsRequest.builder()
                .setTypeFilter(TypeFilter.CITIES)
                .setSessionToken(token)
                .setQuery(query)
                .build()

        // Each successful response replaces the whole list, so an empty prediction list clears it.
        // A failure is only printed, and the previous results stay on screen.
        placesClient.findAutocompletePredictions(request).addOnSuccessListener { response ->
            Log.i(TAG, response.toString())

            suggestionAdapter.apply {
                setSearchResult(
                    ArrayList<CustomLocation>(
                        response.autocompletePredictions.map {
                            // Arguments go in the order place ID, full text, primary text,
                            // secondary text; passing null to the text getters gives the text
                            // without highlight styling.
                            CustomLocation(
                                it.placeId,
                                it.getFullText(null).toString(),
                                it.getPrimaryText(null).toString(),
                                it.getSecondaryText(null).toString(),
                            )
                        }
                    )
                )
            }
        }.addOnFailureListener { exception ->
            exception.printStackTrace()
        }
    }

    private fun fetchCoordinatesAndClose(customLocation: CustomLocation) {
        // Specify the fields to return.
        val placeFields = listOf(Place.Field.LAT_LNG)

        // Construct a request object, passing the place ID and fields array.
        val request: FetchPlaceRequest = FetchPlaceRequest.builder(customLocation.placeId, placeFields)
            .build()

        // Only LAT_LNG is requested. On failure nothing is saved and no fragment result is posted;
        // a toast tells the user.
        placesClient.fetchPlace(request)
            .addOnSuccessListener { response: FetchPlaceResponse ->
                val place = response.place
                Log.i(TAG, place.latLng.toString())

                // If the place comes back without a latLng, the GeoCoordinates default constants
                // are saved instead, and the chosen name is still stored.
                CorePreferenceHelper.saveCustomCoordinates(fragContext,
                    GeoCoordinates(
                        place.latLng?.latitude ?: GeoCoordinates.DEFAULT_LAT,
                        place.latLng?.longitude ?: GeoCoordinates.DEFAULT_LON
                    )
                )
                CorePreferenceHelper.saveCustomLocation(fragContext, customLocation)

                // The host has to listen on this exact request key; it receives the Config tagged
                // CONFIG_WEATHER_SEARCH_LOCATION_RESULT and the finished flag.
                setFragmentResult(
                    "frag_result_request_key",
                    bundleOf(
                        "frag_result_bundle_key" to Config(0, 0, 0, CONFIG_WEATHER_SEARCH_LOCATION_RESULT),
                        "fragment_finished_key" to true
                    )
                )
            }.addOnFailureListener { exception: Exception ->
                exception.printStackTrace()
                RepeatSafeToast.show(fragContext, "Unable to load, Please try again later!")
            }
    }

}
