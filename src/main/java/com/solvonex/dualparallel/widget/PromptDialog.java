/*
 * A themed two-button dialog built from dialog_prompt, with a title, an optional message and an
 * optional name field. Both buttons report to one PromptDidlogListener, which receives the clicked
 * view and tells the buttons apart by id. The dialog never dismisses itself, so the listener
 * decides what each button does, and it can read the trimmed name through getName.
 */
package com.solvonex.dualparallel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvonex.dualparallel.R;

/**
 * A title, an optional message, a name field (type 1) and two buttons, left_rl and right_rl,
 * whose clicks go to the PromptDidlogListener.
 */
public class PromptDialog extends Dialog implements View.OnClickListener {
    public static final int TYPE_INPUT = 1;

    private final EditText nameView;
    private PromptDidlogListener listener;

    public interface PromptDidlogListener {
        void onClick(View clickView);
    }

    public PromptDialog(Context context, int theme, String title, String content, String left, String right, int type) {
        super(context, theme);
        setContentView(R.layout.dialog_prompt);
        ((TextView) findViewById(R.id.prompt_title)).setText(title);
        TextView contentView = findViewById(R.id.prompt_content);
        contentView.setText(content);
        // A null message hides the message view entirely instead of showing an empty line.
        contentView.setVisibility(content == null ? View.GONE : View.VISIBLE);
        nameView = findViewById(R.id.prompt_name);
        // Any type other than TYPE_INPUT hides the field, but getName still returns its (empty)
        // text.
        nameView.setVisibility(type == TYPE_INPUT ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.left_text)).setText(left);
        ((TextView) findViewById(R.id.right_text)).setText(right);
        // Both buttons route through this class's onClick, so a listener set later still receives
        // their clicks.
        findViewById(R.id.left_rl).setOnClickListener(this);
        findViewById(R.id.right_rl).setOnClickListener(this);
    }

    public void setPromoteListener(PromptDidlogListener listener) {
        this.listener = listener;
    }

    public String getName() {
        return nameView.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Until setPromoteListener is called, clicks on either button are ignored.
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
