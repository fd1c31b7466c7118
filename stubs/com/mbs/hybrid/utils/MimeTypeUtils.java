/*
 * Stand-in for the maker's hybrid library: the mime type a URL's extension names.
 */
package com.mbs.hybrid.utils;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;

public final class MimeTypeUtils {

    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName("file." + extension);
        }
        return mimeType != null ? mimeType : "application/octet-stream";
    }
}
