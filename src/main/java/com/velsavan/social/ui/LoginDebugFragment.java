/*
 * Inflates the login tab and fills its list once, at view creation, with the login manager's debug
 * items through ZenListViewAdapter. It does not listen for login status changes.
 */
package com.velsavan.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.social.R;
import com.velsavan.social.SocialManager;

/**
 * The login tab: one row per login platform, which opens its detail page.
 */
public class LoginDebugFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_debug, container, false);
        ListView list = view.findViewById(R.id.list_login_debug);
        list.setAdapter(new ZenListViewAdapter(SocialManager.getInstance().getLoginManager().getDebugItems(), inflater.getContext()));
        return view;
    }
}
