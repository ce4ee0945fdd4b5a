/*
 * Holds a user as a LitePal row with id, username, full name and profile picture URL, all
 * nullable. It is Serializable so it can be placed in a Bundle or an Intent. The only constructor
 * takes all four values. getId and setId read and write the userid field.
 */
package com.zalridex.videodownloaderinstagram.Models;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class UserTable extends LitePalSupport implements Serializable {

    @Column(nullable = true)
    private String userid;
    @Column(nullable = true)
    private String userName;
    @Column(nullable = true)
    private String fullName;
    @Column(nullable = true)
    private String profilePicUrl;

    public UserTable(String userid, String userName, String fullName, String profilePicUrl) {
        this.userid = userid;
        this.userName = userName;
        this.fullName = fullName;
        this.profilePicUrl = profilePicUrl;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Returns the user id string held in userid, not a numeric row id.
     */
    public String getId() {
        return userid;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setId(String userid) {
        this.userid = userid;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
