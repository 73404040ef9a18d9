/*
 * Gson reads the notification reply into this class: status and msg, the unread count and a list
 * of items. The count arrives as a string and is not derived from the list. Each item keeps its
 * id, title, text, date and read flag as strings.
 */
package com.rallalio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The backend's reply with a user's notifications and the count of unread ones.
 */
public class UserNotificationResponse {

    @SerializedName("status")
    private String status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("total_unread")
    private String totalUnread;
    /**
     * Null when the reply has no details key.
     */
    @SerializedName("details")
    private List<UserNotificationData> details;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getTotalUnread() {
        return totalUnread;
    }

    public List<UserNotificationData> getDetails() {
        return details;
    }

    /**
     * Serializable, so an item can be put into a Bundle or an Intent extra. Gson fills its private
     * fields by reflection.
     */
    public static class UserNotificationData implements Serializable {

        @SerializedName("id")
        private String id;
        @SerializedName("title")
        private String titleNotification;
        @SerializedName("text")
        private String notificationText;
        /* "yyyy-MM-dd HH:mm:ss" */
        @SerializedName("date")
        private String date;
        /* "0" unread, "1" read */
        @SerializedName("read_status")
        private String readStatus;

        public String getId() {
            return id;
        }

        public String getTitleNotification() {
            return titleNotification;
        }

        public String getNotificationText() {
            return notificationText;
        }

        public String getDate() {
            return date;
        }

        public String getReadStatus() {
            return readStatus;
        }

        /**
         * The only setter, so the read flag is the one field that can change after
         * deserialization.
         */
        public void setReadStatus(String readStatus) {
            this.readStatus = readStatus;
        }
    }
}
