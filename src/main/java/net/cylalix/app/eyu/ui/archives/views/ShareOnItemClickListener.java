/*
 * Handles taps on the share grid. onItemClick closes the dialog and reads the tapped item's icon
 * resource from more_icons by position. It then routes the tap either to an in-app action or to
 * share, which uses a TYPE_ constant to call the WeChat, QQ, QZone or Sina Weibo sender. The
 * WeChat, QQ and QZone senders choose title, link, text and picture from ArchivesShow by the isWeb
 * flag: web mode uses the item's own title, content URL and small picture; otherwise they use a
 * fixed site name, the share URL with the item id, and the full picture. Picture fields hold a
 * JSON list of URLs, and only the first URL is used. QQ and QZone results come back through SDK
 * callbacks and are shown as toasts through mMsgHandler.
 */
package net.cylalix.app.eyu.ui.archives.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.ui.app.share.ShareThirdPartWeiboActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesPublishLinkActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageUtil;

class ShareOnItemClickListener implements AdapterView.OnItemClickListener {
	
	/**
	 * Callback for the people action; it may be null.
	 */
	interface OnShareListener {
		public void onClickToPeople();
	}
	
	/**
	 * Tag value that mMsgHandler checks before showing msg.obj as a toast.
	 */
	private static int MSG_CODE = 0x110;
	
	private OnShareListener mOnShareListener;
	
