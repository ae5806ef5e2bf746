/*
 * Drawer toggle that refreshes the owning DictionaryView's options menu whenever the navigation
 * drawer opens or closes. On each open it also records in the view's preferences that the drawer
 * was used.
 */
package wellefen.pack.lang.de_DE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

class DrawerToggle extends ActionBarDrawerToggle {
    final DictionaryView view;

    DrawerToggle(DictionaryView view, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.view = view;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        view.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
        SharedPreferences.Editor se = view.prefs.edit();
        // Set on every open and never cleared here, so the flag means the drawer has been opened
        // at least once.
        se.putBoolean("drawer_used", true);
        se.apply();
    }
    @Override
    public void onDrawerClosed(View drawerView) {
        view.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
    }
}
