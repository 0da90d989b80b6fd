/*
 * Shows three tabbed fragments for one knowledge point of a TeachPlan, chosen by the "position"
 * extra, with that point's name as the title. The adapter gives every fragment the same plan and
 * index as arguments. It also keeps each instance in a field, whether newly created or returned by
 * the FragmentManager, so that selecting a page can call that page's load method.
 */
package net.cylalix.app.eyu.ui.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppKnowledges;
import net.cylalix.app.eyu.entity.TeachPlan;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.widget.PagerSlidingTabStrip;

public class TeachPlanKnowActivity extends BaseActivity{
	private PagerSlidingTabStrip pagetab;
	private ViewPager viewpager;
	private FragmentYXT fragmentYXT;
	private FragmentWKT fragmentWKT;
	private FragmentFXT fragmentFXT;
	private int position;
	private TextView title;
	private ImageButton leftBtn;
	private TeachPlan teachPlan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_teach_plan_know);
		// Defaults to 0, the first knowledge point, when the extra is missing.
		position=getIntent().getIntExtra("position", 0);
		teachPlan=(TeachPlan) getIntent().getSerializableExtra("teachPlan");
		initTitle();
		pagetab=(PagerSlidingTabStrip) findViewById(R.id.pagetab);
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		pagetab.setViewPager(viewpager);
		// Selecting page 0, 1 or 2 calls the load method of the fragment stored in the matching
		// field by instantiateItem or getItem.
		pagetab.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				switch (pos) {
				case 0:
					fragmentYXT.loadYxt();
					break;
				case 1:
					fragmentWKT.loadWkt();
					break;
				case 2:
					fragmentFXT.loadFxt();
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private void initTitle(){
		leftBtn=(ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title=(TextView) findViewById(R.id.title);
		// The index must be within the plan's knowledge list.
		title.setText(teachPlan.getAppKnowledges().get(position).getKnowledgePointName());
		leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	/**
	 * The length of TITLES sets the page count, and its order matches the fragment switch cases 0
	 * to 2.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter{
		private final String[] TITLES = {"课前预习", "复习巩固", "拓展延伸" };
		
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// The superclass may return a fragment already held by the FragmentManager without
			// calling getItem, so the fields are set here as well to point at the fragment
			// actually used.
			Fragment fragment = (Fragment) super.instantiateItem(container, pos);
			switch (pos) {
			case 0:
				fragmentYXT = (FragmentYXT) fragment;
				break;
			case 1:
				fragmentWKT = (FragmentWKT) fragment;
				break;
			case 2:
				fragmentFXT = (FragmentFXT) fragment;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment=null;
			switch (pos) {
			case 0:
				fragmentYXT=FragmentYXT.newInstance();
				fragment=fragmentYXT;
				break;
			case 1:
				fragmentWKT=FragmentWKT.newInstance();
				fragment=fragmentWKT;
				break;
			case 2:
				fragmentFXT=FragmentFXT.newInstance();
				fragment=fragmentFXT;
				break;
			default:
				break;
			}
			// Every tab gets the same plan and knowledge-point index, so all three fragments work
			// on the point shown in the title.
			Bundle bundle = new Bundle();			
			bundle.putSerializable("teachPlan", teachPlan);
			bundle.putInt("position", position);
			fragment.setArguments(bundle);
			return fragment;
		}
	}
}
