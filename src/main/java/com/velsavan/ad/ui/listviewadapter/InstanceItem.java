/*
 * Shows one ad instance as a two-line row: partner and adunit id as the title, eCPM and readiness
 * below.
 */
package com.velsavan.ad.ui.listviewadapter;

import android.view.View;
import android.widget.TextView;

import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.core.R;
import com.velsavan.core.ui.listview.ListItem;

/**
 * A cached ad instance: its partner, adunit and eCPM.
 */
public class InstanceItem extends ListItem {
    private final AdInstance instance;

    public InstanceItem(AdInstance instance) {
        this.instance = instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_basicinfo;
    }

    /**
     * Readiness is read when the row binds, e.g. "ecpm 1.5, ready", while a not-ready instance
     * shows just "ecpm 1.5".
     */
    @Override
    public void bind(View view) {
        ((TextView) view.findViewById(R.id.title)).setText(instance.adunit.partner + " : " + instance.adunit.id);
        ((TextView) view.findViewById(R.id.subtitle)).setText("ecpm " + instance.adunit.ecpm + (instance.isReady() ? ", ready" : ""));
    }
}
