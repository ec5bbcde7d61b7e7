/*
 * Feeds a list-style view with cells for saved media items. Each cell shows the item's date, its
 * length and a thumbnail. The thumbnail is a sound image, a picture file loaded with Picasso, or a
 * default image. A mode flag shared by all cells picks the corner icon: next, share or remove.
 * Callers swap the list or the mode and the adapter redraws.
 */
package com.hd.video.editor.lab.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.video.editor.lab.R;
import com.hd.video.editor.lab.Utils.ContentInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class Gallery_Adapter extends BaseAdapter {

    private Activity mContext;
    List<ContentInfo> m_contentList;
    int m_nFlag = 0;
    public Gallery_Adapter(Activity context, List<ContentInfo> contentList) {
        m_contentList = contentList;
        mContext = context;
        m_nFlag = 0;
    }

    /**
     * Only the reference is stored. Later changes to the caller's list appear on the next redraw.
     */
    public void refreshList(List<ContentInfo> contentList) {
        m_contentList = contentList;
        notifyDataSetChanged();
    }
    /**
     * The flag is applied to every cell at the next redraw, not to one item.
     */
    public void refreshListWithFlag(int nFlag) {
        m_nFlag = nFlag;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return m_contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CellViewHolder viewHolder;

        // A new cell is inflated only when no recycled view is offered. The holder is kept in the
        // view's tag so a reused view skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gallery_cell, parent, false);
            viewHolder = new CellViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CellViewHolder)convertView.getTag();
        }

        viewHolder.SetContent(mContext, m_contentList.get(position), m_nFlag);
        return convertView;
    }

    public static class CellViewHolder {
        ImageView iconImage, image;
        TextView m_time, m_length;

        public CellViewHolder(View convertView) {
            iconImage = convertView.findViewById(R.id.img_icon);
            image = convertView.findViewById(R.id.imgThumb);
            m_time = convertView.findViewById(R.id.txtDate);
            m_length = convertView.findViewById(R.id.txtLength);
        }

        /**
         * strThumb must not be null, because equals is called on it. "audio" selects the sound
         * image. Any other non-empty value is treated as a file path and falls back to the default
         * image if the file is missing.
         */
        public void SetContent(Context context, ContentInfo contentInfo, int nFlag) {
            m_time.setText(contentInfo.strDate);
            m_length.setText(contentInfo.strDuration);

            if(contentInfo.strThumb.equals("audio")) {
                image.setImageResource(R.drawable.thumb_sound);
            }
            else if(contentInfo.strThumb.equals("") == false) {
                File file = new File(contentInfo.strThumb);
                if(file.exists()) {
                    Picasso.with(context)
                            .load(file)
                            .fit()
                            .into(image);
                } else  image.setImageResource(R.drawable.thumb_default);
            }
            else  image.setImageResource(R.drawable.thumb_default);

            // Flag values other than 0, 1 and 2 set no icon, so a recycled cell keeps whatever
            // icon it had before.
            if(nFlag == 0) iconImage.setImageResource(R.drawable.btn_cell_next);
            else if(nFlag == 1) iconImage.setImageResource(R.drawable.btn_gallery_share0);
            else if(nFlag == 2) iconImage.setImageResource(R.drawable.btn_gallery_remove0);
        }
    }

}
