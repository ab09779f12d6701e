/*
 * Persists a launch counter and a stop flag in private SharedPreferences. Unless the flag is set,
 * each appLaunched call adds one to the counter. When the caller allows it and the count has
 * reached LAUNCHES_UNTIL_PROMPT, it shows a three-button dialog. Rate sets the flag and opens the
 * store listing, falling back to the web page. Later resets the counter to zero, and Never sets
 * the flag.
 */
package com.zalvarex.android.Salomon.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.zalvarex.android.Salomon.R;

/**
 * Counts the app's launches and, once past LAUNCHES_UNTIL_PROMPT, asks the user to rate the app.
 * Rate opens the store page, Later asks again after as many launches, Never stops asking.
 */
public class Appirater {

    public static final int LAUNCHES_UNTIL_PROMPT = 10;

    private static final String PREFERENCES = "appirater";
    private static final String LAUNCH_COUNT = "launchCount";
    private static final String DONT_SHOW_AGAIN = "dontShowAgain";

    private final Context mContext;
    private final SharedPreferences mPreferences;

    public Appirater(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void appLaunched(boolean canPromptForRating) {
        // Once the flag is set, counting stops as well, so the counter keeps its last value.
        if (mPreferences.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        int launchCount = mPreferences.getInt(LAUNCH_COUNT, 0) + 1;
        // commit writes synchronously, so the new count is stored before this method goes on.
        mPreferences.edit().putInt(LAUNCH_COUNT, launchCount).commit();

        // A launch that may not prompt still counts: with launch 10 barred, launch 11 prompts at
        // count 11. Closing the dialog without a button leaves the count, so the next allowed
        // launch prompts again.
        if (canPromptForRating && launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog();
        }
    }

    private void showRateDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.AppiraterTitle)
                .setMessage(R.string.AppiraterMessage)
                .setPositiveButton(R.string.AppiraterRateButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPreferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                        rate();
                    }
                })
                .setNeutralButton(R.string.AppiraterLaterButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Back to 0, so the next prompt comes on the tenth counted launch after
                        // this one.
                        mPreferences.edit().putInt(LAUNCH_COUNT, 0).commit();
                    }
                })
                .setNegativeButton(R.string.AppiraterNeverButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPreferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                    }
                })
                .show();
    }

    /** Opens the store app, or the store's web page where no store app is installed. */
    private void rate() {
        try {
            // A market: URI needs a store app to handle it; with none installed, startActivity
            // throws ActivityNotFoundException.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
        }
    }
}
