/*
 * Lets the user pick a playback speed for the current video and hands a speed job to the main
 * activity. setupFragment registers this fragment as the activity's processing callback, wires the
 * buttons and the 0–100 speed bar, then loads Utils.m_strVideo into the preview. onProgressChanged
 * turns the bar position into m_fSpeed. Done passes that value to MakeCommand, which builds the
 * job parameters, and the result comes back through FFMpegCompleted. While a job runs,
 * m_bProcessing blocks both Done and leaving the screen until the callback clears it.
 */
package com.hd.video.editor.lab.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.ComType;
import com.hd.video.editor.lab.Utils.FFMpegCallback;
import com.hd.video.editor.lab.Utils.Utils;

import java.io.File;
import java.util.Locale;

public class Speed_Fragment extends BaseFragment implements FFMpegCallback, SeekBar.OnSeekBarChangeListener {
    /**
     * True from MakeCommand until FFMpegCompleted. While set, Done and backTo do nothing, so a
     * second job can't start and the screen can't be replaced mid-job.
     */
    boolean m_bProcessing;

    VideoView m_video;
    SeekBar m_seekBar;
    TextView m_txtSpeed;
    /**
     * Speed multiplier chosen on the bar, from 0.2 at the far left to 6.0 at the far right; 1.0
     * leaves the speed unchanged.
     */
    float m_fSpeed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.speed_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View parent) {
        // This has to run before a job starts, because the activity delivers the processing result
        // to whatever callback it holds.
        MainActivity.m_instance.setCallback(this);

        ImageView btnBack = parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });

        FrameLayout btnDone = parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( m_bProcessing )
                    return;
                // Playback is paused and rewound before the job is started.
                completeVideo();
                MakeCommand(m_fSpeed);
            }
        });

        m_video = parent.findViewById(R.id.videoView);
        m_bProcessing = false;
        m_fSpeed = 1.0f;

        m_txtSpeed = parent.findViewById(R.id.txtSpeed);
        m_seekBar = parent.findViewById(R.id.seekBar);
        // The listener is attached before setProgress(50), so moving the bar to the centre runs
        // onProgressChanged and fills the label with 1.0X.
        m_seekBar.setOnSeekBarChangeListener(this);
        m_seekBar.setMax(100);
        m_seekBar.setProgress(50);

        prepareVideo();
    }
    void prepareVideo() {
        if ( m_video.isPlaying() )
            m_video.seekTo(0);
        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completeVideo();
            }
        });

        m_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                playVideo();
                // Returning false leaves the event unconsumed. Every touch event that reaches here
                // toggles play and pause, with no check of its action.
                return false;
            }
        });
        m_video.setVideoPath(Utils.m_strVideo);

        // playVideo toggles, so the delayed second call pauses what the first one started if it is
        // playing by then; otherwise it starts it.
        playVideo();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);
    }
    void playVideo() {
        if ( m_video.isPlaying() )
            m_video.pause();
        else
            m_video.start();
    }
    /**
     * Pauses and rewinds to the beginning; runs when playback ends and before a job is started.
     */
    void  completeVideo() {
        m_video.pause();
        m_video.seekTo(0);
    }
    public void MakeCommand(float fSpeed) {
        m_bProcessing = true;

        // Any leftover temp output is deleted first, so the job writes a fresh file.
        String strTempName = Utils.getTempVideoName();
        File f = new File(strTempName);
        if ( f.exists() == true )
            f.delete();

        // Parameter order for the speed job: source video, temp output path, tempo value.
        String[] strParam = new String[3];
        strParam[0] = Utils.m_strVideo;
        strParam[1] = Utils.getTempVideoName();
        // The tempo value passed on is the inverse of the chosen speed, rounded to one decimal with
        // a point in every locale: 2.0X gives "0.5", 0.5X gives "2.0", 1.5X gives "0.7".
        strParam[2] = String.format(Locale.US, "%.1f", 1.0f/fSpeed);

        MainActivity.m_instance.ProcessVideo(ComType.TYPE_SPEED, strParam);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        // Cleared whatever the outcome; the screen is only left when the speed change worked and the
        // temp video was saved.
        m_bProcessing = false;
        if( bComplete && Utils.saveTempVideo()) {
            backTo();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Centre of the bar snaps to normal speed; right side speeds up, left side slows down
        int nSpeed = progress - 50;
        // Positions within 4 of the centre (46 to 54) snap to 1.0, so the thumb need not land
        // exactly on 50.
        if ( Math.abs(nSpeed) < 5 )
            m_fSpeed = 1.0f;
        else if ( nSpeed > 0 ) {
            // The right half adds a tenth per step: progress 55 gives 1.5 and progress 100 gives
            // 6.0.
            m_fSpeed = 1.0f + nSpeed / 10.0f;
        }
        else {
            // The left half scales down towards 0.2. Progress 45 gives 1 - 0.8*5/50 = 0.92, shown
            // as 0.9X, and progress 0 gives 0.2.
            m_fSpeed = 1.0f - 0.8f * Math.abs(nSpeed) / 50.0f;
        }

        // This uses the default locale, so the label's decimal separator can differ from the
        // Locale.US value sent to the job.
        m_txtSpeed.setText(String.format("%.1fX", m_fSpeed));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    void backTo() {
        // Ignored while a job runs, so the result callback still reaches this fragment.
        if ( m_bProcessing )
            return;

        MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the on-screen back button, including the
        // block while processing.
        backTo();
    }
}
