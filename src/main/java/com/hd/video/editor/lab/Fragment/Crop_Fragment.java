/*
 * Shows the current frame image in a crop window and turns the chosen rectangle into a crop
 * command for the current video. Setup registers the fragment as the activity's FFmpeg callback
 * and loads the frame into Crop_Image_View. The done button deletes any old temp video and sends
 * the rectangle's size and offset. A successful job plus a saved temp video returns to the tool
 * screen. m_bProcessing blocks repeat commands and navigation while a job runs.
 */
package com.hd.video.editor.lab.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hd.video.editor.lab.Crop.Crop_Image_View;
import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.ComType;
import com.hd.video.editor.lab.Utils.FFMpegCallback;
import com.hd.video.editor.lab.Utils.Utils;

import java.io.File;
import java.util.Locale;

public class Crop_Fragment extends BaseFragment implements FFMpegCallback {
    /**
     * Set from MakeCommand until FFMpegCompleted; blocks the done button and BackTo meanwhile.
     */
    boolean m_bProcessing;

    Crop_Image_View m_cropView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.crop_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }

    void setupFragment(View parent) {
        m_bProcessing = false;
        MainActivity.m_instance.setCallback(this);

        ImageView btnback = parent.findViewById(R.id.btn_back);
        btnback.setOnClickListener(new View.OnClickListener() {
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

        // The crop window gets the decoded frame bitmap and a default CropParam.
        Crop_Image_View.CropParam params = new Crop_Image_View.CropParam();
        Bitmap bitmap = BitmapFactory.decodeFile(Utils.m_strFrame);

        m_cropView = parent.findViewById(R.id.CropWindow);
        m_cropView.initialize(bitmap, params);
    }

    public void MakeCommand() {
        Rect rect = m_cropView.getCropRect();

        m_bProcessing = true;

        // Clears any leftover output before the job runs. The command asks for the name again, so
        // both calls must yield the same path for this delete to hit the output file.
        String strTempName = Utils.getTempVideoName();
        File file = new File(strTempName);
        if (file.exists()) {
            file.delete();
        }

        // Order is source, output, width, height, left, top, with Locale.US keeping digits ASCII;
        // a 640x360 rectangle at (20, 40) gives "640", "360", "20", "40".
        String[] strParam = {Utils.m_strVideo, Utils.getTempVideoName(),
                String.format(Locale.US, "%d", rect.width()),
                String.format(Locale.US, "%d", rect.height()),
                String.format(Locale.US, "%d", rect.left),
                String.format(Locale.US, "%d", rect.top)};
        MainActivity.m_instance.ProcessVideo(ComType.TYPE_CROP, strParam);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        // Cleared before the check so BackTo can proceed on success.
        m_bProcessing = false;

        // The screen stays open when the crop or saving the temp video fails. Processing is still
        // cleared, so the user can retry or go back.
        if (bComplete && Utils.saveTempVideo()) {
            BackTo();
        }
    }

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
