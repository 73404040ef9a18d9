/*
 * Declares the backend's notification endpoints for Retrofit. Each method posts form fields to a
 * path relative to ApiClient's base URL and returns a Call that the caller executes or enqueues.
 * Every request carries the device id and type, and the list, delete and mark-read calls also name
 * the user. Gson reads the replies as UserNotificationResponse, or as ResponseData for the status
 * update.
 */
package com.rallalio.api;

import com.rallalio.model.ResponseData;
import com.rallalio.model.UserNotificationResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The backend's notification calls. For markNotificationAsRead and deleteNotification, isSingle "1"
 * acts on the one notification id, "0" (with an empty id) on all of the user's.
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST("userNotificationList")
    Call<UserNotificationResponse> getNotificationList(@Field("user_id") String userId, @Field("device_id") String deviceId,
                                                       @Field("device_type") String deviceType);

    @FormUrlEncoded
    @POST("deleteNotification")
    Call<UserNotificationResponse> deleteNotification(@Field("notification_id") String notificationId, @Field("is_single") String isSingle,
                                                      @Field("user_id") String userId, @Field("device_id") String deviceId,
                                                      @Field("device_type") String deviceType);

    @FormUrlEncoded
    @POST("markNotificationAsRead")
    Call<UserNotificationResponse> markNotificationAsRead(@Field("notification_id") String notificationId, @Field("is_single") String isSingle,
                                                          @Field("user_id") String userId, @Field("device_id") String deviceId,
                                                          @Field("device_type") String deviceType);

    /**
     * The status string is sent as given, and the reply is the plain status/msg shape instead of a
     * notification list.
     */
    @FormUrlEncoded
    @POST("updateNotificationStatus")
    Call<ResponseData> updateNotificationStatus(@Field("device_id") String deviceId, @Field("device_type") String deviceType,
                                                @Field("status") String status);
}
