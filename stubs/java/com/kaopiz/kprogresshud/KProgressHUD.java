/*
 * Stand-in for com.kaopiz:kprogresshud, which no registry here serves: the members the app calls,
 * as a small dialog that shows a spinner and a label on a rounded panel over the dimmed screen.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Dialog dialog;
    private int windowColor = Color.DKGRAY;
    private float dimAmount;
    private float cornerRadius;
    private String label;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** The spinner is the only style there is. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setWindowColor(int color) {
        windowColor = color;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    public KProgressHUD setCornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    /**
     * The panel is built on the first show() only, so a label set after that is never shown in
     * this stub, whereas the library's setLabel changes the text of a HUD that is already built.
     */
    public KProgressHUD show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            LinearLayout panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setGravity(Gravity.CENTER);
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            panel.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(windowColor);
            background.setCornerRadius(cornerRadius * context.getResources().getDisplayMetrics().density);
            panel.setBackground(background);
            panel.addView(new ProgressBar(context));
            if (label != null) {
                TextView text = new TextView(context);
                text.setText(label);
                text.setTextColor(Color.WHITE);
                panel.addView(text);
            }
            dialog.setContentView(panel);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dimAmount);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
