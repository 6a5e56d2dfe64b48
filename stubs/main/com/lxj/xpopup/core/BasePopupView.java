/*
 * Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core): a full-screen view over the
 * activity's content. The first show() inflates getImplLayoutId() and calls onCreate() once.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BasePopupView extends FrameLayout {
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    public View getPopupImplView() {
        return getChildAt(0);
    }

    public Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public BasePopupView show() {
        if (getParent() != null) {
            return this;
        }
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                inflate(getContext(), getImplLayoutId(), this);
            }
            onCreate();
        }
        ViewGroup content = getActivity().findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    /**
     * Removes the popup at once, where XPopup first plays a dismiss animation.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /** The built-in popups: a dimmed screen with a white column of texts at the given gravity. */
    protected LinearLayout column(int gravity, CharSequence... texts) {
        setBackgroundColor(0x99000000);
        setClickable(true);
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        for (CharSequence text : texts) {
            if (text != null) {
                column.addView(text(text));
            }
        }
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return column;
    }

    /** An entry of the column: a tap closes the popup, then runs the action. */
    protected TextView entry(LinearLayout column, CharSequence text, Runnable action) {
        TextView entry = text(text);
        entry.setTextColor(0xFF637BF1);
        entry.setOnClickListener(v -> {
            dismiss();
            action.run();
        });
        column.addView(entry);
        return entry;
    }

    private TextView text(CharSequence text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFF333333);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
