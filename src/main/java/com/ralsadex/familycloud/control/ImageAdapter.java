/*
 * Supplies gallery items for a list of image URLs, taking each picture from the static cache in
 * UrlConnectionActivity. getView only reads that cache. On a miss it shows a placeholder decoded
 * once in the constructor, so a picture appears only once it is in the cache and the gallery
 * redraws. The constructor also decodes the Gallery1 style's background and publishes it as
 * UrlConnectionActivity.tempBitmap.
 */
package com.ralsadex.familycloud.control;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsadex.familycloud.R;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private List<String> imageUrls;
    private LayoutInflater layoutInflater = null;
    private Context context;
    private Bitmap bitmap;
    /** ImageView background. */
    int mGalleryItemBackground;
    public static final BaseAdapter Adapter = null;
    private Bitmap picbitmap;

    public ImageAdapter(List<String> imageUrls, AssetManager am, Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.imageUrls = imageUrls;
        this.context = context;
        picbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_undecoded);
        TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Gallery1);
        // Reads index 0 of the Gallery1 styleable, which gives 0 when the theme doesn't set it.
        mGalleryItemBackground = typedArray.getResourceId(0, 0);
        bitmap = BitmapFactory.decodeResource(context.getResources(), mGalleryItemBackground);
        UrlConnectionActivity.tempBitmap = bitmap;
        // Recycled only after the value is read, since the TypedArray must not be used afterwards.
        typedArray.recycle();
    }

    public int getCount() {
        return imageUrls.size();
    }

    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
    	// A new ImageView is made for every position, and convertView is not reused.
    	ImageView imageview = new ImageView(this.context);
    	Bitmap localBitmap = UrlConnectionActivity.get(imageUrls.get(position));
    	Log.v("6", " string:  "+imageUrls.get(position));
    	
        if(localBitmap == null){	

            localBitmap = picbitmap;
         }
         imageview.setImageBitmap(localBitmap);
         imageview.setScaleType(ImageView.ScaleType.FIT_XY);

         // Each item is a fixed 480 by 600 pixels, with FIT_XY stretching the bitmap to fill it.
         Gallery.LayoutParams localLayoutParams = new Gallery.LayoutParams(480,600);
         imageview.setLayoutParams(localLayoutParams);
         imageview.setBackgroundResource(this.mGalleryItemBackground);
         return imageview;
} 
}
