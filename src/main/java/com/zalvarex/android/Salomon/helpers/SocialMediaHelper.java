/*
 * Shares text to Twitter. It first searches the activities that accept a plain-text ACTION_SEND
 * for one whose class name is the Twitter app's post activity, and launches that activity
 * directly. If none is found, or the launch throws ActivityNotFoundException, it opens the web
 * tweet-intent URL instead. getShareText builds the message from localized powder and track arrays
 * plus two fixed phrases, then lowercases it.
 */
package com.zalvarex.android.Salomon.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zalvarex.android.Salomon.MainApplication;
import com.zalvarex.android.Salomon.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SocialMediaHelper
{
    public static void shareOnTwitter(Activity activity, String textToShare)
    {
        try
        {
            Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);
            tweetIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
            tweetIntent.setType("text/plain");

            PackageManager packManager = activity.getPackageManager();
            // Flag 0 applies no extra filtering, so every installed handler for plain-text sends
            // is listed.
            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, 0);

            Boolean resolved = false;
            for (ResolveInfo resolveInfo : resolvedInfoList)
            {
                // Matches on the exact activity class name, so a generic share target or any other
                // activity from the same package is never picked.
                if ("com.twitter.android.PostActivity".equals(resolveInfo.activityInfo.name))
                {
                    ActivityInfo activity_info = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(activity_info.applicationInfo.packageName, activity_info.name);

                    Intent tweet_intent = new Intent(Intent.ACTION_SEND);
                    tweet_intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK lets the target start in its own task, and RESET_TASK_IF_NEEDED
                    // brings an existing task of that app to a clean state.
                    tweet_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    tweet_intent.setComponent(name);
                    tweet_intent.putExtra(Intent.EXTRA_TEXT, textToShare);

                    activity.startActivity(tweet_intent);
                    resolved = true;
                    break;
                }
            }

            // Reached when no listed activity matched; the catch below takes the same fallback
            // when the launch itself fails.
            if (!resolved)
                _openTwitterInBrowser(activity, textToShare);
        }
        catch (ActivityNotFoundException e)
        {
            _openTwitterInBrowser(activity, textToShare);
        }
    }

    private static void _openTwitterInBrowser(Activity activity, String message)
    {
        try
        {
            String text = message;

            // Encoding keeps spaces, ampersands and other reserved characters from breaking the
            // query; URLEncoder writes spaces as '+'.
            String urlEncoded = URLEncoder.encode(text,"utf-8");
            String query = "http://twitter.com/intent/tweet?source=webclient&text=" + urlEncoded;

            Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(query));
            activity.startActivity(tweetIntent);
        }
        catch (UnsupportedEncodingException e)
        { }
    }

    public static String getShareText(int snow_amount, int number_of_tracks)
    {
        Context context = MainApplication.getContext();

        // Both arguments are array indexes, so a value outside an array throws
        // ArrayIndexOutOfBoundsException.
        String share_text = LocalizationHelper.getPowderAmountForIndex(snow_amount);
        share_text = share_text + " " + context.getString(R.string.TwitterSharePowderAmountSuffix);
        share_text = share_text + " " + context.getString(R.string.TwitterShareInsertion);
        share_text = share_text + " " + LocalizationHelper.getStringArray(R.array.TracksAmount, number_of_tracks);
        share_text += ".";

        // Lowercasing uses the default locale and covers the whole sentence, including the leading
        // amount text.
        return share_text.toLowerCase();
    }
}
