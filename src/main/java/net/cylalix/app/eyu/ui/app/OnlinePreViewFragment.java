/*
 * Displays one image, given as a URL or a local file path, in a zoomable view with zoom-in and
 * zoom-out buttons whose visibility toggles on tap. onViewCreated builds the shared zoom state,
 * touch listener, controls and view. onActivityCreated runs after it, loads the image and attaches
 * them. The zoom buttons and the touch listener both change the same ImageZoomState.
 */
package net.cylalix.app.eyu.ui.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.zoom.ImageZoomState;
import net.cylalix.app.eyu.widget.zoom.ImageZoomView;
import net.cylalix.app.eyu.widget.zoom.SimpleImageZoomListener;

public class OnlinePreViewFragment extends Fragment {

	private ImageZoomView zoomView;
	private ImageZoomState zoomState;
	private SimpleImageZoomListener zoomListener;
	private ZoomControls zoomCtrl;
	private String filePath;
	private DisplayImageOptions options;
	
	public static Fragment newInstance(String url) {
		OnlinePreViewFragment f = new OnlinePreViewFragment();
		Bundle args = new Bundle();
		// The URL travels in the arguments Bundle, so it is still available if the pager recreates
		// the fragment.
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		filePath = getArguments().getString("url");
		// Any path starting with "http", https included, is fetched asynchronously with memory and
		// disk caching; everything else is decoded synchronously from the file system.
		if(filePath.startsWith("http")){
			ImageLoader.getInstance().loadImage(filePath, options, new ImageLoadingListener() {
				public void onLoadingStarted(String imageUri, View view) {}
				// Load failures are ignored, which leaves the view without an image and without
				// touch or click handlers.
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					zoomView.setImage(loadedImage);
					zoomView.setImageZoomState(zoomState);
					zoomView.setOnTouchListener(zoomListener);
					zoomView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setFullScreen();
						}
					});
				}
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}else{
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			zoomView.setImage(bitmap);
			zoomView.setImageZoomState(zoomState);
			zoomView.setOnTouchListener(zoomListener);
			zoomView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setFullScreen();
				}
			});
		}
	}
	
	private void setImageController() {
		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap moves the zoom by a fixed 0.25, for example from 1.0 to 1.25, and
				// notifyObservers passes the change on to the state's observers.
				zoomState.setmZoom(zoomState.getmZoom() + 0.25f);
				zoomState.notifyObservers();
			}
		});
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zoomState.setmZoom(zoomState.getmZoom() - 0.25f);
				zoomState.notifyObservers();
			}
		});
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_fragment_photo, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The state is created before the listener and the controls, so all three share one
		// instance.
		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);
		zoomCtrl = (ZoomControls) view.findViewById(R.id.zoomCtrl);
		setImageController();
		zoomView = (ImageZoomView) view.findViewById(R.id.zoomView);
	}
	
	/**
	 * Toggles only the zoom buttons: visible ones are hidden, gone ones are shown, and invisible
	 * ones stay as they are.
	 */
	private void setFullScreen() {
		if (zoomCtrl != null) {
			if (zoomCtrl.getVisibility() == View.VISIBLE) {
				zoomCtrl.hide();
			} else if (zoomCtrl.getVisibility() == View.GONE) {
				zoomCtrl.show();
			}
		}
	}

}
