/*
 * Fills a grid of ArticleType cells, where each one is either an article tile or the special add
 * cell. Cell views are cached by position and the recycled view the grid passes in is ignored, so
 * each position keeps its own view. Positions in the Set given to the constructor show the
 * article's background image with its title over it. Other positions show the article image
 * without a title. The type icon and name are shown on every article tile but hidden on the add
 * cell.
 */
package net.cylalix.app.eyu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ArticleType;

public class AppTeachGridAdapter extends ArrayAdapter<ArticleType>
{
	private LayoutInflater mLayoutInflater;
	/**
	 * Views keyed by adapter position; WeakHashMap holds its keys weakly, so an entry can be
	 * dropped and that position's view inflated again.
	 */
	private WeakHashMap<Integer, View> weakHashMap=new WeakHashMap<Integer, View>();
	/**
	 * Positions that show the background image and title; the caller's Set is kept by reference,
	 * so later changes to it show on the next getView.
	 */
	private Set<Integer> mIntegers;

	public AppTeachGridAdapter(Context context, List<ArticleType> list, Set<Integer> integers)
	{
		super(context, 0, list);
		mLayoutInflater = LayoutInflater.from(context);
		mIntegers = integers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ArticleType teach = getItem(position);

		// The incoming convertView is replaced by this position's cached view, so a view is never
		// moved to another position and the state set on it earlier is still there.
		convertView = weakHashMap.get(position);
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.app_teach_grid_item, null);
		}
		ImageView iv_teach_icon = (ImageView) convertView.findViewById(R.id.iv_article);
		ImageView iv_teach_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
		TextView tv_teach_name = (TextView) convertView.findViewById(R.id.tv_article_type);
		TextView tv_teach_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView btn_add_teach = (TextView) convertView.findViewById(R.id.btn_add);
		View typeView=convertView.findViewById(R.id.type_layout);
		// The add cell hides the icon and name views and clears the background image.
		if (teach.getIsAdd())
		{
			btn_add_teach.setVisibility(View.VISIBLE);
			iv_teach_icon.setVisibility(View.GONE);
			tv_teach_name.setVisibility(View.GONE);
			// Cancels any image request still pending for this view, so an earlier load cannot
			// fill the background after it has been cleared.
			ImageLoader.getInstance().cancelDisplayTask(iv_teach_bg);
			iv_teach_bg.setImageDrawable(null);
			convertView.setBackgroundColor(Color.parseColor("#dddddd"));
			typeView.setBackgroundResource(R.drawable.icon_appteach_title_bg_transparent);
			tv_teach_title.setVisibility(View.GONE);
		} 
		else
		{
			// Clears the grey that the add cell sets, in case this view once showed the add cell.
			convertView.setBackgroundColor(Color.TRANSPARENT);
			if(mIntegers.contains(position)){
				typeView.setBackgroundResource(R.drawable.icon_appteach_title_bg_transparent);
				ImageLoader.getInstance().displayImage(teach.getArticleBgImage(), iv_teach_bg, EyuApplication.defaultOptions());	
				tv_teach_title.setVisibility(View.VISIBLE);
				tv_teach_title.setText(teach.getArticleTitle());
			}else{
				typeView.setBackgroundResource(R.drawable.icon_appteach_title_bg);
				ImageLoader.getInstance().displayImage(teach.getArticleImage(), iv_teach_bg, EyuApplication.defaultOptions());	
				tv_teach_title.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(teach.getArticleTypeImage(), iv_teach_icon, EyuApplication.defaultOptions());
			tv_teach_name.setText(teach.getArticleTypeName());
			iv_teach_icon.setVisibility(View.VISIBLE);
			tv_teach_name.setVisibility(View.VISIBLE);

			btn_add_teach.setVisibility(View.GONE);
		}
		weakHashMap.put(position, convertView);
		return convertView;
	}

}
