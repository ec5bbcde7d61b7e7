/*
 * Shows one saved GIF, picked from Utils.m_gifs by an index in the fragment arguments, by loading
 * a one-image HTML page into a WebView. setupFragment wires the back button and starts the
 * display; back returns to the gallery screen.
 */
package com.hd.video.editor.lab.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.Utils;

public class My_Player_Gif_Fragment extends BaseFragment {


    WebView     m_webView;
    /**
     * Index into Utils.m_gifs; stays 0 when no arguments are passed.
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

        View view = inflater.inflate(R.layout.fragment_player_gif, null);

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


        m_webView     = parent.findViewById(R.id.webView);

        String strGifName = Utils.m_gifs.get(m_nVideoIndex).strFile;
        playGif(strGifName);
    }

    void playGif(String strPath)
    {

        // Turns the stored file path into a file URL the WebView can load as the image source.
        String fileName = "file:///" + strPath;
        // Relative positioning at 50% plus a translate of -50% centers the image by half its own
        // size.
        String html =
                "<img style = \"left:50%; right:50%; top:50%; bottom:50%;transform: translate(-50%, -50%); position:relative;\" src=\""+ fileName +"\">";

        m_webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

    }

    void backTo()
    {
        MainActivity.m_instance.replaceFragment(new Gallery_Fragment(), 2, false);
    }

    @Override
    public void onBackPressed() {

        backTo();
    }
}
