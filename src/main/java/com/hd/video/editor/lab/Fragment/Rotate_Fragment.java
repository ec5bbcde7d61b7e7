/*
 * Lets the user turn the current video by quarter turns and runs a rotate job. The left and right
 * buttons subtract or add 90 to m_nAngle and turn the preview bitmap by the same step through
 * rotateFrame, so the preview shows the angle that will be applied. The bottom button leaves at
 * once if the total is a whole number of turns. Otherwise MakeCommand maps the angle to a filter
 * string and asks MainActivity to run the job, with m_bProcessing set until FFMpegCompleted
 * arrives on this fragment, which setupFragment registers as the callback.
 */
package com.hd.video.editor.lab.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.ComType;
import com.hd.video.editor.lab.Utils.FFMpegCallback;
import com.hd.video.editor.lab.Utils.Utils;

import java.io.File;

public class Rotate_Fragment extends BaseFragment implements FFMpegCallback {

    /**
     * Running total of quarter turns, positive clockwise; it is never reduced here, so three right
     * presses and one left give 180, and eight right presses give 720.
     */
    int m_nAngle;
    boolean m_bProcessing;

    /**
     * Preview bitmap; rotateFrame recycles the bitmap it is given, so both button handlers store
     * the returned bitmap here at once.
     */
    Bitmap m_bmpImage;
    ImageView m_imgFrame;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.rotate_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(View parent) {

        m_bProcessing = false;
        m_nAngle = 0;
        MainActivity.m_instance.setCallback(this);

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
                // a full turn leaves the video unchanged
                if (m_nAngle % 360 == 0)
                    BackTo();
                else if (!m_bProcessing)
                    MakeCommand(m_nAngle);
            }
        });

        ImageView btnLeft = parent.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_nAngle -= 90;
                // The old bitmap is recycled inside rotateFrame, so the result must replace it
                // before the view is updated.
                m_bmpImage = rotateFrame(m_bmpImage, -90);
                m_imgFrame.setImageBitmap(m_bmpImage);
            }
        });

        ImageView btnRight = parent.findViewById(R.id.btn_right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_nAngle += 90;
                m_bmpImage = rotateFrame(m_bmpImage, 90);
                m_imgFrame.setImageBitmap(m_bmpImage);
            }
        });

        m_bmpImage = BitmapFactory.decodeFile(Utils.m_strFrame);

        m_imgFrame = parent.findViewById(R.id.imgFrame);
        m_imgFrame.setImageBitmap(m_bmpImage);

    }

    public void MakeCommand(int nAngle) {
        // bring the angle into (-360, 360)
        nAngle %= 360;

        // From the bottom button the angle is a nonzero multiple of 90 between -270 and 270, so
        // one of the branches below always replaces this value.
        String strAngle = "hflip";

        m_bProcessing = true;
        if(nAngle == 90 || nAngle == -270) {
            // A quarter turn clockwise, reached directly or as three turns anticlockwise: an angle
            // of -270 lands here.
            strAngle = "transpose=1";
        } else if(nAngle == -90 || nAngle == 270) {
            // A quarter turn anticlockwise; an angle of 270, from three right presses, lands here.
            strAngle = "transpose=2";
        } else if(nAngle == -180 || nAngle == 180) {
            // A half turn in either direction turns the picture upside down: both flips together.
            strAngle = "hflip,vflip";
        }

        String strTempName = Utils.getTempVideoName();
        File f = new File(strTempName);
        if(f.exists())
            f.delete();

        // Parameters are source path, output path and the filter string.
        String[] strParam = {Utils.m_strVideo, Utils.getTempVideoName(), strAngle};
        MainActivity.m_instance.ProcessVideo(ComType.TYPE_ROTATE, strParam);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        // Cleared first, so the BackTo call below is not blocked.
        m_bProcessing = false;
        if(bComplete && Utils.saveTempVideo())
            BackTo();
    }


    /**
     * Returns a new bitmap turned by nAngle degrees with filtering, so a quarter turn swaps width
     * and height. The source is recycled, so callers must not use it afterward.
     */
    public static Bitmap rotateFrame(Bitmap bmpSource, int nAngle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(nAngle);
        Bitmap bmpFrame = Bitmap.createBitmap(bmpSource, 0, 0, bmpSource.getWidth(), bmpSource.getHeight(), matrix, true);
        bmpSource.recycle();
        return bmpFrame;
    }

    /**
     * Does nothing while a job runs, so neither the back arrow nor the system back leaves mid-job.
     */
    void BackTo() {
        if(!m_bProcessing)
            MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
    }

    @Override
    public void onBackPressed() {
        BackTo();
    }
}
