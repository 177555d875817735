package com.solvonex.dualparallel.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solvonex.dualparallel.bean.PopupModel;
import com.solvonex.dualparallel.widget.PopupDialog;

public class PopupUtils {

    /**
     * Inflates the model's layout into a focusable popup of the model's size; the caller shows it.
     */
    public static PopupDialog createPopupDialog(Context context, PopupModel model) {
        // With a null parent, the size attributes of the layout root are dropped, so the popup
        // takes the model's width and height instead.
        View view = LayoutInflater.from(context).inflate(model.getContentView(), null);
        return new PopupDialog(view, model.getvWidth(), model.getvHeight());
    }
}
