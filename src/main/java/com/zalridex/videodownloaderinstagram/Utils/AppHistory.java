/*
 * Keeps usage counters, sessions and connections, in Hawk key-value storage; each getter either
 * reads its counter or bumps it by one.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import com.orhanobut.hawk.Hawk;

public class AppHistory {

    /**
     * A missing key counts as 0, so the first call stores and returns 1.
     */
    public static int increaseValue(String tag) {
        int temp = Hawk.get(tag, 0);
        temp++;
        Hawk.put(tag, temp);
        return temp;
    }

    public static int getSession(boolean increase) {
        if (increase)
            return increaseValue("AH_NEW_SESSIONS");
        else
            return Hawk.get("AH_NEW_SESSIONS", 0);
    }

    public static int getConnectedCount(boolean increase) {
        if (increase)
            return increaseValue("AH_CONNECTED_COUNT");
        else
            return Hawk.get("AH_CONNECTED_COUNT", 0);
    }

}
