package com.velsavan.core.ui.listview;

import android.view.View;

/**
 * A row of a debug list: its layout and how it fills that layout.
 */
public abstract class ListItem {
    public abstract int getLayoutId();

    public abstract void bind(View view);
}
