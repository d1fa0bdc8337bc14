/*
 * Shrinks an image file in place. It first reads only the dimensions, then picks a power-of-two
 * sample size that brings the long side to at most 1280 pixels, decodes at that size and
 * overwrites the same path as a JPEG at quality 70.
 */
package com.example.ytqcwork.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

public class BitmapModel {
    private static final String TAG = "YT**BitmapModel";
    /**
     * 压缩后图片长边的上限（像素）
     */
    private static final int MAX_SIZE = 1280;
    /**
     * JPEG 压缩质量
     */
    private static final int QUALITY = 70;

    /**
     * 压缩拍照得到的 JPEG：解码，长边超过 MAX_SIZE 时按 2 的倍数缩小，再以 JPEG 写回原路径。
     */
    public static void compressBitmap(String path) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000x3000 image gives 4000/1=4000, then 4000/2=2000, then 4000/4=1000, so
        // sampleSize is 4 and the decode is 1000x750; a long side of 1280 or less keeps sampleSize
        // 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new Exception("图片解码失败:" + path);
        }
        LogModel.i(TAG, "compress:" + path + "," + bitmap.getWidth() + "x" + bitmap.getHeight());
        try (FileOutputStream fos = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.flush();
        } finally {
            // Recycled in finally so the pixel memory is freed even when opening or writing the
            // file fails.
            bitmap.recycle();
        }
    }
}
