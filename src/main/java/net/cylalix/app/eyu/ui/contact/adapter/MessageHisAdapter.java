/*
 * Lists message search results for one conversation. Every row shows the same title and one
 * message's content, with the first case-insensitive match of the search key coloured. getView
 * inflates search_item once per recycled view and keeps its three views in a ViewHolder. It then
 * picks the avatar from the message itself: a group image for group messages, otherwise a server
 * head image. Rows are addressed only by their position in itemList, since getItem and getItemId
 * do not identify them.
 */
package net.cylalix.app.eyu.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class MessageHisAdapter extends BaseAdapter{
	private List<Message> itemList;
	private Context mContext;
	private String title;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private int selectedIndex;
	/**
	 * Search text to highlight in each row. It is treated literally, not as a regex.
	 */
	private String key;
	
	public MessageHisAdapter(Context mContext, String title,List<Message> itemList,String key) {
		this.title = title;
		this.itemList = itemList;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.key = key;
		selectedIndex = -1;
	}
	
	@Override
	public int getCount() {
		return itemList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if ( null == convertView )
		{
			convertView = mInflater.inflate(R.layout.search_item, null);
			mHolder = new ViewHolder();
			mHolder.headimg = (RoundedImageView)convertView.findViewById(R.id.search_headimg);
			mHolder.search_name = (TextView)convertView.findViewById(R.id.search_name);
			mHolder.search_detailName = (TextView)convertView.findViewById(R.id.search_detailName);
		    convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		// The title is the same for every row and is set on each bind.
		mHolder.search_name.setText(title);
		mHolder.search_detailName.setVisibility(View.VISIBLE);
		
		 String text = itemList.get(position)
				.getContent();
		// With empty content or an empty key, the detail text is not set in this call.
		if(!TextUtils.isEmpty(text)&&!TextUtils.isEmpty(key)){
			
		
		// Pattern.quote makes regex symbols in the key literal, and only the first match is
		// coloured. For example, the key "hi" in "Say Hi there" matches at start 4 and end 6,
		// covering "Hi".
		Pattern p = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(text);
		if(m.find()){
		
			SpannableStringBuilder style=new SpannableStringBuilder(text);
			// The #59d29d colour is applied as a foreground span over the match only, and the rest
			// of the text keeps the view's own colour.
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#59d29d")),m.start(),m.end(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			mHolder.search_detailName.setText(style);
		}else{
			mHolder.search_detailName.setText(text);
		}
		}
		
		Message msg = itemList.get(position);
		if (msg.getIsOpen()) { // 群聊会话的头像
			boolean gisOpen = msg.getIsOpen();
			String _gPhoto = msg.getPhoto();
			if (!TextUtils.isEmpty(_gPhoto) && new File(_gPhoto).exists()) {
				_gPhoto = "file://" + _gPhoto;
			} else if (gisOpen) {
				_gPhoto = "drawable://contanct_group";
			} else {
				_gPhoto = "drawable://ico_group";
			}
			ImageLoader.getInstance().displayImage(_gPhoto, mHolder.headimg, displayOptions());
		} else {
			// Other messages load the head image from QUERYHEADBYID plus the message's to-id. This
			// happens only when the holder has an image view and the message's from-id is
			// non-empty.
			if (mHolder.headimg != null
					&& !TextUtils.isEmpty(msg.getFromId())) {
				ImageLoader.getInstance().displayImage(
						HttpActions.QUERYHEADBYID + msg.getToId(), mHolder.headimg,
						displayOptions());
			}
		}
		return convertView;
	}
	class ViewHolder{
		  RoundedImageView headimg;
		  TextView search_name;
		  TextView search_detailName;
	}
	/**
	 * Static and rebuilt on each call. It caches in memory and on disk, and shows the small
	 * default avatar while loading, for empty URIs and on failure.
	 */
	public static DisplayImageOptions displayOptions(){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder
		    .cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.resetViewBeforeLoading(true)
			.showImageOnLoading(R.drawable.ico_user_default_small)
			.showImageForEmptyUri(R.drawable.ico_user_default_small)
			.showImageOnFail(R.drawable.ico_user_default_small)
			.bitmapConfig(Bitmap.Config.RGB_565);
			
		return builder.build();
	}
}
