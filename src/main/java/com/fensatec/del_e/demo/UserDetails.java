/*
 * Copies five string fields out of the Account/UserDetails reply with optString, so a missing key
 * becomes "" and is never null. userid can be set from outside; the others are final and read
 * through getters.
 */
package com.fensatec.del_e.demo;

import org.json.JSONObject;

/**
 * The signed-in account as Account/UserDetails gives it.
 */
public class UserDetails {
    public String userid;
    private final String username;
    private final String usermobile;
    private final String useremail;
    private final String useraddress;

    public UserDetails(JSONObject json) {
        userid = json.optString("userid");
        username = json.optString("username");
        usermobile = json.optString("usermobile");
        useremail = json.optString("useremail");
        useraddress = json.optString("useraddress");
    }

    public String getUsername() {
        return username;
    }

    public String getUsermobile() {
        return usermobile;
    }

    public String getUseremail() {
        return useremail;
    }

    public String getUseraddress() {
        return useraddress;
    }
}
