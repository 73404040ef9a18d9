/*
 * Builds POST requests for account, station, notification and news endpoints, runs each on an
 * ApiRequestAsyncTask, and turns its reply into model objects for the caller. Each request method
 * stores the caller's context and ReqRespCallBack in fields, fills a parameter map, and starts the
 * task with this object as listener and the endpoint name as apiName. When the task ends,
 * onTaskComplete switches on that apiName to pick how to parse the body. It then calls the stored
 * callback with the data and the server's msg and status, or with an error text and status "0"
 * when anything throws.
 */
package com.rallalio.callbacks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallalio.R;
import com.rallalio.app.Constants;
import com.rallalio.app.RallaLio;
import com.rallalio.asynctask.ApiRequestAsyncTask;
import com.rallalio.model.StationData;
import com.rallalio.model.UserData;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance keeps one callback at a time. Each request method overwrites the fields, so while
 * several requests on the same instance are outstanding, all their replies reach the callback
 * passed last.
 */
public class ReqResAPICallBacks implements OnTaskComplete {
    /**
     * Read only in onTaskComplete's catch, to load the request-failed message; every request
     * method sets it before its task starts.
     */
    private RallaLio appContext;
    /**
     * Receives every reply handled by onTaskComplete; each branch and the catch call it with no
     * null check.
     */
    private ReqRespCallBack reqRespCallBack;
    private Context context;

