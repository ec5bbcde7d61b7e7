/*
 * Lets the user pick a span of the current video and extracts that span's audio as a separate
 * file. A range seek bar running from 0 to MAX_SEEK selects start and end as fractions of the
 * video's duration. setRangeChangeListener seeks the VideoView to whichever end moved, and a
 * polling thread started when the video is prepared pauses and rewinds playback once it passes the
 * end of the span. The bottom button stops playback and polling, then MakeCommand turns the span
 * into a start time and a length and asks MainActivity to run the job, which reports back through
 * FFMpegCompleted.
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.ComType;
import com.hd.video.editor.lab.Utils.FFMpegCallback;
import com.hd.video.editor.lab.Utils.Utils;
import com.rana.rangeseekbar.OnRangeChangeListener;
import com.rana.rangeseekbar.RangeSeekbar;

import java.io.File;

public class Sound_Fragment extends BaseFragment implements OnRangeChangeListener, FFMpegCallback {

    /**
     * Seek bar resolution: positions run from 0 to 10000, so each unit is one ten-thousandth of
     * the duration.
     */
    int MAX_SEEK = 10000;

    TextView m_txtStartTime;
    TextView m_txtEndTime;
    RangeSeekbar m_rangeSeekbar;
    VideoView m_video;
    /**
     * Written on the UI thread and read by the polling thread, hence volatile; clearing it ends
     * the polling loop.
     */
    volatile boolean m_running = false;

    boolean m_bProcessing;

    /**
     * Duration in milliseconds, set when the video is prepared; before that it is zero, which maps
     * every seek position to time 0.
     */
    long m_nDuration = 0L;
    /**
     * These are seek bar positions, not times; a time comes from m_nDuration * position /
     * MAX_SEEK.
     */
    public long m_nSeekStart = 0L;
    public long m_nSeekEnd = 0L;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.sound_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(View parent) {

        m_bProcessing = false;

        m_nSeekStart = 0;
        // Starts with the whole video selected.
        m_nSeekEnd = MAX_SEEK;

        MainActivity.m_instance.setCallback(this);

        ImageView btnBack = parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_running = false;
                backTo();
            }
        });

        FrameLayout btnDone = parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!m_bProcessing) {
                        // Pauses and rewinds the preview; clearing m_running then ends the polling
                        // loop before the job starts.
                        completeVideo();
                        m_running = false;

                        MakeCommand();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Video has no sound !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        m_txtStartTime = parent.findViewById(R.id.txt_start);
        m_txtEndTime = parent.findViewById(R.id.txt_end);

        m_rangeSeekbar = parent.findViewById(R.id.rangeSeekBar);
        m_rangeSeekbar.setMaxValue(MAX_SEEK);
        m_rangeSeekbar.setOnRangeListener(this);

        m_video = parent.findViewById(R.id.videoView);

        prepareVideo();

    }

    public void MakeCommand() {
        m_bProcessing = true;

        // Parameters are source path, output path, start time and length. For a 60000 ms video
        // with start 2500 and end 7500, these are 60000 * 2500 / 10000 = 15000 ms and 60000 * 5000
        // / 10000 = 30000 ms; the product is computed as long because m_nDuration is long.
        String[] strParam = {Utils.m_strVideo, Utils.getTempAudioName(),
                Utils.getFomattedTime((m_nDuration * m_nSeekStart) / MAX_SEEK),
                Utils.getFomattedTime((m_nDuration * (m_nSeekEnd - m_nSeekStart)) / MAX_SEEK)
        };

        File f = new File(strParam[1]);
        if(f.exists())
            f.delete();

        try {
            MainActivity.m_instance.ProcessVideo(ComType.TYPE_SOUND, strParam);
        } catch(Exception e) {
            // Nothing runs, so nothing will clear the flag but this.
            m_bProcessing = false;
            Toast.makeText(getActivity(), "Video has no sound !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        try {
            m_bProcessing = false;
            // Only a successful job whose audio Utils.saveTempAudio stores leaves the screen;
            // otherwise the screen stays, ready to start again.
            if(bComplete && Utils.saveTempAudio())
                backTo();
        } catch(Exception e) {
            Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setRangeChangeListener(View view, double minPosition, double maxPosition) {
        // The selection is frozen while a job runs: moves are ignored and not stored.
        if(m_bProcessing)
            return;

        int nMin = (int) minPosition;
        int nMax = (int) maxPosition;
        // Only one end is handled per event, and the start takes precedence; both stored positions
        // are updated afterward either way.
        if(m_nSeekStart != nMin) {
            m_video.seekTo((int) ((m_nDuration * nMin) / MAX_SEEK));
            m_txtStartTime.setText(Utils.getFomattedTime((int) ((m_nDuration * minPosition) / MAX_SEEK)));
        }
        else if(m_nSeekEnd != nMax) {
            m_video.seekTo((int) ((m_nDuration * nMax) / MAX_SEEK));
            m_txtEndTime.setText(Utils.getFomattedTime((int) ((m_nDuration * maxPosition) / MAX_SEEK)));
        }

        m_nSeekStart = nMin;
        m_nSeekEnd = nMax;
    }

    void playVideo() {
        if(m_video.isPlaying())
            m_video.pause();
        else
            m_video.start();
    }

    void prepareVideo() {
        if(m_video.isPlaying())
            m_video.seekTo(0);

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                m_running = true;
                // nDuration feeds the end label and the loop bound, and m_nDuration feeds the seek
                // arithmetic.
                int nDuration = m_video.getDuration();
                m_nDuration = mp.getDuration();
                m_txtEndTime.setText(Utils.getFomattedTime(nDuration));

                // Every 30 ms the check below is posted to the UI thread, where the video is
                // paused and rewound once playback reaches the end of the selection. The loop
                // stops when m_running is cleared or the position reaches the full duration.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        do {
                            m_txtStartTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(m_video.isPlaying()) {
                                        if (m_video.getCurrentPosition() >= (m_nDuration * m_nSeekEnd) / MAX_SEEK) {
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
                        } while (m_running && m_video.getCurrentPosition() < nDuration);
                    }
                });

                thread.start();
            }
        });

        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the natural end, playback is rewound to the selection start rather than left
                // at the end.
                completeVideo();
            }
        });

        m_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                playVideo();
                // Each touch toggles play and jumps to the selection start; returning false leaves
                // the event unconsumed.
                m_video.seekTo((int) ((m_nDuration * m_nSeekStart) / MAX_SEEK));
                return false;
            }
        });

        m_video.setVideoPath(Utils.m_strVideo);
        m_txtStartTime.setText(Utils.getFomattedTime(0L));
        // Before preparation this may not be the real duration; onPrepared rewrites this label.
        m_txtEndTime.setText(Utils.getFomattedTime(m_video.getDuration()));
        // Playback starts here and is toggled again after 500 ms; if the video is playing by then,
        // that second call pauses it.
        playVideo();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);
    }

    /**
     * Pauses and rewinds to the selection start; the polling check, natural completion and the
     * bottom button all call it.
     */
    void completeVideo() {
        m_video.pause();
        m_video.seekTo((int) ((m_nDuration * m_nSeekStart) / MAX_SEEK));
    }

    /**
     * Blocked while a job runs; FFMpegCompleted clears m_bProcessing before it calls this.
     */
    void backTo() {
        if(!m_bProcessing)
            MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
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
}
