/*
 * Result of userLogin: status and message plus the user's id, name, email and image, all as
 * strings. Nothing here checks status, and any user key missing from the JSON stays null, so
 * callers test status before reading the user fields.
 */
package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("user_id")
    private String user_id;

    @SerializedName("user_name")
    private String user_name;

    @SerializedName("user_email")
    private String user_email;

    @SerializedName("user_image")
    private String user_image;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getUser_image() {
        return user_image;
    }
}
