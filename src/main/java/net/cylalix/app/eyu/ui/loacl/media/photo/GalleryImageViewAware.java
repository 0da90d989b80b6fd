package net.cylalix.app.eyu.ui.loacl.media.photo;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Image view of a gallery cell: pictures are decoded at cell size (a quarter of the screen width)
 * even before the cell is laid out.
 */
public class GalleryImageViewAware extends ImageViewAware {

	public GalleryImageViewAware(ImageView imageView) {
		// false: the loader does not ask the view for its measured size, only what this class
		// reports.
		super(imageView, false);
	}

	@Override
	public int getWidth() {
		int width = super.getWidth();
		return width > 0 ? width : cellSize();
	}

	@Override
	public int getHeight() {
		int height = super.getHeight();
		return height > 0 ? height : cellSize();
	}

	private int cellSize() {
		ImageView view = getWrappedView();
		if (view == null) {
			// 0 when the wrapped view is no longer held.
			return 0;
		}
		// On a screen 1080 pixels wide this gives 270, a square cell of a four-column grid.
		return view.getResources().getDisplayMetrics().widthPixels / 4;
	}
}
