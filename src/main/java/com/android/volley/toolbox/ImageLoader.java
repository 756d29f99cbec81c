package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.share.model.AppInviteContent;
import com.melvabex.fusionads.adview.interstitial.AdResult;

/**
 * The image loader: answers an image URL from its bitmap cache, or fetches and decodes it through the queue, and
 * hands the bitmap to the listener on the main thread.
 */
public final class ImageLoader {
    private final com.android.volley.RequestQueue queue;
    private final ImageCache cache;

    /** The bitmaps already decoded, by URL. */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /** Receives the bitmap, or the error. */
    public interface ImageListener {
        void onResponse(Bitmap bitmap);

        void onError(VolleyError error);
    }

    public ImageLoader(com.android.volley.RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /** A listener that shows the bitmap in the view. */
    public static ImageListener getImageListener(final ImageView view) {
        return new ImageListener() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
    }

    /** Loads the image at url for the listener. */
    public void get(final String url, final ImageListener listener) {
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            listener.onResponse(cached);
            return;
        }
        queue.add(new Request<Bitmap>(Request.GET, url, new com.android.volley.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            protected AdResult<Bitmap> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                if (bitmap == null) {
                    return AdResult.error(new ParseError(new IllegalArgumentException("not an image: " + url)));
                }
                return AdResult.success(bitmap, AppInviteContent.Builder.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(Bitmap bitmap) {
                cache.putBitmap(url, bitmap);
                listener.onResponse(bitmap);
            }
        });
    }
}
