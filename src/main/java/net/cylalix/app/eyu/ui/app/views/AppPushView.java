/*
 * Shows pushed teaching items inside this layout and opens AppTeachDetailActivity when one is
 * tapped. A single item gets a full card with title, big image and content. Two or more get a
 * header for the first item and a compact list for the rest. Each render removes the previous
 * children first, and every click handler passes the item id, message id and small image URL as
 * extras.
 */
package net.cylalix.app.eyu.ui.app.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppTeachPush;
import net.cylalix.app.eyu.ui.app.AppTeachDetailActivity;
import net.cylalix.app.eyu.widget.LinearListView;

public class AppPushView extends LinearLayout{
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;

	public AppPushView(Context context) {
		this(context, null);
	}
	
	public AppPushView(Context context, AttributeSet attrs){
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Calling size() on a null list throws a NullPointerException. An empty list returns without
	 * touching the view, so whatever was shown before stays on screen.
	 */
	public void setAppPushViews(final List<AppTeachPush> appTeachPushs, final String msgId){
		int count = appTeachPushs.size();
		if(count > 0){
			if(count == 1){
				setSingleView(appTeachPushs.get(0), msgId);
			}else if(count > 1) {
				setMoreView(appTeachPushs, msgId);
			}
		}
	}
	
	private void setSingleView(final AppTeachPush appTeachPush, final String msgId){
		removeAllViews();
		// Passing this as the root attaches the inflated layout and returns this layout itself, so
		// the findViewById lookups below search the newly added children.
		View view = mInflater.inflate(R.layout.advisory_item, this);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_more = (TextView) view.findViewById(R.id.tv_view_more);
		
		tv_title.setText(appTeachPush.getTitle());
		imageLoader.displayImage(appTeachPush.getBigImage(), iv_image, EyuApplication.displayOptions(true,true));
		tv_content.setText(appTeachPush.getContent());
		
		// The whole card and the "more" text open the same detail screen. Only this single-item
		// path adds the isPush flag.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AppTeachDetailActivity.class);
				intent.putExtra("id", appTeachPush.getId());
				intent.putExtra("msgId", msgId);
				intent.putExtra("img", appTeachPush.getSmallImage());
				intent.putExtra("isPush", true);
				getContext().startActivity(intent);
			}
		});
		
		tv_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AppTeachDetailActivity.class);
				intent.putExtra("id", appTeachPush.getId());
				intent.putExtra("msgId", msgId);
				intent.putExtra("img", appTeachPush.getSmallImage());
				intent.putExtra("isPush", true);
				getContext().startActivity(intent);
			}
		});
	}
	
	private void setMoreView(List<AppTeachPush> appTeachPushs, final String msgId){
		removeAllViews();
		View view = mInflater.inflate(R.layout.app_teach_push_more, this);
		View firstView = view.findViewById(R.id.img_layout);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title_1);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		LinearListView linearListView = (LinearListView) view.findViewById(R.id.app_teach_list);
		
		// The caller guarantees at least two items, so index 0 exists and the sublist holds at
		// least one item.
		final AppTeachPush appTeachPush = appTeachPushs.get(0);
		// subList is a view over the caller's list. For example, with 4 items the header shows
		// item 0 and the adapter gets items 1 to 3.
		List<AppTeachPush> restAppTeachPushs = appTeachPushs.subList(1, appTeachPushs.size());
		tv_title.setText(appTeachPush.getTitle());
		imageLoader.displayImage(appTeachPush.getBigImage(), iv_image, EyuApplication.displayOptions(true,true));
		firstView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AppTeachDetailActivity.class);
				intent.putExtra("id", appTeachPush.getId());
				intent.putExtra("msgId", msgId);
				intent.putExtra("img", appTeachPush.getSmallImage());
				getContext().startActivity(intent);
			}
		});
		
		AppPushAdapter adapter = new AppPushAdapter(getContext(), restAppTeachPushs);
		linearListView.setAdapter(adapter);
		linearListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {

			@Override
			public void onItemClick(LinearListView parent, View view,
					int position, long id) {
				// The item is read back from the adapter rather than the outer list, so row 0 here
				// is item 1 of the original list.
				AppTeachPush appTeachPush = (AppTeachPush) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getContext(), AppTeachDetailActivity.class);
				intent.putExtra("id", appTeachPush.getId());
				intent.putExtra("img", appTeachPush.getSmallImage());
				intent.putExtra("msgId", msgId);
				getContext().startActivity(intent);
			}
		});
	}
	
	private String getXmonthXDays(String publicTime){
		String regex = "-([\\d]{2})-([\\d]{2})";
		Pattern pattern = Pattern.compile(regex);
    	Matcher matcher = pattern.matcher(publicTime);
    	String result= "";
    	if (matcher.find())
    	{
    		result = Integer.valueOf(matcher.group(1)) + "月" + matcher.group(2) + "日";
    	}
		return result;
	}
	
	
	/**
	 * Binds the remaining items to rows with a title and a small image. The resource id 0 is never
	 * used because getView inflates its own layout.
	 */
	class AppPushAdapter extends ArrayAdapter<AppTeachPush>{

		public AppPushAdapter(Context context,
				List<AppTeachPush> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppTeachPush appTeachPush = getItem(position);
			// Recycled rows are reused, and only fresh rows are inflated, without a parent.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.app_teach_push_item, null);
			}
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			
			tv_title.setText(appTeachPush.getTitle());
			imageLoader.displayImage(appTeachPush.getSmallImage(), iv_image, EyuApplication.displayOptions(true,true));
			return convertView;
		}
		
	}
	
	
}
