/*
 * A header row on the section layout that shows only its title text and has no action.
 */
package com.velsavan.core.ui.listview;

import android.view.View;
import android.widget.TextView;

import com.velsavan.core.R;

/**
 * A section header.
 */
public class SectionItem extends ListItem {
    public final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_section;
    }

    @Override
    public void bind(View view) {
        ((TextView) view.findViewById(R.id.section_title)).setText(title);
    }
}
