/*
 * Measures a view with no size limit in either direction and returns the height it asks for.
 */
package net.cylalix.app.eyu.utils;

import android.view.View;

public class WidgetController {

    /**
     * Measures the view as it would lay itself out and returns that height.
     */
    public static int getHeight(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }
}
