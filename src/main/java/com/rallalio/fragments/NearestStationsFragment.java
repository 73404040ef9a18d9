/*
 * Declares an empty support Fragment with no view or behaviour of its own.
 */
package com.rallalio.fragments;

import android.support.v4.app.Fragment;

public class NearestStationsFragment extends Fragment {
}
