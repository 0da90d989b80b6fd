/*
 * Shows a swipeable introduction with one drawable per page. A ColorAnimationView is tied to the
 * pager, and a radio-button row marks the current page. The last page holds a start button that
 * always closes the guide. Unless the intent's gone extra is true, the button first opens login or
 * the main screen, depending on the stored ifhaslogin flag.
 */
package net.cylalix.app.eyu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.ColorAnimationView;

public class GuideActivity extends BaseActivity
{
	/**
	 * Page count and order come from this array; the adapter and ColorAnimationView both use its
	 * length.
	 */
	private int[] resource=new int[]{R.drawable.guide_01,R.drawable.guide_02,R.drawable.guide_03,R.drawable.guide_04};

	private boolean gone=false; // 为true时只关闭引导页，不跳转
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_view);
		initUI();
	}
	
	private void initUI()
	{
		gone = getIntent().getBooleanExtra("gone", false);
		colorAnimationView=(ColorAnimationView) findViewById(R.id.colorAnimationView);
		viewPager=(ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new GuideAdapter());
		colorAnimationView.setmViewPager(viewPager, resource.length);
		// Page changes reach onPageSelected through colorAnimationView's listener rather than one
		// set on the pager.
		colorAnimationView.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// radioGroup is looked up only after this listener is registered, hence the null
				// check.
				if(radioGroup!=null)
				{
					// The indicator hides on the page whose index equals the last radio child and
					// otherwise checks the matching button; with four buttons, position 3 hides it
					// and position 1 checks the second one.
					if(position==radioGroup.getChildCount()-1)
					{
						radioGroup.setVisibility(View.GONE);
					}else
					{
						radioGroup.setVisibility(View.VISIBLE);
						RadioButton r=(RadioButton) radioGroup.getChildAt(position);
						r.setChecked(true);
					}
				}
			}
			
		});
		
		radioGroup=(RadioGroup) findViewById(R.id.radioGroup);
	}
	private RadioGroup radioGroup;
	private	ViewPager viewPager;
	private ColorAnimationView colorAnimationView;
	
	private class GuideAdapter extends PagerAdapter
	{
		
		@Override
		public int getCount() {
			return resource.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==(View)object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager)container).removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			// Each page is inflated fresh and removed again in destroyItem, and the page view
			// itself is the key that isViewFromObject compares.
			View view= LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_item, null);
			ImageView imageView=(ImageView)view.findViewById(R.id.guideImage);
			ImageButton start=(ImageButton) view.findViewById(R.id.start);
			imageView.setBackgroundResource(resource[position]);
			// Only the final page shows the start button.
			start.setVisibility(position==resource.length-1?View.VISIBLE:View.GONE);
			start.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// With gone true, the guide just closes and returns to whatever screen
						// opened it.
						if(!gone)
						{
							if (!EyuPreference.I().getBoolean("ifhaslogin",
                            false))
							{
							Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
							startActivity(intent);
							} 
							else
							{
							Intent intent = new Intent(GuideActivity.this, MainActivity.class);
							startActivity(intent);
							}
						}
						GuideActivity.this.finish();
				}
			});
			((ViewPager)container).addView(view);
			return view;
		}
	}
}
