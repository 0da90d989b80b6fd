package com.cylalix.app.educloud.answercard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "answercard" behind ImageTools, which is not in this repository:
 * rotation turns the JPEG file a quarter clockwise; the answer-area cut keeps the whole photo.
 */
@Implements(ImageTools.class)
public class ShadowImageTools {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int imageCut(String pathName) {
        return BitmapFactory.decodeFile(pathName) == null ? -1 : 0;
    }

    @Implementation
    protected static int imageRotate90(String pathName) {
        Bitmap photo = BitmapFactory.decodeFile(pathName);
        if (photo == null) {
            return -1;
        }
        Matrix quarter = new Matrix();
        quarter.postRotate(90);
        Bitmap turned = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), quarter, true);
        try (FileOutputStream out = new FileOutputStream(pathName)) {
            turned.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }
}
