/*
 * Records a netdisk event id by writing it to the info log under the UmengEvent tag.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this code: events go to the log.
 */
public class UmengEvent {

    public static void addNetdiskEvent(Context context, String eventId) {
        Log.i("UmengEvent", "netdisk event " + eventId);
    }
}
