/*
 * Shows a short toast; unlike TST it posts nothing, so it must be called on the main thread.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void setToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
