/*
 * Hosts the app's fragments and runs the video operations implemented in native libraries.
 * onCreate asks for storage permission, stores the static m_instance used across the app, prepares
 * an interstitial ad and shows the main fragment. ProcessVideo starts an FFMpegTask, which shows a
 * progress pie while the chosen native call runs on a background thread. When the task ends it
 * shows the ad, or the gallery straight away if no ad is loaded, and then reports the result
 * through m_callback. Closing the ad opens the gallery.
 */
package com.hd.video.editor.lab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.hd.video.editor.lab.Fragment.Gallery_Fragment;
import com.hd.video.editor.lab.Fragment.Main_Fragment;
import com.hd.video.editor.lab.ProgressBar.ACProgressConstant;
import com.hd.video.editor.lab.ProgressBar.AC_Progress_Pie;
import com.hd.video.editor.lab.Utils.ComType;
import com.hd.video.editor.lab.Utils.FFMpegCallback;
import com.hd.video.editor.lab.Utils.Utils;

public class MainActivity extends BaseActivity {
    static boolean  m_bAgreeAccess;
    public static MainActivity m_instance;
    int counter = 0;

    static {
        // Each library is loaded in turn before sfftranscoder, so the libraries it is linked
        // against are already present when it loads. A failure here throws when the class is first
        // used.
        System.loadLibrary("mp3lame");
        System.loadLibrary("x264_148");
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swscale-3");
        System.loadLibrary("postproc-53");
        System.loadLibrary("avfilter-5");
        System.loadLibrary("avdevice-56");


        System.loadLibrary("sfftranscoder");
    }

    public native static int ExistSound(String strPath);
    public native static int ExtractSound(String strInput, String strAudio, String strTime1, String strTime2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.main_activity);
        
        verifyStoragePermissions(this);
        // Adapters and the task reach this activity through the static m_instance, so nothing may
        // use it before onCreate has run.
        m_instance = this;

