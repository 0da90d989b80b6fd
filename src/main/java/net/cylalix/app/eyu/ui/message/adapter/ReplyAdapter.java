/*
 * Turns a list of chat Message records into list rows for a chat screen, each message being either
 * a text or an image bubble. Each message is placed on the left (received) or right (sent) side.
 * getItemViewType picks one of four row kinds from the message direction and sub-type. getView
 * inflates or reuses a row and hands the message to a matching view-holder's setData, which fills
 * the bubble, avatar, sender name and timestamp. Upload-progress events arrive through EventBus
 * into onEventMainThread, which updates the shared Message objects and triggers a redraw. Tapping
 * an image runs previewPhoto, which queries the local DAO for all image messages and opens a
 * gallery at the tapped one.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageUtil;
import net.cylalix.app.eyu.widget.EmojiTextView;
import net.cylalix.app.eyu.widget.FillProgressBar;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter does not copy the message list, so changes the caller makes to it show up on the
 * next notifyDataSetChanged.
 */
public class ReplyAdapter extends BaseAdapter {
	private Context mContext;
	private List<Message> messages;

	/**
	 * The four row kinds must stay in the range 0..TYPE_MAX_COUNT-1, because ListView uses them as
	 * indexes into its recycle pools.
	 */
	public static final int TYPE_TEXT_L = 0x00;
	public static final int TYPE_TEXT_R = 0x01; // 右边文字
	public static final int TYPE_IMAGE_L = 0x02;
	public static final int TYPE_IMAGE_R = 0x03; // 右边图片

	private int isGroup;

	private static final int TYPE_MAX_COUNT = 4;


