package net.cylalix.app.eyu.ui.archives;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.photoview.PhotoViewAttacher;

/**
 * One picture chosen for a new post, zoomable; a tap shows or hides the bar of the preview.
 */
public class ArchivesPreviewImageFragment extends Fragment {

    /**
     * Kept in a field so the attacher lives as long as the fragment.
     */
    private PhotoViewAttacher mAttacher;

    public static Fragment newInstance(String path) {
        ArchivesPreviewImageFragment fragment = new ArchivesPreviewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.archives_preview_image_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreateView because the view must exist before the attacher is
        // attached.
        ImageView imageView = (ImageView) getView().findViewById(R.id.imgView);
        mAttacher = new PhotoViewAttacher(imageView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The bar is toggled only inside ArchivesPreviewImageActivity; other hosts ignore
                // the tap.
                if (getActivity() instanceof ArchivesPreviewImageActivity) {
                    ((ArchivesPreviewImageActivity) getActivity()).toggleBar();
                }
            }
        });
        String path = getArguments().getString("path");
        // Anything not starting with "http" is treated as a local path and given the file scheme
        // for ImageLoader.
        String uri = path != null && path.startsWith("http") ? path : "file://" + path;
        ImageLoader.getInstance().displayImage(uri, imageView, EyuApplication.defaultOptions());
    }
}
