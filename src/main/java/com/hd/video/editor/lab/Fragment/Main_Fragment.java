/*
 * Builds the home screen and wires its two buttons, each of which creates a new screen and hands
 * it to MainActivity.m_instance.replaceFragment with the arguments 1 and false.
 */
package com.hd.video.editor.lab.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;

/**
 * Home screen: one button opens the device's video folders, the other the gallery of saved
 * results. Back keeps the base behaviour and ends the app.
 */
public class Main_Fragment extends BaseFragment {

    public static Main_Fragment newInstance() {
        return new Main_Fragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout's root is not attached here and layout parameters that
        // would come from the container are not applied.
        return inflater.inflate(R.layout.main_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The handlers are set in onViewCreated because that is the first point where the view
        // returned by onCreateView is available to search by id.
        view.findViewById(R.id.btn_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.m_instance.replaceFragment(new FolderFragment(), 1, false);
            }
        });
        view.findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.m_instance.replaceFragment(new Gallery_Fragment(), 1, false);
            }
        });
    }
}
