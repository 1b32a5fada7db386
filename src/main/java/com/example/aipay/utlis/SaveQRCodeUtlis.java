/*
 * Saves a bitmap as a full-quality JPEG in the public Pictures directory, named by the current
 * time in milliseconds. It then asks the media scanner to index the file so gallery apps list it.
 */
package com.example.aipay.utlis;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveQRCodeUtlis {
    // 保存图片到相册: a JPEG in the public Pictures folder, then scanned into the MediaStore
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // If the folder cannot be created, the FileOutputStream below throws and the method
        // returns.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure no scan is requested, and a partly written file may remain.
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
