package net.cylalix.app.eyu.ui.message;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.photoview.PhotoViewAttacher;

/**
 * One zoomable page of InteractiveClassImageActivity: the picture at "url", with a progress bar
 * while it loads.
 */
public class InteractiveClassImageFragment extends Fragment {
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	private PhotoViewAttacher mAttacher;

	/**
	 * The url goes in the arguments so that it is restored when the fragment is recreated.
	 */
	public static Fragment newInstance(String url) {
		InteractiveClassImageFragment f = new InteractiveClassImageFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.interactiveclass_image_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mImageView = (ImageView) view.findViewById(R.id.imgView);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		// Created before loading starts, so the completion callback can update it.
		mAttacher = new PhotoViewAttacher(mImageView);
		String url = getArguments().getString("url");
		// Anything not starting with "http" (which includes https) is taken for a local path and
		// gets the file scheme.
		if (url != null && !url.startsWith("http")) {
			url = "file://" + url;
		}
		ImageLoader.getInstance().displayImage(url, mImageView, EyuApplication.defaultOptions(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mProgressBar.setVisibility(View.GONE);
						// The attacher must be updated after the drawable changes, or zoom and
						// bounds still fit the placeholder.
						mAttacher.update();
					}
				});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Resets zoom when the page leaves the screen. The hint can come before the view exists,
		// hence the null check.
		if (!isVisibleToUser && mAttacher != null) {
			mAttacher.reset();
		}
	}
}
