package com.elberex.screens.container_manager;

import android.view.ViewGroup;

import com.elberex.router.navigation.NavigationKey;
import com.elberex.screens.Screen;
import com.elberex.screens.android.screen.base.AndroidView;
import com.elberex.screens.types.base.presenter.Presenter;

/**
 * Puts screen views into the host container for one navigation: addScreen is the screen that
 * becomes visible, removeScreen the one that leaves.
 */
public interface ContainerManager {

    void applyViewChanges(NavigationKey key, ViewGroup container, Screen<?, ? extends Presenter<?, ?, ?, ?>, ? extends AndroidView<?>, ?, ?> addScreen,
            Screen<?, ? extends Presenter<?, ?, ?, ?>, ? extends AndroidView<?>, ?, ?> removeScreen);
}
