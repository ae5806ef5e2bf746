/*
 * Immutable holder for one adapter row. The constructor sets the package name, label, icon
 * resource id and an optional Drawable once, and they are then read as public fields.
 */
package tools;

import android.graphics.drawable.Drawable;

/**
 * One row of AppItemAdapter: a label with an icon from this app (packageName null) or from
 * another installed package.
 */
public final class AppItem {
    public final String packageName;
    public final String label;
    public final int iconRes;
    public final Drawable icon;

    public AppItem(String packageName, String label, int iconRes, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.iconRes = iconRes;
        this.icon = icon;
    }
}