	/**
	 * The adapter registers itself with the default EventBus here, so upload-progress Bundles
	 * start arriving through onEventMainThread as soon as the adapter is built.
	 */
	public ReplyAdapter(Context context, List<Message> chatlist) {

		mContext = context;
		messages = chatlist;
		EventBus.getDefault().register(this);

	}


	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it changes whenever messages are inserted above a row.
		return position;
	}

	/**
	 * Sub-type 0 maps to a text row and 2 to an image row on the message's side. Any other value
	 * keeps the initial TYPE_TEXT_R, even for a received message; for example, received with
	 * sub-type 1 gives 1. A non-empty sub-type must be a decimal integer, or parseInt throws
	 * NumberFormatException.
	 */
	public int getItemViewType(int position) {
		Message message = (Message) getItem(position);
		// An empty or null sub-type counts as 0, i.e. text.
		int subType = TYPE_TEXT_L;
		if (!TextUtils.isEmpty(message.getSubType())) {
			subType = Integer.parseInt(message.getSubType());
		}
		int viewType = TYPE_TEXT_R;
		// subType: 0 文字, 2 图片
		if (message.getFromOrTo() == Constant.MsgWay.RECEIVE) {
			switch (subType) {
				case 0:
					viewType = TYPE_TEXT_L;
					break;

				case 2:
					viewType = TYPE_IMAGE_L;
					break;
			}
		} else {
			switch (subType) {
				case 0:
					viewType = TYPE_TEXT_R;
					break;

				case 2:
					viewType = TYPE_IMAGE_R;
					break;
			}
		}
		return viewType;
	}


	/**
	 * Must match the number of distinct values getItemViewType can return, or a recycled row could
	 * come back with a holder of the wrong class and fail the cast in the reuse branch.
	 */
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}


	/**
	 * A fresh row gets its holder stored as the view tag. A recycled row, which ListView only
	 * offers for the same view type, has its holder read back from the tag. Both paths then call
	 * setData, so every bind rewrites all visible state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		Message message = (Message) this.getItem(position);

		int type = getItemViewType(position);
		ViewHolderTextL textLHolder;
		ViewHolderImageR imageRHolder;


		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			switch (type) {
				case TYPE_TEXT_L:

					convertView = inflater.inflate(
							R.layout.chatting_item_from, null);

					textLHolder = new ViewHolderTextL(convertView);
					textLHolder.setData(message);
					convertView.setTag(textLHolder);

					break;

				case TYPE_TEXT_R:
					convertView = inflater.inflate(
							R.layout.chatting_item_to, null);
					ViewHolderTextR textRHolder = new ViewHolderTextR(convertView);

					textRHolder.setData(message);
					convertView.setTag(textRHolder);

					break;

				case TYPE_IMAGE_L:
				case TYPE_IMAGE_R:

					// Left and right image rows differ only in layout; both use ViewHolderImageR,
					// whose ids must exist in both layouts.
					convertView = inflater.inflate(type == TYPE_IMAGE_L
							? R.layout.chatting_item_from_picture : R.layout.chatting_item_to_picture, null);
					imageRHolder = new ViewHolderImageR(convertView);

					imageRHolder.setData(message);
					convertView.setTag(imageRHolder);

					break;

				// getItemViewType only ever returns the four constants, so this branch never runs;
				// a row from it would carry no tag.
				default:
					convertView = inflater.inflate(
							R.layout.chatting_item_to, null);

					break;
			}

		} else {
			switch (type) {
				case TYPE_TEXT_L:

					textLHolder = (ViewHolderTextL) convertView.getTag();
					textLHolder.setData(message);

					break;

				case TYPE_TEXT_R:
					ViewHolderTextR textRHolder = (ViewHolderTextR) convertView.getTag();

					textRHolder.setData(message);


					break;

				case TYPE_IMAGE_L:
				case TYPE_IMAGE_R:
					imageRHolder = (ViewHolderImageR) convertView.getTag();

					imageRHolder.setData(message);

					break;


			}

		}
		return convertView;
	}

	/**
	 * Caches the child views of a text bubble so each rebind skips findViewById. The constructor
	 * and setData must run in that order.
	 */
	class ViewHolderTextL {

		/**
		 * Stays false when the holder was built from a null view, in which case setData does
		 * nothing.
		 */
		private boolean hasInit = false;

		public ViewHolderTextL(View convertView) {
			if(convertView != null){
				chatting_frame = (FrameLayout) convertView.findViewById(R.id.chatting_frame);
				emojiTextView = (EmojiTextView) convertView.findViewById(R.id.chatting_content_itv);
				emojiTextDes = (EmojiTextView) convertView.findViewById(R.id.chatting_content_des);
				line = convertView.findViewById(R.id.line);
				photoView = (RoundedImageView) convertView.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) convertView.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) convertView.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) convertView.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}

		}

		/**
		 * 聊天气泡
		 */
		public FrameLayout chatting_frame;
		/**
		 * 聊天内容
		 */
		public EmojiTextView emojiTextView;

		/**
		 * 分割线
		 */
		public View line;
		/**
		 * 通知描述
		 */
		public EmojiTextView emojiTextDes;
		public ImageView iv_state;

		/**
		 * 头像
		 */
		public RoundedImageView photoView;
		/**
		 * 名字
		 */
		public TextView senderuser;
		/**
		 * 时间
		 */
		public TextView timetv;

		/**
		 * Content containing "{" is read as JSON. "title" becomes the main text, and a non-empty
		 * "content" shows the divider line and description. Invalid JSON falls back to the raw
		 * text with both extras hidden. Every branch sets the visibility of line and emojiTextDes,
		 * because the row may be recycled from a message that showed them.
		 */
		public void setData(Message message) {

			if (hasInit) {

				String msgContent = message.getContent();

				// 内容含"{"时按JSON解析, 显示标题和描述
				if (!TextUtils.isEmpty(msgContent) && msgContent.contains("{")) {

					try {

						JSONObject jsonObject = new JSONObject(msgContent);
						if (jsonObject != null) {

							// optString returns an empty string for a missing key, so a JSON
							// message without "title" shows blank main text.
							String title = jsonObject.optString("title");
							emojiTextView.setText(title);
							String des = jsonObject.optString("content");
							if (!TextUtils.isEmpty(des)) {
								line.setVisibility(View.VISIBLE);
								emojiTextDes.setVisibility(View.VISIBLE);
								emojiTextDes.setText(des);
							} else {
								line.setVisibility(View.GONE);
								emojiTextDes.setVisibility(View.GONE);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						emojiTextView.setText(msgContent);
						line.setVisibility(View.GONE);
						emojiTextDes.setVisibility(View.GONE);
					}

				} else {
					emojiTextView.setText(msgContent);
					line.setVisibility(View.GONE);
					emojiTextDes.setVisibility(View.GONE);
				}

				// Only received messages show a sender name; when the name is empty, one of two
				// fixed team names is used, chosen by HttpActions.IS_DIANDI.
				if (message.getFromOrTo() == Constant.MsgWay.RECEIVE) {
					senderuser.setVisibility(View.VISIBLE);
					String fromName = message.getFromName();
					if (TextUtils.isEmpty(fromName)) {
						if (HttpActions.IS_DIANDI) {
							fromName = "点滴100团队";
						} else {
							fromName = "西陵云学堂团队";
						}

					}
					senderuser.setText(fromName);

					senderuser.setVisibility(View.VISIBLE);
				} else {
					senderuser.setVisibility(View.GONE);
				}


				// Sent messages load the current user's avatar from QUERYHEADBYID plus the stored
				// person id; all others show a bundled drawable URI.
				if (photoView != null && message.getFromOrTo() == Constant.MsgWay.SEND) {
					ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+EyuPreference.I().getPersonId(), photoView,
							EyuApplication.defaultOptions());
				} else {
					ImageLoader.getInstance().displayImage("drawable://main_feedback_new_ico", photoView,
							EyuApplication.defaultOptions());
				}

				// The timestamp is hidden when this message is within two minutes (120000 ms) of
				// the previous one. For example, 90000 ms is hidden, while 0, a negative gap or
				// 150000 ms shows the date.
				long differ = message.getDifferTime();
				//两分钟
				if(differ < 120000 && differ > 0){
					timetv.setVisibility(View.GONE);
				}else{
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, message.getCreateTime()));
				}
			}
		}
	}

	/**
	 * Same binding rules as ViewHolderTextL, used for right-side text rows and looked up from the
	 * same view ids in the outgoing layout.
	 */
	class ViewHolderTextR {

		private boolean hasInit = false;

		public ViewHolderTextR(View convertView) {
			if(convertView != null){
				chatting_frame = (FrameLayout) convertView.findViewById(R.id.chatting_frame);
				emojiTextView = (EmojiTextView) convertView.findViewById(R.id.chatting_content_itv);
				emojiTextDes = (EmojiTextView) convertView.findViewById(R.id.chatting_content_des);
				line = convertView.findViewById(R.id.line);
				photoView = (RoundedImageView) convertView.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) convertView.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) convertView.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) convertView.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}

		}

		/**
		 * 聊天气泡
		 */
		public FrameLayout chatting_frame;
		/**
		 * 聊天内容
		 */
		public EmojiTextView emojiTextView;

		/**
		 * 分割线
		 */
		public View line;
		/**
		 * 通知描述
		 */
		public EmojiTextView emojiTextDes;
		public ImageView iv_state;

		/**
		 * 头像
		 */
		public RoundedImageView photoView;
		/**
		 * 名字
		 */
		public TextView senderuser;
		/**
		 * 时间
		 */
		public TextView timetv;

		public void setData(Message message) {

			if (hasInit) {

				String msgContent = message.getContent();

				// 内容含"{"时按JSON解析, 显示标题和描述
				if (!TextUtils.isEmpty(msgContent) && msgContent.contains("{")) {

					try {

						JSONObject jsonObject = new JSONObject(msgContent);
						if (jsonObject != null) {

							String title = jsonObject.optString("title");
							emojiTextView.setText(title);
							String des = jsonObject.optString("content");
							if (!TextUtils.isEmpty(des)) {
								line.setVisibility(View.VISIBLE);
								emojiTextDes.setVisibility(View.VISIBLE);
								emojiTextDes.setText(des);
							} else {
								line.setVisibility(View.GONE);
								emojiTextDes.setVisibility(View.GONE);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						emojiTextView.setText(msgContent);
						line.setVisibility(View.GONE);
						emojiTextDes.setVisibility(View.GONE);
					}

				} else {
					emojiTextView.setText(msgContent);
					line.setVisibility(View.GONE);
					emojiTextDes.setVisibility(View.GONE);
				}

				if (message.getFromOrTo() == Constant.MsgWay.RECEIVE) {
					senderuser.setVisibility(View.VISIBLE);
					String fromName = message.getFromName();
					if (TextUtils.isEmpty(fromName)) {
						if (HttpActions.IS_DIANDI) {
							fromName = "点滴100团队";
						} else {
							fromName = "西陵云学堂团队";
						}

					}
					senderuser.setText(fromName);

					senderuser.setVisibility(View.VISIBLE);
				} else {
					senderuser.setVisibility(View.GONE);
				}


				if (photoView != null && message.getFromOrTo() == Constant.MsgWay.SEND) {
					ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+EyuPreference.I().getPersonId(), photoView,
							EyuApplication.defaultOptions());
				} else {
					ImageLoader.getInstance().displayImage("drawable://main_feedback_new_ico", photoView,
							EyuApplication.defaultOptions());
				}

				// Same two-minute rule as the left text holder, written as 2*60*1000 = 120000 ms.
				long differ = message.getDifferTime();
				//两分钟
				if(differ < 2 *60*1000 && differ > 0){
					timetv.setVisibility(View.GONE);
				}else{
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, message.getCreateTime()));
				}
			}
		}
	}

	/**
	 * Serves both left and right image rows. It holds the picture, the upload-state icon, a
	 * progress overlay and the avatar and sender views.
	 */
	class ViewHolderImageR {

		private boolean hasInit = false;

		public ViewHolderImageR(View convertView) {
			if(convertView != null){
			   this.chatting_frame = (FrameLayout) convertView.findViewById(R.id.chatting_frame);
				svgImageView = (RoundedImageView) convertView.findViewById(R.id.chatting_content_iv);

				photoView = (RoundedImageView) convertView.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) convertView.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) convertView.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) convertView.findViewById(R.id.chatting_state_iv);
				picProgress = (FillProgressBar) convertView.findViewById(R.id.progressBar2);
				rootLayout = (LinearLayout) convertView.findViewById(R.id.pic_item_root);
				hasInit = true;
			}

		}

		/**
		 * 聊天图片
		 */
		public RoundedImageView svgImageView;

		/**
		 *聊天气泡
		 */
		public FrameLayout chatting_frame;
		public ImageView iv_state;
		public LinearLayout rootLayout;
		public FillProgressBar picProgress;
		/**
		 * 头像
		 */
		public RoundedImageView photoView;
		/**
		 * 名字
		 */
		public TextView senderuser;
		/**
		 * 时间
		 */
		public TextView timetv;

		/**
		 * Binds an image message. It shows the upload state, resolves the image source and its
		 * size, sizes the picture view, then loads the picture and avatar and attaches click
		 * handlers. Everything from the image load onward is skipped when getRealScaleSize returns
		 * null.
		 */
		public void setData(final Message message) {

			if (hasInit) {
				String imgUrl = null;

				// A non-empty old content takes priority over the current content as the image
				// source.
				String oldContent = message.getOldContent();

				if(!TextUtils.isEmpty(oldContent)){
					imgUrl = message.getOldContent();
				}else{
					imgUrl = message.getContent();
				}

				final int groupId = message.getIsGroup();
				final String id = message.getFromId();
				final String name = message.getFromName();
				long mTime = message.getCreateTime();

				int state = message.getState();
				final float progress = message.getPicProgress();

				// A null upload flag counts as 1. Value 1 hides both the progress overlay and the
				// state icon; 2 shows the resend icon; any other value shows the overlay and a
				// sending icon whose frame animation is started if it is an AnimationDrawable.
				int uploadImgState = 1;
				try{
					if(message.isImgSendSuccess() != null){
						uploadImgState = message.isImgSendSuccess();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				if(uploadImgState == 1){
					picProgress.setVisibility(View.GONE);
					iv_state.setVisibility(View.GONE);

				}else if(uploadImgState == 2){

					picProgress.setVisibility(View.GONE);
					iv_state.setVisibility(View.VISIBLE);
					iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_resending));
				}else{

					picProgress.setVisibility(View.VISIBLE);
					iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sending_load));

					iv_state.setVisibility(View.VISIBLE);
					Drawable drawable = iv_state.getDrawable();
					if (drawable != null && drawable instanceof AnimationDrawable) {
						AnimationDrawable loadingDrawable = (AnimationDrawable) drawable;
						loadingDrawable.start();
					}

				}
				int img_w = 0;
				int img_h = 0;
				// 网络图片内容格式: url,宽,高
				if(imgUrl.startsWith("http")){
					String[] imgUrls =  imgUrl.split(",");
					imgUrl = imgUrls[0];
					img_w = Integer.parseInt(imgUrls[1]);
					img_h = Integer.parseInt(imgUrls[2]);
				}else{


					ImageSize localSize = ImageUtil.getLocalImgSize(imgUrl);
					imgUrl = "file://"+ imgUrl;
					if(localSize != null){
						img_w = localSize.getWidth();
						img_h = localSize.getHeight();
					}
				}

				// The scaled size drives the picture view's layout, and later the overlay's, so
				// both cover the same area.
				final ImageSize scaleSize = ImageUtil.getRealScaleSize(img_w, img_h,false);
				if(scaleSize != null){
					svgImageView.setLayoutParams(new FrameLayout.LayoutParams(scaleSize.getWidth(),scaleSize.getHeight()));
					ImageLoader.getInstance().displayImage(imgUrl,
							svgImageView, EyuApplication.displayOptionsForChatImg(true,true,true), new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String s, View view) {

								}

								@Override
								public void onLoadingFailed(String s, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String s, View view, Bitmap bitmap) {
									// Once the bitmap is shown, the progress overlay is resized to
									// match it and set to the progress captured when this row was
									// bound. Later progress arrives through a rebind, not through
									// this listener.
									picProgress.setLayoutParams(new FrameLayout.LayoutParams(scaleSize.getWidth(),scaleSize.getHeight()));
									picProgress.setProgress(progress);
								}

								@Override
								public void onLoadingCancelled(String s, View view) {

								}
							});
					// The sender id is stored as the avatar's tag so the avatar click handler can
					// read it back after the row is rebound.
					ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + id, photoView,
							EyuApplication.defaultOptions());
					photoView.setTag(id);
					senderuser.setVisibility(View.GONE);

					// Image rows use a one-minute (60000 ms) gap instead of the two minutes used
					// for text rows, with the same rule that a zero or negative gap always shows
					// the date.
					long differ = message.getDifferTime();
					//一分钟
					if(differ < 60000 && differ > 0){
						timetv.setVisibility(View.GONE);
					}else{
						timetv.setVisibility(View.VISIBLE);
						timetv.setText(DateUtil.getDateStr(mContext, mTime));
					}


					// Tapping the state icon switches it to the sending drawable; an empty message
					// id also shows a short toast.
					iv_state.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							String id = message.getMsgId();
							if (TextUtils.isEmpty(id)) {
								Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
							}
							iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sending_load));
						}
					});

					chatting_frame.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							previewPhoto(message);
						}
					});

					// Action 0 is ACTION_DOWN and 1 is ACTION_UP, so the avatar dims while
					// pressed. Returning false lets the click listener still receive the tap.
					photoView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (0 == event.getAction()) {
								photoView.setAlpha(180);
							} else if (1 == event.getAction()) {
								photoView.setAlpha(255);
							}
							return false;
						}
					});


					// Opens the profile screen for anyone but the current user. The User is built
					// from the tag id, the current text of senderuser and the message's user type.
					photoView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							String fromId = (String) photoView.getTag();
							String fromName = senderuser.getText().toString();

							if (!fromId.equals(EyuPreference.I().getPersonId())) {
								User contact = new User();
								contact.setPersonId(fromId);
								contact.setName(fromName);
								contact.setUserType(message.getUserType());
								Intent intent = new Intent(mContext,
										OtherUserInfoActivity.class);
								intent.putExtra("user", contact);
								mContext.startActivity(intent);
							}

						}
					});
				}

			}
		}
	}

	/**
	 * Builds a gallery of all stored image messages (type 22, sub-type "2") in ascending creation
	 * time and opens it at the tapped message. This does not depend on which conversation is on
	 * screen.
	 */
	private void previewPhoto(Message message) {

		ImagePackage imagePackage = new ImagePackage();
		List<String> urls = new ArrayList<String>();

		// Stays 0 when no stored content equals the tapped message's content, so the gallery then
		// opens at the first image.
		int adapterPosition = 0;

		int isGroup = message.getIsGroup();
		String id = message.getToId();

		DaoSession daoSession = EyuApplication.I.getDaoSession();
		MessageDao messageDao = daoSession.getMessageDao();

		QueryBuilder<Message> mQb = messageDao.queryBuilder();
		mQb.where(MessageDao.Properties.Type.eq(22));
		mQb.where(MessageDao.Properties.SubType
				.eq("2"));
		mQb.orderAsc(MessageDao.Properties.CreateTime);

		List<Message> mList = mQb.list();
		if (mList != null && mList.size() > 0) {

			// The start index is taken as urls.size() before the add, i.e. the index the match
			// will get. For example, with contents A, B, C and B tapped, the index is 1. Entries
			// with empty content are skipped and do not shift indexes. If the same content appears
			// twice, the later one wins.
			for (int i = 0; i < mList.size(); i++) {
				Message m = mList.get(i);
				String content = m.getContent();

				if (!TextUtils.isEmpty(content)) {
					if (content.equals(message.getContent())) {
						adapterPosition = urls.size();
					}
					String actUrl = getActUrl(content);
					urls.add(actUrl);
				}
			}

		}

		imagePackage.setUrls(urls);

		WorkExtraUtil.openPic(mContext, imagePackage, adapterPosition);
	}


	private String getActUrl(String imgContent) {

		if(!TextUtils.isEmpty(imgContent) && imgContent.contains(",")){

			String[] imgUrlS = imgContent.split(",");
			imgContent = imgUrlS[0];
			return imgContent;
		}else{
			return imgContent;
		}
	}

	/**
	 * 正在压缩上传的图片进度监听
	 */
	public void onEventMainThread(Bundle bundle){
		// EventBus calls this on the main thread, so the message list can be changed and
		// notifyDataSetChanged called directly. Only Bundles whose "upload_img_progress" key is
		// "onLoading" or "loadend" are acted on.
		if(bundle != null){

			// The "cmsId" is compared with each message id in string form, so cmsId 42 matches a
			// message whose id is "42". Only the first match is updated, and the loop stops after
			// redrawing.
			String type = bundle.getString("upload_img_progress");
			if(!TextUtils.isEmpty(type) && type.equals("onLoading")){

				//进度
				long cmsId = bundle.getLong("cmsId");
				float temp_progress = bundle.getFloat("progress");
				if(messages != null){

					int messagesSize = messages.size();
					for(int i=0;i<messagesSize;i++){
						Message message = messages.get(i);
						String msgId = message.getMsgId();
						if(!TextUtils.isEmpty(msgId) && msgId.equals(String.valueOf(cmsId))){
							// Progress is stored on the shared Message so the next setData passes
							// it to the overlay after the image loads.
							message.setPicProgress(temp_progress);
							notifyDataSetChanged();
							break;
						}
					}
				}


			}else if(!TextUtils.isEmpty(type) && type.equals("loadend")){

				// The "status" value becomes the upload flag that ViewHolderImageR.setData reads:
				// 1 hides the indicators, 2 shows the resend icon, and any other value keeps the
				// sending state.
				long cmsId = bundle.getLong("cmsId");
				int state = bundle.getInt("status");

				if(messages != null){

					int messagesSize = messages.size();
					for(int i=0;i<messagesSize;i++){
						Message message = messages.get(i);
						String msgId = message.getMsgId();
						if(!TextUtils.isEmpty(msgId) && msgId.equals(String.valueOf(cmsId))){
							message.setImgSendSuccess(state);
							notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
}
