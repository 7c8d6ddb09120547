package com.elberex.core.providers;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

import javax.inject.Inject;

import kotlin.Pair;

/**
 * Free and total space, in bytes, of the storage downloads go to. Java, because callers read it
 * both as getStorageInfo() and as the storageInfo property.
 */
public class MemoryService {

    private final Context context;

    @Inject
    public MemoryService(Context context) {
        this.context = context;
    }

    /** (free, total). */
    public Pair<Long, Long> getStorageInfo() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        StatFs stat = new StatFs(dir.getPath());
        return new Pair<>(stat.getAvailableBytes(), stat.getTotalBytes());
    }
}
