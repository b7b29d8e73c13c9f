package com.velsavan.ad.ui.listviewadapter;

import android.view.View;

import com.velsavan.core.ui.listview.ButtonItem;

/**
 * A row with the button that shows an ad of the placement.
 */
public class ClickItem extends ButtonItem {
    public ClickItem(View.OnClickListener listener) {
        super("Show an ad", "Show", listener);
    }
}
