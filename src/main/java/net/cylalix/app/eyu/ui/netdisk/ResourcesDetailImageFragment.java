package net.cylalix.app.eyu.ui.netdisk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.photoview.PhotoViewAttacher;

/**
 * A netdisk picture, zoomable: the downloaded file when there is one, else the download URL. A
 * tap shows or hides the bars of the host.
 */
public class ResourcesDetailImageFragment extends Fragment {

    private ResourcesBean resourceInfo;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private PhotoViewAttacher mAttacher;

    /**
     * Passed through arguments so the resource is still there when the system recreates the
     * fragment with its no-argument constructor.
     */
    public static ResourcesDetailImageFragment newInstance(ResourcesBean resourceInfo) {
        ResourcesDetailImageFragment fragment = new ResourcesDetailImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("resourceInfo", resourceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onActivityCreated reads resourceInfo without a null check, so the fragment must be
        // created through newInstance.
        if (getArguments() != null) {
            resourceInfo = (ResourcesBean) getArguments().getSerializable("resourceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resources_detail_image_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView always returns the inflated layout.
        mImageView = (ImageView) getView().findViewById(R.id.imgView_preview);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar_image);
        // Created before the load starts so that onLoadingComplete can call update on it.
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The tap only toggles the bars when the host is ResourcesDetailDefaultActivity;
                // in any other host it does nothing.
                if (getActivity() instanceof ResourcesDetailDefaultActivity) {
                    ((ResourcesDetailDefaultActivity) getActivity()).onAttacher();
                }
            }
        });
        String uri;
        File file = new File(resourceInfo.getDownLoadFilePath());
        if (file.exists()) {
            uri = "file://" + file.getAbsolutePath();
        } else {
            uri = HttpActions.NETDISK_FILEDOWNLOAD_URL + resourceInfo.resId;
        }
        ImageLoader.getInstance().displayImage(uri, mImageView, EyuApplication.defaultOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The load can finish after the fragment has left its activity. Returning
                        // here avoids a Toast with no context and touching views of a screen that
                        // is going away.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "图片无法显示", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        mProgressBar.setVisibility(View.GONE);
                        // Makes the attacher recompute its bounds for the loaded bitmap; without
                        // it, zoom and pan would still follow the previous drawable's size.
                        mAttacher.update();
                    }
                });
    }
}
