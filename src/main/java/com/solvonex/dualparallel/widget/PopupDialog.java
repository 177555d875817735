package com.solvonex.dualparallel.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window that closes on a touch outside it.
 */
public class PopupDialog extends PopupWindow {

    public PopupDialog(View contentView, int width, int height) {
        // The last argument makes the popup focusable, so it takes key events such as back.
        super(contentView, width, height, true);
        // A background is needed for outside touches to dismiss the window.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
