/*
 * Integer option codes grouped by hundreds, 100s for rotation direction and 200s for pie mode, so
 * the two sets never overlap.
 */
package com.hd.video.editor.lab.ProgressBar;

public final class ACProgressConstant {
    // rotation direction
    public static final int DIRECT_CLOCKWISE = 100;
    public static final int DIRECT_ANTI_CLOCKWISE = 101;

    // pie
    public static final int PIE_AUTO_UPDATE = 200;
    public static final int PIE_MANUAL_UPDATE = 201;
}
