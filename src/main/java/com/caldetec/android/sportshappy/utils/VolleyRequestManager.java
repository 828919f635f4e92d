/*
 * Holds one process-wide Volley request queue and image loader behind a lazy, synchronized
 * singleton. The first getInstance call fixes the context, and later calls ignore their argument.
 * The queue is built from the application context. The image loader keeps bitmaps in an in-memory
 * cache under the loader's string keys.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyRequestManager {

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private static Context appContext;

    private static VolleyRequestManager instance;

    private VolleyRequestManager(Context context){
        appContext = context;
        // Called before the ImageLoader is built so the loader gets a queue that already exists.
        requestQueue = getRequestQueue(); // app level-based request queue
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // <k,v> pairs that stand for url -- bitmap objects
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
            @Override
            public Bitmap getBitmap(String s) {
                return cache.get(s);
            }

            @Override
            public void putBitmap(String s, Bitmap bitmap) {
                cache.put(s, bitmap);
            }
        }); // image-loader-based cache
    }

    public static synchronized VolleyRequestManager getInstance(Context context){
        if(instance == null){
            instance = new VolleyRequestManager(context);
        }
        return instance;
    }
    public RequestQueue getRequestQueue(){
        if(requestQueue == null){
            // lazy initialize the request queue
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext()); // app level-based context
        }
        return requestQueue;
    }

    public<T> void addToRequestQueue(Request<T> request){
        getRequestQueue().add(request); // add request to queue
    }

    public ImageLoader getImageLoader(){
        return imageLoader;
    }
}
