/*
 * Base for the editor's fragments. The shown and activity-result hooks do nothing, and back by
 * default shuts down the whole app.
 */
package com.hd.video.editor.lab.Fragment;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.hd.video.editor.lab.MainActivity;

public abstract class BaseFragment extends Fragment {
    public void onFragmentShown() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Clears the shared activity reference, finishes every activity in the task and ends the
     * process. The fragments shown here override this to return to another screen instead.
     */
    public void onBackPressed() {
        MainActivity.m_instance = null;
        ActivityCompat.finishAffinity(getActivity());
        System.runFinalizersOnExit(true);
        System.exit(0);
    }
}
