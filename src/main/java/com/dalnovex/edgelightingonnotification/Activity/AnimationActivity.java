/*
 * Shows a screen where the user sets an animation timeout and opens the animation style picker or
 * a preview, with an adaptive banner ad at the top. onCreate inflates the layout, adds an AdView
 * to its container and loads it, then attaches throttled click listeners to the rows. The timeout
 * label shows the entry at the stored timeout index. Tapping the row opens a dialog that lists
 * timeoutOptions, and a pick saves its position through SettingsPrefs and updates the label. The
 * style and preview rows both start SelectAnimationActivity and differ only in the "preview"
 * extra.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnovex.edgelightingonnotification.R;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;
import app.autostart.TimeoutListAdapter;
import app.autostart.ThrottledClickListener;

import java.util.ArrayList;
import java.util.Arrays;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AnimationActivity extends AutoStartActivity implements View.OnClickListener {
    /**
     * The stored timeout is a position in this list, not a duration, so a saved 3 is shown as "30
     * Seconds"; reordering or inserting entries changes what every saved value means.
     */
    public static ArrayList<String> timeoutOptions;
    public AdView adView;
    public FrameLayout adContainer;
    public TextView timeoutValueText;
    public ImageView backButton;
    public ImageView previewButton;
    public ConstraintLayout timeoutLayout;
    public ConstraintLayout styleLayout;

   static {
       timeoutOptions = new ArrayList<>(Arrays.asList("Disabled", "10 Seconds", "15 Seconds", "30 Seconds", "1 Minutes", "2 Minutes", "5 Minutes", "10 Minutes", "15 Minutes", "20 Minutes", "25 Minutes", "30 Minutes", "1 hour"));
    }

    /**
     * The ad size is set on the AdView before loadAd, because the view's size and unit id have to
     * be set before a request is made.
     */
    public final void loadAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        this.adView.loadAd(adRequest);
    }

    /**
     * Static entry point that the throttled listener in onCreate uses to open the timeout dialog
     * for the given activity.
     */
    public static void openTimeoutDialog(AnimationActivity activity) {
        activity.showTimeoutDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling, so the activity is closed on either
        // path.
        finish();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back_animation) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_animation);

        // The instance is not kept; it is created before the static SettingsPrefs calls below,
        // such as getTimeout when the label is filled.
        new SettingsPrefs(AnimationActivity.this);

        adContainer = findViewById(R.id.imp_ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.imp_banner));
        adContainer.addView(adView);

        loadAd();

        // The shared backPressed flag of AnimationSettingsActivity is cleared each time this
        // screen is created.
        AnimationSettingsActivity.backPressed = false;

        backButton = findViewById(R.id.btn_back_animation);
        backButton.setOnClickListener(this);


        timeoutLayout = findViewById(R.id.cl_anim_timeout);
        styleLayout = findViewById(R.id.cl_anim_style);

        previewButton = findViewById(R.id.btn_preview);

        timeoutValueText = findViewById(R.id.txt_sub_anim_timeout);
        // A stored index outside 0 to 12 would make get throw here, so saved values must stay
        // within the list.
        timeoutValueText.setText(timeoutOptions.get(SettingsPrefs.getTimeout()));

        timeoutLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AnimationActivity.openTimeoutDialog(AnimationActivity.this);
            }
        });

        styleLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The "preview" extra set to "select_anim" opens SelectAnimationActivity in
                // selection mode; the preview button passes "preview" instead.
                startActivity(new Intent(AnimationActivity.this, SelectAnimationActivity.class).putExtra("preview", "select_anim"));
            }
        });

        previewButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                startActivity(new Intent(AnimationActivity.this, SelectAnimationActivity.class).putExtra("preview", "preview"));
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closes the dialog first, then saves the clicked position as the new timeout and shows that
     * position's label, so the saved value and the text stay in step.
     */
    private void onTimeoutItemSelected(Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        SettingsPrefs.setTimeout(position);
        timeoutValueText.setText(timeoutOptions.get(position));
    }

    public final AdSize createAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The width in dp is pixels divided by density and truncated by the int cast; for example,
        // 1080 px at density 2.75 gives 392.7, so a 392 dp anchored banner.
        defaultDisplay.getMetrics(displayMetrics);
        // Banner width in dp, taken from the screen width
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    public final void showTimeoutDialog() {
        Dialog dialog = new Dialog(this);
        // The feature has to be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_timeout_item);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ListView listView = dialog.findViewById(R.id.ll_timeout);
        dialog.findViewById(R.id.btn_close_timeout).setOnClickListener(v -> {
            dialog.dismiss();
        });
        // The adapter receives the current stored index, so the list can mark the active choice.
        listView.setAdapter(new TimeoutListAdapter(this, timeoutOptions, SettingsPrefs.getTimeout()));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            AnimationActivity.this.onTimeoutItemSelected(dialog, parent, view, position, id);
        });
        // Shows the dialog only when it is not already showing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
