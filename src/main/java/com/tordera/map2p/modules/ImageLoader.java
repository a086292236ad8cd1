package com.tordera.map2p.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tordera.map2p.template.Map2pActivity;
import com.tordera.map2p.tool.Trace;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows an image from a file path or an http(s) URL: the placeholder at once, then the decoded
 * image, read off the main thread and set on it. A failed read leaves the placeholder.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    private static ImageLoader imageLoader;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    public void displayImage(String pathOrUrl, ImageView imageView, int placeholderId) {
        imageView.setImageResource(placeholderId);
        imageView.setTag(pathOrUrl);
        Map2pActivity.getThreadpool().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(pathOrUrl);
                if (bitmap == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another image meanwhile.
                        if (pathOrUrl.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String pathOrUrl) {
        try {
            if (!pathOrUrl.startsWith("http://") && !pathOrUrl.startsWith("https://")) {
                return BitmapFactory.decodeFile(pathOrUrl);
            }
            try (InputStream in = new URL(pathOrUrl).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Trace.debug(TAG, pathOrUrl + " => " + e);
            return null;
        }
    }
}
