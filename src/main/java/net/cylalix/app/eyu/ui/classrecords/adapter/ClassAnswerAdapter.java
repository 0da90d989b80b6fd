/*
 * Binds a list of answer records to rows that show a preview image, the answer with a
 * right-or-wrong marker, and the class-wide correct rate. getView reuses each row through its
 * tagged ViewHolder and loads the preview through ImageLoader with options from displayOptions. It
 * then hands the text fields to parseContent. Tapping an image collects every preview URL in the
 * list at that moment and opens the picture viewer at the tapped position through
 * WorkExtraUtil.openPic, passing the bean list and the INTERACTIVECA key as well. The list is held
 * by reference, so changes the caller makes appear on the next bind.
 */
package net.cylalix.app.eyu.ui.classrecords.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassRecDetailInfo;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

public class ClassAnswerAdapter extends BaseAdapter {
	/**
	 * Passed to openPic along with the bean list. The board and writing adapters call openPic
	 * without any such key.
	 */
	public static final String INTERACTIVECA = "InteractiveclassAnswerbean";

	private Activity context;

	private List<ClassRecDetailInfo.DataBean.ResListBean> mAnswerClass;

	/**
	 * boardList must be non-null because getCount calls size on it. Building the adapter also
	 * calls addClassRecordsEvent with a fixed event key each time.
	 */
	public ClassAnswerAdapter(Activity context, List<ClassRecDetailInfo.DataBean.ResListBean> boardList) {
		this.context = context;
		this.mAnswerClass = boardList;

		UmengEvent.addClassRecordsEvent(context, "action_class_histiory_http_detail_childanswer");
	}

	@Override
	public int getCount() {
		return mAnswerClass.size();
	}

	@Override
	public Object getItem(int position) {
		return mAnswerClass.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@TargetApi(10)
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with a null parent means the layout_ attributes on the XML root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_interactiveclass_answer, null);
			viewHolder = new ViewHolder();
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.img_pic_board);
			viewHolder.mRate = (TextView) convertView.findViewById(R.id.item_interactive_answer_rate);
			viewHolder.mAnswer = (TextView) convertView.findViewById(R.id.item_interactive_answer);
			viewHolder.item_interactive_child_answer = (TextView)convertView.findViewById(R.id.item_interactive_child_answer);
			viewHolder.item_interactive_child_answer_rear = (TextView)convertView.findViewById(R.id.item_interactive_child_answer_rear);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ClassRecDetailInfo.DataBean.ResListBean bean = mAnswerClass.get(index);
		// displayOptions builds a new options object on every bind. resetViewBeforeLoading clears
		// the image a recycled row still shows before the new one arrives.
		ImageLoader.getInstance().displayImage(bean.getPreviewUrl(), viewHolder.pic, displayOptions(true, true));
		// A new listener replaces the old one on each bind, so a recycled row opens the index it
		// was last bound to, not the one it was first created for.
		viewHolder.pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> images = new ArrayList<String>();
				// URLs are gathered from the whole list when the image is tapped, so the viewer
				// can page through every preview. For example, tapping row 2 of 5 opens five
				// images starting at index 2.
				for (ClassRecDetailInfo.DataBean.ResListBean bean : mAnswerClass) {
					images.add(bean.getPreviewUrl());
				}
				ImagePackage imagePackage = new ImagePackage();
				imagePackage.setUrls(images);
				imagePackage.setObjectBeanList(mAnswerClass);
				//index 为了显示当前点击的模块
				//INTERACTIVECA 区别不同的界面
				WorkExtraUtil.openPic(context, imagePackage, index, INTERACTIVECA);
			}
		});
		parseContent(viewHolder,bean);
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
		TextView mAnswer;
		TextView mRate;
		TextView item_interactive_child_answer;
		TextView item_interactive_child_answer_rear;
	}

	/**
	 * Builds the same options as displayOptions plus webVideo(true). It is static, so it can be
	 * used without an adapter instance.
	 */
	public static DisplayImageOptions displayVideoOptions(boolean saveInMemory, boolean saveLocal) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(saveInMemory);
		builder.cacheOnDisk(saveLocal);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.webVideo(true);
		builder.resetViewBeforeLoading(true);
		return builder.build();
	}

	public DisplayImageOptions displayOptions(boolean saveInMemory, boolean saveLocal) {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(saveInMemory);
		builder.cacheOnDisk(saveLocal);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(true);
		// RGB_565 stores two bytes per pixel with no alpha channel, which is half the memory of
		// ARGB_8888.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}



	/**
	 * getMetanswer must be non-null because equals is called on it, and getClassbingorate must be
	 * non-null as well. Equal answers take the first branch, including when both are empty, and
	 * each branch sets its own text color.
	 */
	private void parseContent(ViewHolder holder, ClassRecDetailInfo.DataBean.ResListBean bean){
		if(bean.getMetanswer().equals(bean.getAnserbingo()) ){
			holder.item_interactive_child_answer.setTextColor(Color.parseColor("#2ac69e"));
			// An empty answer clears the text, which may belong to a recycled row.
			if(!TextUtils.isEmpty(bean.getMetanswer())){
				holder.item_interactive_child_answer.setText(bean.getMetanswer());
			}else{
				holder.item_interactive_child_answer.setText("");
			}
            holder.item_interactive_child_answer_rear.setText("（回答正确）");
		}else{
			holder.item_interactive_child_answer.setTextColor(Color.parseColor("#fd585c"));
			if(!TextUtils.isEmpty(bean.getMetanswer())){
				holder.item_interactive_child_answer.setText(bean.getMetanswer());
			}else{
				holder.item_interactive_child_answer.setText("");
			}
			// A wrong answer is followed by the right answer. When the right answer is empty, a
			// fixed text is shown instead.
			if(!TextUtils.isEmpty(bean.getAnserbingo())){
				holder.item_interactive_child_answer_rear.setText("（正确答案:"+bean.getAnserbingo()+")");
			}else{
				holder.item_interactive_child_answer_rear.setText("（正确答案无)");
			}
		}
		// A rate that already contains % is shown as given. Otherwise it is read as a fraction, so
		// "0.856" becomes Math.round(85.6) = 86 and shows as 86%. A value that is neither form
		// throws NumberFormatException from Float.valueOf.
		if(bean.getClassbingorate().contains("%")){
			holder.mRate.setText("全班答对率:"+bean.getClassbingorate());
		}else{
			holder.mRate.setText("全班答对率:" + Math.round(Float.valueOf(bean.getClassbingorate()) * 100) + "%");
		}
	}


}
