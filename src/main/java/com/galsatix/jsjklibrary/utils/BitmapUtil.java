/*
 * Writes bitmaps to disk as PNG and builds circular avatars. saveAvatarBitmap draws the centred
 * square of the source into a new circular bitmap through a clamped shader. It then passes that
 * bitmap to saveBitmap, which creates the target directory if needed and writes the file.
 */
package com.galsatix.jsjklibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class BitmapUtil {

    /**
     * 把图片以PNG写到filePath，目录savePath不存在时先创建
     */
    public static void saveBitmap(String savePath, String filePath, Bitmap bitmap) {
        File dir = new File(savePath);
        // The result of mkdirs is not checked. If the directory cannot be made, the
        // FileOutputStream below throws FileNotFoundException, an IOException, which the catch
        // handles.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            // The error is printed and swallowed, so the method returns normally whether or not
            // the file was written.
            e.printStackTrace();
        } finally {
            // out is still null when the constructor itself threw, so there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 头像：从中间裁成圆形，保存后返回圆形图片
     */
    public static Bitmap saveAvatarBitmap(Bitmap bitmap, String savePath, String filePath) {
        // This is the side of the largest centred square. For example, a 400x300 source gives size
        // 300.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // 图片居中
        Matrix matrix = new Matrix();
        // Shifts the shader so the middle of the source lands in the middle of the square. For
        // 400x300 the offset is (-50, 0), which drops 50 px from each side.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Draws the circle inscribed in the square. Pixels outside it stay transparent because the
        // bitmap is ARGB_8888.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        saveBitmap(savePath, filePath, circle);
        return circle;
    }
}
