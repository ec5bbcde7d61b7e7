/*
 * Lets the user pick a sub-range of the current video with a range seek bar and turns that range
 * into a looping GIF. Setup registers the fragment as MainActivity's FFmpeg callback and plays the
 * video, while a polling thread pauses and rewinds playback whenever it reaches the range end. The
 * done button passes MainActivity.ProcessVideo the video path, a numbered temp%03d.jpg output
 * pattern, the range start and length, and a scale filter. When FFMpegCompleted reports success,
 * GIFTask encodes those numbered JPEGs into a GIF, deletes them, saves the temp GIF and returns to
 * the tool screen. The range is held as seek bar positions in 0..MAX_SEEK and scaled by
 * m_nDuration each time it is used.
 */
package com.hd.video.editor.lab.Fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.ProgressBar.ACProgressConstant;
import com.hd.video.editor.lab.ProgressBar.AC_Progress_Pie;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.ComType;
import com.hd.video.editor.lab.Utils.FFMpegCallback;
import com.hd.video.editor.lab.Utils.GifEncoder;
import com.hd.video.editor.lab.Utils.Utils;
import com.rana.rangeseekbar.OnRangeChangeListener;
import com.rana.rangeseekbar.RangeSeekbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class Gif_Fragment extends BaseFragment  implements OnRangeChangeListener, FFMpegCallback {


    RangeSeekbar    m_rangeSeekbar;
    TextView        m_txtStartTime;
    TextView        m_txtEndTime;
    /**
     * Seek bar resolution: a position p maps to m_nDuration * p / MAX_SEEK ms, so 2500 on a 60000
     * ms video is 15000 ms.
     */
    int             MAX_SEEK = 10000;
    VideoView       m_video;
    /**
     * Read by the polling thread and written on the UI thread; cleared by back, done and
     * onDestroyView, which ends the poll loop.
     */
    volatile boolean    m_running   = false;
    long            m_nDuration = 0;
    /**
     * Both range ends are seek bar positions in 0..MAX_SEEK, not milliseconds.
     */
    public long               m_nSeekStart;
    public long               m_nSeekEnd;

    /**
     * Static handle set in setupFragment; GIFTask.onPostExecute uses it to navigate back and then
     * clears it.
     */
    public static Gif_Fragment m_instance;
    /**
     * True from MakeCommand until FFMpegCompleted; while set, the done button, back navigation and
     * range changes are ignored.
     */
    boolean         m_bProcessing;
    /**
     * Formatted length of the selected range, shared with FFmpeg as the duration argument and
     * later with Utils.saveTempGif.
     */
    public static String   m_strTimeLength = "";




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.gif_fragment, null);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View parent) {

        // Each setup resets the selection to the whole video.
        m_instance   = this;
        m_bProcessing = false;
        m_nSeekStart        = 0;
        m_nSeekEnd          = MAX_SEEK;

        // Without this registration FFMpegCompleted would not be called on this fragment, so no
        // GIF would be made.
        MainActivity.m_instance.setCallback(this);

        ImageView btnBack    = parent.findViewById (R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_running = false;
                backTo();
            }
        });

        FrameLayout btnDone = parent.findViewById (R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // completeVideo pauses and rewinds first, and clearing m_running ends the polling
                // thread before the command starts.
                if (m_bProcessing == false) {
                    completeVideo();
                    m_running = false;
                    MakeCommand();
                }
            }
        });

        m_txtStartTime  = parent.findViewById (R.id.txt_start);
        m_txtEndTime    = parent.findViewById (R.id.txt_end);
        m_rangeSeekbar  = parent.findViewById(R.id.rangeSeekBar);
        m_rangeSeekbar.setMaxValue(MAX_SEEK);
        m_rangeSeekbar.setOnRangeListener(this);


        m_video         = parent.findViewById (R.id.videoView);

        prepareVideo();
    }

    public void MakeCommand()
    {
        m_bProcessing = true;

        //get scale
        //=================================================
        Bitmap pImage = BitmapFactory.decodeFile(Utils.m_strFrame);
        // Only the frame's size is needed, so the bitmap is recycled right away.
        int nWidth = pImage.getWidth();
        int nHeight = pImage.getHeight();
        pImage.recycle();

        String strSize = "";
        // A wider frame gets width 320 and a derived height; portrait and square frames get height
        // 320 instead, with -2 asking FFmpeg for an even size that keeps the aspect ratio.
        if (nWidth > nHeight) {
            //landscape
            strSize = "scale=320:-2";
        }
        else
        {
            //portrait
            strSize = "scale=-2:320";
        }


        //get start and duration
        //============================================
        m_strTimeLength = Utils.getFomattedTime(m_nDuration * (m_nSeekEnd - m_nSeekStart) / MAX_SEEK);

        // The order is input path, output frame pattern, start time, length, scale filter.
        String[] strParam = { Utils.m_strVideo,
                Utils.OUT_FOLDER_PATH + "/temp%03d.jpg",
                Utils.getFomattedTime(m_nDuration * m_nSeekStart/ MAX_SEEK),
                m_strTimeLength,
                strSize,
                };

        MainActivity.m_instance.ProcessVideo(ComType.TYPE_GIF, strParam);
    }

    /**
     * Runs the GIF task only when FFmpeg succeeded, so a failure saves no empty GIF.
     */
    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {

        // Cleared before the success check so that a failed run re-enables the done and back
        // buttons.
        m_bProcessing = false;

        if (!bComplete)
            return;
        GIFTask task = new GIFTask(MainActivity.m_instance);
        task.execute();
    }

    @Override
    public void setRangeChangeListener(View view, double minPosition, double maxPosition) {

        if (m_bProcessing == false) {

            // The listener reports doubles; truncation lets them be compared with the stored
            // positions.
            int nMin = (int) minPosition;
            int nMax = (int) maxPosition;

            // Only one thumb moves per event, so whichever differs from the stored value is the
            // one dragged; the video seeks to it so the user sees that frame, and only that label
            // is refreshed.
            if (m_nSeekStart != nMin) {
                m_video.seekTo((int) (m_nDuration * nMin / MAX_SEEK));
                m_txtStartTime.setText(Utils.getFomattedTime((int) (m_nDuration * minPosition / MAX_SEEK)));
            } else if (m_nSeekEnd != nMax) {
                m_video.seekTo((int) (m_nDuration * nMax / MAX_SEEK));
                m_txtEndTime.setText(Utils.getFomattedTime((int) (m_nDuration * maxPosition / MAX_SEEK)));
            }

            m_nSeekStart = nMin;
            m_nSeekEnd = nMax;
        }

    }

    void playVideo()
    {
        // A toggle, so calling it twice in a row returns to the first state.
        if (m_video.isPlaying()) {
            m_video.pause();
        }
        else {
            m_video.start();
        }
    }

    void prepareVideo()
    {
        if (m_video.isPlaying()) {
            m_video.seekTo(0);
        }

        // m_nDuration is only known after preparation, so all range-to-time scaling before this
        // point uses 0.
        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {

                m_running = true;

                final int duration = m_video.getDuration();
                m_nDuration = mp.getDuration();
                m_txtEndTime.setText(Utils.getFomattedTime(duration));

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Every 30 ms a check is posted to the UI thread; once playback reaches
                        // the range end, completeVideo pauses and rewinds to the range start. The
                        // loop ends when m_running is cleared or the position reaches the full
                        // duration.
                        do
                        {
                            m_txtStartTime.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (m_video.isPlaying())
                                    {
                                        int nPlay = m_video.getCurrentPosition();
                                        if (nPlay >= m_nDuration * m_nSeekEnd / MAX_SEEK) {
                                            completeVideo();
                                        }
                                    }
                                }
                            });

                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while(m_running && m_video.getCurrentPosition() < duration);
                    }
                }).start();
            }
        });

        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completeVideo();
            }
        });

        m_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // A touch toggles playback and always restarts from the range start; returning
                // false leaves the touch event unconsumed.
                playVideo();
                m_video.seekTo((int)(m_nDuration * m_nSeekStart / MAX_SEEK));

                return false;
            }
        });

        m_video.setVideoPath(Utils.m_strVideo);
        m_txtStartTime.setText(Utils.getFomattedTime(0));
        // onPrepared overwrites this label with the duration the prepared player reports.
        m_txtEndTime.setText(Utils.getFomattedTime(m_video.getDuration()));

        // playVideo toggles, so the call 500 ms later pauses the playback started here unless a
        // touch toggled it in between.
        playVideo();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);
    }

    /**
     * Used both when playback passes the range end and when the file ends, so playback always
     * comes back to the range start paused.
     */
    void completeVideo()
    {
        m_video.pause();
        m_video.seekTo((int)(m_nDuration * m_nSeekStart / MAX_SEEK));
    }

    void backTo()
    {
        // Navigation is blocked while FFmpeg runs so its callback still finds this fragment.
        if (m_bProcessing == false) {
            MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
        }
    }

    @Override
    public void onBackPressed() {

        backTo();
    }

    @Override
    public void onDestroyView() {
        // However the screen is left, its polling thread stops with it.
        m_running = false;
        super.onDestroyView();
    }

    /**
     * Shows a manually updated pie dialog, encodes the frames in the background while a helper
     * thread pushes m_nProgress to the dialog every 100 ms, then saves the GIF and returns to the
     * tool screen.
     */
    private static class GIFTask extends AsyncTask<Void, Integer, Void> {

        Activity    m_activity;
        AC_Progress_Pie mlDialog;
        /**
         * Shared with the progress thread, whose loop runs until onPostExecute clears this flag.
         */
        boolean     m_bProgressing;
        /**
         * Percentage 0..100 written by ImageToGif and read by the progress thread.
         */
        int         m_nProgress;

        GIFTask(Activity pContext)
        {
            m_activity = pContext;
            m_bProgressing = false;
        }

        @Override
        protected void onPreExecute( ) {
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

            new Thread(new Runnable() {
                @Override
                public void run() {
                    do
                    {
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mlDialog.setPiePercentage(m_nProgress / (float)100);
                            }
                        });

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while(m_bProgressing);
                }
            }).start();

            ImageToGif();

            return null;

        }

        @Override
        protected void onPostExecute( Void param )
        {
            if (mlDialog != null && mlDialog.isShowing())
                mlDialog.dismiss();

            // Stops the progress thread after the dialog is gone.
            m_bProgressing = false;

            //save temp gif
            Utils.saveTempGif(m_strTimeLength) ;

            // m_instance is the fragment that started this task; it is cleared afterwards so the
            // static reference is dropped.
            m_instance.backTo();
            m_instance = null;
        }

        public void ImageToGif()
        {
            String strGifName = Utils.getTempGifName();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GifEncoder encoder = new GifEncoder();
            encoder.setRepeat(0);
            encoder.setFrameRate(10);
            encoder.setQuality(15);
            encoder.start(bos);

            // The first pass counts files: nTotalCount ends as the first missing index, one more
            // than the number of frames.
            int nIndex = 1;
            String strFrame = Utils.OUT_FOLDER_PATH + String.format(Locale.US, "/temp%03d.jpg", nIndex);
            File file = new File(strFrame);
            while (file.exists())
            {
                nIndex ++;
                strFrame = Utils.OUT_FOLDER_PATH + String.format(Locale.US, "/temp%03d.jpg", nIndex);
                file = new File(strFrame);
            }

            int nTotalCount = nIndex;
            nIndex = 1;

            strFrame = Utils.OUT_FOLDER_PATH + String.format(Locale.US, "/temp%03d.jpg", nIndex);
            file = new File(strFrame);
            // Frames are read in order from temp001.jpg, each deleted after encoding, so the
            // folder is left without them. With 3 frames nTotalCount is 4 and progress goes 50,
            // 75, 100.
            while (file.exists())
            {
                Bitmap bmpFrame = BitmapFactory.decodeFile(strFrame);
                encoder.addFrame(bmpFrame);
                bmpFrame.recycle();

                nIndex ++;
                strFrame = Utils.OUT_FOLDER_PATH + String.format(Locale.US, "/temp%03d.jpg", nIndex);

                file.delete();
                file = new File(strFrame);
                m_nProgress = nIndex * 100 / nTotalCount;
            }

            // Completes the GIF in bos before its bytes are written.
            encoder.finish();

            // The whole GIF is kept in memory and written at once; a write failure is only
            // logged, and the stream is closed either way.
            try (FileOutputStream outStream = new FileOutputStream(strGifName)) {
                outStream.write(bos.toByteArray());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }
}
