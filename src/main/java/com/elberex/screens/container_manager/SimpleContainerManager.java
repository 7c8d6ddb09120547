/*
 * One navigation is applied to the container at once, with no animation. The leaving view is
 * removed before the arriving one is added, and the arriving root is then forced visible.
 */
package com.elberex.screens.container_manager;

import android.view.View;
import android.view.ViewGroup;

import com.elberex.router.navigation.NavigationKey;
import com.elberex.screens.Screen;
import com.elberex.screens.android.screen.base.AndroidView;
import com.elberex.screens.types.base.presenter.Presenter;

/**
 * Swaps the views without animation: the leaving screen's root is removed, the new one added on
 * top.
 */
public class SimpleContainerManager implements ContainerManager {

    @Override
    public void applyViewChanges(NavigationKey key, ViewGroup container, Screen<?, ? extends Presenter<?, ?, ?, ?>, ? extends AndroidView<?>, ?, ?> addScreen,
            Screen<?, ? extends Presenter<?, ?, ?, ?>, ? extends AndroidView<?>, ?, ?> removeScreen) {
        // ReplaceOnContainer navigations change nothing here, so both views stay where they are.
        if (key == NavigationKey.ReplaceOnContainer) return;
        // Either screen may be null or have no view, and each side is then skipped on its own.
        if (removeScreen != null && removeScreen.getView() != null) {
            removeScreen.getView().removeFromContainer(container);
        }
        if (addScreen != null && addScreen.getView() != null) {
            addScreen.getView().addToContainer(container);
            View root = addScreen.getView().getRoot();
            // The root is set visible whatever state it was left in; a null root is skipped.
            if (root != null) root.setVisibility(View.VISIBLE);
        }
    }
}
