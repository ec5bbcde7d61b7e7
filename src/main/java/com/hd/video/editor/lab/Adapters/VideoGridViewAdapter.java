/*
 * Shows a grid of folders, one folder name per row. Each row's cover is the first file that
 * pathUtil finds in that folder. Tapping a cover puts the folder name in the static
 * folderFileList.foldername and shows a new folderFileList fragment through
 * MainActivity.m_instance. ImageLoader is shared with the other grid adapter.
 * AdsUtility_ED.InterstitialAdmob is called with the activity once, when the adapter is built.
 */
package com.hd.video.editor.lab.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.video.editor.lab.Fragment.folderFileList;
import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.AdsUtility_ED;
import com.hd.video.editor.lab.Utils.PathUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import iknow.android.utils.callback.SingleCallback;

import java.util.ArrayList;

public class VideoGridViewAdapter extends RecyclerView.Adapter<VideoGridViewAdapter.VideoViewHolder> {


    private SingleCallback<Boolean, String> mSingleCallback;
    private Context context;
    private ArrayList<String> videoListData;
    PathUtil pathUtil;
    Activity activity;
    ImageLoader imageLoader;


    /**
     * The activity is kept because each view holder reads dimension resources from it.
     */
    public VideoGridViewAdapter(Context context, ArrayList<String> dataList,Activity activity) {
        this.context = context;
        this.activity=activity;
        AdsUtility_ED.InterstitialAdmob(activity);
        videoListData = dataList;
        pathUtil = new PathUtil();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, null);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        // Each entry is a folder name, and it is shown in the text view that the other grid uses
        // for durations.
        final String video = videoListData.get(position);
        holder.durationTv.setText(video);

        imageLoader.displayImage("file://" + pathUtil.getFolderFirstFile(context, video), holder.videoCover, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.videoCover.setImageResource(R.drawable.no_media);
                        super.onLoadingStarted(imageUri, view);
                    }
                });
        holder.videoCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is created with no arguments, so the static foldername is the only
                // handoff shown here. It has to be set before the fragment is displayed.
                folderFileList.foldername=video;
                folderFileList fragment = new folderFileList();
                MainActivity.m_instance.replaceFragment(fragment, 0, false);
            }
        });

    }

    @Override
    public int getItemCount() {
        return videoListData.size();
    }

    void setItemClickCallback(final SingleCallback singleCallback) {
        this.mSingleCallback = singleCallback;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        View videoItemView;
        ImageView videoCover;
        ImageView selectIcon;
        TextView durationTv;

        VideoViewHolder(View itemView) {
            super(itemView);
            videoItemView = itemView.findViewById(R.id.video_view);
            videoCover = itemView.findViewById(R.id.cover_image);
            durationTv=itemView.findViewById(R.id.video_duration);
            videoCover.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.imageview_height);
            videoCover.getLayoutParams().width =(int)  activity.getResources().getDimension(R.dimen.imageview_width);
        }

    }

    public static String getVideoFilePath(String url) {
        if (TextUtils.isEmpty(url) || url.length() < 5) {
            return "";
        }
        if (url.substring(0, 4).equalsIgnoreCase("http")) {
            return url;
        } else {
            return "file://" + url;
        }
    }
}
