package net.cylalix.app.eyu.ui.archives.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shrinks pictures for upload: sampled down, turned upright from EXIF, and saved as JPEG under the
 * diandi100/compress folder on external storage.
 */
public class CompressImage {

    /**
     * 50 KB; the quality loop aims below this but stops at quality 10 even if still larger.
     */
    private static final int TARGET_SIZE = 50 * 1024;
    private static final int MAX_SIDE = 1280;

    private CompressImage() {
    }

    /**
     * Paths that fail are dropped, so the result may be shorter and positions need not match the
     * input.
     */
    public static ArrayList<String> compressedImagesPaths(List<String> paths) {
        ArrayList<String> result = new ArrayList<String>();
        if (paths == null) {
            return result;
        }
        for (String path : paths) {
            String newPath = compressedImagePath(path);
            if (newPath != null) {
                result.add(newPath);
            }
        }
        return result;
    }

    public static String compressedImagePath(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return newImagesPath(path);
    }

    public static String newImagesPath(String oldPath) {
        // Returns null when the file cannot be decoded as an image.
        Bitmap bitmap = decode(oldPath);
        if (bitmap == null) {
            return null;
        }
        int degree = readPictureDegree(oldPath);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the same bitmap, which must then not be recycled.
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality falls by 10 per pass: 100, 90, down to 10 at most.
        while (out.size() > TARGET_SIZE && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        File dir = new File(Environment.getExternalStorageDirectory(), "diandi100/compress");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The timestamp plus the name's hash keeps names apart for pictures saved in the same
        // millisecond.
        File file = new File(dir, System.currentTimeMillis() + "_" + new File(oldPath).getName().hashCode() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            out.writeTo(fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void delfile(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path != null) {
                deleteFile(new File(path));
            }
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                // listFiles returns null for an unreadable folder, which is then left as is.
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteFile(child);
                    }
                }
            }
            file.delete();
        }
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while half the side is still at least 1280; a 4000x3000 picture gets
        // 2 and decodes to 2000x1500.
        while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored orientations count as no rotation.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file without readable EXIF is taken as upright.
            return 0;
        }
    }
}
