package com.hd.video.editor.lab;

/**
 * Holds one permission name string scoped to the app's package.
 */
public final class Manifest {
    public final static class permission {

        public final static String C2D_MESSAGE = "com.hd.video.editor.lab.permission.C2D_MESSAGE";
    }
}
