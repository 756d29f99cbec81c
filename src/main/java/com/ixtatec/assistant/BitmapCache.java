package com.ixtatec.assistant;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.facebook.share.model.AppInviteContent;

/**
 * The image loader's bitmap cache: decoded bitmaps in memory (an eighth of the app's memory class), backed by the
 * queue's disk cache, whose unexpired entry for a URL is decoded on a memory miss.
 */
public final class BitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> memory;
    private final com.android.volley.Cache disk;

    public BitmapCache(Context context, com.android.volley.Cache disk) {
        int memoryClassMb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        this.memory = new LruCache<String, Bitmap>(memoryClassMb * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        this.disk = disk;
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memory.get(url);
        if (bitmap == null) {
            AppInviteContent.Builder entry = disk.get(url);
            if (entry != null && !entry.isExpired()) {
                bitmap = BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length);
                if (bitmap != null) {
                    memory.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        memory.put(url, bitmap);
    }
}
