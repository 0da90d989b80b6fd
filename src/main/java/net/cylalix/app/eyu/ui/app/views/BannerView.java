/*
 * Runs a rotating banner of top articles: a ViewPager of big images, a title line and a row of
 * dots, one per article. setAdViewList installs the pages and dots. The page change listener keeps
 * currIndex, mCurrentId, the title and the dots in step. A single-thread scheduled executor runs
 * while the view is attached and posts the next page index to a main-thread Handler.
 * dispatchTouchEvent treats a touch that ends with little horizontal travel as a tap and opens the
 * current article.
 */
package net.cylalix.app.eyu.ui.app.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppTeachTopArticle;
import net.cylalix.app.eyu.ui.app.AppTeachDetailActivity;

public class BannerView extends LinearLayout{
	private Context mContext;
	private ViewPager viewPager;
	private LinearLayout dotLayout; 
	private List<DotView> dots = new ArrayList<DotView>(); 
	private TextView tvAds;
	private int oldPosition = 0;
	private int currIndex = 0;
	private int AdSize = 0;
	private List<AppTeachTopArticle> ads;
	/** 当前广告图ID **/
	private int mCurrentId = 0;
	/** 广告轮播切换周期(秒) **/
	private int nodifyTime = 10;

	/** 要定时执行的任务 **/
	private ScheduledExecutorService mScheduledExecutorService;
	
	public BannerView(Context context) {
		this(context, null);
	}
	
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflate(mContext, R.layout.banner, this);
		
		tvAds = (TextView) findViewById(R.id.content);
		viewPager = (ViewPager) findViewById(R.id.ad_ViewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dots_layout);
	}

	/**
	 * A null or empty list returns early, so the old adapter, dots and indices are kept.
	 */
	public void setAdViewList(List<AppTeachTopArticle> adlist){
		if(adlist == null || adlist.size() <= 0){
			return;
		}
		this.ads = adlist;
		// The indices are reset so positions from an earlier, possibly longer list are not used on
		// the new one.
		oldPosition = 0;
		currIndex = 0;
		mCurrentId = 0;
		AdSize = adlist.size();
		if(AdSize != 0){
			viewPager.setAdapter(new BannerAdapter(adlist));
			viewPager.setCurrentItem(0);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			
			AppTeachTopArticle ad = adlist.get(0);
			tvAds.setText(ad.getTitle());
			setVisibility(View.VISIBLE);
			
			dots.clear();
			dotLayout.removeAllViews();
			// Dot i stands for page i. The selected page is marked with dot_normal and the others
			// with dot_focused, matching what onPageSelected sets.
			for(int i=0;i<AdSize;i++){
				DotView dotView = new DotView(getContext());
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = 10;//设置小圆点左右之间的间隔
		        params.rightMargin = 10;
		        //设置默认点位显示图片（默认点位在最左边）
		        if (i == 0) {
		        	dotView.setDotBackground(R.drawable.dot_normal);
				}else {  
					dotView.setDotBackground(R.drawable.dot_focused);
				}
		        //把 dotView对象保存在集合中
		        dots.add(dotView);
		        dotLayout.addView(dotView, params);
			}
		}
		
	}
	
	/**
	 * Records where the touch began (ACTION_DOWN), for measuring travel on later events.
	 */
	private int startX;
	private int starty;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
			return false;
		}else {
			// Tap and scroll detection only runs when a child consumed the event.
			boolean intercept = super.dispatchTouchEvent(ev);
			if (intercept) {
				// Touch slop is the platform's distance in pixels below which a movement is not
				// treated as a scroll.
				int minimunDistance = ViewConfiguration.get(mContext).getScaledTouchSlop();
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) ev.getX();
					starty = (int) ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Small horizontal travel that is mostly vertical lets ancestors intercept
					// again and returns false, so a vertical scroll can go to the enclosing
					// container.
					if (Math.abs((int) ev.getX()-startX) <= minimunDistance) {
						if (Math.abs((int) ev.getX()-startX) < Math.abs((int) ev.getY()-starty)) {
							this.requestDisallowInterceptTouchEvent(false);
							return false;
						}	
					}
					break;
				case MotionEvent.ACTION_UP:
					// For example, with a 16 px slop and a finger that moved 10 px sideways, this
					// counts as a tap and opens the article at currIndex.
					if (Math.abs((int) ev.getX()-startX) <= minimunDistance) {
						AppTeachTopArticle appTeachTopArticle = ads.get(currIndex);
						Intent intent = new Intent(mContext, AppTeachDetailActivity.class);
						intent.putExtra("id", appTeachTopArticle.getId());
						intent.putExtra("img", appTeachTopArticle.getSmallImage());
						mContext.startActivity(intent);
						intercept = true;
					}
					break;
				default:
					break;
				}
			}
			
			return intercept;
		}
		
	}
	
	public void startTask() {
		// Stopping first means repeated starts, such as re-attaching, replace the old executor
		// instead of leaving two running.
		stopTask();
		mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes after 5 seconds, then one every nodifyTime (10) seconds.
		mScheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, nodifyTime, TimeUnit.SECONDS);

	}

	public void stopTask() {
		if (mScheduledExecutorService != null) {
			// shutdownNow cancels the pending ticks. The field keeps the dead executor until
			// startTask replaces it.
			mScheduledExecutorService.shutdownNow();
		}
	}

	/**
	 * Runs on the executor thread, which must not touch views, so it only computes the next index
	 * and hands it to the main-thread handler.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (mScheduledExecutorService) {
				// no ads yet: skip this tick instead of dividing by zero
				if (AdSize == 0) {
					return;
				}
				// For example, with 3 ads and mCurrentId at 2, it becomes 3 and 3 % 3 = 0,
				// wrapping back to the first page.
				mCurrentId++;
				handler.sendEmptyMessage(mCurrentId % AdSize);
			}
		}
	};

	/**
	 * Created during construction, so it is bound to the UI thread's looper. msg.what carries the
	 * target page index.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(msg.what);
		};
	};
	
	 @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTask();
	}
	 
	 @Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopTask();
	}
	 
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	
	private class BannerAdapter extends PagerAdapter {
		private List<AppTeachTopArticle> adlist;

		public BannerAdapter(List<AppTeachTopArticle> adlist) {
			this.adlist = adlist;
		}
		
		@Override
		public int getCount() {
			return adlist.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			AppTeachTopArticle ad = adlist.get(position);
			ImageView image = new ImageView(mContext);
			// The image id is set to the page position, and FIT_XY stretches the image to fill the
			// page.
			image.setId(position);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(
					ad.getBigImage(),
					image, EyuApplication.defaultOptions());
			((ViewPager) container).addView(image);
			return image;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the ViewPager rebuild every page whenever the adapter
			// reports a data change.
			return PagerAdapter.POSITION_NONE;
		}
	}

	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Copying the selected page into mCurrentId makes the automatic rotation continue from
			// a page the user swiped to.
			currIndex = position;
			mCurrentId = currIndex;
			// The previous dot is cleared before the new one is marked, then oldPosition moves to
			// the new page for the next change.
			dots.get(oldPosition).setDotBackground(R.drawable.dot_focused);  
	        dots.get(position).setDotBackground(R.drawable.dot_normal);  
			tvAds.setText(ads.get(position).getTitle());
			oldPosition = position;
		}
		
	}
}
