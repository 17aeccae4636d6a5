package com.calbedor.net.core;

import java.io.File;

/**
 * A file sent in a multipart POST, under the key it is mapped to in getPostParts().
 */
public class FilePart {
    private File file;
    private String mimeType;

    public FilePart(File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
    }

    public File getFile() {
        return file;
    }

    public String getMimeType() {
        return mimeType;
    }
}
