/*
 * Decides on each launch whether to show a rating dialog, and handles the user's answer, keeping
 * counters and timestamps in the "app_rater" SharedPreferences file. onAppLaunch loads the stored
 * counts into static fields and records the first-launch and last-prompt times. During the first
 * five launches it either calls showRateDialog or sets MainActivity.hasPendingPrompt and finishes
 * the activity. The dialog's rating bar drives updateRatingUi, and its rate button calls
 * handleRatingSubmit, which reads the static rateCount loaded by onAppLaunch, so onAppLaunch must
 * run first.
 */
package com.dalnovex.edgelightingonnotification.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovex.edgelightingonnotification.Activity.MainActivity;
import com.dalnovex.edgelightingonnotification.R;

public class AppRater {
    /**
     * Holds the Context from the latest onAppLaunch call, which is the one handed to
     * showRateDialog from there.
     */
    public static Context context;
    public static final int MAX_NEVER_COUNT = 2;
    public static final int MAX_RATE_COUNT = 2;
    public static final int MAX_PROMPT_COUNT = 5;
    public static int totalLaunchCount;
    public static int neverCount, rateCount;
    public static Long  firstLaunchDateTime, launchDateTime;
    /**
     * Not persisted, so it starts at 1 in every process; values 1 to 5 let the last-prompt time be
     * rewritten, which gives at most five rewrites per process.
     */
    public static int promptCount=1;

    public static void onAppLaunch(final Context mContext, int dialogLayout, int rateImg,
                                   int notNow, int rate, String productPackageName) {
        context = mContext;
        SharedPreferences preferencesRater = mContext.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRater = preferencesRater.edit();
        // The count defaults to 1, so a fresh install reads 1 and takes the immediate-dialog case
        // further down.
        totalLaunchCount = preferencesRater.getInt("total_launch_count", 1);
        neverCount = preferencesRater.getInt("never_count", 1);
        rateCount = preferencesRater.getInt("rate_count", 1);
        boolean doNotShowAgain = preferencesRater.getBoolean("do_not_show_again", false);

        // Once handleRatingSubmit sets this flag, prompting stops for good, and nothing is written
        // to preferences.
        if (doNotShowAgain) {
            return;
        }
        firstLaunchDateTime = preferencesRater.getLong("first_launch_date_time", 0);
        // Written only when no time is stored yet (0); the edit is committed by one of the commit
        // calls below.
        if (firstLaunchDateTime == 0) {
            firstLaunchDateTime = System.currentTimeMillis();
            editorRater.putLong("first_launch_date_time", firstLaunchDateTime);

        }

        launchDateTime = preferencesRater.getLong("launch_date_time", 0);

        // Example: if the last prompt was at time T, a launch at T+23h fails this test and one at
        // T+24h passes; with nothing stored (0), it always passes.
        if (System.currentTimeMillis() >= launchDateTime + (DateUtils.DAY_IN_MILLIS * 1)) {

            if(promptCount <= MAX_PROMPT_COUNT) {

                editorRater.putLong("launch_date_time", System.currentTimeMillis());
                promptCount++;
            }
        }

        // Only stored counts 1 to 5 get here; each one stores count+1, so after the launch that
        // reads 5 and writes 6, later launches never prompt.
        if (totalLaunchCount <= 5) {
            if (editorRater != null) {
                editorRater.putInt("total_launch_count", totalLaunchCount+1);
                editorRater.commit();
            }
            if(totalLaunchCount == 1){
                showRateDialog(context,dialogLayout,rateImg,notNow,rate,productPackageName);
            }else{
                // launchDateTime still holds the value read above, so this compares against the
                // previous prompt time, not the one just written.
                if(System.currentTimeMillis() >= launchDateTime + (DateUtils.DAY_IN_MILLIS * 1)){
                    showRateDialog(context,dialogLayout,rateImg,notNow,rate,productPackageName);
                }else{
                    // Less than a day since the previous prompt: the flag is left for MainActivity
                    // and the launching Context, which must be an Activity for this cast, finishes
                    // its affinity.
                    MainActivity.hasPendingPrompt = true;
                    ((Activity) mContext).finishAffinity();
                }
            }
        }
        // Commits the first-launch and prompt-time writes on launches where the count block above
        // is skipped.
        editorRater.commit();
    }

