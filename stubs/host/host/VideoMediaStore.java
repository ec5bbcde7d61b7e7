/*
 * Stand-in for the phone's media store under Robolectric, which has none: a content provider for
 * MediaStore's video table that lists the real video files under /sdcard, oldest first, with a
 * file's time as its date added. Registered by Phone.setUp, never by the app's manifest.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class VideoMediaStore extends ContentProvider {
    static final String[] VIDEO_ENDINGS = {".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> videos = new ArrayList<>();
        collect(new File("/sdcard"), videos);
        videos.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getPath));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < videos.size(); i++) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                if (column.equals(MediaStore.Video.Media.DATA)) row.add(videos.get(i).getPath());
                else if (column.equals(MediaStore.Video.Media._ID)) row.add(i + 1);
                else if (column.equals(MediaStore.Video.Media.DATE_ADDED)) row.add(videos.get(i).lastModified() / 1000);
                else row.add(null);
            }
        }
        return cursor;
    }

    static void collect(File dir, List<File> videos) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) collect(file, videos);
            else for (String ending : VIDEO_ENDINGS) if (name.endsWith(ending)) videos.add(file);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the media store stand-in only answers queries");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in only answers queries");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in only answers queries");
    }
}
