/*
 * Decodes a QR code from an image file. The file is first read for its size only, then decoded at
 * a reduced scale, turned into a luminance source, binarized, and passed to ZXing's QR reader with
 * UTF-8 and try-harder hints. An unreadable file or an image with no valid code gives null, so
 * callers need only a null check.
 */
package com.galsatix.smartpark.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码支付业务：从相册图片中识别二维码
 */
public class ScanPayBizc {

    /**
     * 识别图片文件中的二维码，识别不到时返回 null
     */
    public Result scanningImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 先取尺寸，过大的图片按比例缩小后再解码
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The scale is the height divided by 400, truncated: an image 1800 pixels high gives 4,
        // and anything under 400 gives 0.
        int sampleSize = (int) (options.outHeight / 400f);
        // Zero, or 0 from an unreadable file, becomes 1, which means no downscaling.
        options.inSampleSize = sampleSize <= 0 ? 1 : sampleSize;
        // Must be reset, or the second decode would again return only the size and no pixels.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, sized from the already scaled bitmap, which keeps this array
        // smaller than the original image.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER makes the reader search more thoroughly, at the cost of time.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binaryBitmap, hints);
        } catch (NotFoundException | ChecksumException | FormatException e) {
            e.printStackTrace();
        }
        return null;
    }
}
