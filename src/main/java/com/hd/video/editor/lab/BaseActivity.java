/*
 * Base for activities that show one fragment at a time in the container they name. It records the
 * fragment last shown through replaceFragment in a static field, and back presses go to that
 * fragment instead of the activity.
 */
package com.hd.video.editor.lab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.hd.video.editor.lab.Fragment.BaseFragment;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * This is static, so every activity built on this class shares it. addFragment does not update
     * it.
     */
    static BaseFragment m_currentFragment;
    public void addFragment(Fragment fragment, boolean isBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(getFragmentContainerId(), fragment);
        if (isBackStack)
            ft.addToBackStack(null);
        ft.commit();
    }

    public void replaceFragment(BaseFragment fragment, int nDirection, boolean isBackStack) {
        m_currentFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A direction of 1 slides the left animations and 2 the right ones. Any other value, such
        // as 0, uses no animation. The animations are set before replace so they apply to it.
        if(nDirection == 1) ft.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
        else if(nDirection == 2) ft.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
        ft.replace(getFragmentContainerId(), fragment);
        if (isBackStack)
            ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Once a current fragment exists, the activity's own back handling is skipped and the
        // fragment decides what happens.
        if(m_currentFragment != null) m_currentFragment.onBackPressed();
        else super.onBackPressed();
    }

    public abstract int getFragmentContainerId();
}
