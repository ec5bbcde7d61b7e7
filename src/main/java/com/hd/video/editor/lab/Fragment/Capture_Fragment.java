/*
 * Lets the user scrub through the current video and grab the frame at a chosen time as a still
 * image. Setup registers this fragment as the activity's FFmpeg callback, starts playback and
 * pauses it shortly after. Dragging the seek bar moves the player and records the position. The
 * done button sends a capture command built from the shared video path, a temp image name and that
 * time. FFMpegCompleted saves the image on success and returns to the tool screen either way, and
 * m_bProcessing blocks a second command or leaving while a job runs.
 */
package com.hd.video.editor.lab.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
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

public class Capture_Fragment extends BaseFragment implements FFMpegCallback {
    /**
     * Playback position in milliseconds, passed as the capture time; reset to 0 on setup and
     * otherwise changed only by user seeks.
     */
    int m_nCurrentTime;
    /**
     * True from MakeCommand until FFMpegCompleted; while set, the done button and BackTo do
     * nothing.
     */
    boolean m_bProcessing;

    VideoView m_video;
    SeekBar m_seekbar;
    TextView m_txtTotalTime, m_txtPlayTime;

    String m_strVideoPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.capture_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View parent) {
        ImageView btnBack = parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackTo();
            }
        });
        FrameLayout btnDone = parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_bProcessing) {
                    MakeCommand();
                }
            }
        });

        m_nCurrentTime = 0;
        m_bProcessing = false;
        m_strVideoPath = Utils.m_strVideo;
        // Must run before the done button can fire, so the activity's FFmpeg job reports back to
        // this fragment's FFMpegCompleted.
        MainActivity.m_instance.setCallback(this);

        m_video = parent.findViewById(R.id.videoView);
        m_txtPlayTime = parent.findViewById(R.id.txt_playtime);
        m_txtTotalTime = parent.findViewById(R.id.txt_totaltime);
        m_seekbar = parent.findViewById(R.id.progress_play);

        m_seekbar.setProgress(0);
        m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move playback, so programmatic changes such as setProgress(0) or
                // a new max leave the video where it is.
                if (fromUser) {
                    // Progress is in milliseconds because prepareVideo sets the max to the media
                    // duration; dragging to 12500 seeks to 12.5 s.
                    m_video.seekTo(progress);
                    // The capture time is read back from the player, not taken from progress.
                    m_nCurrentTime = m_video.getCurrentPosition();
                    m_txtPlayTime.setText(Utils.getFomattedTime(m_nCurrentTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        prepareVideo(m_strVideoPath);

        // Playback started in prepareVideo is paused after 500 ms, leaving the video stopped near
        // its start for scrubbing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(m_video != null)
                    m_video.pause();
            }
        }, 500);
    }

    void prepareVideo(String filePath) {
        // The listener is set before setVideoPath so it is in place when the duration becomes
        // known; it sizes the seek bar and shows the total time.
        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = m_video.getDuration();
                m_seekbar.setMax(mp.getDuration());
                m_txtTotalTime.setText(Utils.getFomattedTime(duration));
            }
        });
        m_video.setVideoPath(filePath);
        // Before preparation VideoView reports -1 for the duration, so onPrepared overwrites this
        // text with the real length.
        m_txtTotalTime.setText(Utils.getFomattedTime(m_video.getDuration()));
        m_video.start();
    }

    public void MakeCommand() {
        m_bProcessing = true;

        // Parameter order is source video, output image path, then the capture time as formatted
        // text.
        String[] strParam = {Utils.m_strVideo, Utils.getTempImageName(), Utils.getFomattedTime(m_nCurrentTime)};
        MainActivity.m_instance.ProcessVideo(ComType.TYPE_CAPTURE, strParam);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        // The temp image is saved only when the capture worked; the screen closes either way.
        m_bProcessing = false;

        if (bComplete)
            Utils.saveTempImage();

        BackTo();
    }

    /**
     * Ignored while a capture runs, so neither button can leave mid-job; FFMpegCompleted clears
     * the flag first so its own call goes through.
     */
    void BackTo() {
        if (!m_bProcessing) {
            MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
        }
    }

    @Override
    public void onBackPressed() {
        BackTo();
    }
}
