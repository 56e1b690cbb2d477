/*
 * Holds the java.io.File for a plain path in a public final field.
 */
package ru.pelvaFen.sd;

import java.io.File;

/**
 * A folder or file given by a plain path.
 */
public class RawFile implements IFile {
    public final File file;

    public RawFile(File file) {
        this.file = file;
    }
}
