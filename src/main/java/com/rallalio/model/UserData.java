/*
 * Gson maps the reply's snake_case keys to these fields through @SerializedName. With no setters,
 * the values come only from deserialization, and any key missing from the reply leaves its field
 * null.
 */
package com.rallalio.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the backend's login, registration and update replies give it.
 */
public class UserData {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    /**
     * The reply's home_zip and work_zip keys land in homeZipCode and workZipCode, whose names
     * differ from the keys.
     */
    @SerializedName("home_zip")
    private String homeZipCode;
    @SerializedName("work_zip")
    private String workZipCode;

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getHomeZipCode() {
        return homeZipCode;
    }

    public String getWorkZipCode() {
        return workZipCode;
    }
}
