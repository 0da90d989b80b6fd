/*
 * Shows one resource as a zoomable image. newInstance stores the ResInfo in the arguments, and
 * onCreate reads it back. onViewCreated finds the views, then onActivityCreated wraps the
 * ImageView in a PhotoViewAttacher and starts the download through the shared ImageLoader. The
 * load callbacks show or hide the progress bar and refresh the attacher, while a tap is passed to
 * the host activity. When the view is torn down, the displayed bitmap is recycled and detached
 * from the ImageView.
 */
package net.cylalix.app.eyu.ui.resources;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.ResourceDetailActivity;
import net.cylalix.app.eyu.widget.photoview.PhotoViewAttacher;

//图片预览
public class ResourcesDetailImageFragment extends Fragment {

    private BaseActivity mActivity;

    private View mParentView;
    private JyUser mJyUser;

    private ImageView mImageView;
    private ProgressBar mProgressBar;

    private PhotoViewAttacher mAttacher;

    ResInfo resourceInfo;

    /**
     * Puts the resource into the argument bundle under "resourceInfo", where the framework keeps
     * it across fragment re-creation and onCreate reads it back.
     */
    public static ResourcesDetailImageFragment newInstance(ResInfo resourceInfo) {
        ResourcesDetailImageFragment fragment = new ResourcesDetailImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("resourceInfo", resourceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Later steps read resourceInfo.downUrl without a null check, so the fragment is
            // expected to be built through newInstance.
            resourceInfo = (ResInfo) getArguments().getSerializable("resourceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the container's layout params are not applied to the root
        // view.
        return inflater.inflate(R.layout.resources_detail_image_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the object stored under "eyu.user" is a JyUser.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // The cast requires the host to extend BaseActivity; only the two subclasses checked in
        // the tap listener get tap events.
        mActivity = (BaseActivity) getActivity();
        mImageView = (ImageView) view.findViewById(R.id.imgView_preview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar_image);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onViewCreated, so mImageView is already bound. The attacher must exist
        // before loadImage, because onLoadingComplete calls mAttacher.update().
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap calls onAttacher on whichever of the two known host activities holds this
                // fragment; any other host ignores the tap.
                if (mActivity instanceof ResourcesDetailDefaultActivity) {
                    ((ResourcesDetailDefaultActivity) mActivity).onAttacher();
                } else if (mActivity instanceof ResourceDetailActivity) {
                    ((ResourceDetailActivity) mActivity).onAttacher();
                }
            }
        });

        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so nothing else reacts to it.
                return true;
            }
        });

        loadImage();
    }

    private void loadImage() {
        // Callbacks may arrive after the host has gone away, so the failure, complete and cancel
        // handlers return early when getActivity() is null or finishing.
        ImageLoader.getInstance().displayImage(resourceInfo.downUrl, mImageView,
                EyuApplication.defaultOptions(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason failReason) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        String message = null;
                        // Each failure type gets its own message; after the toast shows it, the
                        // spinner is hidden.
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "下载错误";
                                break;
                            case DECODING_ERROR:
                                message = "图片无法显示";
                                break;
                            case NETWORK_DENIED:
                                message = "网络有问题，无法下载";
                                break;
                            case OUT_OF_MEMORY:
                                message = "图片太大无法显示";
                                break;
                            case UNKNOWN:
                                message = "未知的错误";
                                break;
                        }

                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        mProgressBar.setVisibility(View.GONE);
                        // Re-syncs the attacher with the bitmap now in the view, so zooming and
                        // panning fit the new image.
                        mAttacher.update();
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // A cancelled load only hides the spinner and shows no message.
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the bitmap when the view is torn down rather than waiting for the fragment itself
        // to be destroyed.
        recycleImageView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void recycleImageView() {
        // Recycling frees the bitmap's pixel memory. Clearing the image and the drawable's
        // callback then removes the remaining links between the view and the drawable.
        Drawable d = mImageView.getDrawable();
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();
            bmp.recycle();
        }
        mImageView.setImageBitmap(null);
        if (d != null) {
            d.setCallback(null);
        }
    }

}
