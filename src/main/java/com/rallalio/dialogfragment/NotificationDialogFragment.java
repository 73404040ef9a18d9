/*
 * Dialog that shows, as a grid, the station notifications passed in its arguments under
 * "NOTIFICATION_DATA", and clears this app's notifications from the system tray when it opens.
 * onCreateView reads the session's user details, binds the views, fills the adapter and joins the
 * station ids into one comma-separated string. That string and the user id are the inputs of the
 * mark-as-read request, whose reply either dismisses the dialog or shows the server's message. The
 * Got it button dismisses the dialog directly.
 */
package com.rallalio.dialogfragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.rallalio.R;
import com.rallalio.adapter.StationNotificationAdapter;
import com.rallalio.app.SessionManager;
import com.rallalio.app.RallaLio;
import com.rallalio.callbacks.ReqResAPICallBacks;
import com.rallalio.callbacks.ReqRespCallBack;
import com.rallalio.model.StationData;

import java.util.HashMap;
import java.util.List;

import libs.ExpandableHeightGridView.ExpandableHeightGridView;

public class NotificationDialogFragment extends DialogFragment implements View.OnClickListener{

    /* Declared Controls */
    private ExpandableHeightGridView mNotificationRec;
    private Button mGotItBtn;

    /**
     * Replaced in onCreateView by the session's map, which supplies "user_id" for the server
     * request.
     */
    private HashMap<String, String> mUserDetails = new HashMap();

    /* Declared Instances */
    private RallaLio mAppContext;
    private SessionManager sessionManager;

    /* Declared String */
    private String stationId = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Get the layout inflater
        View mRootView = inflater.inflate(R.layout.dialog_fragment_notification, container, false);

        mAppContext = (RallaLio) getActivity().getApplication();
        sessionManager = new SessionManager(getActivity());
        mUserDetails = sessionManager.getUserDetails();

        //init controls
        initControls(mRootView);


        if (getArguments() != null) {
            // The argument must hold a List of StationData; the same list feeds both the adapter
            // and the id string.
            List<StationData> list = (List<StationData>) getArguments().get("NOTIFICATION_DATA");
            setNotificationAdaptor(list);

            // A comma goes before every id except the first. Example: ids 4, 9 and 12 give
            // "4,9,12".
            for (int i = 0; i < list.size(); i++) {
                if (i != 0){
                    stationId += ",";
                }
                stationId += list.get(i).getStationId();
            }

            NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
        }

        return mRootView;

    }

    /*Initialization*/
    private void initControls(View view) {
        mNotificationRec = (ExpandableHeightGridView) view.findViewById(R.id.rec_notification);
        mGotItBtn = (Button) view.findViewById(R.id.btn_got_it);
        mGotItBtn.setOnClickListener(this);

    }

    /* Set Notification Adapter*/
    private void setNotificationAdaptor(List<StationData> data) {
        StationNotificationAdapter mAdapter = new StationNotificationAdapter(NotificationDialogFragment.this, data);
        mNotificationRec.setAdapter(mAdapter);
    }

    /*Update Notification status to server*/
    private void updateNotificationStatus() {

        try {
            ReqResAPICallBacks apiCallbacks = new ReqResAPICallBacks();
            // Only the String-form reply is acted on; the Object-form callback is left empty.
            apiCallbacks.markNotificationAsRead(getActivity(), new ReqRespCallBack() {
                @Override
                public void onResponse(Object obj, String msg, String status) {

                }

                @Override
                public void onResponse(String result, String msg, String status) {
                    // Status "0" is treated as failure and its message is toasted, leaving the
                    // dialog open; any other status closes it.
                    if (status.equals("0")) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                    else{
                        getDialog().dismiss();

                    }
                }
            }, mUserDetails.get("user_id"), stationId, "1", false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * On Click Listener
     * */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_got_it:
                // Closes the dialog; this handler makes no server request.
                getDialog().dismiss();
                break;

        }
    }

}
