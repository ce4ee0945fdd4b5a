package com.kennyc.bottomsheet;

import android.view.MenuItem;

/**
 * Stand-in for the kennyc bottom sheet library (com.kennyc.bottomsheet): told when the menu sheet
 * shows, when an item is tapped and when the sheet goes away.
 */
public interface BottomSheetListener {
    void onSheetShown(BottomSheetMenuDialogFragment fragment, Object object);

    void onSheetItemSelected(BottomSheetMenuDialogFragment fragment, MenuItem item, Object object);

    void onSheetDismissed(BottomSheetMenuDialogFragment fragment, Object object, int dismissEvent);
}
