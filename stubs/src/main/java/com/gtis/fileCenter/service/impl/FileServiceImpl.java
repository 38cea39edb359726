// Stand-in for the file center's file service (not served by any registry): reads the file from
// the disk store (FileStore).
package com.gtis.fileCenter.service.impl;

import com.gtis.fileCenter.model.Downloader;
import com.gtis.fileCenter.model.Node;
import com.gtis.fileCenter.service.FileService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileServiceImpl implements FileService {
    @Autowired
    private FileStore fileStore;

    @Override
    public void download(int fileId, Downloader downloader) throws IOException {
        Node node = fileStore.getFileNode(fileId);
        try (InputStream in = new FileInputStream(fileStore.getContent(fileId))) {
            downloader.download(in, node);
        }
    }
}
