/*
 * Lists the partners and, on a tap, flips that partner's flag in the partner manager's debug
 * switch, keyed by partner name.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.PartnerDebugSwitch;
import com.velsavan.ad.partner.PartnerInstance;

/**
 * The partners with their debug switches; a tap switches a partner on or off.
 */
public class BlockPartnerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the core module's shared list layout, which must hold a ListView with the id
        // list_view.
        setContentView(com.velsavan.core.R.layout.fragment_common_listview);
        setTitle("Partners");
        ListView listView = findViewById(com.velsavan.core.R.id.list_view);
        PartnerListAdapter adapter = new PartnerListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            PartnerInstance partner = adapter.getItem(position);
            PartnerDebugSwitch debugSwitch = AdManager.getInstance().getPartnerManager().getPartnerDebugSwitch();
            // Reads the current state by name and writes its inverse, so each tap toggles.
            debugSwitch.setEnabled(partner.getPartnerName(), !debugSwitch.isEnabled(partner.getPartnerName()));
            // Redraws the rows so the tapped partner's new state is shown.
            adapter.notifyDataSetChanged();
        });
    }
}
