package com.solvonex.dualparallel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvonex.dualparallel.R;

/**
 * The Make control (main_make). While a build runs it shows the progress, in the control's text
 * and in a bar below it; makeStoped returns it to ready.
 */
public class MakeAnimLayout extends FrameLayout {
    private final TextView makeView;
    private final ProgressBar progressBar;

    public MakeAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this frame, so main_make and make_progress are found below.
        LayoutInflater.from(context).inflate(R.layout.layout_make_anim, this, true);
        makeView = findViewById(R.id.main_make);
        progressBar = findViewById(R.id.make_progress);
    }

    public void setMakeListener(View.OnClickListener listener) {
        makeView.setOnClickListener(listener);
    }

    public void makeStarted() {
        progressBar.setVisibility(VISIBLE);
    }

    public void makeStoped() {
        progressBar.setVisibility(GONE);
        progressBar.setProgress(0);
        makeView.setText(R.string.make);
    }

    public void setProgress(int progress) {
        if (progressBar.getVisibility() != VISIBLE) {
            // Progress that arrives while no build is shown is dropped, so a late update after
            // makeStoped cannot replace the Make text.
            return;
        }
        progressBar.setProgress(progress);
        // A progress of 45 shows as "45%".
        makeView.setText(progress + "%");
    }
}
