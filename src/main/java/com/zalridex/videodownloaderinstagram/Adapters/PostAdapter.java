/*
 * Binds each PostPOJO to a list row showing its id and name, downloads against files, the
 * completed flag, a thumbnail and a delete checkbox. The checkbox shows only while
 * MainActivity.SHOW_DELETE_MENU is set. Ticking it writes the item's delete flag into the shared
 * list and posts an IncreaseDeleteSelectedCount event. setContext has to be called before the
 * first row binds, because both the thumbnail load and the fallback icon read that context.
 */
package com.zalridex.videodownloaderinstagram.Adapters;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalridex.videodownloaderinstagram.Events.IncreaseDeleteSelectedCount;
import com.zalridex.videodownloaderinstagram.MainActivity;
import com.zalridex.videodownloaderinstagram.POJO.PostPOJO;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PostAdapter extends BaseQuickAdapter<PostPOJO, BaseViewHolder> {

    /**
     * Both fields are overwritten on every bind, so they hold only the most recently bound row.
     */
    int position;
    CheckBox checkBox;
    private Context context;
    /**
     * This is the same list handed to the base adapter, so an adapter position indexes it
     * directly.
     */
    ArrayList<PostPOJO>postTableArrayList;

    public PostAdapter(ArrayList<PostPOJO> postTableArrayList) {
        super(R.layout.custom_row_post_item,postTableArrayList);
        this.postTableArrayList = postTableArrayList;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final PostPOJO item) {
        this.position = helper.getAdapterPosition();
        // For 3 downloads out of 5 files the count reads "3/5", and the completed flag prints as
        // "true" or "false".
        helper.setText(R.id.tv_custom_row_post_item_name, item.getId() + " / " + item.getName())
                .setText(R.id.tv_custom_row_post_item_files_count, item.getDownloadsCount() + "/" + item.getFilesCount())
                .setText(R.id.tv_custom_row_post_item_completed, "" + item.isCompleted());
        helper.setVisible(R.id.pb_custom_row_post_item_progress_bar, true);

        // The static flag is read only when a row binds, so showing or hiding the boxes needs the
        // rows to be rebound.
        if (MainActivity.SHOW_DELETE_MENU) {
            helper.setVisible(R.id.cb_custom_row_post_item_delete, true);
        } else {
            helper.setVisible(R.id.cb_custom_row_post_item_delete, false);
        }

        ImageView photo = (ImageView) helper.getView(R.id.imgv_custom_row_post_item_photo);
        // A null thumbnail falls back to the launcher icon.
        if (item.getThumbnail() != null) {
            Glide.with(context)
                    .load(item.getThumbnail())
                    .into(photo);
        } else {
            photo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
        }

        checkBox = helper.getView(R.id.cb_custom_row_post_item_delete);
        // The checkbox mirrors the item's delete flag each time the row binds. The previous
        // item's listener is dropped first, so setChecked on a recycled row does not fire it.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isDelete());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is taken when the box is clicked, not when the row was bound, so it
                // follows rows that have moved since.
                postTableArrayList.get(helper.getAdapterPosition()).setDelete(isChecked);

                // The same event is posted whether the box was checked or unchecked; it carries no
                // checked state. It is posted after the flag is set, so the receiver counts it.
                EventBus.getDefault().post(new IncreaseDeleteSelectedCount());

            }
        });

        TST.log("Refreshing");

    }

    public void setContext(Context context) {
        this.context = context;
    }
}
