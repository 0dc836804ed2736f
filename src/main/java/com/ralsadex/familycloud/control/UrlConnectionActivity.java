/*
 * Keeps a wake lock while the activity is resumed, and through static members holds a bitmap cache
 * keyed by URL that ImageAdapter reads. Entries sit in a plain list searched front to back by
 * indexOf. putbitmap adds an entry when its URL is absent. Once the list has 30 or more entries,
 * it first evicts every entry whose URL is not in the caller's current URL list and recycles those
 * bitmaps.
 */
package com.ralsadex.familycloud.control;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.ralsadex.familycloud.common.MyPowerManager;

import java.util.ArrayList;
import java.util.List;

public class UrlConnectionActivity extends Activity {
    public static Bitmap tempBitmap = null;//默认图片
    public static List<Cache> imagesCache = new ArrayList<Cache>();
 // 图片临时缓存
    public static List<Cache> imagesCache_temp = new ArrayList<Cache>();
    private MyPowerManager myPowerManager = null;
    public static class Cache {
        String url;
        Bitmap bitmap;

        public Cache(String url, Bitmap Image) {
            super();
            this.url = url;
            this.bitmap = Image;
        }
    }

    public static synchronized void putbitmap(String url, Bitmap Image, AssetManager am, List<String> imageUrls) {
        // Example: with 30 cached entries, of which 10 URLs are in imageUrls, 10 entries stay and
        // the other 20 bitmaps are recycled. The new one is then added, giving 11.
        if (imagesCache.size() >= 30) {
            imagesCache_temp.clear();
            boolean stale = false;
            Bitmap bitmap = null;
            for (int i = 0; i<imagesCache.size(); i++) {
                stale = imageUrls.contains(imagesCache.get(i).url);
                stale = !stale;
                if (stale) {
                    imagesCache_temp.add(imagesCache.get(i));
                    imagesCache.remove(i);
                    // Steps back because remove shifted the next entry into slot i.
                    i--;
                }
            }
            for (int i = 0; i<imagesCache_temp.size(); i++) {
                bitmap = imagesCache_temp.get(i).bitmap;
                recycle(bitmap);
            }
            if (indexOf(url, imagesCache)<0) {
                imagesCache.add(new Cache(url, Image));
            }else {
                // The old entry is still first in the list, so remove(url, imagesCache) drops it
                // after the new one is appended. Its bitmap is not recycled: the gallery may
                // still show it.
                Cache cache = null;
                imagesCache.remove(url);
                cache = new Cache(url, Image);
                imagesCache.add(cache);
                remove(url, imagesCache);
            }
            return;
        }
        
        // Below the limit, a URL already present keeps its first bitmap and the new one is
        // dropped.
        if (indexOf(url, imagesCache)<0) {
            Cache cache = new Cache(url, Image);
            imagesCache.add(cache);
        }
    }

    public static boolean containsKey(String url) {
        int i = indexOf(url, imagesCache);
        if (i >= 0)
            return true;
        return false;
    }

    /**
     * Any exception, including a NullPointerException for a null bitmap, is swallowed so eviction
     * goes on.
     */
    private static void recycle(Bitmap bitmap) {
        try {
            bitmap.recycle();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the index of the first entry with an equal URL, or -1.
     */
    public static int indexOf(String url, List<Cache> imagesCache) {
        int index = -1;
        for (int i = 0; i < imagesCache.size(); i++) {
            if (imagesCache.get(i).url.equals(url)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static Bitmap get(String url) {
        Bitmap bitmap = null;
        int i = indexOf(url, imagesCache);
        if (i >= 0) {
            bitmap = imagesCache.get(i).bitmap;
        }
        return bitmap;
    }

    public static void remove(String url, List<Cache> imagesCache) {
        int i = indexOf(url, imagesCache);
        if (i >= 0) {
            imagesCache.remove(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pairs with the acquire in onResume. Each resume makes a new MyPowerManager, so the one
        // released here is the one that acquired the lock.
        myPowerManager.releaseWakeLock();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        myPowerManager = new MyPowerManager(this);
        myPowerManager.acquireWakeLock();
        super.onResume();
    } 
}
