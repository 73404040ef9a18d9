/*
 * Suggests places for the text typed into an autocomplete field. Android runs the filter's
 * performFiltering on a worker thread. There autocomplete fetches the web service's JSON for the
 * text, and PlaceJSONParser turns it into one map per prediction. publishResults then replaces the
 * adapter's rows with those descriptions on the main thread.
 */
package com.rallalio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.rallalio.app.Constants;
import com.rallalio.custom.PlaceJSONParser;

import org.json.JSONObject;

import okio.BufferedSource;
import okio.Okio;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Place suggestions for the typed text, from the Places autocomplete web service.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    public GooglePlacesAutocompleteAdapter(Context context, int rowLayout, int textViewId) {
        super(context, rowLayout, textViewId);
    }

    /* Each prediction's description for the input, read with PlaceJSONParser. */
    private List<String> autocomplete(String input) throws Exception {
        String body;
        // The input is URL-encoded as UTF-8, so the spaces and commas of a typed address stay
        // inside one query value. Try-with-resources closes the stream even when reading fails.
        try (BufferedSource in = Okio.buffer(Okio.source(new URL(Constants.placesUrl() + "?input=" + URLEncoder.encode(input, "UTF-8")).openStream()))) {
            body = in.readUtf8();
        }
        List<String> descriptions = new ArrayList<>();
        // A prediction without a "description" key adds null to the list.
        for (HashMap<String, String> place : new PlaceJSONParser().parse(new JSONObject(body))) {
            descriptions.add(place.get("description"));
        }
        return descriptions;
    }

    /* One filter, so that a later keystroke's request supersedes an earlier one's. */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<String> places = new ArrayList<>();
            // Null or empty text makes no request and publishes an empty list, which clears the
            // suggestions.
            if (constraint != null && constraint.length() > 0) {
                // Any failure, such as a network error or bad JSON, is printed and leaves places
                // empty, so the field shows no suggestions instead of crashing the filter thread.
                try {
                    places = autocomplete(constraint.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            filterResults.values = places;
            filterResults.count = places.size();
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing first makes the rows exactly the latest results, not a mix with an earlier
            // keystroke's rows.
            clear();
            addAll((List<String>) results.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
