package com.elberex.core.services;

import androidx.annotation.Nullable;

import com.elberex.downloadable.Downloadable;

import java.util.List;

/**
 * Downloadable content offered in several qualities (e.g. a video in "sd" and "hd") of a module:
 * the quality is the one this item downloads, getForQuality gives the item of another one, and
 * getQualityContent is the file of one quality.
 */
public interface QualityDownloadable extends Downloadable {

    int getModuleId();

    String getQuality();

    void setQuality(String quality);

    List<String> getQualities();

    Downloadable getForQuality(String quality);

    /** The file of one quality, or null when the item is not offered in it. */
    @Nullable
    Downloadable getQualityContent(String quality);

    /** Bytes a download in this quality takes (0 when it is not offered). */
    default long getSize(String quality) {
        Downloadable content = getQualityContent(quality);
        return content == null ? 0L : content.getSize();
    }
}
