/*
 * Lets the user choose a start and end point on the current video and hands a trim job to the main
 * activity. The range thumbs are kept in units of 0 to MAX_SEEK and turned into milliseconds by
 * scaling with the duration reported once the player is prepared. After preparation, a background
 * thread loops every 30 ms and posts checks to the UI thread that pause and rewind playback once
 * it passes the end point, so the preview plays only the chosen span. Done stops that loop,
 * MakeCommand builds the start time and length, and FFMpegCompleted receives the result. Until
 * then, m_bProcessing blocks range changes and leaving the screen.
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
import android.widget.VideoView;

import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.ComType;
import com.hd.video.editor.lab.Utils.FFMpegCallback;
import com.hd.video.editor.lab.Utils.Utils;
import com.rana.rangeseekbar.OnRangeChangeListener;
import com.rana.rangeseekbar.RangeSeekbar;

import java.io.File;

public class Trim_Fragment extends BaseFragment implements OnRangeChangeListener, FFMpegCallback{
    RangeSeekbar m_rangeSeekbar;
    TextView m_txtStartTime, m_txtEndTime;
    VideoView m_video;

    /**
     * Resolution of the range bar: positions are fractions of the duration in ten-thousandths.
     */
    int MAX_SEEK = 10000;
    /**
     * Volatile because the polling thread reads it while UI handlers and onDestroyView clear it.
     * Clearing it ends the poll loop after its current sleep.
     */
    volatile boolean m_running = false;
    /**
     * Video length in ms. It stays 0 until the player is prepared, so every position converted
     * before then comes out as 0.
     */
    long m_nDuration = 0;
    /**
     * Thumb positions in bar units, not milliseconds. The end starts at MAX_SEEK, so the whole
     * video is selected at first.
     */
    public long m_nSeekStart = 0;
    public long m_nSeekEnd = 0;

    boolean m_bProcessing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.trim_fragment, null);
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
        m_nSeekEnd = MAX_SEEK;

        MainActivity.m_instance.setCallback(this);

        ImageView btnBack = parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the polling thread before leaving the screen.
                m_running = false;
                backTo();
            }
        });

        FrameLayout btnDone = parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( m_bProcessing )
                    return;
                completeVideo();
                // The poll loop is stopped before the job so it can't seek the preview during
                // processing.
                m_running = false;
                MakeCommand();
            }
        });

        m_txtStartTime = parent.findViewById(R.id.txt_start);
        m_txtEndTime = parent.findViewById(R.id.txt_end);

        m_rangeSeekbar =  parent.findViewById(R.id.rangeSeekBar);
        m_rangeSeekbar.setMaxValue(MAX_SEEK);
        m_rangeSeekbar.setOnRangeListener(this);

        m_video = parent.findViewById(R.id.videoView);

        prepareVideo();
    }

    public void MakeCommand() {
        m_bProcessing = true;

        String strTempName = Utils.getTempVideoName();
        File f = new File(strTempName);
        if ( f.exists() == true )
            f.delete();

        // Parameter order for the trim job: source video, temp output path, start time, then
        // length, both times formatted by Utils.getFomattedTime.
        String[] strParam = new String[4];
        strParam[0] = Utils.m_strVideo;
        strParam[1] = Utils.getTempVideoName();
        // Bar units are converted to ms: with a 60000 ms video, start 2500 and end 7500 give a
        // start of 15000 ms and a length of 30000 ms. m_nDuration is a long, so the product is
        // computed in long; for a 3,600,000 ms video, times 10000 would exceed the int range.
        strParam[2] = Utils.getFomattedTime(m_nDuration * m_nSeekStart / MAX_SEEK);
        strParam[3] = Utils.getFomattedTime(m_nDuration * ( m_nSeekEnd - m_nSeekStart ) / MAX_SEEK);

        MainActivity.m_instance.ProcessVideo(ComType.TYPE_TRIM, strParam);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        m_bProcessing = false;
        if( bComplete && Utils.saveTempVideo() ) {
            backTo();
        }
    }

    @Override
    public void setRangeChangeListener(View view, double minPosition, double maxPosition) {
        // Thumb moves are ignored while a job runs, leaving the stored range as it was sent.
        if ( m_bProcessing )
            return;
        int nMin = (int) minPosition;
        int nMax = (int) maxPosition;

        // Comparing against the stored positions finds which thumb moved, and the preview seeks to
        // that thumb and updates its label. If both changed in one call, only the start is shown.
        if ( m_nSeekStart != nMin ) {
            m_video.seekTo( (int)(m_nDuration * nMin / MAX_SEEK ) );
            m_txtStartTime.setText( Utils.getFomattedTime( (int) ( m_nDuration * minPosition / MAX_SEEK) ));
        }
        else if ( m_nSeekEnd != nMax ) {
            m_video.seekTo( (int)(m_nDuration * nMax / MAX_SEEK ) );
            m_txtEndTime.setText( Utils.getFomattedTime( (int) ( m_nDuration * maxPosition / MAX_SEEK)));
        }
        // Both positions are stored in every case, so the next call compares against this one.
        m_nSeekStart = nMin;
        m_nSeekEnd = nMax;
    }

    void playVideo() {
        if ( m_video.isPlaying() )
            m_video.pause();
        else
            m_video.start();
    }
    void prepareVideo() {
        if ( m_video.isPlaying() )
            m_video.seekTo(0);

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Each prepare sets the flag and starts its own poll thread.
                m_running = true;
                final int duration = m_video.getDuration();

                m_nDuration = mp.getDuration();
                m_txtEndTime.setText( Utils.getFomattedTime( duration ));

                // Polls playback and stops it once it passes the selected end point
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The loop runs until m_running is cleared or the position reaches the
                        // full duration read at prepare time.
                        do {
                            // The check is posted to the UI thread, where the video view and
                            // completeVideo are used.
                            m_txtStartTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (m_video.isPlaying() && m_video.getCurrentPosition() >= m_nDuration * m_nSeekEnd / MAX_SEEK) {
                                        completeVideo();
                                    }
                                }
                            });
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }while ( m_running && m_video.getCurrentPosition() < duration );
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
                playVideo();
                // After the toggle, playback jumps back to the start point, so resuming always
                // begins at the trim start.
                m_video.seekTo((int)(m_nDuration * m_nSeekStart / MAX_SEEK));
                return false;
            }
        });
        m_video.setVideoPath(Utils.m_strVideo);

        m_txtStartTime.setText( Utils.getFomattedTime( 0 ));
        // onPrepared rewrites this label with the duration read once the media is ready.
        m_txtEndTime.setText( Utils.getFomattedTime( m_video.getDuration()));

        // The second call, after 500 ms, pauses what the first started if it is playing by then;
        // otherwise it starts playback.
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
     * Rewinds to the start point rather than 0, so the preview always resumes at the trim start;
     * before preparation this is 0.
     */
    void completeVideo() {
        m_video.pause();
        m_video.seekTo( (int)(m_nDuration * m_nSeekStart / MAX_SEEK));
    }

    void backTo() {
        // Ignored while a job runs, so FFMpegCompleted still reaches this fragment.
        if ( m_bProcessing )
            return;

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
