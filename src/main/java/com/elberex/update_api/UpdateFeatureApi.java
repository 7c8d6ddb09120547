package com.elberex.update_api;

import android.app.Activity;

import com.elberex.core.experemental.navigation.ScreenNavigation;
import com.elberex.screens.Screen;
import com.elberex.update_api.network.UpdateApiService;

/**
 * The app-update feature as other parts see it: its screen, the way to open the store or the
 * download, and the server check for a newer build. Java interface, so Kotlin reads the
 * navigation both as {@code getUpdateScreenNavigation()} and {@code updateScreenNavigation}.
 */
public interface UpdateFeatureApi {

    UpdateRouter getRouter(Activity activity);

    Class<? extends Screen<?, ?, ?, ?, ?>> getUpdateScreenClass();

    ScreenNavigation.Forward getUpdateScreenNavigation();

    UpdateApiService updateApiService();
}
