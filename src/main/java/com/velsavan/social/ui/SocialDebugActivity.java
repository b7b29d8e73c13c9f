/*
 * A host screen for the social debug pages: a toolbar, a navigation host fragment and a bottom
 * navigation bar, all tied to one NavController. The login and share handlers move that controller
 * to their destinations. Activity results are passed on to the app-wide ZenApp instance.
 */
package com.velsavan.social.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velsavan.core.ZenApp;
import com.velsavan.social.R;

public class SocialDebugActivity extends AppCompatActivity {

    /**
     * Assigned only when the navigation host fragment is found, so it stays null if setup stops
     * early.
     */
    public BottomNavigationView bottomNavigationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_debug);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.nav_host_fragment);

        // Without the host fragment there is no controller, so the toolbar's up action and the
        // bottom bar are left unconnected.
        if (navHostFragment == null) return;

        // Navigate up when the toolbar's navigation button is clicked
        toolbar.setNavigationOnClickListener(v -> navHostFragment.getNavController().navigateUp());

        NavController navController = navHostFragment.getNavController();
        bottomNavigationView = findViewById(R.id.bottom_navigation_view);
        // Setup the bottom navigation view with navController
        NavigationUI.setupWithNavController(bottomNavigationView, navController);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the app singleton after the framework has handled it, so
        // modules that listen there receive results delivered to this screen.
        ZenApp.INSTANCE.onActivityResult(requestCode, resultCode, data);
    }

    public void onLogin(View view) {
        // findNavController searches upward from the clicked view, so the view must sit inside the
        // navigation host's hierarchy. This handler and onShare both depend on that.
        Navigation.findNavController(view).navigate(R.id.fragment_login);
    }

    public void onShare(View view) {
        Navigation.findNavController(view).navigate(R.id.fragment_share);
    }
}
