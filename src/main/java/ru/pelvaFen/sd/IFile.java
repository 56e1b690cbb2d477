package ru.pelvaFen.sd;

/**
 * A folder or file, by plain path (RawFile) or as a storage document (DocFIle).
 */
public interface IFile {
}
