package com.calvaza.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import java.util.List;

import app.backup2.AppPreferences;

/**
 * Entry points for asking the user to rate the app, either through the Play in-app review flow or
 * by opening the store listing directly.
 */
public class AppRatingPlayStore {

    /**
     * Any exception thrown while creating the manager or requesting the flow is caught and printed
     * here, so callers never see it. Failures that arrive later through the task are handled in
     * onReviewRequestComplete.
     */
    public static void openAppRating(Context context) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(context);
            manager
                    .requestReviewFlow()
                    .addOnCompleteListener(task -> onReviewRequestComplete(manager, context, task));
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prefers the Google Play app for the market link and falls back to the web listing when no
     * installed activity from that package can resolve the intent.
     */
    public static void openAppRatingUrl(Context context) {
        final String appPackageName = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        boolean marketFound = false;

        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp: otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                // Only the first Play Store activity that matches is launched; the break below
                // stops the scan so the intent is started once.
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                        );
                // make sure it does NOT open in the stack of your activity
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result
                //  this make sure it still goes to the app page you requested
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.setComponent(componentName);
                context.startActivity(rateIntent);
                // Setting this flag is what stops the browser fallback from also opening after the
                // store was launched.
                marketFound = true;
                break;

            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            // Uses the same package id as the market URI, so both routes show the same listing.
            Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" +
                    appPackageName);
            Utils.openUriForActionView(context, webUri);
        }
    }

    /**
     * Opens the in-app review on Google Play once, unless it was already shown.
     */
    public static void openAppRatingHelper(Context context) {

        // The flag is written before the review is requested. If the request later fails, the
        // popup will still never be offered again on this install.
        AppPreferences sessionManager = new AppPreferences(context);
        if (!sessionManager.isRatingPopupShowed()) {
            sessionManager.setRatingPopupShowed(true);
            openAppRating(context);
        }
    }

    /**
     * The context must be an Activity, because launchReviewFlow needs one. A plain Context would
     * throw ClassCastException inside the completion callback, outside the try block in
     * openAppRating.
     */
    private static void onReviewRequestComplete(ReviewManager manager, Context context, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();

            // Launching needs the ReviewInfo obtained just above; it is not reused across calls.
            Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
            flow.addOnCompleteListener( flowTask -> {
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                onReviewFlowComplete(flowTask);
            });
            flow.addOnFailureListener(ex -> {
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                onReviewFlowFailed(ex);
            });
        } else {
            // There was some problem, continue regardless of the result.
            Utils.showToastDebug("app_rating failed (2)");
        }
    }

    private static void onReviewFlowComplete(Task<Void> task) {
        Utils.showToastDebug("app_rating complete");
    }

    private static void onReviewFlowFailed(Exception ex) {
        Utils.showToastDebug("app_rating failed (1)");
    }

}
