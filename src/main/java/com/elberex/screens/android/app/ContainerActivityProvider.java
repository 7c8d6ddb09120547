package com.elberex.screens.android.app;

import com.elberex.screens.android.app.activity.ContainerActivity;

import java.lang.ref.WeakReference;

/**
 * Holds the container activity that is alive now (weakly), so that modules can be started in it.
 */
public class ContainerActivityProvider {

    private WeakReference<ContainerActivity> activity = new WeakReference<>(null);

    public ContainerActivity get() {
        ContainerActivity current = activity.get();
        return current == null || current.isFinishing() ? null : current;
    }

    public void set(ContainerActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void clear(ContainerActivity activity) {
        if (this.activity.get() == activity) this.activity = new WeakReference<>(null);
    }
}
