/*
 * Builds shared pieces for the archives screens: Universal Image Loader display options, Bundles
 * that carry the archives broadcast string with refresh, main or notify flags, and a bottom share
 * dialog. Each share overload first fills the static more_icons and more_names arrays with one of
 * two item sets, then calls showMoreDialog. showMoreDialog passes those same arrays to the grid
 * adapter and to a ShareOnItemClickListener, so a grid position maps to the icon that the listener
 * switches on. The arrays must be filled before showMoreDialog runs, and in this class only the
 * two share overloads do that.
 */
package net.cylalix.app.eyu.ui.archives.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.openapi.IWXAPI;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;

public class ArchivesUtil {
	
	/**
	 * Options for user-style images: isWebp goes to the builder's webp setting, and an empty URI,
	 * a failure or a load in progress all show ico_user_default. RGB_565 uses two bytes per pixel
	 * instead of four, and IN_SAMPLE_INT downsamples by a whole-number factor to save memory.
	 */
	public static DisplayImageOptions defaultOptions(boolean isWebp) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.webp(isWebp);

        builder.showImageForEmptyUri(R.drawable.ico_user_default);
        builder.showImageOnFail(R.drawable.ico_user_default);
        builder.showImageOnLoading(R.drawable.ico_user_default);

        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // Clearing the view before loading keeps a recycled view from briefly showing its previous
        // image.
        builder.resetViewBeforeLoading(true);
        builder.delayBeforeLoading(0);

        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);

        return builder.build();
    }
	
	public interface OnShareUtilListener {
		public void onClickToPeople();
	}
	
	/**
	 * Same caching and memory settings as defaultOptions, but with no webp setting and with
	 * icon_archives_default as the placeholder for empty, failed and loading states.
	 */
	public static DisplayImageOptions jpgORpngOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);

        builder.showImageForEmptyUri(R.drawable.icon_archives_default);
        builder.showImageOnFail(R.drawable.icon_archives_default);
        builder.showImageOnLoading(R.drawable.icon_archives_default);

        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading(true);
        builder.delayBeforeLoading(0);

        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);

        return builder.build();
    }
	
	/**
	 * All four Bundles carry the same broadcast string and differ only in which boolean keys they
	 * set; getEventBundle(true) has the same keys and values as getRefreshMainBundle(). A key that
	 * is absent reads back as false from Bundle.getBoolean when no default is given.
	 */
	public static Bundle getEventBundle(boolean main) {
	    Bundle bundle = new Bundle();
	    bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.archives");
	    bundle.putBoolean("refresh", true);
	    bundle.putBoolean("main", main);
        return bundle;
    }
	
	public static Bundle getRefreshMainBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.archives");
        bundle.putBoolean("refresh", true);
        bundle.putBoolean("main", true);
        return bundle;
    }
	
	/**
	 * Sets refresh but leaves main and notify unset.
	 */
	public static Bundle getDeleteBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.archives");
        bundle.putBoolean("refresh", true);
        return bundle;
    }
	
	/**
	 * Sets main and notify but not refresh.
	 */
	public static Bundle getNotifyBundle() {
       Bundle bundle = new Bundle();
       bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.archives");
       bundle.putBoolean("main", true);
       bundle.putBoolean("notify", true);
       return bundle;
	}
	
	/**
	 * Each share call replaces both arrays. They must stay the same length and in the same order,
	 * because the adapter pairs icon i with name i and the click listener looks up more_icons by
	 * grid position.
	 */
	private static Integer[] more_names, more_icons;
	
	/**
	 * Six items, with the zone entry first: position 0 is btn_share_diandi_zone_selector, which
	 * the click listener routes to ArchivesPublishLinkActivity.
	 */
	private static void initItemHasDiandiZone() {
		more_icons = new Integer[]{R.drawable.btn_share_diandi_zone_selector, 
				R.drawable.btn_share_wx_selector, R.drawable.btn_share_wx_m_selector, R.drawable.btn_share_qq_zone_selector,
				R.drawable.btn_share_sina_selector,R.drawable.btn_share_qq_selector};
		
		more_names = new Integer[]{R.string.app_teach_zone,
				R.string.app_teach_wx, R.string.app_teach_wx_moment,
	            R.string.app_teach_qq_zone, R.string.app_teach_sina, R.string.app_teach_qq};
	}
	
	/**
	 * Five items: the same list without the zone entry, so every position is one lower than in
	 * initItemHasDiandiZone.
	 */
	private static void initItemNoDianZone() {
		more_icons = new Integer[]{
				R.drawable.btn_share_wx_selector, R.drawable.btn_share_wx_m_selector, R.drawable.btn_share_qq_zone_selector,
				R.drawable.btn_share_sina_selector,R.drawable.btn_share_qq_selector};
		
		more_names = new Integer[]{
				R.string.app_teach_wx, R.string.app_teach_wx_moment,
	            R.string.app_teach_qq_zone, R.string.app_teach_sina, R.string.app_teach_qq};
	}

	/**
	 * Opens the dialog without the zone entry, in non-web mode and with no listener.
	 */
	public static void share(Context context, ArchivesShow archivesShow, IWXAPI api) {
		initItemNoDianZone();
		showMoreDialog(context, archivesShow, api, false, null);
	}
	
	/**
	 * Opens the dialog with the zone entry and always in web mode, whatever the isWeb argument
	 * holds. The listener is forwarded to the click listener's onClickToPeople callback.
	 */
	public static void share(Context context, ArchivesShow archivesShow, IWXAPI api, boolean isWeb, OnShareUtilListener listener) {
		initItemHasDiandiZone();
		showMoreDialog(context, archivesShow, api, true, listener);
	}
	
	private static Dialog showMoreDialog(final Context context, final ArchivesShow archivesShow, final IWXAPI api, boolean isWeb, final OnShareUtilListener listener) {
		// The context must be an Activity because its layout inflater is used; any other Context
		// fails this cast. The method returns the dialog after it has been shown.
		View view = ((Activity)context).getLayoutInflater().inflate(
				R.layout.app_teach_detail_pop, null);
		final Dialog dialog = new Dialog(context, R.style.ActionSheet);
		Window window = dialog.getWindow();
		window.setContentView(view);
		android.view.WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		// Bottom gravity together with full width places the dialog as a sheet along the bottom
		// edge of the screen.
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		dialog.show();
		GridView grid = (GridView) view.findViewById(R.id.gridView1);
		AppTeachGridAdapter adapter = new AppTeachGridAdapter(context,
				more_icons, more_names);
		grid.setAdapter(adapter);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// In web mode, a wrapper forwards onClickToPeople to the caller's listener and does
		// nothing when that listener is null. Otherwise no share listener is passed.
		if (isWeb) {
			grid.setOnItemClickListener(new ShareOnItemClickListener(context, archivesShow, api, dialog, more_icons, isWeb, new ShareOnItemClickListener.OnShareListener() {
				
				@Override
				public void onClickToPeople() {
					if(listener!=null)
						listener.onClickToPeople();
				}
			}));
		} else {
			grid.setOnItemClickListener(new ShareOnItemClickListener(context, archivesShow, api, dialog, more_icons, isWeb, null));
		}
		
		return dialog;
	}

}
