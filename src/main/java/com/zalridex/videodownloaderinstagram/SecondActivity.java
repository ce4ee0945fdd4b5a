/*
 * Acts as the start screen and license gate. It records the first-open time and, once past 30
 * minutes and again past a day, forces a new strict license check by clearing LICENSED. Without
 * LICENSED it runs the Play licensing check. allow() stores the result and restarts this activity
 * so the licensed branch runs; a denial or error opens UnlicensedActivity. In the licensed branch
 * it sends the user once to the permission screen, otherwise waits 500 ms, marks posts failed and
 * opens MainActivity.
 */
package com.zalridex.videodownloaderinstagram;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.android.vending.licensing.StrictPolicy;
import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.util.List;

import org.litepal.LitePal;

public class SecondActivity extends AppCompatActivity {
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0
    };
    /**
     * Set by checkLicenseAfterMinutes and read in doCheck to pick StrictPolicy over
     * ServerManagedPolicy.
     */
    boolean useStrictPolicy = false;
    boolean checkingLicense;
    boolean licensed;
    boolean didCheck;
    private String TAG = "SecondActivity";
    CountDownTimer countDownTimer;
    Button btn_activity_second_close;
    /**
     * Countdown shown on the close button by runTimer, starting at 4.
     */
    int seconds = 4;
    private LinearLayout adView;
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private Handler mHandler;
    LinearLayout ll_main_1;
    RelativeLayout rl_main_1;
    /**
     * Milliseconds from Hawk; it must be loaded before checkLicenseAfterMinutes runs, since the
     * elapsed time is measured from it.
     */
    long firstOpenTime;

    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        try {
            // The version label is hidden if the package info cannot be found.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_activity_second_version)).setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            ((TextView) findViewById(R.id.tv_activity_second_version)).setVisibility(View.GONE);
            e.printStackTrace();
        }

        // The default of true makes this run only on the first launch, so later launches keep the
        // original timestamp.
        if (Hawk.get("FIRST_TIME_OPENED", true)) {
            Hawk.put("FIRST_TIME_OPENED", false);
            Hawk.put("FIRST_OPEN_TIME", System.currentTimeMillis());
        }
        // Read without a default; the block above guarantees the key exists.
        firstOpenTime = Hawk.get("FIRST_OPEN_TIME");

        // Thresholds are 30 minutes and 24 * 60 = 1440 minutes after first open; each fires at
        // most once.
        checkLicenseAfterMinutes(30);
        checkLicenseAfterMinutes(24 * 60);

        // Read after the threshold checks so a forced reset of LICENSED takes effect on this
        // launch.
        boolean isLicensed = Hawk.get("LICENSED", false);

        Log.e("SplashActivity", "isLicensed : " + isLicensed);
        if (!isLicensed) {
            TST.log("SSSSS", "isLicensed : Calling doCheck");
            doCheck();
        } else {
            // The permission screen is shown at most once; later launches without permission take
            // the timer path.
            boolean isFirstTimePermissionCheck = Hawk.get("FIRST_TIME_PERMISSION_CHECK", true);

            int hasWritePermission = ContextCompat.checkSelfPermission(SecondActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadPermission = ContextCompat.checkSelfPermission(SecondActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (isFirstTimePermissionCheck && (hasWritePermission != PackageManager.PERMISSION_GRANTED || hasReadPermission != PackageManager.PERMISSION_GRANTED)) {
                Hawk.put("FIRST_TIME_PERMISSION_CHECK",false);
                startActivity(new Intent(SecondActivity.this, AskPermissionActivity.class));
                finish();
            } else {
                rl_main_1 = findViewById(R.id.rl_main_1);
                ll_main_1 = findViewById(R.id.ll_main_1);

                btn_activity_second_close = findViewById(R.id.btn_activity_second_close);

                rl_main_1.setVisibility(View.VISIBLE);
                ll_main_1.setVisibility(View.GONE);

                btn_activity_second_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMainActivity();
                    }
                });

                // 500 ms in total; the 100 ms ticks do nothing.
                countDownTimer = new CountDownTimer(500, 100) {

                    public void onTick(long millisUntilFinished) {

                    }

                    // Runs 500 ms after start on the main thread, unless the close button came
                    // first. Every post from getAllPosts(false, false) is marked failed and saved
                    // before the main screen opens.
                    public void onFinish() {

                        LitePal.getDatabase();

                        List<PostTable> list = DatabaseHelper.getAllPosts(false,false);
                        TST.log(list.size() + "");
                        for (int j = 0; j < list.size(); j++) {
                            PostTable postTable = list.get(j);
                            postTable.setFailed(true);
                            postTable.save();
                        }

                        goToMainActivity();
                    }
                }.start();
            }
        }
    }

    /**
     * Integer division truncates: 90,500 ms gives 90 s and then 1 minute. The comparison is
     * strict, so exactly 30 minutes does not trigger the 30-minute check. When it fires, the flag
     * is stored and LICENSED is cleared so doCheck runs.
     */
    private void checkLicenseAfterMinutes(int minutes) {
        if (!Hawk.get("LICENSE_CHECK_" + minutes + "_MINUTES", false)) {
            long currentTime = System.currentTimeMillis();
            long milliSeconds = currentTime - firstOpenTime;
            long seconds = milliSeconds / 1000;
            long minutesPassed = seconds / 60;

            if (minutesPassed > minutes) {
                useStrictPolicy = true;
                Hawk.put("LICENSE_CHECK_" + minutes + "_MINUTES", true);
                Hawk.put("LICENSED", false);
            }
        }
    }

    private void doCheck() {

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("Device Id", deviceId);

        mHandler = new Handler(Looper.myLooper());
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        if (!useStrictPolicy)
            mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
        else
            mChecker = new LicenseChecker(this, new StrictPolicy(), BASE64_PUBLIC_KEY);
        didCheck = false;
        checkingLicense = true;
        setProgressBarIndeterminateVisibility(true);
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * Cancels the stored timer (the start timer of onCreate, or runTimer's), if one was started,
     * so its onFinish cannot start MainActivity a second time.
     */
    private void goToMainActivity() {
        if (countDownTimer != null)
            countDownTimer.cancel();

        startActivity(new Intent(SecondActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Buy opens the store page for this package and closes; Exit closes; Re-Check runs doCheck
     * again. The dialog cannot be cancelled, and any key press closes the activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // We have only one dialog.

        return (new AlertDialog.Builder(this)).setTitle(
                "UNLICENSED APPLICATION").setMessage(
                "Please UNINSTALL this version of app and buy it from the play " +
                        "store.").setPositiveButton("Buy",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://market.android.com/details?id="
                                        + getPackageName()));
                        startActivity(marketIntent);
                        finish();
                    }
                }).setNegativeButton("Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        finish();
                    }
                }).setNeutralButton("Re-Check",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        doCheck();
                    }
                }).setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        Log.i("License", "Key Listener");
                        finish();
                        return true;
                    }
                }).create();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each one-second tick lowers seconds and shows it, for example from 4 to "CLOSE (3)". A value
     * of -1 is skipped, and on finish MainActivity opens.
     */
    private void runTimer() {
        countDownTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {

                seconds--;

                if (seconds == -1)
                    return;
                else
                    btn_activity_second_close.setText("CLOSE (" + seconds + ")");
            }

            public void onFinish() {
                goToMainActivity();
            }

        }.start();
    }

    private class MyLicenseCheckerCallback implements
            LicenseCheckerCallback {
        /**
         * Stores LICENSED and LICENSED_CONFIRMED as true, then starts a fresh SecondActivity so
         * its onCreate takes the licensed branch.
         */
        public void allow(int policyReason) {

            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should allow user access.

            Log.i("License", "Accepted!");
            TST.log("SSSSS", "doCheck : Accepted");

            licensed = true;
            checkingLicense = false;
            didCheck = true;

            Hawk.put("LICENSED", true);
            Hawk.put("LICENSED_CONFIRMED", true);

            TST.log("SSSSS", "doCheck : Recreating");
            startActivity(new Intent(SecondActivity.this, SecondActivity.class));
            finish();

        }

        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should not allow access: remember the result and show the unlicensed screen.

            Log.i("License", "Denied!");
            Log.i("License", "Reason for denial: " + policyReason);

            TST.log("SSSSS", "doCheck : Denied");

            licensed = false;
            checkingLicense = false;
            didCheck = true;

            // LICENSED_CONFIRMED true records that the server gave a definite answer.
            Hawk.put("LICENSED", false);
            Hawk.put("LICENSED_CONFIRMED", true);

            TST.log("SSSSS", "doCheck : Starting Unlicensed");
            startActivity(new Intent(SecondActivity.this, UnlicensedActivity.class));
            finish();
        }

        /**
         * Logs before the isFinishing check, so errors are logged even while closing.
         */
        public void applicationError(int errorCode) {

            Log.i("License", "Error: " + errorCode);
            TST.log("SSSSS", "doCheck : Error" + errorCode);

            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            licensed = true;
            checkingLicense = false;
            didCheck = false;

            // LICENSED_CONFIRMED false records that no definite answer came; because LICENSED is
            // false, the next launch runs doCheck again.
            Hawk.put("LICENSED", false);
            Hawk.put("LICENSED_CONFIRMED", false);

            TST.log("SSSSS", "doCheck : Starting Unlicensed");
            startActivity(new Intent(SecondActivity.this, UnlicensedActivity.class));
            finish();
        }
    }


}
