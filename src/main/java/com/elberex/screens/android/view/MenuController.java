package com.elberex.screens.android.view;

import android.view.Menu;
import android.view.MenuItem;

/**
 * What the host activity asks the visible screen about the options menu.
 */
public interface MenuController {

    int getMenuResourceId();

    void prepareMenu(Menu menu);

    boolean onMenuItemSelected(MenuItem menuItem);
}
