package com.zalridex.videodownloaderinstagram.Utils;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.hawk.Hawk;
import com.stepstone.apprating.AppRatingDialog;

/**
 * Asks for a rating. The activity must implement RatingDialogListener.
 */
public class MyRatingBar {

    /**
     * Shows the dialog on every third session, until the app was rated with 5 stars.
     */
    public static void show(AppCompatActivity activity, boolean cancelable) {
        if (Hawk.get("AH_CAN_SHOW_RATING_BAR", true) && AppHistory.getSession(false) % 3 == 0) {
            forceShow(activity, cancelable);
        }
    }

    public static void forceShow(AppCompatActivity activity, boolean cancelable) {
        new AppRatingDialog.Builder()
                .setTitle("Rate this app")
                .setDescription("How do you like it? Tell us what we can do better.")
                .setNumberOfStars(5)
                .setDefaultRating(5)
                .setPositiveButtonText("Submit")
                .setNegativeButtonText("Cancel")
                .setNeutralButtonText("Later")
                .setCancelable(cancelable)
                .create(activity)
                .show();
    }
}
