package com.hd.video.editor.lab.Utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item of a list the same space, in pixels, on each side.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int m_nSpace;

    public SpacesItemDecoration(int nSpace) {
        m_nSpace = nSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every side gets the full space, so neighbours end up 2 * nSpace apart, while the list's
        // outer edge gets nSpace.
        outRect.set(m_nSpace, m_nSpace, m_nSpace, m_nSpace);
    }
}
