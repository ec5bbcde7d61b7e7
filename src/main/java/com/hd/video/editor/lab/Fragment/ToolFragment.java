/*
 * Prepares the frame of the video in Utils.m_strVideo, then wires a back button and eight tool
 * buttons to one shared listener that picks the tool screen from the tapped button's id. The sound
 * tool opens only when MainActivity.ExistSound reports 1 for that video; otherwise a toast appears
 * and the screen stays. Back chooses between two list screens from a static flag on
 * folderFileList.
 */
package com.hd.video.editor.lab.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.Utils;

/**
 * Tool screen for Utils.m_strVideo: prepares its frame, which the tools show and save thumbnails
 * from, and opens each tool. Back returns to the list screen it was opened from.
 */
public class ToolFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs each time the view is created, before any tool can be tapped, so a tool opened
        // from here finds the frame for the current video ready.
        Utils.prepareFrame(Utils.m_strVideo);

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // btn_sound has no branch of its own in the listener and reaches the final ExistSound
        // check, the only wired id that does.
        int[] tools = {R.id.btn_trim, R.id.btn_speed, R.id.btn_sound, R.id.btn_rotate, R.id.btn_resize,
                R.id.btn_crop, R.id.btn_gif, R.id.btn_capture};
        for (int nId : tools)
            view.findViewById(nId).setOnClickListener(ToolClickListener);
    }

    private View.OnClickListener ToolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseFragment tool;
            int nId = v.getId();
            // For example, tapping sound on a clip where ExistSound does not return 1 shows the
            // toast and returns before replaceFragment, so no screen change happens.
            if (nId == R.id.btn_trim) tool = new Trim_Fragment();
            else if (nId == R.id.btn_speed) tool = new Speed_Fragment();
            else if (nId == R.id.btn_rotate) tool = new Rotate_Fragment();
            else if (nId == R.id.btn_resize) tool = new Resize_Fragment();
            else if (nId == R.id.btn_crop) tool = new Crop_Fragment();
            else if (nId == R.id.btn_gif) tool = new Gif_Fragment();
            else if (nId == R.id.btn_capture) tool = new Capture_Fragment();
            else if (MainActivity.ExistSound(Utils.m_strVideo) == 1) tool = new Sound_Fragment();
            else {
                Toast.makeText(getActivity(), "Video has no sound !", Toast.LENGTH_SHORT).show();
                return;
            }
            // Forward moves from this screen pass 1, while onBackPressed passes 2.
            MainActivity.m_instance.replaceFragment(tool, 1, false);
        }
    };

    @Override
    public void onBackPressed() {
        // When the flag is true, back leads to a new folderFileList; when it is false, back leads
        // to a new FolderFragment.
        if (folderFileList.folderfilelist)
            MainActivity.m_instance.replaceFragment(new folderFileList(), 2, false);
        else
            MainActivity.m_instance.replaceFragment(new FolderFragment(), 2, false);
    }
}
