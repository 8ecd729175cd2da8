/*
 * Static file helpers: a display name for a Uri, splitting a name at its last dot, renaming within
 * the same folder, and copying a stream.
 */
package com.pelneto.laata.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * A content Uri's display name, else the last segment of its path.
     */
    public static String getFileName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            // Asks the provider for the display-name column only; try-with-resources closes the
            // cursor and skips it when the cursor is null.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                    return cursor.getString(0);
            }
        }
        // Reached for non-content schemes and when the query gives no row or a null name; a Uri
        // without a path gives null.
        return uri.getLastPathSegment();
    }

    /**
     * {name, extension with its dot}; the extension is empty when the name has no dot.
     */
    public static String[] splitFileName(String fileName) {
        // The last dot splits the name: photo.tar.gz gives photo.tar and .gz, and .nomedia gives
        // an empty name and .nomedia.
        int dot = fileName.lastIndexOf('.');
        if (dot < 0)
            return new String[]{fileName, ""};
        return new String[]{fileName.substring(0, dot), fileName.substring(dot)};
    }

    /**
     * Gives the file the new name in the same folder, replacing a file of that name.
     */
    public static File rename(File file, String newName) {
        File renamed = new File(file.getParent(), newName);
        // When the name is unchanged there is nothing to do; otherwise any file already at the
        // target is deleted first. The returned File names the target path whether or not the
        // rename took place.
        if (!renamed.equals(file)) {
            renamed.delete();
            file.renameTo(renamed);
        }
        return renamed;
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        // Copies in 8 KiB chunks until read returns -1 at the end of the stream; this method
        // closes neither stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
