/*
 * A read-only row on the basic info layout with a title and its value. The two-argument
 * constructor uses the Normal style. bind colours the value grey for SubTitle and black for any
 * other style, null included.
 */
package com.velsavan.core.ui.listview;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.velsavan.core.R;

/**
 * A title with its value; the SubTitle style shows the value as a grey note.
 */
public class BasicInfoItem extends ListItem {
    public enum BasicInfoStyle { Normal, SubTitle }

    public final String title;
    public final String value;
    public final BasicInfoStyle style;

    public BasicInfoItem(String title, String value) {
        this(title, value, BasicInfoStyle.Normal);
    }

    public BasicInfoItem(String title, String value, BasicInfoStyle style) {
        this.title = title;
        this.value = value;
        this.style = style;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_basicinfo;
    }

    @Override
    public void bind(View view) {
        ((TextView) view.findViewById(R.id.title)).setText(title);
        TextView subtitle = view.findViewById(R.id.subtitle);
        subtitle.setText(value);
        // For example, new BasicInfoItem("Version", "1.2", BasicInfoStyle.SubTitle) shows "1.2" in
        // grey.
        subtitle.setTextColor(style == BasicInfoStyle.SubTitle ? Color.GRAY : Color.BLACK);
    }
}
