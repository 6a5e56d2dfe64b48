/*
 * Stand-in for RWidgetHelper's RTextView (com.ruffian.library.widget), which no registry here
 * serves: a plain TextView that layouts can inflate.
 */
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RTextView extends TextView {
    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
