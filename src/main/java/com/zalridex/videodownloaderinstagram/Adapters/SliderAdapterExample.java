/*
 * Feeds an image slider from one of two lists: saved DownloadsTable entries loaded from local
 * paths, or NodePOJO entries loaded from URLs. getCount and onBindViewHolder both pick the source
 * by one test, whether the downloads list is null. The node list is therefore used only after
 * renewItems is given a null downloads list. Video entries show a play marker, and tapping one
 * opens NewVideoPlayer2Activity with the file path or URL under "videofilename" and a post id
 * under "post_id". addItem and deleteItem change only the downloads list.
 */
package com.zalridex.videodownloaderinstagram.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.NewVideoPlayer2Activity;
import com.zalridex.videodownloaderinstagram.POJO.NodePOJO;
import com.zalridex.videodownloaderinstagram.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {

    /**
     * The list starts empty rather than null, so a fresh adapter is in downloads mode with zero
     * slides.
     */
    private List<DownloadsTable> mDownloadsTables = new ArrayList<>();
    private List<NodePOJO>nodePOJOArrayList = new ArrayList<>();
    private Context context;

    public SliderAdapterExample(Context context) {
        this.context = context;
    }

    public void addItem(DownloadsTable downloadsTable) {
        mDownloadsTables.add(downloadsTable);
        notifyDataSetChanged();
    }

    /**
     * position must lie from 0 to size minus one, or the list throws.
     */
    public void deleteItem(int position) {
        mDownloadsTables.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(mDownloadsTables != null) {
            return mDownloadsTables.size();
        }else {
            return nodePOJOArrayList.size();
        }
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        // Each of these is assigned once in its branch, so the click listeners can capture them.
        DownloadsTable downloadsTable;
        NodePOJO nodePOJO;

        if(mDownloadsTables != null) {
            downloadsTable = mDownloadsTables.get(position);
            viewHolder.textViewDescription.setText(downloadsTable.getName());
            viewHolder.textViewDescription.setTextSize(16);
            viewHolder.textViewDescription.setTextColor(Color.WHITE);
            // The caption is styled but then hidden, so the name is never shown.
            viewHolder.textViewDescription.setVisibility(View.GONE);
            // Memory and disk caching are both off, so the file is read afresh from its path on
            // every bind. A file replaced at the same path shows its new content.
            Glide.with(viewHolder.itemView)
                    .load(downloadsTable.getPath())
                    .fitCenter()
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(viewHolder.imageViewBackground);

            // The match is exact and case-sensitive, and any other type hides the marker.
            if (downloadsTable.getType().equals("video")) {
                viewHolder.iv_auto_image_slider_video.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_auto_image_slider_video.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on photos do nothing. The path comes from the entry bound here, while
                    // the type and post id are read from the list again at click time.
                    if (mDownloadsTables.get(position).getType().equals("video")) {
                        Intent intent = new Intent(context, NewVideoPlayer2Activity.class);
                        intent.putExtra("videofilename", downloadsTable.getPath());
                        intent.putExtra("post_id", mDownloadsTables.get(position).getPostId());
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            nodePOJO = nodePOJOArrayList.get(position);
            viewHolder.textViewDescription.setVisibility(View.GONE);

            // Remote images use Glide's default caching, unlike the local files above.
            Glide.with(viewHolder.itemView)
                    .load(nodePOJO.getUrl())
                    .fitCenter()
                    .into(viewHolder.imageViewBackground);

            if (nodePOJO.getType().equals("GraphVideo")) {
                viewHolder.iv_auto_image_slider_video.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_auto_image_slider_video.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The post id is fixed at -1 for node entries.
                    if(nodePOJOArrayList != null && nodePOJOArrayList.size()> 0 && nodePOJOArrayList.get(position).getType().equals("GraphVideo")) {
                        Intent intent = new Intent(context, NewVideoPlayer2Activity.class);
                        intent.putExtra("videofilename", nodePOJOArrayList.get(position).getUrl());
                        intent.putExtra("post_id", -1);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // The layout is inflated without a parent, so layout attributes on its root are not
        // applied from a container.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground, imageGifContainer, iv_auto_image_slider_video;
        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            imageGifContainer = itemView.findViewById(R.id.iv_gif_container);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            iv_auto_image_slider_video = itemView.findViewById(R.id.iv_auto_image_slider_video);
            this.itemView = itemView;
        }
    }

    /**
     * The list is stored by reference, not copied. Passing null switches the slider to the node
     * list.
     */
    public void renewItems(List<DownloadsTable> downloadsTables) {
        this.mDownloadsTables = downloadsTables;
        notifyDataSetChanged();
    }

    /**
     * Setting both lets the caller pick the mode in one call: a null downloads list with a node
     * list shows the nodes.
     */
    public void renewItems(List<DownloadsTable> downloadsTables, List<NodePOJO>nodePOJOS) {
        this.mDownloadsTables = downloadsTables;
        this.nodePOJOArrayList = nodePOJOS;
        notifyDataSetChanged();
    }




}
