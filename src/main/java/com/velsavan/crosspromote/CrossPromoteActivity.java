/*
 * Shows a cross-promotion web page. onCreate reads the "url" extra and hands it, with the
 * cp_container view, to the shared CrossPromoteWebLoader. onDestroy asks the same loader to
 * release that container, so each load here is paired with a release.
 */
package com.velsavan.crosspromote;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.ad.R;
import com.velsavan.core.LogTool;
import com.velsavan.crosspromote.web.CrossPromoteWebLoader;

public class CrossPromoteActivity extends AppCompatActivity {
    public static final String TAG = "ZAD:" + CrossPromoteActivity.class.getSimpleName();

    public String url;
    public CrossPromoteWebLoader webLoader;

    public ViewGroup getContainer() {
        return findViewById(R.id.cp_container);
    }

    public void onClose(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cross_promote);

        // The "url" key must match the extra that CrossPromoteManager.showCrossPromoteAd puts on
        // the Intent.
        Bundle b = getIntent().getExtras();
        url = b.getString("url");

        webLoader = CrossPromoteWebLoader.getInstance(getApplicationContext());
        webLoader.load(url, getContainer());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the same cp_container view that onCreate loaded into, found again by its id.
        webLoader.release(getContainer());
    }

    @Override
    public void onStart() {
        super.onStart();

        LogTool.i(TAG, "onStart");
    }
}
