package com.elberex.screens.android.module.interactor;

import android.content.Context;

/**
 * Base of the services that need a Context (strings, files, system services).
 */
public abstract class ContextInteractorService {

    private final Context context;

    public ContextInteractorService(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
