// Stand-in for stepstone's app-rating library (not served): a rating dialog built in code whose
// buttons call the hosting activity's RatingDialogListener.
package com.stepstone.apprating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.stepstone.apprating.listener.RatingDialogListener;

public class AppRatingDialog {

    private final AlertDialog dialog;

    private AppRatingDialog(Builder builder, FragmentActivity activity) {
        final RatingDialogListener listener = (RatingDialogListener) activity;
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(builder.numberOfStars);
        ratingBar.setStepSize(1);
        ratingBar.setRating(builder.defaultRating);
        final EditText comment = new EditText(activity);
        comment.setHint("Comment");

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT keeps the bar at its star count.
        layout.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(comment);

        // The dialog here is a plain AlertDialog tied to this activity instance, while the library
        // shows a DialogFragment that the fragment manager recreates after a configuration change
        // such as rotation; a dialog open here is not recreated then.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setMessage(builder.description)
                .setView(layout)
                .setCancelable(builder.cancelable)
                .setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onPositiveButtonClicked((int) ratingBar.getRating(), comment.getText().toString());
                    }
                })
                .setNegativeButton(builder.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onNegativeButtonClicked();
                    }
                })
                .setNeutralButton(builder.neutralText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onNeutralButtonClicked();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private String title;
        private String description;
        private int numberOfStars = 5;
        private int defaultRating;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private boolean cancelable = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setNumberOfStars(int numberOfStars) {
            this.numberOfStars = numberOfStars;
            return this;
        }

        public Builder setDefaultRating(int defaultRating) {
            this.defaultRating = defaultRating;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeText = text;
            return this;
        }

        public Builder setNeutralButtonText(String text) {
            neutralText = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(this, activity);
        }
    }
}
