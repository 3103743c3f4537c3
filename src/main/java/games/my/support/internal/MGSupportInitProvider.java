/*
 * This ContentProvider is used only for its startup hook. A provider's onCreate runs at process
 * start before Application.onCreate, so registering the shared LifecycleWatcher2 there lets it
 * observe activity callbacks from the start. It serves no data.
 */
package games.my.support.internal;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class MGSupportInitProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        final Context applicationContext = this.getContext();
        // Only an Application can register activity lifecycle callbacks. With any other context,
        // or null, just a debug message is logged.
        if (applicationContext instanceof Application) {
            Log.d("MGSupportInitProvider", "Starting lifecycle watcher");
            // The cast holds because LifecycleWatcherHolder.getInstance only ever creates a
            // LifecycleWatcher2.
            final LifecycleWatcher2 lifecycleWatcher = (LifecycleWatcher2) LifecycleWatcherHolder.getInstance();
            lifecycleWatcher.register((Application) applicationContext);
        } else {
            Log.d("MGSupportInitProvider", "Starting lifecycle watcher was failed, cause applicationContest is null");
        }

        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // query, insert, delete, update and getType do nothing and return null or 0.
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }
}
