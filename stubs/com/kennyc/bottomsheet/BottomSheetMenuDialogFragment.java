/*
 * Each listener call in this stub passes null as its object, whereas the library passes the object
 * set on its builder. A row tap records the item-selected event before it calls dismiss, so that
 * onDismiss reports the tap rather than a manual dismissal.
 */
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Stand-in for the kennyc bottom sheet library (com.kennyc.bottomsheet): a material bottom sheet
 * that lists a menu resource's items; a tap reports the item and closes the sheet.
 */
public class BottomSheetMenuDialogFragment extends BottomSheetDialogFragment {
    public static final int DISMISS_EVENT_MANUAL = 0;
    public static final int DISMISS_EVENT_ITEM_SELECTED = 1;
    private static final String KEY_MENU = "menu";
    private static final String KEY_STYLE = "style";

    private BottomSheetListener listener;
    private int dismissEvent = DISMISS_EVENT_MANUAL;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (listener != null)
                    listener.onSheetShown(BottomSheetMenuDialogFragment.this, null);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        int style = requireArguments().getInt(KEY_STYLE);
        if (style != 0)
            context = new ContextThemeWrapper(context, style);
        MenuBuilder menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(requireArguments().getInt(KEY_MENU), menu);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible())
                continue;
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(pad);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissEvent = DISMISS_EVENT_ITEM_SELECTED;
                    if (listener != null)
                        listener.onSheetItemSelected(BottomSheetMenuDialogFragment.this, item, null);
                    dismiss();
                }
            });
            list.addView(row);
        }
        return list;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.onSheetDismissed(this, null, dismissEvent);
    }

    public static class Builder {
        private final int styleRes;
        private int menuRes;
        private BottomSheetListener listener;

        public Builder(Context context, int styleRes) {
            this.styleRes = styleRes;
        }

        public Builder setSheet(int menuRes) {
            this.menuRes = menuRes;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public void show(FragmentManager fragmentManager) {
            BottomSheetMenuDialogFragment fragment = new BottomSheetMenuDialogFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_MENU, menuRes);
            args.putInt(KEY_STYLE, styleRes);
            fragment.setArguments(args);
            fragment.listener = listener;
            fragment.show(fragmentManager, "BottomSheetMenuDialogFragment");
        }
    }
}
