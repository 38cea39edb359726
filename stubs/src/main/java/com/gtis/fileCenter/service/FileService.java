// Stand-in for the file center's file service (not served by any registry).
package com.gtis.fileCenter.service;

import com.gtis.fileCenter.model.Downloader;

import java.io.IOException;

public interface FileService {

    /**
     * Hands the stored file's content to the downloader before returning.
     */
    void download(int fileId, Downloader downloader) throws IOException;
}
