/*
 * Lets the user pick new pixel dimensions for the current video and runs a resize job on it.
 * setupFragment decodes the frame image at Utils.m_strFrame to seed the width, the height and
 * their ratio. The keyboard's Done action on either text field, or the bottom button, passes the
 * typed value through SetWidth or SetHeight, which may recompute the other side and rewrite both
 * fields. The bottom button then hands the size to MakeCommand, which sets m_bProcessing and asks
 * MainActivity to run the job. FFMpegCompleted, received because setupFragment registers this
 * fragment as the callback, clears the flag, and BackTo refuses to leave while the flag is set.
 */
package com.hd.video.editor.lab.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.ComType;
import com.hd.video.editor.lab.Utils.FFMpegCallback;
import com.hd.video.editor.lab.Utils.Utils;

import java.io.File;
import java.util.Locale;

public class Resize_Fragment extends BaseFragment implements FFMpegCallback {

    EditText m_txtWidth;
    EditText m_txtHeight;
    CheckBox m_checkBox;
    /**
     * When true, editing one side recomputes the other from m_fScale; the check box listener keeps
     * it in step with the box.
     */
    boolean m_bScale;
    /**
     * Width divided by height of the source frame, fixed at setup; a 1280x720 frame gives about
     * 1.778.
     */
    float m_fScale;

    int m_nWidth;
    int m_nHeight;

    /**
     * Set by MakeCommand and cleared only in FFMpegCompleted; while it is true, the bottom button
     * starts nothing and BackTo does nothing.
     */
    boolean m_bProcessing;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.resize_fragment, null);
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
                // A size typed without the keyboard's Done action is taken here, as that action
                // would take it.
                if(Utils.StringToInt(m_txtWidth.getText().toString()) != m_nWidth)
                    SetWidth();
                if(Utils.StringToInt(m_txtHeight.getText().toString()) != m_nHeight)
                    SetHeight();
                // A zero side blocks the job; SetWidth and SetHeight store whatever
                // Utils.StringToInt returns, so a zero can reach this check.
                if(!m_bProcessing && m_nWidth != 0 && m_nHeight != 0)
                    MakeCommand(m_nWidth, m_nHeight);
            }
        });

        // Registers this fragment to receive FFMpegCompleted for the job that MakeCommand starts.
        MainActivity.m_instance.setCallback(this);
        m_bProcessing = false;

        m_bScale = true;
        m_checkBox = parent.findViewById(R.id.checkBox);

        m_txtWidth = parent.findViewById(R.id.txtWidth);
        m_txtHeight = parent.findViewById(R.id.txtHeight);
        ImageView imgFrame = parent.findViewById(R.id.imgFrame);
        // The frame's pixel size becomes the starting output size, so pressing the bottom button
        // without edits requests the frame's own dimensions.
        Bitmap pImage = BitmapFactory.decodeFile(Utils.m_strFrame);
        m_nWidth = pImage.getWidth();
        m_nHeight = pImage.getHeight();

        m_fScale = (float) m_nWidth / m_nHeight;
        imgFrame.setImageBitmap(pImage);

        m_checkBox.setChecked(m_bScale);
        m_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_bScale = isChecked;
            }
        });

        // The keyboard's Done action commits the width and hides the keyboard; returning true
        // marks that action consumed, and any other action is left to the default handling.
        m_txtWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetWidth();
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        m_txtWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        m_txtHeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetHeight();
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        m_txtHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Writes the starting size into both fields; the text watchers above do nothing, so
        // setText here and in RefreshUI sets off no further updates.
        RefreshUI();
    }

    public void MakeCommand(int nWidth, int nHeight) {

        m_bProcessing = true;
        String strTempName = Utils.getTempVideoName();
        File f = new File(strTempName);
        // Leftover output from an earlier job is removed before the new job writes to the same
        // temp name.
        if(f.exists())
            f.delete();

        // Parameters are source path, output path, then width and height as plain ASCII decimal
        // strings.
        String[] strParam = {Utils.m_strVideo, Utils.getTempVideoName(), String.format(Locale.US, "%d", nWidth), String.format(Locale.US, "%d", nHeight)};
        MainActivity.m_instance.ProcessVideo(ComType.TYPE_RESIZE, strParam);
    }

    /**
     * m_bProcessing is cleared whatever the result. The fragment only leaves when the resize worked
     * and saveTempVideo reports success; otherwise it stays on this screen.
     */
    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        m_bProcessing = false;
        if(bComplete && Utils.saveTempVideo())
            BackTo();
    }

    /**
     * Takes the typed width; with the ratio locked, the height follows, truncated toward zero: at
     * 1280x720 a width of 640 gives 640 / 1.778 = 360.
     */
    void SetWidth() {
        m_nWidth = Utils.StringToInt(m_txtWidth.getText().toString());
        if(m_bScale)
            m_nHeight = (int)(m_nWidth / m_fScale);

        RefreshUI();
    }

    /**
     * Mirror of SetWidth: at 1280x720 a height of 500 gives 500 * 1.778 = 888.9, stored as 888.
     */
    void SetHeight() {
        m_nHeight = Utils.StringToInt(m_txtHeight.getText().toString());
        if(m_bScale)
            m_nWidth = (int) (m_nHeight * m_fScale);

        RefreshUI();
    }

    /**
     * Writes the stored size back, so a value recomputed by SetWidth or SetHeight replaces
     * whatever the user had typed in the other field.
     */
    void RefreshUI() {
        m_txtWidth.setText(Utils.IntToString(m_nWidth));
        m_txtHeight.setText(Utils.IntToString(m_nHeight));
    }


    private void hideKeyboard() {
        InputMethodManager imm =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the fragment's window supplies the token, so this call also serves the width
        // field.
        imm.hideSoftInputFromWindow(m_txtHeight.getWindowToken(), 0);
    }

    /**
     * FFMpegCompleted clears m_bProcessing before it calls this, which is what lets a finished job
     * leave the screen.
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
