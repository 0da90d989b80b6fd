package net.cylalix.app.eyu.utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

/**
 * Image getter for Html.fromHtml that loads the pictures of the text in the background and shows
 * them in the text view when they arrive, at most as wide as the view.
 */
public class URLImageParser implements Html.ImageGetter {

	private final TextView mTextView;

	public URLImageParser(TextView textView) {
		mTextView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		// The placeholder starts with empty bounds, so the text is first laid out without the
		// picture.
		final URLDrawable urlDrawable = new URLDrawable();
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A failed load leaves the placeholder empty and drawing nothing.
				if (loadedImage == null) {
					return;
				}
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft()
						- mTextView.getPaddingRight();
				// Before layout maxWidth is zero or less, and the image keeps its own size.
				if (maxWidth > 0 && width > maxWidth) {
					// Keeps the aspect ratio: an 800x600 image in a 400 px wide area becomes
					// 400x300.
					height = height * maxWidth / width;
					width = maxWidth;
				}
				urlDrawable.drawable = new BitmapDrawable(mTextView.getResources(), loadedImage);
				urlDrawable.drawable.setBounds(0, 0, width, height);
				urlDrawable.setBounds(0, 0, width, height);
				// Setting the same text again forces a relayout so the span picks up the new
				// bounds.
				mTextView.setText(mTextView.getText());
				mTextView.invalidate();
			}
		});
		return urlDrawable;
	}

	private static class URLDrawable extends BitmapDrawable {

		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
