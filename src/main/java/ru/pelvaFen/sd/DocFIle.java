/*
 * Wraps a storage-access tree URI and turns its tree document id into a file-system path, both for
 * display and for listing with java.io.File.
 */
package ru.pelvaFen.sd;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * A folder given as a storage document tree (content://.../tree/primary%3APictures).
 */
public class DocFIle implements IFile {
    private final Uri mUri;

    public DocFIle(Uri uri) {
        mUri = uri;
    }

    /**
     * The folder as a person reads it: the primary volume under the external storage root, any
     * other under /storage/<volume>.
     */
    public String getFormattedFullPath() {
        // The limit of 2 keeps any later colons in the folder part; for example,
        // "primary:Pictures/Walls" splits into "primary" and "Pictures/Walls".
        String[] parts = DocumentsContract.getTreeDocumentId(mUri).split(":", 2);
        String root = "primary".equals(parts[0]) ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + parts[0];
        // An id with no folder part, such as "primary:", yields the volume root alone.
        return parts.length > 1 && !parts[1].isEmpty() ? root + "/" + parts[1] : root;
    }
}
