package com.elberex.core.services;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Lets a WebView open downloaded content (SCORM, HTML packages) from the app's own storage
 * through an https address, so the pages may load their relative files: a local path becomes
 * {@code https://appassets.androidplatform.net/local/<path>} ({@link #getLocalUrl}) and the asset
 * loader answers those requests from disk. Java class, so Kotlin reads the loader both as
 * {@code getAssetLoader()} and {@code assetLoader}.
 */
public class WebViewAssetLoaderProvider {

    public static final String DOMAIN = "appassets.androidplatform.net";
    public static final String PREFIX = "/local";

    private final AssetLoader assetLoader;

    public WebViewAssetLoaderProvider(Context context) {
        assetLoader = new AssetLoader();
        String dataDir = context.getApplicationInfo().dataDir;
        assetLoader.privateDirs = new File[] { new File(dataDir, "databases"), new File(dataDir, "shared_prefs") };
    }

    public AssetLoader getAssetLoader() {
        return assetLoader;
    }

    /** The address under which the WebView reaches a file on disk. */
    public String getLocalUrl(String path) {
        String filePath = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        if (filePath == null) filePath = "";
        if (!filePath.startsWith("/")) filePath = "/" + filePath;
        return "https://" + DOMAIN + PREFIX + filePath;
    }

    /** Answers the WebView's requests for local addresses with the files on disk. */
    public static class AssetLoader {

        private File[] privateDirs = new File[0];

        private boolean isPrivate(File file) {
            try {
                String filePath = file.getCanonicalPath();
                for (File dir : privateDirs) {
                    if (filePath.startsWith(dir.getCanonicalPath() + File.separator)) return true;
                }
                return false;
            } catch (IOException e) {
                return true;
            }
        }

        /** The file's content, or null when the address is not a local one or there is no file. */
        public WebResourceResponse shouldInterceptRequest(Uri url) {
            if (url == null || !DOMAIN.equals(url.getHost())) return null;
            String path = url.getPath();
            if (path == null || !path.startsWith(PREFIX + "/")) return null;
            File file = new File(path.substring(PREFIX.length()));
            if (!file.isFile() || isPrivate(file)) return null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            try {
                return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, null, new FileInputStream(file));
            } catch (IOException e) {
                return null;
            }
        }
    }
}
