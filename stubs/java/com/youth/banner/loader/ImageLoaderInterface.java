package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the com.youth.banner library: makes the view of one Banner page and loads a
 * picture (the object given to Banner.setImages) into it.
 */
public interface ImageLoaderInterface {

    void displayImage(Context context, Object path, View imageView);

    View createImageView(Context context);
}