    /**
     * Checks the flag again because it can be called directly; context must be an Activity (cast
     * below), and the layout must contain R.id.rateimg and R.id.ratingBar plus the notNow and rate
     * ids.
     */
    public static void showRateDialog(Context context, int dialogLayout, int rateImg, int notNow, int rate, String productPackageName) {
        SharedPreferences preferencesRater = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorRater = preferencesRater.edit();

        boolean doNotShowAgain = preferencesRater.getBoolean("do_not_show_again", false);
        if (doNotShowAgain) {
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The back key and outside touches can't close it, so only "not now" or a completed submit
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        @SuppressLint("InflateParams") View dialogView = inflater.inflate(dialogLayout, null);
        final ImageView ivRate = dialogView.findViewById(R.id.rateimg);
        ImageView notNowBtn = dialogView.findViewById(notNow);
        final TextView rateBtn = dialogView.findViewById(rate);
        final RatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);

        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            updateRatingUi(ivRate, rateBtn, ratingBar1, rating, fromUser);
        });

        notNowBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // The editor created here is passed on so that handleRatingSubmit can persist rate_count
        // or do_not_show_again.
        rateBtn.setOnClickListener(v -> handleRatingSubmit(ratingBar, context, dialog, editorRater, v));

        dialog.setContentView(dialogView);
        dialog.show();
    }

    public static void updateRatingUi(ImageView ivRate, TextView rateBtn, RatingBar ratingBar1, float rating, boolean fromUser) {
        int backgroundRes;
        String btnText;
        // Exact float comparisons: a fractional rating such as 2.5 falls through to the final else
        // and leaves the UI as it was.
        if (rating == 0) {
            ivRate.setImageResource(R.drawable.exp_3);
            backgroundRes = R.drawable.unpressrate;
            btnText = "Rate Now";
        } else if (rating == 1) {
            ivRate.setImageResource(R.drawable.exp_1);
            backgroundRes = R.drawable.ratebtnbg;
            btnText = "Leave Us Some Feedback";
        } else if (rating == 2) {
            ivRate.setImageResource(R.drawable.exp_2);
            backgroundRes = R.drawable.ratebtnbg;
            btnText = "Leave Us Some Feedback";
        } else if (rating == 3) {
            ivRate.setImageResource(R.drawable.exp_3);
            backgroundRes = R.drawable.ratebtnbg;
            btnText = "Leave Us Some Feedback";
        } else if (rating == 4) {
            ivRate.setImageResource(R.drawable.exp_4);
            backgroundRes = R.drawable.ratebtnbg;
            btnText = "Rate On Google Play";
        } else if (rating == 5) {
            ivRate.setImageResource(R.drawable.exp_5);
            backgroundRes = R.drawable.ratebtnbg;
            btnText = "Rate On Google Play";
        } else {
            return;
        }

        // Reached only for whole ratings 0 to 5; 0 restores the unpressed background and the "Rate
        // Now" text.
        rateBtn.setBackgroundResource(backgroundRes);
        rateBtn.setTextColor(Color.parseColor("#000000"));
        rateBtn.setText(btnText);
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    // Ratings of 1-3 open an e-mail for feedback, higher ones open the store page.
    public static void handleRatingSubmit(RatingBar ratingBar, Context context, Dialog dialog, SharedPreferences.Editor editorRater, View v) {
        // With no stars, only a toast appears and the dialog stays open.
        if (ratingBar.getRating() == 0) {
            Toast.makeText(context, "Fill the stars", Toast.LENGTH_SHORT).show();
        } else if (ratingBar.getRating() >= 1 && ratingBar.getRating() <= 3) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(
                    "mailto:" + context.getResources().getString(R.string.account_email_id)));
            context.startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
            dialog.dismiss();
        } else {
            // Ratings above 3, including fractions such as 3.5, get here. rateCount was read at
            // launch and is not updated in memory: stored 1 writes 2 and opens the store, the next
            // launch reads 2, writes 3 and opens it, and the launch after that reads 3 and sets
            // do_not_show_again without opening the store.
            if(rateCount <= MAX_RATE_COUNT) {
                if (editorRater != null) {
                    editorRater.putInt("rate_count", rateCount +1);
                    editorRater.commit();
                }
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent intentbrowser = new Intent(Intent.ACTION_VIEW, uri);
                // A market: URI needs a store app; if none handles it, ActivityNotFoundException
                // leads to the web page instead.
                try {
                    context.startActivity(intentbrowser);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
                }

            }else{
              if(editorRater != null){
                  editorRater.putBoolean("do_not_show_again",true);
                  editorRater.commit();
              }

            }
                // Dismisses the dialog on both the store path and the stop-prompting path.
                dialog.dismiss();

        }
    }
}
