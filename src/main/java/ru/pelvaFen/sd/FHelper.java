/*
 * Chooses the IFile kind for a stored path string by its prefix.
 */
package ru.pelvaFen.sd;

import android.net.Uri;

import java.io.File;

public class FHelper {
    /**
     * A DocFIle for a content:// document path, a RawFile for any other path.
     */
    public static IFile parse(String path) {
        if (path.startsWith("content://")) {
            return new DocFIle(Uri.parse(path));
        }
        return new RawFile(new File(path));
    }
}
