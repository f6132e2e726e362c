/*
 * Inflates activity_home and ties its bottom navigation bar to the nav host's controller, so
 * picking a tab navigates to that destination and the checked item follows navigation.
 */
package com.calteto.salamfm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The launcher activity: a NavHostFragment over the navigation graph, reached through the bottom
 * navigation (home, notifications, settings).
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // The cast needs the nav host fragment to exist after setContentView; a null result here
        // would fail at getNavController.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController navController = navHostFragment.getNavController();
        NavigationUI.setupWithNavController(navView, navController);
    }
}
