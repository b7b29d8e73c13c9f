package com.velsavan.ad.ui.listviewadapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velsavan.core.R;
import com.velsavan.core.ui.listview.ListItem;

/**
 * A row with the button that shows an ad of the placement.
 */
public class ClickItem extends ListItem {
    private final View.OnClickListener listener;

    public ClickItem(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_button;
    }

    @Override
    public void bind(View view) {
        ((TextView) view.findViewById(R.id.title)).setText("Show an ad");
        Button button = view.findViewById(R.id.button);
        button.setText("Show");
        button.setOnClickListener(listener);
    }
}
