package com.elberex.core.parser;

/**
 * A link being read segment by segment: each module's parser takes the segments it knows with
 * {@link #getNextSegmentOrNull()} and leaves the rest to the next reader. Java class, so Kotlin
 * reads the next segment both as {@code getNextSegmentOrNull()} and {@code nextSegmentOrNull}.
 */
public class Deeplink {

    private final Url url;
    private int position = 0;

    public Deeplink(String url) {
        this.url = new Url(url);
    }

    public Url getUrl() {
        return url;
    }

    /** The next unread path segment, or null when all are read. */
    public String getNextSegmentOrNull() {
        if (position >= url.getPathSegments().size()) return null;
        return url.getPathSegments().get(position++);
    }

    public String getQueryOrNull(String name) {
        return url.getQueries().get(name);
    }

    @Override
    public String toString() {
        return url.getStringUrl();
    }
}
