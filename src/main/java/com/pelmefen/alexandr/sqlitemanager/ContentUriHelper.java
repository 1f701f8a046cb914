package com.pelmefen.alexandr.sqlitemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads, writes and deletes database files by Uri: file:// Uris and the content:// Uris of the
 * document picker and other apps.
 */
public class ContentUriHelper {

    /**
     * A new temp file in the cache folder that holds the Uri's bytes.
     */
    public static File copyUriToTempFile(Context context, Uri uri) throws IOException {
        // createTempFile picks a unique name with the "database" prefix and ".db" suffix, so
        // several copies can sit in the cache folder at once.
        File tempFile = File.createTempFile("database", ".db", context.getCacheDir());
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Can't read " + uri);
        }
        // copy closes both the Uri's stream and the temp file's stream, also when a read or write
        // fails.
        copy(in, new FileOutputStream(tempFile));
        return tempFile;
    }

    /**
     * The display name of the Uri's file.
     */
    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver()
                    .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    // A provider may return no row or a NULL name; both fall through to the Uri's
                    // last path segment.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Writes the temp file back to the Uri; false when that can't be done.
     */
    public static boolean saveFile(Context context, String tempPath, Uri uri) {
        try {
            // Mode "wt" truncates the target before writing, so a shorter database leaves none of
            // the old file's trailing bytes behind.
            OutputStream out = context.getContentResolver().openOutputStream(uri, "wt");
            if (out == null) {
                return false;
            }
            copy(new FileInputStream(tempPath), out);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public static boolean deleteUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).delete();
        }
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read gives -1 only at the end of the stream, and each pass writes just the count of
            // bytes read, so a short last chunk isn't padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
