/** Stand-in for the unserved com.zxing helper library: decodes a barcode in a Bitmap with zxing core. */
package com.zxing.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.RGBLuminanceSource;

import java.util.EnumMap;
import java.util.Map;

public class BitmapDecoder {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public BitmapDecoder(Context context) {
    }

    /** A zxing decode hint used by getRawResult. */
    public void addHintParam(DecodeHintType type, Object value) {
        hints.put(type, value);
    }

    /** The barcode read from the bitmap, or null if none is found. */
    public Result getRawResult(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}
