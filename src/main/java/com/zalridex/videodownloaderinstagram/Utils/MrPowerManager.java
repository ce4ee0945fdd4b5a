/*
 * Wraps a partial wake lock, keeping the CPU running while the screen may turn off, tagged with
 * the caller's reason; acquire holds it with no timeout until release.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import android.content.Context;
import android.os.PowerManager;

public class MrPowerManager {

    PowerManager pm;
    PowerManager.WakeLock wl;

    public MrPowerManager(Context context, String reason) {
         pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
         wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, reason);
    }

    public void acquire(){
        wl.acquire();
    }

    public void release(){
        wl.release();
    }

}
