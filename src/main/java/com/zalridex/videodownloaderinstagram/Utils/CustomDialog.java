/*
 * Base class for a yes/no dialog whose message, button labels and icon come from the constructor
 * or setters and are applied to the views in onCreate. Both buttons send their clicks to the
 * abstract onButtonClickListener, so a subclass tells them apart by view id. Because Dialog runs
 * onCreate once, on the first show, the setters take effect only when called before that first
 * show.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalridex.videodownloaderinstagram.R;

public abstract class CustomDialog extends Dialog {

    public AppCompatActivity activity;
    public Dialog d;
    /**
     * Read in onCreate; a replacement layout must hold the four view ids looked up there.
     */
    public int layout_file;
    public Button btn_yes, btn_no;
    String text_tv_dialog, text_btn_yes, text_btn_no;
    TextView tv_custom_dialog_text;
    ImageView iv_custom_dialog_main_icon;
    private Drawable icon_drawable;

    public CustomDialog(AppCompatActivity activity, String tvDialog, String yeaBtn, String noBtn, Drawable imageDrawable) {
        super(activity);
        text_tv_dialog = tvDialog;
        text_btn_yes = yeaBtn;
        text_btn_no = noBtn;
        icon_drawable = imageDrawable;
        this.activity = activity;
        layout_file = R.layout.dialog;
    }

    /**
     * super cancels only a cancelable dialog; the following dismiss closes it either way.
     */
    public void onBackPressed() {
        super.onBackPressed();

        dismiss();
    }

    protected abstract void onButtonClickListener(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout_file);
        btn_yes = findViewById(R.id.btn_cd_yes);
        btn_no = findViewById(R.id.btn_cd_no);
        tv_custom_dialog_text = findViewById(R.id.tv_custom_dialog_text);
        iv_custom_dialog_main_icon = findViewById(R.id.iv_custom_dialog_main_icon);
        // Both listeners forward to the same abstract handler with the clicked view.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClickListener(view);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClickListener(view);
            }
        });
        // Each null text or icon hides its view with GONE, so the layout closes the gap instead of
        // showing an empty control.
        btn_yes.setText(text_btn_yes);
        if (text_btn_yes == null)
            btn_yes.setVisibility(View.GONE);
        else
            btn_yes.setVisibility(View.VISIBLE);

        if (text_btn_no == null)
            btn_no.setVisibility(View.GONE);
        else {
            btn_no.setText(text_btn_no);
            btn_no.setVisibility(View.VISIBLE);
        }
        if (text_tv_dialog == null)
            tv_custom_dialog_text.setVisibility(View.GONE);
        else {
            tv_custom_dialog_text.setText(text_tv_dialog);
            tv_custom_dialog_text.setVisibility(View.VISIBLE);
        }
        if (icon_drawable==null)
            iv_custom_dialog_main_icon.setVisibility(View.GONE);
        else {
            iv_custom_dialog_main_icon.setImageDrawable(icon_drawable);
            iv_custom_dialog_main_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setters only store the value; views are updated in onCreate, so calls after the first show
     * have no visible effect.
     */
    public void setDescription(String description) {
        text_tv_dialog = description;
    }

    public void setImageIcon(Drawable icon) {
        icon_drawable = icon;
    }

    public void setNegativeButtonText(String text) {
        text_btn_no = text;
    }

    public void setPositiveButtonText(String text) {
        text_btn_yes = text;
    }

    public void show() {
        super.show();
    }
}
