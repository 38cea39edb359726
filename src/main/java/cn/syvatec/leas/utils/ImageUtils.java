package cn.syvatec.leas.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The bytes of the image at the URL (or, if it is no URL, the file path) as plain Base64
     * text, ready for embedding.
     */
    public static String toBase64Image(String url) throws IOException {
        byte[] bytes;
        try {
            InputStream in = new URL(url).openStream();
            try {
                bytes = IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
        } catch (MalformedURLException e) {
            bytes = FileUtils.readFileToByteArray(new File(url));
        }
        return Base64.getEncoder().encodeToString(bytes);
    }
}
