package com.solvonex.dualparallel.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class MobClickUtil {

    /**
     * Sends one analytics event with the given id.
     */
    public static void mobClick(Context context, String eventId) {
        // The event id is passed as is, with no extra attributes attached.
        MobclickAgent.onEvent(context, eventId);
    }
}
