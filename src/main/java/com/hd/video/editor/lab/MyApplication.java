package com.hd.video.editor.lab;

import android.app.Application;

/**
 * Application class whose onCreate only calls the superclass.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
