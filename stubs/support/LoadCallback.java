// Stand-in for emoji2's EmojiCompat.MetadataRepoLoaderCallback.
package support;

import model.DataHolder;

public interface LoadCallback {
    void onLoaded(DataHolder repo);

    void onFailed(Throwable error);
}
