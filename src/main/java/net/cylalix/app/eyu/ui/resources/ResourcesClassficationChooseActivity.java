/*
 * Holds a static formatter that turns a byte count into a short size text with two decimals.
 */
package net.cylalix.app.eyu.ui.resources;

import java.util.Locale;

import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * Resource classification screen; only its size formatting is part of this code.
 */
public class ResourcesClassficationChooseActivity extends BaseActivity {

    /**
     * A byte count for display, such as "512B", "1.50KB" or "1.50MB".
     */
    public static String getDataSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB: 1536 gives "1.50KB",
        // and 2^40 bytes stops at "1024.00GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
