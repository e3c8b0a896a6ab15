/*
 * Loads remote images into ImageViews using an in-memory cache and a pool of five threads.
 * displayImage records the URL each view last asked for, then shows a cached bitmap at once or
 * shows a stub while a PhotosLoader downloads the image. The result is posted through a Handler to
 * a BitmapDisplayer. Before downloading and again before displaying, imageViewReused compares the
 * view's recorded URL with the task's, so a view recycled for another row does not receive the
 * earlier image.
 */
package com.lorbemex.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.test.activity.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let views that are no longer referenced drop out; each value is the latest URL
     * requested for that view.
     */
    private Map<ImageView, String> imageViews
            = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Bound to the thread that constructs the loader; BitmapDisplayer runs there.
     */
    Handler handler = new Handler();
    DiskCache diskCache;
    final int stubImage = R.drawable.stub;
    ExecutorService executor;

    public ImageLoader(Context context) {
        // Thread pool for downloading the images
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(5);
    }

    // Download the image and set it to the ImageView
    public final void displayImage(String url, ImageView imageView) {
        // Recorded before the lookup, so tasks still running for an earlier URL on this view see
        // themselves as outdated.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);

        if (bitmap != null) {
            Log.d("mobAd", "ImageLoader image already cached " + url);
            imageView.setImageBitmap(bitmap);
        } else {
            Log.d("mobAd", "ImageLoader put in queue");
            // queue image download
            PhotoToLoad p = new PhotoToLoad(url, imageView);
            executor.submit(new PhotosLoader(p));

            // Display stub image
            imageView.setImageResource(stubImage);
        }
    }

    /**
     * Any parse, network or decode failure is caught and yields null.
     */
    static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;

        try {
            URL aURL = new URL(url);
            if (!url.equals("")) {
                InputStream is = aURL.openConnection().getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // Task for the queue
    private final class PhotoToLoad {
        public ImageView imageView;
        public String url;

        public PhotoToLoad(String u, ImageView i) {
            this.url = u;
            this.imageView = i;
        }
    }

    // Used to display bitmap in the UI thread
    final class BitmapDisplayer implements Runnable {
        PhotoToLoad photoToLoad;
        Bitmap bitmap;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
            bitmap = b;
            photoToLoad = p;
        }

        @Override
        public final void run() {
            if (imageViewReused(photoToLoad))
                return;
            if (bitmap != null)
                photoToLoad.imageView.setImageBitmap(bitmap);
            else
                photoToLoad.imageView.setImageResource(stubImage);
        }
    }

    final class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public final void run() {
            try {
                if (imageViewReused(photoToLoad))
                    return;
                Bitmap bmp = downloadBitmap(photoToLoad.url);
                // A null result is cached too; MemoryCache.get returns null for it, so the next
                // displayImage for that URL queues another download.
                memoryCache.put(photoToLoad.url, bmp);
                if (imageViewReused(photoToLoad))
                    return;
                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
                handler.post(bd);

            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    final boolean imageViewReused(PhotoToLoad photoToLoad) {
        String tag = imageViews.get(photoToLoad.imageView);
        // A missing entry counts as reused as well, so the task stops.
        return (tag == null || !tag.equals(photoToLoad.url));
    }

    public final void clearCache() {
        memoryCache.clear();
        diskCache.clear();
    }
}
