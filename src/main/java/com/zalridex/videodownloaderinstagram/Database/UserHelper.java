package com.zalridex.videodownloaderinstagram.Database;

import android.util.Log;

import com.zalridex.videodownloaderinstagram.Models.UserTable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class UserHelper {

    public static ArrayList<UserTable> all() {

        List<UserTable> userTables = LitePal.findAll(UserTable.class);

        return new ArrayList<UserTable>(userTables);
    }

    /**
     * Inserts only when no stored row matches username; an existing match keeps its old userId,
     * fullName and profilePicUrl.
     */
    public static void create(String userId, String username,String fullName,String profilePicUrl) {

        // An exact match, so '_' and '%' in username and other letter case match no other row.
        List<UserTable> userTables = LitePal.where("username = ?", username).find(UserTable.class);

        Log.e("UserHelper",userTables.size() + "userTables.size ");

        if (userTables.size() == 0) {
            new UserTable(userId, username,fullName,profilePicUrl).save();
        }
    }

    public static UserTable find(String username) {

        return LitePal.where("username = ?", username).findFirst(UserTable.class);
    }
}
