/*
 * Shows one local image file in a zoomable view with on-screen zoom buttons. onViewCreated creates
 * a shared ImageZoomState, wires it to the touch listener and the ZoomControls, and finds the zoom
 * view. onActivityCreated runs after that and loads the file through ImageLoader; once the bitmap
 * arrives, it gives the view the bitmap, the state and the touch listener. Touch input and the
 * buttons both change that one state object, and tapping the image shows or hides the buttons.
 */
package net.cylalix.app.eyu.ui.message;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.zoom.ImageZoomState;
import net.cylalix.app.eyu.widget.zoom.ImageZoomView;
import net.cylalix.app.eyu.widget.zoom.SimpleImageZoomListener;

public class PhotoFragment extends Fragment {
    private ImageZoomView zoomView;
    private String filePath;

    private ZoomControls zoomCtrl;
    private ImageZoomState zoomState;
    private SimpleImageZoomListener zoomListener;

    public static Fragment newInstance(String url) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        filePath = getArguments().getString("url");
        filePath = "file://" + filePath;
        ImageLoader.getInstance().loadImage(filePath,
                EyuApplication.displayOptions(true, true),
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri,
                            View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                            View view, FailReason failReason) {

                    }

                    // Only a successful load sets anything up; after a failure or cancellation the
                    // zoom view has no image and no touch or click handling.
                    @Override
                    public void onLoadingComplete(String imageUri,
                            View view, Bitmap loadedImage) {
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

                    @Override
                    public void onLoadingCancelled(String imageUri,
                            View view) {

                    }
                });

    }

    /**
     * Each button steps the shared zoom by 0.25 and then calls notifyObservers. For example, 1.0
     * becomes 1.25 on zoom in and 0.75 on zoom out; nothing here bounds the value.
     */
    private void setImageController() {
        zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float z = zoomState.getmZoom() + 0.25f;
                zoomState.setmZoom(z);
                zoomState.notifyObservers();
            }
        });
        zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float z = zoomState.getmZoom() - 0.25f;
                zoomState.setmZoom(z);
                zoomState.notifyObservers();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zoom_photo_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The state is created before the controls are wired and before the image loads, so the
        // buttons and the touch listener act on this single instance.
        zoomState = new ImageZoomState();
        zoomListener = new SimpleImageZoomListener();
        zoomListener.setZoomState(zoomState);

        zoomCtrl = (ZoomControls) view.findViewById(R.id.zoomCtrl);
        setImageController();
        zoomView = (ImageZoomView) view.findViewById(R.id.zoomView);
    }

    /**
     * Toggles the zoom buttons: ZoomControls.hide sets them GONE and show makes them VISIBLE. An
     * INVISIBLE state matches neither branch and stays unchanged.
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