	/**
	 * Created when the listener is constructed, so it is bound to that thread's Looper. The
	 * ShareSDK callbacks post here, so each toast shows on that thread rather than on whichever
	 * thread the SDK calls back on.
	 */
	private Handler mMsgHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_CODE == msg.what) {
            	String result = (String) msg.obj; 
            	Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
        }
    };
	
	/**
	 * The same array the adapter shows, so position indexes the icon of the tapped cell.
	 */
	private Integer[] more_icons;
	private Context context;
	private Dialog dialog;
	private IWXAPI api;
	private boolean isWeb;
	private ArchivesShow archivesShow;
	
	ShareOnItemClickListener(Context context, ArchivesShow archivesShow, IWXAPI api, Dialog dialog, Integer[] more_icons, boolean isWeb, OnShareListener listener) {
		this.context = context;
		this.archivesShow = archivesShow;
		this.api = api;
		this.dialog = dialog;
		this.more_icons = more_icons;
		this.isWeb = isWeb;
		this.mOnShareListener = listener;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The sheet is closed first, so any toast, activity or SDK screen opened next is not
		// hidden behind it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Dispatch uses the drawable id, not the position, so this code serves both the five-item
		// and the six-item list. Position 0 is the zone entry in one list and WeChat in the other.
		int icon = more_icons[position];
		switch (icon) {
		case R.drawable.btn_share_people_selector:
			sendToPeople();
			break;
		case R.drawable.btn_share_diandi_zone_selector:
			//点滴空间
			ArchivesPublishLinkActivity.launch(context, archivesShow);
			break;
		case R.drawable.btn_share_wx_selector:
			// 微信
			if (!api.isWXAppInstalled()) {
				Toast.makeText(context, "您没有安装微信客户端!", Toast.LENGTH_LONG).show();
			} else {
				share(context, TYPE_WX, archivesShow);
			}
			break;
		case R.drawable.btn_share_wx_m_selector:
			// 朋友圈
			if (!api.isWXAppInstalled()) {
				Toast.makeText(context, "您没有安装微信客户端!", Toast.LENGTH_LONG).show();
			} else {
				// Timeline sharing needs the installed WeChat's supported API level to be at least
				// TIMELINE_SUPPORTED_VERSION.
				if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
					Toast.makeText(context, "您的微信版本不支持朋友圈!", Toast.LENGTH_LONG).show();
				} else {
					share(context, TYPE_WX_MOMENT, archivesShow);
				}
			} 
			break;
		case R.drawable.icon_grid_tt:
			// Tt
			share(context, TYPE_TT, archivesShow);
			break;
		case R.drawable.btn_share_qq_selector:
			// qq
			share(context, TYPE_QQ, archivesShow);
			break;
		case R.drawable.btn_share_sina_selector:
			// sina
			share(context, TYPE_SINA, archivesShow);
			break;
		case R.drawable.btn_share_qq_zone_selector:
			// qq 空间
			share(context, TYPE_QQ_ZONE, archivesShow);
			break;
		default:
			break;
		}
	}
	
	private void sendToPeople() {
		if(mOnShareListener!=null)
			mOnShareListener.onClickToPeople();
	}
	
	/**
	 * Routing codes passed from onItemClick to share.
	 */
	static final int TYPE_ZONE = 0x0001; //空间
	static final int TYPE_SINA = 0x0002; //新浪微博
	static final int TYPE_TT = 0x0003; //TT
	static final int TYPE_WX = 0x0004; //WX
	static final int TYPE_WX_MOMENT = 0x0005; //WX 朋友圈
	static final int TYPE_QQ = 0x0006; //QQ
	static final int TYPE_QQ_ZONE = 0x0007; //QQ 空间


	private void share(Context context, int type, ArchivesShow archivesShow) {
		switch (type) {
		case TYPE_ZONE:
			break;
		case TYPE_SINA:
			sendSina(context, archivesShow);
			break;
		case TYPE_TT:
			break;
		case TYPE_WX:
			sendWx(context, archivesShow);
			break;
		case TYPE_WX_MOMENT:
			sendWxMoment(context, archivesShow);
			break;
		case TYPE_QQ:
			sendQQ(archivesShow);
			break;
		case TYPE_QQ_ZONE:
			sendQQZone(archivesShow);
			break;

		default:
			break;
		}
	}
	
	/**
	 * If Weibo is already authorized, sharing starts at once. Otherwise authorization is
	 * requested, and the share runs from onComplete only when action equals 1.
	 */
	private void sendSina(final Context context, final ArchivesShow archivesShow) {
		Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		if (plat.isValid()) { //授权过
			shareToSina(context, archivesShow);	
		} else { //没有授权过
			plat.authorize();
			plat.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				}
				
				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> res) {
					if (action == 1) {
						shareToSina(context, archivesShow);
					}
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
				}
			});
		}
	}
	
	/**
	 * isWeb picks which ShareThirdPartWeiboActivity launcher receives the ArchivesShow.
	 */
	private void shareToSina(Context context, ArchivesShow archivesShow) {
		if (isWeb) {
			ShareThirdPartWeiboActivity.launchFromArchivesWeb(context, archivesShow);
		} else {
			ShareThirdPartWeiboActivity.launchFromArchives(context, archivesShow);
		}
	}
	
	private void sendWx(Context context, ArchivesShow archivesShow) {
		sendWeixin(context, archivesShow, SendMessageToWX.Req.WXSceneSession);
	}
	
	/**
	 * shareType selects the chat-session scene or the timeline scene. The message fields are built
	 * on the calling thread, while the thumbnail load and sendReq run on a new worker thread
	 * because loadImageSync blocks.
	 */
	private void sendWeixin(Context context, ArchivesShow archivesShow, final int shareType) {
		if(!api.isWXAppInstalled()){
			Toast.makeText(context, "您没有安装微信客户端!", Toast.LENGTH_LONG).show();
		}else if(api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION){
			Toast.makeText(context, "您的微信版本不支持朋友圈!", Toast.LENGTH_LONG).show();
		}else {
			String title, content, url;
			final String picUrl;
			if (isWeb) {
				title = archivesShow.getTitle();
				url = archivesShow.getContentUrl();
				content = archivesShow.getPublishContent();
				picUrl = archivesShow.getSmallPicUrl();
			} else {
				// The non-web title is one of two fixed site names chosen by
				// HttpActions.IS_DIANDI. The link is ARCHIVES_SHAREURL followed by ?id= and the
				// item id, so id 42 gives ARCHIVES_SHAREURL?id=42.
				if(HttpActions.IS_DIANDI) {
					title = "点滴100";
				} else {
					title = "西陵云学堂";
				}
				url = HttpActions.ARCHIVES_SHAREURL + "?id=" + archivesShow.getId();
				content = archivesShow.getPublishContent();
				picUrl = archivesShow.getPicUrl();
			}
			// The description is capped at 60 UTF-16 characters: a 100-character text keeps
			// characters 0 to 59, and a null or empty text becomes an empty string.
			if(!TextUtils.isEmpty(content)) {
				if (content.length() > 60) {
					content = content.substring(0, 60);
				}
			} else
				content = "";
			
			WXWebpageObject webpageObject = new WXWebpageObject();
			webpageObject.webpageUrl = url;
			final WXMediaMessage msg = new WXMediaMessage(webpageObject);
			msg.title = title;
			msg.description = content;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(picUrl)) {
						// picUrl is parsed as a JSON array of strings, and only the first entry is
						// used; two URLs in the array still produce one thumbnail. Text that is
						// not such an array makes Gson throw, which ends this thread before
						// sendReq.
						Type type = new TypeToken<List<String>>(){}.getType();
						List<String> picUrls = new Gson().fromJson(picUrl, type);
						if(picUrls!=null && picUrls.size() != 0) {
							// This is a synchronous load, so it runs on this worker thread, not the UI
							// thread, until the image is fetched or has failed.
							Bitmap thumb = ImageLoader.getInstance().loadImageSync(picUrls.get(0));
							// The thumbnail is optional: if the image load returns null, the
							// message is sent without one.
							if(thumb != null)
								msg.setThumbImage(ImageUtil.imageZoomForWX(thumb));
						}
					}
			
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds gives each request its own transaction
					// string.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					req.scene = shareType;
					api.sendReq(req);
				}
			}).start();
		}
	}
	
	private void sendWxMoment(Context context, ArchivesShow archivesShow) {
		sendWeixin(context, archivesShow, SendMessageToWX.Req.WXSceneTimeline);
	}
	
	/**
	 * The platform held in qzone here is QQ's. Fields are chosen by isWeb in the same way as in
	 * sendWeixin, and the result arrives asynchronously through the listener.
	 */
	private void sendQQ(ArchivesShow archivesShow) {
		Platform qzone = ShareSDK.getPlatform(QQ.NAME);
		String title, content, picUrl, url;
		if (isWeb) {
			title = archivesShow.getTitle();
			url = archivesShow.getContentUrl();
			content = archivesShow.getPublishContent();
			picUrl = archivesShow.getSmallPicUrl();	
		} else {
			if(HttpActions.IS_DIANDI) {
				title = "点滴100";
			} else {
				title = "西陵云学堂";
			}
			url = HttpActions.ARCHIVES_SHAREURL + "?id=" + archivesShow.getId();
			content = archivesShow.getPublishContent();
			picUrl = archivesShow.getPicUrl();
		}
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url); // 标题的超链接
		// The text is capped at 60 characters, and an empty or null text becomes an empty string.
		if (!TextUtils.isEmpty(content)) {
			if(content.length() > 60) {
				content = content.substring(0, 60);
			}
		} else
			content = "";
		sp.setText(content);
		// Only the first URL of the JSON list is used, whatever the list's length; a null or empty
		// list sets no image.
		if (!TextUtils.isEmpty(picUrl)) {
			Type type = new TypeToken<List<String>>(){}.getType();
			List<String> picUrls = new Gson().fromJson(picUrl, type);
			if(picUrls == null || picUrls.size() == 0) {
				
			} else if(picUrls.size() == 1) {
				sp.setImageUrl(picUrls.get(0));
			} else {
				sp.setImageUrl(picUrls.get(0));
			}
		}
		if (HttpActions.IS_DIANDI) {
			sp.setSite("点滴100");
		} else {
			sp.setSite("西陵云学堂");
		}
		sp.setSiteUrl("http://site.example/");
		// Success and failure each post a MSG_CODE message to mMsgHandler, so the toast runs on
		// the handler's thread; cancel shows nothing.
		qzone.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message msg = new Message();
                msg.what = MSG_CODE;
                msg.obj = "分享失败！";
                mMsgHandler.sendMessage(msg);
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				Message msg = new Message();
                msg.what = MSG_CODE;
                msg.obj = "分享成功！";
                mMsgHandler.sendMessage(msg);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {}
		});
		// The listener is set before share is called, so it is already in place when a result
		// arrives.
		qzone.share(sp);
	}
	
	/**
	 * Same flow as sendQQ but for the QZone platform, except that an empty text falls back to the
	 * site name instead of an empty string.
	 */
	private void sendQQZone(ArchivesShow archivesShow) {
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		String title, content, picUrl, url;
		if (isWeb) {
			title = archivesShow.getTitle();
			url = archivesShow.getContentUrl();
			content = archivesShow.getPublishContent();
			picUrl = archivesShow.getSmallPicUrl();
		} else {
			if(HttpActions.IS_DIANDI) {
				title = "点滴100";
			} else {
				title = "西陵云学堂";
			}
			url = HttpActions.ARCHIVES_SHAREURL + "?id=" + archivesShow.getId();
			content = archivesShow.getPublishContent();
			picUrl = archivesShow.getPicUrl();
		}
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url); // 标题的超链接
		// A null or empty content becomes one of the two fixed site names chosen by
		// HttpActions.IS_DIANDI.
		if (!TextUtils.isEmpty(content)) {
			if(content.length() > 60) {
				content = content.substring(0, 60);
			}
		} else {
			if(HttpActions.IS_DIANDI) {
				content = "点滴100";
			} else {
				content = "西陵云学堂";
			}
		}
		sp.setText(content);
		if (!TextUtils.isEmpty(picUrl)) {
			Type type = new TypeToken<List<String>>(){}.getType();
			List<String> picUrls = new Gson().fromJson(picUrl, type);
			if(picUrls == null || picUrls.size() == 0) {
				
			} else if(picUrls.size() == 1) {
				sp.setImageUrl(picUrls.get(0));
			} else {
				sp.setImageUrl(picUrls.get(0));
			}
		}
		if (HttpActions.IS_DIANDI) {
			sp.setSite("点滴100");
		} else {
			sp.setSite("西陵云学堂");
		}
		sp.setSiteUrl("http://site.example/");
		qzone.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message msg = new Message();
                msg.what = MSG_CODE;
                msg.obj = "分享失败！";
                mMsgHandler.sendMessage(msg);
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				Message msg = new Message();
                msg.what = MSG_CODE;
                msg.obj = "分享成功！";
                mMsgHandler.sendMessage(msg);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {}
		});
		qzone.share(sp);
	}
	
	/**
	 * Minimum WeChat supported API level, compared with getWXAppSupportAPI in onItemClick and
	 * sendWeixin.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private static final int THUMB_SIZE = 150;

}
