/*
 * A themed dialog that shows a message from dialog_error_tip above an OK control. The message can
 * be replaced after construction. Nothing but the listener given to setListener is attached to OK,
 * so closing the dialog is up to that listener.
 */
package com.solvonex.dualparallel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvonex.dualparallel.R;

/**
 * A message with an OK button; the caller decides what OK does.
 */
public class ErrorTipDialog extends Dialog {
    private final TextView contentView;
    private final View okView;

    public ErrorTipDialog(Context context, int theme, String content) {
        super(context, theme);
        setContentView(R.layout.dialog_error_tip);
        contentView = findViewById(R.id.tip_content);
        okView = findViewById(R.id.tip_ok);
        // The layout's views must be looked up before this call, because setContent writes into
        // contentView.
        setContent(content);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * Replaces any earlier listener. A null listener leaves OK doing nothing.
     */
    public void setListener(View.OnClickListener listener) {
        okView.setOnClickListener(listener);
    }
}