    /**
     * Any exception while building the request, including the cast of the application to RallaLio,
     * is printed and swallowed: no task starts and the callback is never called.
     */
    public void login(Context context, final ReqRespCallBack reqRespCallBack, String email, String passwd, boolean showLoader) {
        try {
            this.context = context;
            // Stored before the task is created, so it is in place by the time onTaskComplete runs
            // for this request.
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            // Values go into the map as given; a null argument is stored as a null value, and how
            // it is sent is up to ApiRequestAsyncTask.
            HashMap<String, Object> params = new HashMap<>();
            params.put("email", email);
            // login sends the password under "pwd", while registerUserNew and resetPassword use
            // "password"; keys must match each endpoint's field names exactly.
            params.put("pwd", passwd);
            // Every method here that sends device_id also sends device_type as the string "1".
            params.put("device_type", "1");
            // FirebaseInstanceId.getToken returns null while no token has been generated yet, in
            // which case device_id is put in the map as null.
            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            // apiName serves as both the URL suffix and the key onTaskComplete switches on, so
            // renaming it means changing both places.
            final String apiName = "login";
            // The URL is the API base from Constants with the endpoint name appended, e.g. base +
            // "login". THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
            // of queuing on the serial default executor.
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a new account with both zip codes, names, password and phone; on status "1" the
     * caller receives a List<UserData>, not the single UserData that login yields.
     */
    public void registerUser(Context context, ReqRespCallBack reqRespCallBack, String email, String homeZip, String workZip, String fName, String lName, String passwd, String phone, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            // Keys follow the server's field names rather than the parameter names, e.g. homeZip
            // is sent as home_zip and fName as fname.
            HashMap<String, Object> params = new HashMap<>();
            params.put("email", email);
            params.put("home_zip", homeZip);
            params.put("work_zip", workZip);
            params.put("fname", fName);
            params.put("lname", lName);
            params.put("password", passwd);
            params.put("phone", phone);
            params.put("device_type", "1");
            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            // The endpoint name differs from the method name; onTaskComplete's case uses this same
            // string.
            final String apiName = "registerUserNew";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests all stations with only the device fields; a successful reply reaches the caller as
     * a List<StationData>.
     */
    public void getStationList(Context context, ReqRespCallBack reqRespCallBack, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            HashMap<String, Object> params = new HashMap<>();
            params.put("device_type", "1");
            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            final String apiName = "stationList";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the news feed with an empty parameter map; its body is handed to the callback as a
     * raw String with empty msg and status.
     */
    public void getNewsList(Context context, ReqRespCallBack reqRespCallBack, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            HashMap<String, Object> params = new HashMap<>();
            final String apiName = "feed";
            // Unlike every other request here, this one goes to Constants.newsUrl, a separate
            // base, with "feed" appended.
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.newsUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the email for userId together with the current device fields; a successful reply is
     * read as a List<UserData>.
     */
    public void updateUser(Context context, ReqRespCallBack reqRespCallBack, String email, String userId, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            HashMap<String, Object> params = new HashMap<>();
            params.put("email", email);
            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            params.put("device_type", "1");
            params.put("user_id", userId);
            final String apiName = "updateUser";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the station notifications of userId; the reply's details are parsed as a
     * List<StationData>.
     */
    public void getNotificationList(Context context, ReqRespCallBack reqRespCallBack, String userId, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            HashMap<String, Object> params = new HashMap<>();
            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            params.put("device_type", "1");
            params.put("user_id", userId);
            final String apiName = "userStationNotification";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the reply's details come back to the caller as a List<StationData>, as with
     * getFavouriteStationList.
     */
    public void setFavouriteStation(Context context, ReqRespCallBack reqRespCallBack, String userId, String stationId, String isFav, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            HashMap<String, Object> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("station_id", stationId);
            // isFav is passed through as the "type" field without any check of its value.
            params.put("type", isFav);
            params.put("device_type", "1");
            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            final String apiName = "setUserFavoriteStation";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the favourite stations of userId, reported to the caller as a List<StationData>.
     */
    public void getFavouriteStationList(Context context, ReqRespCallBack reqRespCallBack, String userId, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            HashMap<String, Object> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("device_type", "1");
            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            final String apiName = "userFavoriteStationList";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markNotificationAsRead(Context context, ReqRespCallBack reqRespCallBack, String userId, String st_id, String readStatus, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            HashMap<String, Object> params = new HashMap<>();
            params.put("user_id", userId);
            // st_id and readStatus are sent as "station_id" and "status"; the reply carries no
            // data, only msg and status.
            params.put("station_id", st_id);
            params.put("status", readStatus);
            params.put("device_type", "1");
            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            final String apiName = "updateNotificationReadStatus";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes stationId from userId's favourites; the caller gets an empty string plus the
     * server's msg and status.
     */
    public void removeFavouriteStation(Context context, ReqRespCallBack reqRespCallBack, String userId, String stationId, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            HashMap<String, Object> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("station_id", stationId);
            params.put("device_type", "1");
            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            final String apiName = "removeUserFavoriteStation";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void forgotPassword(Context context, ReqRespCallBack reqRespCallBack, String email, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            // forgotPassword, resetPassword and activateUser send no device_type or device_id,
            // only their own fields.
            HashMap<String, Object> params = new HashMap<>();
            params.put("email", email);
            final String apiName = "forgotPassword";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetPassword(Context context, ReqRespCallBack reqRespCallBack, String password, String confPassword, String key, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            HashMap<String, Object> params = new HashMap<>();
            // The key goes under "activationkey", the same field name activateUser uses.
            params.put("activationkey", key);
            params.put("password", password);
            // The two passwords are sent as given and not compared here, so a mismatch can only
            // come back through the server's msg and status.
            params.put("confirm_password", confPassword);
            final String apiName = "resetPassword";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs userId out for this device's token; the reply carries only msg and status.
     */
    public void logoutUser(Context context, ReqRespCallBack reqRespCallBack, String userId, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            HashMap<String, Object> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("device_type", "1");
            params.put("device_id", FirebaseInstanceId.getInstance().getToken());
            final String apiName = "logout";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the activation key; no user_id or device fields go with it.
     */
    public void activateUser(Context context, ReqRespCallBack reqRespCallBack, String activeKey, boolean showLoader) {
        try {
            this.context = context;
            this.reqRespCallBack = reqRespCallBack;
            this.appContext = (RallaLio) context.getApplicationContext();
            HashMap<String, Object> params = new HashMap<>();
            params.put("activationkey", activeKey);
            final String apiName = "activateUser";
            new ApiRequestAsyncTask(context, this, apiName, params, Constants.METHOD_POST, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.apiUrl() + apiName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskComplete(int responseCode, String url, String result, String apiName) {
        try {
            // Left null and empty for the feed, whose case reads none of them.
            JSONObject jsonObject = null;
            String msg = "";
            String status = "";
            // The news feed is not JSON, so it is passed through unparsed
            if (!apiName.equals("feed")) {
                jsonObject = new JSONObject(result);
                // get throws JSONException when "msg" or "status" is absent, so such a reply lands
                // in the catch below, which reports it as a failure.
                msg = jsonObject.get("msg").toString();
                status = jsonObject.get("status").toString();
            }

            // A null apiName throws in the check above and ends in the catch. An apiName with no
            // case here matches nothing and the callback is never called, so each new request
            // method needs its own case.
            switch (apiName) {
                case "login":
                    // status is the reply's "status" value as text, so both {"status":1} and
                    // {"status":"1"} give "1" and count as success; any other value takes the else
                    // branch.
                    if (status.equals("1")) {
                        // login's reply holds a single UserData, while registerUserNew and
                        // updateUser hold a list; a reply of the other shape makes Gson throw and
                        // the catch below reports a failure.
                        UserData userDetail = new Gson().fromJson(jsonObject.get("user_details").toString(), new TypeToken<UserData>() {
                        }.getType());
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse(userDetail, msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        // The literal "" has static type String, so this calls onResponse(String,
                        // ...), not the Object overload used on success.
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;
                case "registerUserNew":
                    if (status.equals("1")) {
                        // The TypeToken subclass keeps the List<UserData> element type at runtime,
                        // so Gson builds UserData objects instead of generic maps.
                        List<UserData> userDetail = new Gson().fromJson(jsonObject.get("user_details").toString(), new TypeToken<List<UserData>>() {
                        }.getType());
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse(userDetail, msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;
                case "stationList":
                    if (status.equals("1")) {
                        // "details" is read as a StationData list here and in the three station
                        // cases below; if it is missing on success, get throws and the catch below
                        // reports a failure.
                        List<StationData> stationLists = new Gson().fromJson(jsonObject.get("details").toString(), new TypeToken<List<StationData>>() {
                        }.getType());
                        // The printed reply goes to standard output, which Android routes to
                        // logcat.
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse(stationLists, msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;
                case "feed":
                    // The cast to Object selects onResponse(Object, ...) even though result is a
                    // String; without it the String overload would run. msg and status are empty
                    // because the feed is not parsed.
                    reqRespCallBack.onResponse((Object) result, "", "");
                    break;

                case "updateUser":
                    if (status.equals("1")) {
                        List<UserData> userDetail = new Gson().fromJson(jsonObject.get("user_details").toString(), new TypeToken<List<UserData>>() {
                        }.getType());
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse(userDetail, msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;

                case "userFavoriteStationList":
                    if (status.equals("1")) {
                        List<StationData> stationLists = new Gson().fromJson(jsonObject.get("details").toString(), new TypeToken<List<StationData>>() {
                        }.getType());
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse(stationLists, msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;
                case "setUserFavoriteStation":
                    if (status.equals("1")) {
                        // The success reply of setUserFavoriteStation must also carry a details
                        // list, which the caller receives as a List<StationData>.
                        List<StationData> stationLists = new Gson().fromJson(jsonObject.get("details").toString(), new TypeToken<List<StationData>>() {
                        }.getType());
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse(stationLists, msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;
                case "userStationNotification":
                    if (status.equals("1")) {
                        List<StationData> stationLists = new Gson().fromJson(jsonObject.get("details").toString(), new TypeToken<List<StationData>>() {
                        }.getType());
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse(stationLists, msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;
                // Here and in the cases below both branches report alike, with no data and only
                // msg and status, so the caller tells success from failure by status alone.
                case "updateNotificationReadStatus":
                    if (status.equals("1")) {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;
                case "removeUserFavoriteStation":
                    if (status.equals("1")) {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;
                case "forgotPassword":
                    if (status.equals("1")) {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;
                case "resetPassword":
                    if (status.equals("1")) {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;
                case "logout":
                    if (status.equals("1")) {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;

                case "activateUser":
                    if (status.equals("1")) {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    } else {
                        System.out.println("Response ->" + jsonObject.toString());
                        reqRespCallBack.onResponse("", msg, status);
                    }
                    break;

            }

        } catch (Exception e) {
            // Reached for malformed or null bodies (a failed request or an HTTP error status),
            // unexpected reply shapes and exceptions thrown by the callback itself; the raw body is
            // printed to help trace which. The caller hears of it as status "0".
            e.printStackTrace();
            System.out.println("Error Result -> " + result);
            // Because this catch also covers exceptions from the callback, a callback that throws
            // while handling a reply is called a second time, now with the error text and status
            // "0".
            reqRespCallBack.onResponse("", appContext.getString(R.string.err_request_failed), "0");
        }

    }

}
