/*
 * Shows the user's notifications in a RecyclerView with text search, unread and read styling, a
 * detail dialog on tap and deletion through a server call. Two lists hold the state: datas is the
 * caller's list, shown as is and changed in place, and mNotificationData is a copy of every item
 * present at construction. searchFilter rebuilds datas from that copy. A tap on a row opens
 * ReviewNotificationDialogFragment and marks the item read on the device only. A tap on the delete
 * icon asks for confirmation, then deleteNotification sends an asynchronous Retrofit request and
 * removes the item from both lists only when the server agrees.
 */
package com.rallalio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rallalio.R;
import com.rallalio.activity.NotificationActivity;
import com.rallalio.api.ApiClient;
import com.rallalio.api.ApiInterface;
import com.rallalio.app.SessionManager;
import com.rallalio.custom.CustomProgressDialog;
import com.rallalio.dialogfragment.ReviewNotificationDialogFragment;
import com.rallalio.model.UserNotificationResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    /**
     * Supplies dialogs and strings, and must be a NotificationActivity because the row tap handler
     * casts it.
     */
    private Activity activity;
    /**
     * The same list object the caller passed in, so clearing or shrinking it here changes the
     * caller's list as well.
     */
    private List<UserNotificationResponse.UserNotificationData> datas;

    private SessionManager sessionManager;
    /**
     * Session values read once at construction; only "user_id" is used, as an argument of the
     * delete request.
     */
    private HashMap<String, String> mUserDetails;

    /**
     * One progress dialog, reused by every delete request.
     */
    private CustomProgressDialog mDialog;

    /**
     * The source for every search, filled once in the constructor; items added to datas later are
     * not in it, so searches cannot find them.
     */
    private ArrayList<UserNotificationResponse.UserNotificationData> mNotificationData;

    public NotificationAdapter(Activity activity, List<UserNotificationResponse.UserNotificationData> datas) {
        this.activity = activity;
        this.datas = datas;
        mNotificationData = new ArrayList<UserNotificationResponse.UserNotificationData>();
        this.mNotificationData.addAll(this.datas);
        sessionManager = new SessionManager(activity);
        mUserDetails = sessionManager.getUserDetails();
        mDialog = new CustomProgressDialog(activity);
    }

    /**
     * Lowercases the query with the default locale and keeps items whose title, text or raw date
     * string, as received rather than as displayed, contains it; for example "fuel" keeps an item
     * titled "Fuel Price". An empty query restores every item from the full copy.
     */
    public void searchFilter(String charText){

        charText = charText.toLowerCase(Locale.getDefault());
        datas.clear();

        if (charText.length() == 0) {
            datas.addAll(mNotificationData);
        } else {
            System.out.println("---> "+mNotificationData.size());
            for (UserNotificationResponse.UserNotificationData wp : mNotificationData) {
                if (wp.getTitleNotification().toLowerCase(Locale.getDefault()).contains(charText) || wp.getNotificationText().toLowerCase(Locale.getDefault()).contains(charText) || wp.getDate().toLowerCase(Locale.getDefault()).contains(charText)  ) {
                    datas.add(wp);
                }
            }
        }
        // The whole shown list may have changed, so the entire RecyclerView is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final UserNotificationResponse.UserNotificationData data = datas.get(position);

        holder.notificationTxt.setText(data.getNotificationText());
        holder.titleTxt.setText(data.getTitleNotification());
        try {
            // Converts the server date into day, short month name and year; if parsing fails the
            // exception is logged and the view keeps whatever text it had before.
            holder.dateTxt.setText(new SimpleDateFormat("dd MMM, yyyy").format(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(data.getDate())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a read status of "0" gets the unread style; any other value gets the read style.
        // Each branch sets every colour and icon, so a recycled row keeps nothing from the other
        // style.
        if(data.getReadStatus().equals("0")){
            holder.rootLayout.setBackgroundColor(Color.parseColor("#0C6DCE"));
            holder.notificationTxt.setTextColor(Color.WHITE);
            holder.dateTxt.setTextColor(Color.WHITE);
            holder.titleTxt.setTextColor(Color.WHITE);
            holder.imgDelete.setImageResource(R.drawable.ic_delete_white);
        }else{
            holder.rootLayout.setBackgroundColor(Color.parseColor("#E9EEF2"));
            holder.notificationTxt.setTextColor(Color.parseColor("#131A22"));
            holder.dateTxt.setTextColor(Color.parseColor("#919194"));
            holder.titleTxt.setTextColor(Color.parseColor("#0C6DCE"));
            holder.imgDelete.setImageResource(R.drawable.ic_delete_blue);
        }

        // Set again on every bind, replacing the listener of a recycled view, so it captures this
        // bind's item and position.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder;
                // Lollipop and newer get the Material light alert theme, and older versions the
                // default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getString(R.string.title_please_confirm))
                        .setMessage(activity.getString(R.string.msg_delete_notification))
                        .setNegativeButton(activity.getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        })
                        .setPositiveButton(activity.getString(R.string.txt_delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                              // The request is sent only after Delete is pressed; Cancel just
                              // closes the dialog.
                              deleteNotification(data.getId(), position);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // Opens the detail dialog and marks the item read on the device only; no request is sent
        // here.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ReviewNotificationDialogFragment notificationDialogFragment = new ReviewNotificationDialogFragment();
                Bundle args = new Bundle();
                // The activity must be a NotificationActivity, or this cast throws
                // ClassCastException.
                args.putSerializable("NOTIFICATION_DATA", datas.get(position));
                notificationDialogFragment.setArguments(args);
                notificationDialogFragment.show( ((NotificationActivity)activity).getFragmentManager(), "NOTIFICATION");

                // The item changes in place, so later binds show it as read, and the full copy
                // sees the change too because it holds the same object.
                data.setReadStatus("1");
                datas.set(position, data);
                // The row is restyled directly with the read colours from onBindViewHolder, with
                // no adapter notification.
                holder.rootLayout.setBackgroundColor(Color.parseColor("#E9EEF2"));
                holder.notificationTxt.setTextColor(Color.parseColor("#131A22"));
                holder.dateTxt.setTextColor(Color.parseColor("#919194"));
                holder.titleTxt.setTextColor(Color.parseColor("#0C6DCE"));
                holder.imgDelete.setImageResource(R.drawable.ic_delete_blue);
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView notificationTxt, dateTxt, titleTxt;
        ImageView imgDelete;
        LinearLayout rootLayout;

        MyViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
            notificationTxt = (TextView) view.findViewById(R.id.txt_notification);
            dateTxt = (TextView) view.findViewById(R.id.txt_notification_date);
            titleTxt = (TextView) view.findViewById(R.id.txt_notification_title);
            imgDelete = (ImageView) view.findViewById(R.id.img_delete);
        }
    }

    /**
     * Shows the progress dialog, then queues the request with the notification id, the session's
     * user id and the current Firebase token. Retrofit runs the callbacks on the main thread, so
     * they can change the lists and views directly.
     */
    private void deleteNotification(String notificationId, final int position) {

        mDialog.show();

        try {
            Call<UserNotificationResponse> call = ApiClient.getClient().create(ApiInterface.class).deleteNotification(notificationId, "1", mUserDetails.get("user_id"), FirebaseInstanceId.getInstance().getToken(), "1");
            call.enqueue(new Callback<UserNotificationResponse>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(Call<UserNotificationResponse> call, Response<UserNotificationResponse> response) {

                    if (response.body() == null) {
                        // An HTTP error status brings no body; the row stays.
                    } else if (response.body().getStatus().equals("1")) {
                        // The row is removed only when the server returns status "1", from the
                        // full copy too, so that a later search does not bring it back.
                        mNotificationData.remove(datas.remove(position));
                        notifyDataSetChanged();
                    }else if(response.body().getStatus().equals("0")){

                    }

                    // Closes the progress dialog after every response, whatever its status or
                    // body.
                    mDialog.dismiss();
                }

                @Override
                public void onFailure(Call<UserNotificationResponse> call, Throwable t) {

                    // A network or conversion failure leaves both lists unchanged.
                    t.printStackTrace();
                    mDialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Catches exceptions raised while the request is built or queued.
            e.printStackTrace();
        }

    }
}
