/*
 * Shows one news item in a WebView. The title and description arrive as NEWS_TITLE and NEWS_DESC
 * extras, are wrapped in grey HTML with the title in bold, and are loaded as the page. A
 * notification that arrives while the screen is open shows the station popup, and the toolbar's up
 * arrow closes the screen.
 */
package com.rallalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rallalio.R;
import com.rallalio.app.Constants;
import com.rallalio.app.RallaLio;
import com.rallalio.model.StationData;

public class NewsDetailActivity extends AppCompatActivity
{
    private RallaLio mAppContext;
    private WebView mNewsWebView;
    private String mNewsDetail = "", mNewsTitle = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        Constants.CURRENT_OPEN_ACTIVITY = NewsDetailActivity.class;
        mAppContext = (RallaLio) getApplication();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("NEWS");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initControls();
        if (getIntent().getExtras() != null)
        {
            mNewsTitle = getIntent().getStringExtra("NEWS_TITLE");
            mNewsDetail = getIntent().getStringExtra("NEWS_DESC");
            System.out.println("NEWS DETAIL - " + mNewsDetail);
            setData();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            // Same DATA handling as the main screen: a reused instance shows the station popup
            // over its own fragments.
            StationData stationData = (StationData) intent.getExtras().get("DATA");
            mAppContext.showNotificationPopup(stationData,getSupportFragmentManager());
        }
    }

    /*
    Initialize all UI Controls over here.
     */
    private void initControls()
    {
        mNewsWebView = (WebView) findViewById(R.id.webview_news_detail);
        // Single-column layout with overview mode fits the text to the screen width. The default
        // font size applies to text that sets no size of its own.
        mNewsWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mNewsWebView.getSettings().setLoadWithOverviewMode(true);
        mNewsWebView.getSettings().setDefaultFontSize(15);
    }

    /*
    Display News Data over here
     */
    private void setData()
    {
        // HTML treats "\n\n" as plain whitespace, so the title and description run together on one
        // line unless the description begins with its own markup.
        String mNewsData = "<font color='#757575'><b>" + mNewsTitle + "</b>\n\n" + mNewsDetail + "</font>";
        // With a base URL the HTML is taken as it is, so the '#' of the colour does not end it.
        mNewsWebView.loadDataWithBaseURL(null, mNewsData, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow enabled in onCreate only finishes this screen.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
