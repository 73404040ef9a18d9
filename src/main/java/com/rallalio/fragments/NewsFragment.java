/*
 * Shows a list of news items fetched from the server. The response arrives as an XML string, which
 * a namespace-aware SAX parser reads with NewsParser as content handler. The handler's list then
 * backs a vertical RecyclerView. A parse or cast failure shows an alert, while an empty result
 * leaves the list without an adapter.
 */
package com.rallalio.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallalio.R;
import com.rallalio.adapter.NewsAdapter;
import com.rallalio.app.RallaLio;
import com.rallalio.callbacks.ReqResAPICallBacks;
import com.rallalio.callbacks.ReqRespCallBack;
import com.rallalio.model.NewsData;
import com.rallalio.parser.NewsParser;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewsFragment extends Fragment {

    private RallaLio mAppContext;
    private RecyclerView mNewsRec;
    /**
     * Filled from NewsParser after each parse; setNewsAdapter reads it.
     */
    private List<NewsData> mNewsList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);

        mAppContext = (RallaLio) getActivity().getApplication();
        //controls initialization
        initControls(v);
        // The request starts after initControls, so mNewsRec is bound before the callback sets its
        // adapter.
        getNewsList();
        return v;
    }

    private void initControls(View v) {
        mNewsRec = (RecyclerView) v.findViewById(R.id.rec_news);
    }

    private void setNewsAdapter() {

        NewsAdapter newsAdp = new NewsAdapter(this, mNewsList);
        // The layout manager and animator are set together with the adapter, so the list has none
        // until data arrives.
        mNewsRec.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mNewsRec.setItemAnimator(new DefaultItemAnimator());
        mNewsRec.setAdapter(newsAdp);
    }

    private void getNewsList() {
        try {
            ReqResAPICallBacks reqResAPI = new ReqResAPICallBacks();
            reqResAPI.getNewsList(getActivity(), new ReqRespCallBack() {
                @Override
                public void onResponse(Object responseObj, String message, String status) {
                    try {
                        // The response object is cast to String; a non-string response throws and
                        // lands in the catch below, which shows the alert.
                        BufferedReader br = new BufferedReader(new StringReader((String) responseObj));
                        InputSource is = new InputSource(br);
                        NewsParser myXMLHandler = new NewsParser();

                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        // Set on the factory before newSAXParser, since parsers take the factory's
                        // settings when created.
                        spf.setNamespaceAware(true);
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        // do not resolve external entities from the downloaded feed
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        xr.setContentHandler(myXMLHandler);
                        xr.parse(is);

                        // Read after parse returns, once the handler has seen the whole document.
                        mNewsList = myXMLHandler.list;

                        // A null or empty list sets no adapter and shows no alert.
                        if (mNewsList != null && mNewsList.size() > 0)
                            setNewsAdapter();

                    } catch (Exception e) {
                        // A failed request or a feed that can't be read shows no list, and says so.
                        e.printStackTrace();
                        mAppContext.showAlertDialog(getActivity(), getString(R.string.err_request_failed), "Ok");
                    }
                }

                @Override
                public void onResponse(String response, String message, String status) {

                }
            }, true);

        } catch (Exception e) {
            // Exceptions from starting the request itself are only logged; no alert is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name on every resume.
        mAppContext.trackScreenView("News Screen");
    }
}
