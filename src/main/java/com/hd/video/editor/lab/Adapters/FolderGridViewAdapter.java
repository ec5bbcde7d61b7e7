/*
 * Shows a grid of video files, one file path per row, with each video's duration and a thumbnail
 * loaded from disk. Tapping a thumbnail stores that path in the static Utils.m_strVideo and
 * switches the main activity to a ToolFragment. The work is done on the main thread through the
 * static MainActivity.m_instance, so that activity must be created before any row is tapped. The
 * static getVideoFilePath helper turns a path or web address into a URI string.
 */
package com.hd.video.editor.lab.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.hd.video.editor.lab.Fragment.ToolFragment;
import com.hd.video.editor.lab.MainActivity;
import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.PathUtil;
import com.hd.video.editor.lab.Utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import iknow.android.utils.callback.SingleCallback;

import java.io.File;
import java.util.ArrayList;

public class FolderGridViewAdapter extends RecyclerView.Adapter<FolderGridViewAdapter.VideoViewHolder> {


    private SingleCallback<Boolean, String> mSingleCallback;
    private Context context;
    private ArrayList<String> videoListData;
    VideoView videoView;
    RelativeLayout oneButton, threeButtons;
    private Activity activity;
    Button back;
    Button compress;
    Button p1024;
    Button p512;
    Button p720;
    PathUtil pathUtil = new PathUtil();
    ImageLoader imageLoader;
    private Dialog dialog;

    /**
     * ImageLoader is a single instance shared by the whole process. It is set up here with a
     * default configuration built from the application context rather than the activity.
     */
    public FolderGridViewAdapter(Context context, ArrayList<String> dataList, Activity activity) {
        this.context = context;
        this.activity = activity;
        videoListData = dataList;
        imageLoader = ImageLoader.getInstance();
        dialog = new Dialog(activity);
        imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem2, null);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        // Each entry of videoListData is a file path. If pathUtil.duration throws anything, the
        // row shows "-:-" instead of failing the bind.
        final String video = videoListData.get(position);
        try {
            holder.durationTv.setText(pathUtil.duration(context, video));
        } catch (Exception e) {
            holder.durationTv.setText("-:-");
        }

        imageLoader.displayImage("file://" + video, holder.videoCover, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.videoCover.setImageResource(R.drawable.no_media);
                        super.onLoadingStarted(imageUri, view);
                    }
                });
        // The listener is set again on every bind and captures this row's path, so a recycled
        // holder opens the video it shows now.
        holder.videoCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWork(video);
            }
        });

    }
    public void gotoWork(final String strVideoPath){
        File newfile = new File(strVideoPath);
        File videoFile = new File(strVideoPath);
        if (videoFile.exists()) {
            videoFile.renameTo(newfile);
        }
        // The Handler belongs to the calling thread, which is the main thread for a click, so the
        // fragment switch runs after the current click event finishes. The path is stored before
        // ToolFragment is created so the static value is already in place.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Utils.m_strVideo = strVideoPath;
                MainActivity.m_instance.replaceFragment(new ToolFragment(), 0, false);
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

        /**
         * As an inner class, the holder reads the adapter's activity to size the cover.
         * getDimension returns pixels as a float, and the cast drops any fraction.
         */
        VideoViewHolder(View itemView) {
            super(itemView);
            videoItemView = itemView.findViewById(R.id.video_view);
            videoCover = itemView.findViewById(R.id.cover_image);
            durationTv=itemView.findViewById(R.id.video_duration);
            videoCover.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.imageview_height);
            videoCover.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.imageview_width);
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
