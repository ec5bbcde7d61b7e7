/*
 * Plays one gallery video, picked by an index from the fragment arguments, with a play/pause
 * button, a seek bar in milliseconds and current and total time labels. setupFragment binds the
 * views, prepareVideo installs the listeners and path, and playVideo starts playback. Once the
 * video is prepared, a poller thread refreshes the time label and seek bar about every 30 ms while
 * m_running is set. Back pauses and returns to the gallery, and onDestroyView stops the poller.
 */
package com.hd.video.editor.lab.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.Utils;

public class My_Player_Fragment extends BaseFragment {


    VideoView   m_video;
    /**
     * Written on the UI thread and read by the poller thread; the flag alone keeps that loop
     * alive.
     */
    volatile boolean m_running = false;
    Button      m_btnPlay;
    SeekBar     m_seekbar;
    TextView    m_txtPlayTime;
    TextView    m_txtTotalTime;
    /**
     * Index into Utils.m_videos; stays 0 when no arguments are passed.
     */
    int         m_nVideoIndex;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_nVideoIndex = 0;

        if (getArguments() != null) {
            Bundle args = getArguments();
            m_nVideoIndex = args.getInt (Utils.m_keygalleryIndex);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.player_fragment, null);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View parent) {

        ImageView btnBack    = parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });

        m_video     = parent.findViewById(R.id.videoView);
        m_btnPlay   = parent.findViewById(R.id.btn_play);
        m_btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });

        m_txtPlayTime   = parent.findViewById (R.id.txt_playtime);
        m_txtTotalTime  = parent.findViewById (R.id.txt_totaltime);
        m_seekbar       = parent.findViewById (R.id.progress_play);
        m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The poller's setProgress also fires this listener, so only user drags pause and
                // seek.
                if (fromUser)
                {
                    if (m_video.isPlaying()) {
                        m_video.pause();
                        m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
                    }

                    // progress is in milliseconds because the bar's maximum is set to the video
                    // duration.
                    m_video.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        String strVideoNewName = Utils.m_videos.get(m_nVideoIndex).strFile;
        prepareVideo(strVideoNewName);
        playVideo();
    }

    void prepareVideo(String strFilePath)
    {
        if (m_video.isPlaying()) {
            m_video.seekTo(0);
        }

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {

                // A second prepare, as when the surface comes back, keeps the poller that runs.
                final boolean bPolling = m_running;
                m_running = true;

                final int duration = m_video.getDuration();

                m_seekbar.setMax(mp.getDuration());
                m_txtTotalTime.setText(Utils.getFomattedTime(duration));

                // Refreshes the time label and seek bar about every 30 ms until backTo or the
                // view's end clears m_running.
                if (!bPolling) new Thread(new Runnable() {
                    @Override
                    public void run() {

                        do
                        {
                            m_txtPlayTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    m_txtPlayTime.setText(Utils.getFomattedTime(m_video.getCurrentPosition()));
                                    m_seekbar.setProgress(m_video.getCurrentPosition());
                                }
                            });

                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while(m_running);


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

        m_video.setVideoPath(strFilePath);
        m_txtTotalTime.setText(Utils.getFomattedTime(m_video.getDuration()));

    }

    /**
     * Toggles playback and shows the icon for the action the next press will take.
     */
    void playVideo()
    {
        if (m_video.isPlaying()) {
            m_video.pause();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
        }
        else {
            m_video.start();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_pause);
        }
    }

    /**
     * On completion the video returns to its start and waits, paused, for a press.
     */
    void completeVideo()
    {
        m_video.seekTo(0);
        m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
    }

    /**
     * Stops the poller and playback before swapping to the gallery screen.
     */
    void backTo()
    {
        m_running = false;
        if (m_video.isPlaying()) m_video.pause();

        MainActivity.m_instance.replaceFragment(new Gallery_Fragment(), 2, false);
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
