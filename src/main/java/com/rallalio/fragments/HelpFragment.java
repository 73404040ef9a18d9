/*
 * Shows the help screen, where four icons each open an external page through an ACTION_VIEW
 * intent. The video icon first tries an app-specific URI and falls back to a web address when no
 * activity handles it, while the other three links are started directly. A screen view is reported
 * on every resume.
 */
package com.rallalio.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallalio.R;
import com.rallalio.app.RallaLio;

/**
 * *********************************************************************************************************
 * <p/>
 * For defining functionalities and UI stuff for help screen
 * <p/>
 * **********************************************************************************************************
 */
public class HelpFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and used only for screen tracking in onResume.
     */
    private RallaLio mAppContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        mAppContext = (RallaLio) getActivity().getApplication();
        //controls initialization
        initControls(v);

        return v;
    }

    /**
     * Registers this fragment for all four icons; onClick tells them apart by view id.
     */
    private void initControls(View v) {
        v.findViewById(R.id.img_twitter).setOnClickListener(this);
        v.findViewById(R.id.img_facebook).setOnClickListener(this);
        v.findViewById(R.id.img_insta).setOnClickListener(this);
        v.findViewById(R.id.img_video).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_twitter:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplebrand")));
                break;

            case R.id.img_facebook:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplebrand")));
                break;

            case R.id.img_insta:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/examplebrand")));
                break;

            case R.id.img_video:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:exampleVideo"));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=exampleVideo"));
                // If no installed app handles the video URI, startActivity throws
                // ActivityNotFoundException and the web page opens instead.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(webIntent);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mAppContext.trackScreenView("Help Screen");
    }
}
