// Stand-in for the file center's download callback (not served by any registry).
package com.gtis.fileCenter.model;

import java.io.InputStream;

public interface Downloader {

    /**
     * Gets the file's content; the stream is open only during this call.
     */
    void download(InputStream inputStream, Node node);
}
