/*
 * Finds the login instance for the "platform" argument and shows its debug properties. It stays
 * subscribed to EventBus while its view exists and, on each login status change, rebuilds the
 * adapter on the main thread. An unknown platform leaves the list empty.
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
import com.velsavan.social.login.LoginEvents;
import com.velsavan.social.login.LoginInstance;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One login platform's debug rows (argument "platform"), rebuilt when its login status changes.
 */
public class LoginDetailFragment extends Fragment {
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (ListView) inflater.inflate(R.layout.fragment_login_detail, container, false);
        showRows();
        // Registered after the first showRows, so list is set before any event arrives; the
        // unregister in onDestroyView matches the view's lifetime.
        EventBus.getDefault().register(this);
        return list;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusChanged(LoginEvents.LoginStatusChanged event) {
        // Every status change triggers a rebuild, whichever platform sent it.
        showRows();
    }

    private void showRows() {
        LoginInstance instance = SocialManager.getInstance().getLoginManager()
                .getLoginInstance(requireArguments().getInt("platform"));
        if (instance != null) {
            list.setAdapter(new ZenListViewAdapter(instance.getDebugProperties(), requireContext()));
        }
    }
}
