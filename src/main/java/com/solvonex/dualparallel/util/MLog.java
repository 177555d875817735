/*
 * Writes error-level log lines, but only while CommonBean.IS_DEBUG is true.
 */
package com.solvonex.dualparallel.util;

import android.util.Log;

import com.solvonex.dualparallel.bean.CommonBean;

public class MLog {

    public static void e(String tag, String msg) {
        if (CommonBean.IS_DEBUG) {
            Log.e(tag, msg);
        }
    }
}
