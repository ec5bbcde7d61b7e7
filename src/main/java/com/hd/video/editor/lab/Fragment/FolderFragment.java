/*
 * Shows a banner ad above a two-column grid of the folder names returned by PathUtil. The names
 * are sorted case-insensitively and handed to VideoGridViewAdapter, which also receives the
 * hosting activity. Creating the view sets the static flag folderfragment to true and
 * folderFileList.folderfilelist to false. Back returns to the main screen instead of exiting the
 * app.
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
import com.hd.video.editor.lab.Adapters.VideoGridViewAdapter;
import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.PathUtil;
import com.hd.video.editor.lab.Utils.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderFragment extends BaseFragment {
    /**
     * Static, so it is shared across instances; set true each time this view is created.
     */
    public static Boolean folderfragment = false;
    PathUtil pathUtil;
    VideoGridViewAdapter videoGridViewAdapter;
    private String videoPath;
    private List<String> sort;
    private RecyclerView videoSelectRecyclerView;
    private ArrayList<String> allVideos = new ArrayList<>();
    private NativeExpressAdView mAdView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        mAdView = rootView.findViewById(R.id.adView);

        // The ad view is shown when an ad loads and hidden when the user closes it; the visibility
        // checks skip changes that are already in effect.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (mAdView.getVisibility() == View.GONE) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClosed() {

                if (mAdView.getVisibility() == View.VISIBLE) {
                    mAdView.setVisibility(View.GONE);
                }
                // Code to be executed when the user has done with an ad and returns to the app
            }

        });

        // A plain request with no extra targeting options.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        folderfragment = true;
        folderFileList.folderfilelist = false;
        pathUtil = new PathUtil();
        // Uses the application context, not the activity, to read the folder list.
        ArrayList<String> foldernames = pathUtil.getFolderList(getActivity().getApplicationContext());

        videoSelectRecyclerView = rootView.findViewById(R.id.video_select_recyclerview);
        // Two columns, with SpacesItemDecoration(5) adding spacing between cells.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        videoSelectRecyclerView.addItemDecoration(new SpacesItemDecoration(5));
        // Keeps up to 30 off-screen item views cached. Fixed size tells RecyclerView that content
        // changes don't alter its own size, so it can skip relayouts.
        videoSelectRecyclerView.setItemViewCacheSize(30);
        videoSelectRecyclerView.setDrawingCacheEnabled(true);
        videoSelectRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        videoSelectRecyclerView.setHasFixedSize(true);
        // Sorts in place before the adapter gets the list, so "apple", "Banana" and "camera"
        // appear in that order regardless of case.
        Collections.sort(foldernames, String.CASE_INSENSITIVE_ORDER);
        videoSelectRecyclerView.setAdapter(videoGridViewAdapter = new VideoGridViewAdapter(getActivity().getApplicationContext(), foldernames, getActivity()));
        videoSelectRecyclerView.setLayoutManager(manager);
        return rootView;
    }
    @Override
    public void onBackPressed() {
        // Goes to the main screen at index 0 rather than ending the app as BaseFragment would.
        MainActivity.m_instance.replaceFragment(new Main_Fragment(), 0, false);

    }
}
