/*
 * A horizontal title bar on the primary color that inflates layout_title_bar into itself. After
 * inflation, initTitleBar fills in the title text and the back action. initTitleBar has to be
 * called for the back control to react, because the constructor attaches no listener to it.
 */
package com.solvonex.dualparallel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonex.dualparallel.R;

/**
 * The screens' title bar: a back control (title_back) and the title.
 */
public class TitleBarView extends LinearLayout {

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.primary);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
    }

    public void initTitleBar(String title, View.OnClickListener backListener) {
        ((TextView) findViewById(R.id.title_text)).setText(title);
        // The back control gets only this listener. Finishing the screen, and any transition
        // animation, are up to the caller.
        findViewById(R.id.title_back).setOnClickListener(backListener);
    }
}
