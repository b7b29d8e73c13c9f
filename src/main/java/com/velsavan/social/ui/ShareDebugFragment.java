/*
 * The share tab shows the share manager's config as pretty-printed JSON, or "no config" when it is
 * null or empty. Its button hands the current activity to the share manager's debug view, which
 * does nothing until a provider exists.
 */
package com.velsavan.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.velsavan.social.R;
import com.velsavan.social.SocialManager;

/**
 * The share tab: the share config and the button to the share test screen.
 */
public class ShareDebugFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        JsonObject config = SocialManager.getInstance().getShareManager().getConfig();
        ((TextView) view.findViewById(R.id.share_config)).setText(
                config != null && config.size() > 0 ? new GsonBuilder().setPrettyPrinting().create().toJson(config) : "no config");
        // The config is read once at view creation, so a later init shows only after the view is
        // rebuilt.
        view.findViewById(R.id.share_debug).setOnClickListener(
                v -> SocialManager.getInstance().getShareManager().showDebugView(requireActivity()));
        return view;
    }
}
