/*
 * Holds one app's icon, label and package name as a plain value object; the constructor sets all
 * three public fields, and each getter returns its field unchanged.
 */
package app.autostart;

import android.graphics.drawable.Drawable;

public class AppEntry {
    public Drawable icon;
    public String label, packageName;

    // Constructor
    public AppEntry(Drawable icon, String label, String packageName) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
    }

    // Getters
    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
}
