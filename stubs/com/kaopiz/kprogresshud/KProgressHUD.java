// Small working replacement for the KProgressHUD library (not served): a Dialog showing an indeterminate
// ProgressBar on a solid window of the given colour. Members under both the real and the shortened names.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE }

    private final Dialog dialog;
    private int animationSpeed = 1;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        int pad = Math.round(24 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        dialog.setContentView(bar);
        setWindowColor(0xB1000000);
    }

    public static KProgressHUD create(Context context) { return new KProgressHUD(context); }
    public static KProgressHUD a(Context context) { return create(context); }

    /** There is one style, the spinner. */
    public KProgressHUD setStyle(Style style) { return this; }
    public KProgressHUD a(Style style) { return setStyle(style); }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }
    public KProgressHUD a(boolean cancellable) { return setCancellable(cancellable); }

    /**
     * Here the colour fills the whole dialog window; the KProgressHUD library instead colours the
     * rounded background behind its spinner.
     */
    public KProgressHUD setWindowColor(int color) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }
    public KProgressHUD b(int color) { return setWindowColor(color); }

    /** Stored only; the platform spinner keeps its own speed. */
    public KProgressHUD setAnimationSpeed(int scale) {
        animationSpeed = scale;
        return this;
    }
    public KProgressHUD a(int scale) { return setAnimationSpeed(scale); }

    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }
    public KProgressHUD a(float dimAmount) { return setDimAmount(dimAmount); }

    public KProgressHUD show() {
        if (!dialog.isShowing()) dialog.show();
        return this;
    }
    public KProgressHUD c() { return show(); }

    public void dismiss() { dialog.dismiss(); }
    public void a() { dismiss(); }

    public boolean isShowing() { return dialog.isShowing(); }
    public boolean b() { return isShowing(); }
}
