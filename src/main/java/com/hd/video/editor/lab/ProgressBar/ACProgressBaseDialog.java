/*
 * Base for progress dialogs: both constructors apply a theme and clear the window background so
 * only the subclass's own drawing shows, and subclasses can size themselves from the shorter side
 * of the screen.
 */
package com.hd.video.editor.lab.ProgressBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.hd.video.editor.lab.R;

@SuppressWarnings("deprecation")
public abstract class ACProgressBaseDialog extends Dialog {

    /**
     * Constructor for theme ACPLDialog
     */
    protected ACProgressBaseDialog(Context context) {
        // The one-argument form fixes the theme to ACPLDialog; the other lets a subclass pick its
        // own.
        super(context, R.style.ACPLDialog);

        // make the dialog window background transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * @param theme   custom theme
     */
    protected ACProgressBaseDialog(Context context, int theme) {
        super(context, theme);

        // make the dialog window background transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Get the minimum side (height or width) of the screen.
     */
    @SuppressWarnings("deprecation")
    protected int getMinimumSideOfScreen(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int minWidth = 0;
        // Display.getSize exists from API 13 (HONEYCOMB_MR2); older releases fall back to the
        // deprecated getWidth and getHeight, which the SuppressWarnings covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);

            int width = size.x;
            int height = size.y;
            // The smaller dimension is the same in portrait and landscape, e.g. 1080x1920 gives
            // 1080 either way.
            minWidth = Math.min(width, height);
        } else {
            int width = display.getWidth();
            int height = display.getHeight();
            minWidth = Math.min(width, height);
        }

        return minWidth;
    }
}
