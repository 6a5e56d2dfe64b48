/*
 * Stand-in for XPopup's BottomListPopupView (com.lxj.xpopup.impl): a title over a list of
 * entries at the bottom; a tap closes it and reports the entry's position and text.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView extends BasePopupView {
    public BottomListPopupView(Context context, CharSequence title, String[] data, OnSelectListener selectListener) {
        super(context);
        LinearLayout column = column(Gravity.BOTTOM, title);
        for (int i = 0; i < data.length; i++) {
            int position = i;
            entry(column, data[i], () -> selectListener.onSelect(position, data[position]));
        }
    }
}
