/*
 * A checkbox row whose state is fixed when the item is built and whose changes go to the given
 * listener.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velsavan.core.R;
import com.velsavan.core.ui.listview.ListItem;

/**
 * A row with the switch that shows or hides the banner.
 */
public class SwitchItem extends ListItem {
    /**
     * Only the initial state; toggling the checkbox does not update it.
     */
    private final boolean checked;
    private final CompoundButton.OnCheckedChangeListener listener;

    public SwitchItem(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        this.checked = checked;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_checkbox;
    }

    @Override
    public void bind(View view) {
        ((TextView) view.findViewById(R.id.title)).setText("Banner shown");
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setChecked(checked);
        // Attached after setChecked, so restoring the stored state on bind does not call this
        // item's listener.
        checkBox.setOnCheckedChangeListener(listener);
    }
}
