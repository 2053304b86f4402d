/*
 * Encodes a Bitmap as PNG bytes and can recycle the bitmap afterwards.
 */
package com.galsatix.smartpark.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 微信分享工具
 */
public class WechatShareUtil {

    /**
     * Bitmap 转 PNG 字节数组（微信缩略图），needRecycle 为 true 时回收 bitmap
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling happens after compress has written all the bytes, so the result is
            // complete. The caller must not draw the bitmap afterwards.
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
