/*
 * Lists the launchable apps on the device, sorted by label and excluding this package, and lets
 * the user toggle each one. The toggled packages are saved as the "blocked_apps" string set in the
 * default SharedPreferences. onCreate loads and sorts the list, then setupList builds the adapter
 * seeded with the saved set and attaches a search watcher. The watcher filters the full list and
 * swaps the result into the adapter. The set is written only in onBackPressed, reached by the back
 * key or the done button; the close button finishes without saving.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.autostart.AppEntry;
import app.autostart.AutoStartActivity;

import com.dalnovex.edgelightingonnotification.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectAppActivity
        extends AutoStartActivity {
    /**
     * Static so that the adapter's setApps can show or hide the empty-result message.
     */
    public static TextView noDataText;
    public ImageView closeButton;
    public RecyclerView recyclerView;
    public SharedPreferences prefs;
    /**
     * Holds the full sorted list. filterApps always filters from this list rather than the
     * adapter's current one, so deleting characters widens the results again.
     */
    public ArrayList<AppEntry> apps = new ArrayList<>();
    public AppAdapter adapter;
    public ImageView doneButton;
    public EditText searchEdit;
    public ImageView clearSearchButton;

    /**
     * Finishes without calling onBackPressed, so any selection changes are discarded.
     */
    private void closeWithAnimation(View v) {
        this.finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Routes the done button through onBackPressed, which saves the selection.
     */
    private void onBackClicked(View v) {
        this.onBackPressed();
    }

    /**
     * Clearing the text fires the watcher, which restores the full list.
     */
    private void clearSearch(View v) {
        if (searchEdit.getText().length() > 0) {
            searchEdit.setText("");
        }
        clearSearchButton.setVisibility(View.GONE);
    }

    /**
     * Matches case-insensitively on substrings, and only the query is trimmed. For example, " mail
     * " matches "Gmail", and an empty query matches every app.
     */
    public void filterApps(String query) {
        ArrayList<AppEntry> filteredList = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getLabel().toLowerCase().contains(query.toLowerCase().trim())) {
                filteredList.add(apps.get(i));
            }
        }
        adapter.setApps(filteredList);
    }

    /**
     * Falls back to this app's launcher icon when the package cannot be found.
     */
    public Drawable loadAppIcon(String pkg) {
        PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return getDrawable(R.mipmap.ic_launcher);
        }
    }

    /**
     * Returns an empty label if the lookup fails for any reason.
     */
    public String loadAppLabel(String pkg) {
        String label = "";
        PackageManager pm = getPackageManager();
        int flag = PackageManager.GET_META_DATA;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkg, flag);
            if (appInfo == null) return label;
            return (String) pm.getApplicationLabel(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Adds one entry per launcher activity, so a package with two launcher activities appears
     * twice.
     */
    public final ArrayList<AppEntry> loadLaunchableApps() {
        List<AppEntry> apps = new ArrayList<>();
        Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> items = packageManager.queryIntentActivities(baseIntent, 0);
        for (ResolveInfo info : items) {
            ActivityInfo activityInfo = info.activityInfo;
            String pkg = activityInfo.packageName;
            // Skip this app itself
            if (!pkg.contains(getPackageName())) {
                String label = loadAppLabel(activityInfo.applicationInfo.packageName);
                Drawable icon = loadAppIcon(activityInfo.applicationInfo.packageName);
                String pkgName = activityInfo.applicationInfo.packageName;
                apps.add(new AppEntry(icon, label, pkgName));
            }
        }
        return new ArrayList<>(apps);
    }

    public final void setupList() {
        // The adapter receives the same list object as apps and a copy of the saved set.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new AppAdapter(this, apps, prefs.getStringSet("blocked_apps", new HashSet<>()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the clear button only while there is search text.
                if (searchEdit.getText().toString().equals("")) {
                    clearSearchButton.setVisibility(View.GONE);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters again on every edit, so each keystroke replaces the adapter's list.
                if (apps != null) {
                    filterApps(editable.toString());
                }
                if (searchEdit.getText().toString().equals("")) {
                    clearSearchButton.setVisibility(View.GONE);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("blocked_apps", adapter.getSelectedPackages());
        editor.apply();
        if (searchEdit.getText().length() > 0) {
            searchEdit.setText("");
        } else {
            this.finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_app);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        closeButton = findViewById(R.id.btn_close_select_app);
        recyclerView = findViewById(R.id.recycler);
        doneButton = findViewById(R.id.btn_done);
        closeButton.setOnClickListener(this::closeWithAnimation);
        doneButton.setOnClickListener(this::onBackClicked);
        searchEdit = findViewById(R.id.searchgifedt);
        noDataText = findViewById(R.id.nodatafoundsearchtxt);
        clearSearchButton = findViewById(R.id.btn_close2);
        clearSearchButton.setOnClickListener(this::clearSearch);
        apps = loadLaunchableApps();
        // Sorts case-insensitively by label before setupList, so the adapter first shows the
        // sorted order.
        Collections.sort(apps, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry lhs, AppEntry rhs) {
                return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
            }
        });
        setupList();
    }

    /**
     * Thin wrappers that return the context's code-cache directory, no-backup directory and a
     * drawable by resource id.
     */
    public static class StorageDirs {
        public static File getCodeCacheDirectory(Context context) {
            return context.getCodeCacheDir();
        }

        public static File getNoBackupDirectory(Context context) {
            return context.getNoBackupFilesDir();
        }

        public static Drawable getDrawableResource(Context context, int resourceId) {
            return context.getDrawable(resourceId);
        }
    }

    public class AppViewHolder
            extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public TextView nameText;
        public ImageView iconView;
        public ImageView selectButton;

        public AppViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cl_selection);
            selectButton = itemView.findViewById(R.id.btn_select_app);
            nameText = itemView.findViewById(R.id.txt_app_name);
            iconView = itemView.findViewById(R.id.img_app_icon);
        }
    }

    /**
     * Keeps the toggled packages in a list; the contains check before each add prevents
     * duplicates.
     */
    public class AppAdapter
            extends RecyclerView.Adapter<AppViewHolder> {
        public ArrayList<AppEntry> apps;
        public Context context;
        public List<String> selectedPackages;

        /**
         * Copies the saved set into a list, so toggling never changes the set returned by
         * SharedPreferences.
         */
        public AppAdapter(Context context, ArrayList<AppEntry> apps, Set<String> selectedPackages) {
            this.context = context;
            this.apps = apps;
            this.selectedPackages = new ArrayList<>();
            this.selectedPackages.addAll(selectedPackages);
        }

        public Set<String> getSelectedPackages() {
            // Returns a fresh set each time, which onBackPressed hands to putStringSet.
            return new HashSet<>(selectedPackages);
        }

        @Override
        public void onBindViewHolder(@NonNull AppViewHolder holder, @SuppressLint(value = "RecyclerView") final int position) {
            // The image reflects whether the package is in the set, and it is redrawn after each
            // toggle through notifyDataSetChanged.
            if (selectedPackages.contains(this.apps.get(position).getPackageName())) {
                holder.selectButton.setImageResource(R.mipmap.uncheck);
            } else {
                holder.selectButton.setImageResource(R.mipmap.check);
            }
            holder.nameText.setText(this.apps.get(position).getLabel());
            holder.iconView.setImageDrawable(this.apps.get(position).getIcon());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @SuppressLint(value = "NotifyDataSetChanged")
                @Override
                public void onClick(View view) {
                    // The position refers to the list currently shown, possibly filtered, and the
                    // toggle is keyed by package name. The full refresh redraws every row.
                    if (!selectedPackages.contains(apps.get(position).getPackageName())) {
                        selectedPackages.add(apps.get(position).getPackageName());
                    } else {
                        selectedPackages.remove(apps.get(position).getPackageName());
                    }
                    AppAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_select_app, null));
        }

        @SuppressLint(value = "NotifyDataSetChanged")
        public void setApps(ArrayList<AppEntry> apps) {
            this.apps = apps;
            if (apps.size() > 0) {
                SelectAppActivity.noDataText.setVisibility(View.GONE);
            } else {
                SelectAppActivity.noDataText.setVisibility(View.VISIBLE);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
