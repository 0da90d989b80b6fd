package net.cylalix.app.eyu.utils;

import java.io.ByteArrayOutputStream;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtil {

	/** WeChat refuses thumbnails of 32 KB or more. */
	private static final int WX_THUMB_MAX_BYTES = 32 * 1024;

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static ImageSize getLocalImgSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int degree = EduTools.readPictureDegree(path);
		if (degree == 90 || degree == 270) {
			return new ImageSize(options.outHeight, options.outWidth);
		}
		return new ImageSize(options.outWidth, options.outHeight);
	}

	/**
	 * Size an image is shown at in a chat bubble: its longer side at most two fifths of the
	 * screen width, its shorter side at least a tenth; small images grow to the limit only when
	 * enlarge is set.
	 */
	public static ImageSize getRealScaleSize(int width, int height, boolean enlarge) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		int max = screenWidth * 2 / 5;
		int min = screenWidth / 10;
		float scale = 1f;
		int longer = Math.max(width, height);
		if (longer > max || enlarge) {
			scale = (float) max / longer;
		}
		int w = Math.max(min, Math.round(width * scale));
		int h = Math.max(min, Math.round(height * scale));
		return new ImageSize(Math.min(w, max), Math.min(h, max));
	}

	public static Bitmap imageZoomForWX(Bitmap bitmap) {
		Bitmap result = bitmap;
		int size = bmpToByteArray(result, false).length;
		while (size >= WX_THUMB_MAX_BYTES && result.getWidth() > 1 && result.getHeight() > 1) {
			double ratio = Math.sqrt((double) size / WX_THUMB_MAX_BYTES) * 1.1;
			Matrix matrix = new Matrix();
			matrix.postScale((float) (1 / ratio), (float) (1 / ratio));
			result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(),
					matrix, true);
			size = bmpToByteArray(result, false).length;
		}
		return result;
	}
}
