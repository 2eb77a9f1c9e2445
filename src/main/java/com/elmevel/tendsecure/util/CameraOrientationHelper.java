/*
 * Reads a photo's EXIF orientation tag and redraws the bitmap through a Matrix so it appears
 * upright, and scales bitmaps by a factor. A caller reads the tag with resolveBitmapOrientation,
 * then passes it with the decoded bitmap to applyOrientation. A file that can't be read falls back
 * to ORIENTATION_NORMAL, and applyOrientation returns the bitmap unchanged for that value.
 */
package com.elmevel.tendsecure.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.renriza.mobilesdk.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Turns photos upright by their EXIF orientation, and scales them down.
 */
public class CameraOrientationHelper {

    /**
     * Log tag for the message written when a file's EXIF can't be read.
     */
    private static final String TAG = CameraOrientationHelper.class.getSimpleName();

    /**
     * A null file becomes a null path, which the String overload answers with ORIENTATION_NORMAL.
     */
    public static int resolveBitmapOrientation(File file) {
        return resolveBitmapOrientation(file == null ? null : file.getAbsolutePath());
    }

    /**
     * @return the EXIF orientation tag, or ORIENTATION_NORMAL when the file has none or can't be read
     */
    public static int resolveBitmapOrientation(String path) {
        if (path == null) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
        try {
            // getAttributeInt returns the given default when the tag is absent, so a readable file
            // without the tag also yields ORIENTATION_NORMAL.
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            LogUtils.println(TAG, "no EXIF in " + path + ": " + e.getMessage());
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Returns the bitmap as it should be seen for the given EXIF orientation.
     */
    public static Bitmap applyOrientation(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Flips use a negative scale on one axis. Transpose and transverse rotate by plus or minus
        // 90 degrees, then mirror horizontally, because postScale is applied after the rotation.
        // For example, ROTATE_90 turns a 400×300 bitmap into 300×400.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // ORIENTATION_NORMAL, ORIENTATION_UNDEFINED and any unknown value return the same
            // bitmap object, not a copy.
            default:
                return bitmap;
        }
        // filter=true smooths the resampled pixels; the result is a new bitmap whose sides swap
        // for the 90-degree cases.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales both sides by scale (e.g. 0.6f gives 60 %).
     */
    public static Bitmap resize(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        // Math.max keeps each side at least 1 pixel, since createScaledBitmap rejects a zero size.
        // For example, 1000×750 at 0.6f gives 600×450, while a 1-pixel side at 0.3f rounds to 0
        // and is raised to 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
