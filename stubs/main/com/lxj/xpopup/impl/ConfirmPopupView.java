/*
 * Stand-in for XPopup's ConfirmPopupView (com.lxj.xpopup.impl): title, content, cancel and
 * confirm; a tap on either closes it and calls its listener.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends BasePopupView {
    private final TextView cancel;
    private final TextView confirm;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelBtnText,
                            CharSequence confirmBtnText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        LinearLayout column = column(Gravity.CENTER, title, content);
        // Without given texts, the buttons read these fixed words, where XPopup takes them from
        // its string resources.
        cancel = entry(column, cancelBtnText == null ? "取消" : cancelBtnText, () -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
        cancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        confirm = entry(column, confirmBtnText == null ? "确定" : confirmBtnText, () -> {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
    }

    public ConfirmPopupView setConfirmText(CharSequence text) {
        confirm.setText(text);
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence text) {
        cancel.setText(text);
        return this;
    }
}