        Utils.initWorkspase();

        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        // mInterstitialAd is created before LoadAdMob and OpenAdMob can be called, and both use it
        // without a null check.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {
                // Requests the next ad as soon as one closes so a loaded ad is ready for the next
                // finished task, then opens the gallery that the ad stood in front of.
                LoadAdMob();
                GotoListActivity();
            }
        });
        LoadAdMob();
        replaceFragment(Main_Fragment.newInstance(), 0, false);
    }

    public void LoadAdMob(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * After an ad is shown, the gallery is opened when it closes.
     */
    public void OpenAdMob(){
        // When no ad has loaded yet, the gallery opens right away, so every finished task still
        // ends on the gallery.
        if(mInterstitialAd.isLoaded()) mInterstitialAd.show();
        else GotoListActivity();
    }

    public void GotoListActivity(){
        Gallery_Fragment fragment = new Gallery_Fragment();
        // Setting the current fragment sends back presses to the gallery. commitAllowingStateLoss
        // lets this run after the activity has saved its state, for example when an ad closes
        // late, where a plain commit would throw.
        m_currentFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void ShowErrorMessage(){
        Toast.makeText(this,"There is problem in sound's codec.", Toast.LENGTH_SHORT).show();
        replaceFragment(Main_Fragment.newInstance(), 0, false);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This does not call super, and it needs a current fragment, which onCreate sets through
        // replaceFragment.
        m_currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    public FFMpegCallback m_callback;
    public void setCallback(FFMpegCallback callback) {
        m_callback = callback;
    }
    /**
     * An empty command array starts nothing, so no dialog or callback follows. The method returns
     * true whether or not a task started. Its catch only covers exceptions thrown while the task
     * is created or started.
     */
    public boolean ProcessVideo(final int type, final String strCommand[]){
        try {
                if(strCommand.length != 0) {
                    FFMpegTask task = new FFMpegTask(m_instance, type, strCommand);
                    task.execute();
                }
        } catch (Exception e) {
            Toast.makeText(this, "Error !", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
 
    /**
     * The class is static, so it reaches the activity only through m_activity and m_instance.
     * m_bProgressing stops the progress thread, and onPostExecute clears it.
     */
    private static class FFMpegTask extends AsyncTask<Void, Integer, Void> {
        int     m_type = 0;
        MainActivity m_activity;
        String []m_strCommand;
        AC_Progress_Pie mlDialog;
        boolean m_bProgressing;
        int     m_nProgress;
        int     m_nResult;
        FFMpegTask(MainActivity pContext, int type, String []strCommand){
            m_activity = pContext;
            m_type = type;
            m_bProgressing = false;
            m_strCommand = strCommand;
        }
        @Override
        protected void onPreExecute() {
            // The pie is updated by hand and cannot be cancelled, so the user waits until
            // onPostExecute dismisses it.
            mlDialog = new AC_Progress_Pie.Builder(m_activity)
                    .ringColor(Color.WHITE)
                    .pieColor(Color.WHITE)
                    .updateType(ACProgressConstant.PIE_MANUAL_UPDATE)
                    .build();
            mlDialog.setCancelable(false);
            mlDialog.show();
        }
 
        @Override
        protected Void doInBackground(Void... params) {
            m_bProgressing = true;
            m_nProgress = 0;
            // Advances the pie display until processing finishes, capped below 100%
            new Thread(new Runnable() {
                public void run() {
                    do {
                        m_activity.runOnUiThread(new Runnable() {
                            public void run() {
                                mlDialog.setPiePercentage(m_nProgress / 100.0f);
                                // The counter rises by one each 200 ms tick and stops at 97, which
                                // takes about 97 × 0.2 = 19.4 seconds. It changes on the UI
                                // thread, the same thread that reads it.
                                if(m_nProgress < 97)  m_nProgress++;

                            }
                        });
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }while(m_bProgressing);
                }
            }).start();
            // The array must hold enough entries for the chosen type: 3 for capture, rotate and
            // speed, 4 for resize, sound and trim, 5 for gif, 6 for crop and 2 for thumb. A type
            // that matches none of these runs nothing and leaves m_nResult at 0.
            if(m_type == ComType.TYPE_CAPTURE)      m_nResult = VideoCapture(m_strCommand[0], m_strCommand[1], m_strCommand[2]);
            else if(m_type == ComType.TYPE_CROP)    m_nResult = VideoCrop(m_strCommand[0], m_strCommand[1],  m_strCommand[2],  m_strCommand[3], m_strCommand[4],  m_strCommand[5] );
            else if(m_type == ComType.TYPE_GIF)     m_nResult = VideoGif(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3], m_strCommand[4]);
            else if(m_type == ComType.TYPE_RESIZE)  m_nResult = VideoResize(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3]);
            else if(m_type == ComType.TYPE_ROTATE)  m_nResult = VideoRotate(m_strCommand[0], m_strCommand[1], m_strCommand[2]);
            else if(m_type == ComType.TYPE_SOUND)   m_nResult = ExtractSound(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3]);
            else if(m_type == ComType.TYPE_SPEED)   m_nResult = VideoSpeed(m_strCommand[0], m_strCommand[1], m_strCommand[2]);
            else if(m_type == ComType.TYPE_TRIM)    m_nResult = VideoTrim(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3]);
            else if(m_type == ComType.TYPE_THUMB)   m_nResult = VideoThumb(m_strCommand[0], m_strCommand[1]);
            // Each native call returns 0 on success; anything else is reported as a failure.
            return null;
        }
 
        @Override
        protected void onPostExecute(Void param) {
            if(mlDialog != null && mlDialog.isShowing())
                mlDialog.dismiss();
            // The ad or gallery is started first, then the progress thread is stopped, and only
            // then is the result sent. m_callback must have been set with setCallback before the
            // task ends. A result of -1, for example, is reported as (false, "Error -1").
            m_instance.OpenAdMob();
            m_bProgressing = false;
            m_activity.m_callback.FFMpegCompleted(m_nResult == 0, m_nResult == 0 ? "OK" : "Error " + m_nResult);
        }
    }

    /**
     * Every argument is passed as a string, including sizes, times, rates and frames per second.
     * FFMpegTask passes the command array in the order the parameters are declared.
     */
    public native static int VideoCapture(String strInput, String strOutput, String strSecond);
    public native static int VideoCrop(String strInput, String strOutput, String strW, String strH, String strX, String strY);
    public native static int VideoGif(String strInput, String strOutput, String strTime1, String strTime2, String strFPS);
    public native static int VideoResize(String strInput, String strOutput, String strW, String strH);
    public native static int VideoRotate(String strInput, String strOutput, String strType);
    public native static int VideoSpeed(String strInput, String strOutput, String strRate);
    public native static int VideoThumb(String strInput, String strOutput);
    public native static int VideoTrim(String strInput, String strOutput, String strTime1, String strTime2);

    InterstitialAd mInterstitialAd;

    @Override
    public void onBackPressed() {
       // Calls BaseActivity, which hands the press to the current fragment when one is set.
       super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code used by verifyStoragePermissions.
        if(requestCode == 100)
            m_bAgreeAccess = true;
    }

    public static void verifyStoragePermissions(Activity activity) {

        // Only write permission is checked. If it is missing, write, camera and read are requested
        // together. The answer comes back asynchronously, so the flag stays false until
        // onRequestPermissionsResult runs.
        m_bAgreeAccess = false;
        int writePermission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                            "android.permission.READ_EXTERNAL_STORAGE"
                    },
                    100
            );
        } else {
            m_bAgreeAccess = true;
        }
    }
}
