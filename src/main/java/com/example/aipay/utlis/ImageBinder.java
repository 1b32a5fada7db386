/*
 * Carries one Bitmap, fixed at construction. getBitmap returns the very reference the constructor
 * received.
 */
package com.example.aipay.utlis;

import android.graphics.Bitmap;
import android.os.Binder;

/**
 * 把Bitmap封装到Binder里，通过Bundle.putBinder传给下一个页面
 */
public class ImageBinder extends Binder {
    private final Bitmap bitmap;

    public ImageBinder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
