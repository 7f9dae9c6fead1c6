// Stand-in for WorkManager's Trackers (the constraint trackers) and emoji2's MetadataRepo (typeface + metadata), one merged holder.
package model;

import android.graphics.Typeface;

import java.util.List;

public final class DataHolder {
    public final List trackers;
    public final Typeface typeface;
    public final Object metadata;

    public DataHolder(List trackers) {
        this.trackers = trackers;
        this.typeface = null;
        this.metadata = null;
    }

    public DataHolder(Typeface typeface, Object metadata) {
        this.trackers = null;
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
