/*
 * Shows the app's saved media in a list with four tabs: video, image, audio and gif. Each tab is
 * backed by a static list in Utils. setupFragment wires the views once the layout exists, then
 * applies the remembered tab through SetTab and plain browse mode through SetFlag. SetTab hands
 * the chosen Utils list to the shared adapter and swaps the tab icons. SetFlag sets the title and
 * buttons for mode 0 (browse), 1 (share) or 2 (delete). CellClickListener branches on the mode and
 * then on the tab, so a row tap opens, shares or deletes the item at that position.
 */
package com.hd.video.editor.lab.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.hd.video.editor.lab.Adapters.Gallery_Adapter;
import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.Utils;

import java.io.File;

public class Gallery_Fragment extends BaseFragment {
    /**
     * Static, so the last chosen tab is shared by every instance of this fragment and is kept when
     * a new one is built; setupFragment calls SetTab with it instead of always starting on video.
     */
    static int m_nTabID = 0;
    /**
     * Current tap mode: 0 opens the item, 1 shares it, 2 asks to delete it. SetFlag writes it and
     * CellClickListener reads it on every row tap.
     */
    int m_nEditFlag;

    TextView m_txtTitle, m_btnCancel;
    ImageView m_btnShare, m_btnDelete, m_tabVideo, m_tabImage, m_tabSound, m_tabGif;
    FrameLayout m_btnVideo, m_btnImage, m_btnAudio, m_btnGif;
    ListView m_listView;
    NativeExpressAdView mAdView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Created in setupFragment before SetTab and SetFlag run, because both call into it; SetTab
     * replaces its list rather than making a new adapter.
     */
    Gallery_Adapter m_galleryAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so layout params on the XML root are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.gallery_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up here rather than in onCreateView, because findViewById needs the
        // inflated view passed in.
        setupFragment(view);
    }

    /**
     * The order inside matters: all views must be found and the adapter built before the closing
     * SetTab and SetFlag calls, since both read the title view, the buttons and m_galleryAdapter.
     */
    void setupFragment(View view){
        m_nEditFlag = 0;

        mAdView = view.findViewById(R.id.adView);

        // Set an AdListener for the AdView.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad view is shown only once an ad has actually loaded, and onAdClosed hides
                // it again.
                if(mAdView.getVisibility() == View.GONE)
                    mAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdClosed() {
                if(mAdView.getVisibility() == View.VISIBLE)
                    mAdView.setVisibility(View.GONE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ImageView btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });

        m_txtTitle = view.findViewById(R.id.txt_title);
        m_tabVideo = view.findViewById(R.id.img_video);
        m_tabImage = view.findViewById(R.id.img_image);
        m_tabSound = view.findViewById(R.id.img_sound);
        m_tabGif = view.findViewById(R.id.img_gif);

        m_btnShare = view.findViewById(R.id.btn_share);
        m_btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share enters mode 1 and delete enters mode 2; cancel returns to mode 0. The
                // layout shows only cancel while either mode is active.
                SetFlag(1);
            }
        });

        m_btnDelete = view.findViewById(R.id.btn_remove);
        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFlag(2);
            }
        });

        m_btnCancel = view.findViewById(R.id.btn_cancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFlag(0);
            }
        });

        m_btnVideo = view.findViewById(R.id.tab_video);
        m_btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab frame passes its index to SetTab: 0 video, 1 image, 2 audio, 3 gif.
                // These are the same indices CellClickListener, GetTabID and showDialog branch on.
                SetTab(0);
            }
        });
        m_btnImage = view.findViewById(R.id.tab_image);
        m_btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetTab(1);
            }
        });
        m_btnAudio = view.findViewById(R.id.tab_audio);
        m_btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetTab(2);
            }
        });
        m_btnGif = view.findViewById(R.id.tab_gif);
        m_btnGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetTab(3);
            }
        });

        //listView
        m_galleryAdapter = new Gallery_Adapter(getActivity(), Utils.m_videos);
        // The adapter starts on the video list, but SetTab below swaps in the list of the
        // remembered tab before the first draw.
        m_listView = view.findViewById(R.id.listVieo);
        m_listView.setOnItemClickListener(CellClickListener);
        m_listView.setAdapter(m_galleryAdapter);

        // SetTab must run first. SetFlag builds its title from m_nTabID, which SetTab has just
        // set, and SetFlag(0) also resets any mode left over from before.
        SetTab(m_nTabID);
        SetFlag(0);
    }

    /**
     * The title is the tab's format string filled with a mode word. For example, tab 1 with flag 2
     * formats title_image_list with gallery_delete. A flag outside 0 to 2 is still stored and
     * passed to the adapter, but leaves the title and buttons as they were.
     */
    void SetFlag(int nFlag){
        m_nEditFlag = nFlag;
        if(m_nEditFlag == 0){
            m_txtTitle.setText(getActivity().getResources().getString(GetTabID(m_nTabID), getActivity().getResources().getString(R.string.gallery_list)));
            m_btnShare.setVisibility(View.VISIBLE);
            m_btnDelete.setVisibility(View.VISIBLE);
            m_btnCancel.setVisibility(View.GONE);
        }
        else if(m_nEditFlag == 1){
            m_txtTitle.setText(getActivity().getResources().getString(GetTabID(m_nTabID), getActivity().getResources().getString(R.string.gallery_share)));
            m_btnShare.setVisibility(View.GONE);
            m_btnDelete.setVisibility(View.GONE);
            m_btnCancel.setVisibility(View.VISIBLE);
        }
        else if(m_nEditFlag == 2){
            m_txtTitle.setText(getActivity().getResources().getString(GetTabID(m_nTabID), getActivity().getResources().getString(R.string.gallery_delete)));
            m_btnShare.setVisibility(View.GONE);
            m_btnDelete.setVisibility(View.GONE);
            m_btnCancel.setVisibility(View.VISIBLE);
        }
        // The adapter is told the mode on every call, including when the flag value has not
        // changed.
        m_galleryAdapter.refreshListWithFlag(m_nEditFlag);
    }

    /**
     * The chosen tab's frame is disabled so tapping it again does nothing. Its icon takes the
     * drawable ending in 0, and the other three take the one ending in 1. m_nEditFlag is left as
     * is, so a share or delete mode carries over to the new tab, although the title shows the list
     * word. An ID outside 0 to 3 is stored but changes nothing else.
     */
    void SetTab(int nID){
        m_nTabID = nID;

        if(m_nTabID == 0){
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_video_list, getActivity().getResources().getString(R.string.gallery_list)));
            m_btnVideo.setEnabled(false);
            m_btnImage.setEnabled(true);
            m_btnAudio.setEnabled(true);
            m_btnGif.setEnabled(true);

            m_tabVideo.setImageResource(R.drawable.tab_video0);
            m_tabImage.setImageResource(R.drawable.tab_image1);
            m_tabSound.setImageResource(R.drawable.tab_sound1);
            m_tabGif.setImageResource(R.drawable.tab_gif1);

            m_galleryAdapter.refreshList(Utils.m_videos);
        }
        else if(m_nTabID == 1){
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_image_list, getActivity().getResources().getString(R.string.gallery_list)));
            m_btnVideo.setEnabled(true);
            m_btnImage.setEnabled(false);
            m_btnAudio.setEnabled(true);
            m_btnGif.setEnabled(true);

            m_tabVideo.setImageResource(R.drawable.tab_video1);
            m_tabImage.setImageResource(R.drawable.tab_image0);
            m_tabSound.setImageResource(R.drawable.tab_sound1);
            m_tabGif.setImageResource(R.drawable.tab_gif1);

            m_galleryAdapter.refreshList(Utils.m_images);
        }
        else if(m_nTabID == 2){
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_sound_list, getActivity().getResources().getString(R.string.gallery_list)));
            m_btnVideo.setEnabled(true);
            m_btnImage.setEnabled(true);
            m_btnAudio.setEnabled(false);
            m_btnGif.setEnabled(true);

            m_tabVideo.setImageResource(R.drawable.tab_video1);
            m_tabImage.setImageResource(R.drawable.tab_image1);
            m_tabSound.setImageResource(R.drawable.tab_sound0);
            m_tabGif.setImageResource(R.drawable.tab_gif1);

            m_galleryAdapter.refreshList(Utils.m_audios);
        }
        else if(m_nTabID == 3){
            m_txtTitle.setText(getActivity().getResources().getString(R.string.title_gif_list, getActivity().getResources().getString(R.string.gallery_list)));
            m_btnVideo.setEnabled(true);
            m_btnImage.setEnabled(true);
            m_btnAudio.setEnabled(true);
            m_btnGif.setEnabled(false);

            m_tabVideo.setImageResource(R.drawable.tab_video1);
            m_tabImage.setImageResource(R.drawable.tab_image1);
            m_tabSound.setImageResource(R.drawable.tab_sound1);
            m_tabGif.setImageResource(R.drawable.tab_gif0);

            m_galleryAdapter.refreshList(Utils.m_gifs);
        }
    }

    /**
     * Maps a tab index to its title format string. Any value other than 0, 1 or 2 falls through to
     * the gif title, 3 included.
     */
    int GetTabID(int nTabID){
        if(nTabID == 0)
            return R.string.title_video_list;
        else if(nTabID == 1)
            return R.string.title_image_list;
        else if(nTabID == 2)
            return R.string.title_sound_list;
        return R.string.title_gif_list;
    }

    /**
     * In mode 0, videos and gifs open in in-app player fragments that receive the row position as
     * an argument. Images and audio go to an external viewer through ACTION_VIEW with a file Uri
     * and a wildcard MIME type. Mode 1 passes the position to the matching Utils share method, and
     * mode 2 asks for confirmation first.
     */
    private AdapterView.OnItemClickListener CellClickListener =
            new AdapterView.OnItemClickListener(){

                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, int position, long id) {

                    if(m_nEditFlag == 0){
                        if(m_nTabID == 0){
                            Bundle args = new Bundle();
                            // The position is sent unchanged under Utils.m_keygalleryIndex, so the
                            // player must index the same video list that the adapter is showing.
                            args.putInt(Utils.m_keygalleryIndex, position);
                            My_Player_Fragment myPlayerFragment = new My_Player_Fragment();
                            myPlayerFragment.setArguments(args);
                            MainActivity.m_instance.replaceFragment(myPlayerFragment, 1, false);
                        }
                        else if(m_nTabID == 1){
                            // The row position is used directly as an index into Utils.m_images.
                            // This relies on the adapter showing that list in the same order,
                            // which SetTab(1) sets up.
                            File file = new File(Utils.m_images.get(position).strFile);
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "image/*");
                            startActivity(intent);
                        }
                        else if(m_nTabID == 2){
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            // As with images, the position indexes Utils.m_audios directly. Only
                            // the MIME type differs, so the system can pick an audio app.
                            File file = new File(Utils.m_audios.get(position).strFile);
                            intent.setDataAndType(Uri.fromFile(file), "audio/*");
                            startActivity(intent);
                        }
                        else if(m_nTabID == 3){
                            Bundle args = new Bundle();
                            // Same argument key as the video player, but the gif player receives
                            // the position into the gif tab's list.
                            args.putInt(Utils.m_keygalleryIndex, position);
                            My_Player_Gif_Fragment myPlayerFragment = new My_Player_Gif_Fragment();
                            myPlayerFragment.setArguments(args);
                            MainActivity.m_instance.replaceFragment(myPlayerFragment, 1, false);
                        }
                    }
                    else if(m_nEditFlag == 1){
                        // A tab value outside 0 to 3 matches no branch, so the tap does nothing in
                        // this mode.
                        if(m_nTabID == 0)
                            Utils.shareVideo(position);
                        else if(m_nTabID == 1)
                            Utils.shareImage(position);
                        else if(m_nTabID == 2)
                            Utils.shareSound(position);
                        else if(m_nTabID == 3)
                            Utils.shareGif(position);
                    }
                    else if(m_nEditFlag == 2){
                        // Deletion is not done here. showDialog removes the item only if the user
                        // confirms.
                        showDialog(position);
                    }
                }
            };

    /**
     * Builds a yes/no dialog on MainActivity.m_instance with texts from this fragment's resources.
     * Yes removes the row from the captured tab's Utils list and redraws the list; no only closes
     * the dialog.
     */
    public void showDialog(final int nPosition){
        // The tab is captured now, so the confirm button removes from the tab shown at tap time
        // even if m_nTabID changes while the dialog is open.
        final int nTab = m_nTabID;

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.m_instance);
        builder.setTitle(getActivity().getResources().getString(R.string.dialog_title));
        builder.setMessage(getActivity().getResources().getString(R.string.dialog_message));
        builder.setPositiveButton(getActivity().getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(nTab == 0)
                    Utils.RemoveInfo(nPosition, Utils.m_videos);
                else if(nTab == 1)
                    Utils.RemoveInfo(nPosition, Utils.m_images);
                else if(nTab == 2)
                    Utils.RemoveInfo(nPosition, Utils.m_audios);
                else if(nTab == 3)
                    Utils.RemoveInfo(nPosition, Utils.m_gifs);
                // Redraws the rows from the list the adapter already holds. This relies on
                // RemoveInfo changing that same list in place.
                m_galleryAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getActivity().getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Always builds a new Main_Fragment. The static m_nTabID is the only state here kept for the
     * next time the gallery is shown.
     */
    void backTo(){
        Main_Fragment mainFragment = new Main_Fragment();
        MainActivity.m_instance.replaceFragment(mainFragment, 2, false);
    }

    /**
     * The system back key takes the same path as the on-screen back button, so both lead to the
     * main fragment.
     */
    @Override
    public void onBackPressed() {
        backTo();
    }
}
