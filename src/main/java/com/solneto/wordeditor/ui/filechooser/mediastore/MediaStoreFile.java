/*
 * Holds one file found through the media store. Each setter returns this, so a scan can fill a
 * record in one chain. The tests expect fileName to be the title without its extension, fileSize
 * in bytes, and fileTime to be the stored date_modified value.
 */
package com.solneto.wordeditor.ui.filechooser.mediastore;

import android.net.Uri;

public class MediaStoreFile {
    private String fileName;
    private String filePath;
    private long fileSize;
    private long fileTime;
    private Uri uri;
    private String fileExtension;

    public String getFileName() {
        return fileName;
    }

    public MediaStoreFile setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public MediaStoreFile setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public long getFileSize() {
        return fileSize;
    }

    public MediaStoreFile setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public long getFileTime() {
        return fileTime;
    }

    public MediaStoreFile setFileTime(long fileTime) {
        this.fileTime = fileTime;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public MediaStoreFile setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Carries its leading dot, e.g. ".docx", so the chooser appends it straight after the name.
     */
    public String getFileExtension() {
        return fileExtension;
    }

    public MediaStoreFile setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
        return this;
    }
}
