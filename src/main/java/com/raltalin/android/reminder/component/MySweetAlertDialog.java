/*
 * Subclasses SweetAlertDialog so that every setter returns this class, which lets a chain such as
 * the one in Util end with setConfirmClickListener. Listeners typed to this class are wrapped in
 * library listeners. Each wrapper ignores the dialog the library hands it and passes this instance
 * instead.
 */
package com.raltalin.android.reminder.component;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * SweetAlertDialog whose setters chain as MySweetAlertDialog and whose click listeners receive it.
 */
public class MySweetAlertDialog extends SweetAlertDialog {

    /**
     * Same shape as the library's listener, but typed to this class, so callbacks need no cast.
     */
    public interface OnSweetClickListener {
        void onClick(MySweetAlertDialog dialog);
    }

    public MySweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    /**
     * A narrower return type on each override keeps a chain typed as MySweetAlertDialog.
     */
    @Override
    public MySweetAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public MySweetAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public MySweetAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    @Override
    public MySweetAlertDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    @Override
    public MySweetAlertDialog setCustomImage(int resourceId) {
        super.setCustomImage(resourceId);
        return this;
    }

    @Override
    public MySweetAlertDialog setCustomImage(Drawable drawable) {
        super.setCustomImage(drawable);
        return this;
    }

    @Override
    public MySweetAlertDialog showCancelButton(boolean isShow) {
        super.showCancelButton(isShow);
        return this;
    }

    /**
     * An overload, not an override: it takes this class's listener type and installs the wrapped
     * one.
     */
    public MySweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        super.setConfirmClickListener(wrap(listener));
        return this;
    }

    public MySweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        super.setCancelClickListener(wrap(listener));
        return this;
    }

    /**
     * A new wrapper is made for each call, and it keeps the given listener.
     */
    private SweetAlertDialog.OnSweetClickListener wrap(final OnSweetClickListener listener) {
        return new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                // Uses the outer instance instead of the dialog argument, so the callback receives
                // this subclass.
                listener.onClick(MySweetAlertDialog.this);
            }
        };
    }
}
