/*
 * Static helpers that start the app's image, video and audio screens, plus two string formatters.
 * Each launcher packs its arguments into Intent extras and starts the target activity from the
 * caller's Context. The video launchers first ask NetWorkUtil for the network type. A result of -1
 * shows an offline toast and starts nothing, and the list variants also pause on mobile data for a
 * confirm dialog. No state is kept between calls.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioPlayActivity;
import net.cylalix.app.eyu.ui.loacl.media.video.VideoPlayerActivity;
import net.cylalix.app.eyu.ui.work.bean.WorkImageInfo;
import net.cylalix.app.eyu.utils.NetWorkUtil;

public class WorkExtraUtil {
	public static void openWorkPic(Context mContext,
			List<WorkImageInfo> datas, int curPagerIndex) {
		Intent intent = new Intent(mContext, WorkImageActivity.class);
		// The cast needs the caller's list to be a Serializable implementation such as ArrayList;
		// any other List type throws ClassCastException here.
		intent.putExtra("WorkImageInfoList", (Serializable) datas);
		intent.putExtra("CurPagerIndex", curPagerIndex);
		mContext.startActivity(intent);
	}

    public static void openPic(Context mContext,
                               ImagePackage imagePackage, int curPagerIndex) {
        // This screen takes its position under "index", not the "CurPagerIndex" key used by
        // openWorkPic.
        Intent intent = new Intent(mContext, SlidePreviewImageActivity.class);
        intent.putExtra("imagePackage", imagePackage);
        intent.putExtra("index", curPagerIndex);
        mContext.startActivity(intent);
    }

    public static void openPic(Context mContext,
			ImagePackage imagePackage, int curPagerIndex, String from) {
		Intent intent = new Intent(mContext, SlidePreviewImageActivity.class);
		intent.putExtra("imagePackage", imagePackage);
		intent.putExtra("index", curPagerIndex);
		// Identical to the overload above except for the extra "action" string, which carries the
		// caller-supplied origin.
		intent.putExtra("action", from);
		mContext.startActivity(intent);
	}

	public static void openVideo(final Context mContext, String videoUrl) {
		int netType = NetWorkUtil.networkType(mContext);
		// The single URL is wrapped in a one-element list because the player is always handed a
		// "videoUrlList" extra.
		ArrayList<String> videoList = new ArrayList<String>();
		videoList.add(videoUrl);
		// -1 is treated as offline; any other type, mobile data included, starts playback with no
		// confirmation, unlike openVideoWithList.
		if (netType == -1) {
			Toast.makeText(mContext, R.string.network_offline,
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent1 = new Intent(mContext, VideoPlayerActivity.class);
			intent1.putStringArrayListExtra("videoUrlList", videoList);
			mContext.startActivity(intent1);
		}

	}

	public static void openVideo(final Context mContext, String videoUrl,
			String title) {
		int netType = NetWorkUtil.networkType(mContext);
		ArrayList<String> videoList = new ArrayList<String>();
		videoList.add(videoUrl);
		if (netType == -1) {
			Toast.makeText(mContext, R.string.network_offline,
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent1 = new Intent(mContext, VideoPlayerActivity.class);
			intent1.putExtra("title", title);
			intent1.putStringArrayListExtra("videoUrlList", videoList);
			mContext.startActivity(intent1);
		}

	}

	public static void openVideoWithList(final Context context,
			final ArrayList<String> uriList) {
		int netType = NetWorkUtil.networkType(context);
		if (netType == -1) {
			Toast.makeText(context, R.string.network_offline,
					Toast.LENGTH_LONG).show();
		} else if (netType == ConnectivityManager.TYPE_MOBILE) {
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
					.getInstance(context);
			dialogBuilder.withTitle("当前使用的是手机网络，播放视频将会产生手机流量，是否继续播放？")
					.withMessage(null);
			dialogBuilder.withDividerColor(null).withButtonLeftText("取消")
					.withButtonRightText("确定")
					.setButtonLeftClick(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancel only closes the dialog; no activity is started.
							dialogBuilder.dismiss();

						}
					}).setButtonRightClick(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog is dismissed before the player starts, so it is not left
							// open behind the new activity.
							dialogBuilder.dismiss();
							Intent intent1 = new Intent(context,
									VideoPlayerActivity.class);
							intent1.putStringArrayListExtra("videoUrlList",
									uriList);
							context.startActivity(intent1);
						}
					}).show();
		} else {
			// Any other connection type, such as Wi-Fi, launches the player at once.
			Intent intent1 = new Intent(context, VideoPlayerActivity.class);
			intent1.putStringArrayListExtra("videoUrlList", uriList);
			context.startActivity(intent1);
		}
	}

	public static void openVideoWithList(final Context context,
			final ArrayList<String> uriList, final String title) {
		// Same flow as the overload above. The title is added to the Intent in both launch paths.
		int netType = NetWorkUtil.networkType(context);
		if (netType == -1) {
			Toast.makeText(context, R.string.network_offline,
					Toast.LENGTH_LONG).show();
		} else if (netType == ConnectivityManager.TYPE_MOBILE) {
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
					.getInstance(context);
			dialogBuilder.withTitle("当前使用的是手机网络，播放视频将会产生手机流量，是否继续播放？")
					.withMessage(null);
			dialogBuilder.withDividerColor(null).withButtonLeftText("取消")
					.withButtonRightText("确定")
					.setButtonLeftClick(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();

						}
					}).setButtonRightClick(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
							Intent intent1 = new Intent(context,
									VideoPlayerActivity.class);
							intent1.putExtra("title", title);
							intent1.putStringArrayListExtra("videoUrlList",
									uriList);
							context.startActivity(intent1);
						}
					}).show();
		} else {
			Intent intent1 = new Intent(context, VideoPlayerActivity.class);
			intent1.putExtra("title", title);
			intent1.putStringArrayListExtra("videoUrlList", uriList);
			context.startActivity(intent1);
		}
	}

	public static void openNativeVideo(final Context mContext, String videoUrl) {
		// This is an implicit Intent, so any installed app that handles the type may open it. The
		// MIME type is fixed to video/mp4 whatever the URL's extension. With no matching app,
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(videoUrl);
		intent.setDataAndType(uri, "video/mp4");
		mContext.startActivity(intent);
	}

	public static void openAudio(Context mContext, String mp3Uri) {
		Intent mIntent = new Intent(mContext, AudioPlayActivity.class);
		// The "action_preview" action marks this as a preview. The openLocalAudio variants set no
		// action and pass "fromLocal" = true instead.
		mIntent.setAction("action_preview");
		mIntent.putExtra("filePath", mp3Uri);
		mContext.startActivity(mIntent);
	}

	public static void openAudio(Context mContext, String mp3Uri, String title) {
		Intent mIntent = new Intent(mContext, AudioPlayActivity.class);
		mIntent.setAction("action_preview");
		mIntent.putExtra("filePath", mp3Uri);
		mIntent.putExtra("title", title);
		mContext.startActivity(mIntent);
	}

	public static void openLocalAudio(Context mContext, String mp3Uri,
			String title) {
		Intent mIntent = new Intent(mContext, AudioPlayActivity.class);
		mIntent.putExtra("filePath", mp3Uri);
		// This flag, rather than an action string, is what separates local playback from the
		// openAudio calls.
		mIntent.putExtra("fromLocal", true);
		mIntent.putExtra("title", title);
		mContext.startActivity(mIntent);
	}

	public static void openLocalAudio(Context mContext, String mp3Uri) {
		Intent mIntent = new Intent(mContext, AudioPlayActivity.class);
		mIntent.putExtra("filePath", mp3Uri);
		mIntent.putExtra("fromLocal", true);
		mContext.startActivity(mIntent);
	}

	public static String formetFileSize(long fileS) {// 转换文件大小
		// The pattern "#.00" always prints two decimals and drops a leading zero. For example,
		// 1536 becomes 1536/1024 = 1.5, printed as "1.50KB", and 500 becomes "500.00B". Zero is
		// special-cased to "0KB". Negative sizes fall into the bytes branch.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			fileSizeString = "0KB";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	public static String getCoursewareName(String name) {
		if (!TextUtils.isEmpty(name)) {
			// Only the last extension is cut, and only when the dot is past index 0.
			// "lesson.v2.pdf" gives "lesson.v2", while ".hidden" is returned unchanged.
			if (name.lastIndexOf(".") > 0) {
				name = name.substring(0, name.lastIndexOf("."));
			}
		} else {
			// Null or empty names fall back to this fixed label, meaning "interactive resource".
			name = "互动资源";
		}
		return name;
	}

}
