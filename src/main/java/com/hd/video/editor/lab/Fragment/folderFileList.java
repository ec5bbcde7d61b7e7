/*
 * Shows the video files of one folder in a two-column grid, with an ad view in the same layout.
 * The folder comes from the static foldername, which has to be set before this fragment's view is
 * created. The file list is read once in onCreateView through PathUtil. Static flags record that
 * this list, and not the folder overview, is the active screen. Back returns to FolderFragment.
 */
package com.hd.video.editor.lab.Fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.hd.video.editor.lab.Adapters.FolderGridViewAdapter;
import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.PathUtil;
import com.hd.video.editor.lab.Utils.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class folderFileList extends BaseFragment {

    /**
     * Set by whoever opens this screen; it is read only once, in onCreateView.
     */
    public static String foldername = "";
    /**
     * Becomes true once this screen builds its view, at the same moment
     * FolderFragment.folderfragment is cleared.
     */
    public static Boolean folderfilelist = false;
    FolderGridViewAdapter videoGridViewAdapter;

    private RecyclerView videoSelectRecyclerView;
    PathUtil pathUtil;

    private String videoPath;
    private List<String> sort;
    private ArrayList<String> allVideos = new ArrayList<>();
    private NativeExpressAdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folder_file_list, container, false);

        mAdView = rootView.findViewById(R.id.adView);

        // The ad view is made visible only after an ad loads and is hidden again when the ad is
        // closed.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mAdView.getVisibility() == View.GONE) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClosed() {
                if (mAdView.getVisibility() == View.VISIBLE) {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        pathUtil = new PathUtil();
        folderfilelist = true;
        FolderFragment.folderfragment = false;
        // The list is built once here; later changes to the folder or to foldername don't reach
        // the grid until the view is recreated.
        ArrayList<String> folderFiles = pathUtil.getFolderFileList(getActivity().getApplicationContext(), foldername);

        videoSelectRecyclerView = rootView.findViewById(R.id.folderfile_select_recyclerview);
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        videoSelectRecyclerView.addItemDecoration(new SpacesItemDecoration(5));
        // Keeping up to 30 off-screen item views and declaring the grid size independent of its
        // content cuts re-binding and re-layout while scrolling.
        videoSelectRecyclerView.setItemViewCacheSize(30);
        videoSelectRecyclerView.setDrawingCacheEnabled(true);
        videoSelectRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        videoSelectRecyclerView.setHasFixedSize(true);
        videoSelectRecyclerView.setAdapter(videoGridViewAdapter = new FolderGridViewAdapter(getActivity().getApplicationContext(), folderFiles, getActivity()));
        videoSelectRecyclerView.setLayoutManager(manager);
        return rootView;
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the folder overview, whichever way this screen was reached.
        MainActivity.m_instance.replaceFragment(new FolderFragment(), 2, false);
    }
}
