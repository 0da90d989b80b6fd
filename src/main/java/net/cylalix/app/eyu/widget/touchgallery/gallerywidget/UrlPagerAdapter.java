/*
 * Pages through image URLs, one UrlTouchImageView per page. A tap finishes the hosting Activity
 * while no save dialog is open. A long press opens a dialog whose save button downloads the image
 * through ImageLoader, stores it as a timestamped JPEG in a folder on external storage and asks
 * the media scanner to index it. The instance field isDialogShow is set when the dialog opens and
 * cleared when it is dismissed, which decides whether a tap closes the gallery.
 */
package net.cylalix.app.eyu.widget.touchgallery.gallerywidget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.UIHelper;
import net.cylalix.app.eyu.widget.touchgallery.touchview.UrlTouchImageView;

public class UrlPagerAdapter extends BasePagerAdapter {
    private boolean isWebp;
    private Context context;
    /**
     * True from the moment showSaveDialog runs until the dialog's dismiss listener fires.
     */
    private boolean isDialogShow = false;
    /**
     * Kept in a field because the scanner client callbacks need the connection created together
     * with them.
     */
    MediaScannerConnection msc = null;

    public UrlPagerAdapter(Context context, List<String> resources, boolean isWebp) {
        super(context, resources);
        this.isWebp = isWebp;
        this.context = context;
    }

    /**
     * Requires the object to be the UrlTouchImageView made in instantiateItem, since it is cast to
     * read the image view the pager treats as current.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        UrlTouchImageView iv = new UrlTouchImageView(mContext);
        iv.setUrl(mResources.get(position), isWebp);

        String url = mResources.get(position);

        try {
            // Unlike the file adapter, '+' is not protected here, so it decodes to a space, e.g.
            // "a+b%2Fc" becomes "a b/c". If decoding throws, url keeps the raw entry.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        iv.setUrl(url, isWebp);

        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        collection.addView(iv, 0);

        //长按显示保存对话框
        iv.getImageView().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                Log.i("nnn", "onlongclick");
                // The save dialog gets the raw list entry, which ImageLoader later loads
                // unchanged.
                showSaveDialog(mResources.get(position));

                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        });

        //保存对话框未显示时，点击图片退出相册
        iv.getImageView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both conditions are needed: the context must be an Activity, and no save dialog
                // may be showing.
                if (context instanceof Activity && !isDialogShow) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });

        return iv;
    }

    private void showSaveDialog(String url) {
        // Set before the dialog is built, so a tap that arrives while it is open leaves the
        // Activity running.
        isDialogShow = true;
        final String fileUrl = url;
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);

        // Clears the flag on any dismissal, whether from the save button below or from closing the
        // dialog.
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShow = false;
            }
        });

        View view = LayoutInflater.from(context).inflate(R.layout.msg_savepic_dialog_view, null);
        TextView savepic_tv = (TextView) view.findViewById(R.id.savepic_tv);
        savepic_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, which also resets isDialogShow through the
                // listener, then the download starts.
                dialogBuilder.dismiss();
                savePicture(fileUrl);
            }
        });
        dialogBuilder.setCustomView(view, context);
        dialogBuilder.withTitle(null)
                .withMessage(null)
                .withDividerColor(null)
                .show();

    }

    private void savePicture(String url) {
        ImageLoader.getInstance().loadImage(url, EyuApplication.defaultOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The progress dialog shown here is closed in both the failure and the completion
                // callbacks.
                UIHelper.showDialog(mContext, "正在保存...");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                UIHelper.dismissdialog();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                UIHelper.dismissdialog();
                try {
                    String photo_name_path;
                    // Saves go to a different subfolder than the file adapter uses, and the folder
                    // is created if it is absent.
                    String take_photo_save_path = Environment.getExternalStorageDirectory() + "/diandi100/";
                    File file = new File(take_photo_save_path);
                    if (!file.exists())
                        file.mkdirs();
                    // The timestamp name has one-second resolution, so two saves in the same
                    // second overwrite each other.
                    String filename = DateFormat.format("yyyy-MM-dd HH.mm.ss", System.currentTimeMillis()).toString() + ".jpg";
                    photo_name_path = take_photo_save_path + filename;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(photo_name_path);
                        loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        Toast.makeText(mContext, "已保存到相册", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.i("eee", e.toString());
                        // A failed write ends the callback early, skipping the media scan and
                        // leaving no toast.
                        return;
                    }
                    try {
                        // The new file is announced in two ways, through a scan broadcast and
                        // through a direct MediaScannerConnection. The connection must be assigned
                        // to msc before connect() so that both callbacks find it.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photo_name_path)));
                        msc = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
                            @Override
                            public void onMediaScannerConnected() {
                                msc.scanFile(photo_name_path, "image/jpeg");
                            }

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                msc.disconnect();
                            }
                        });
                        msc.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("eee", e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
}
