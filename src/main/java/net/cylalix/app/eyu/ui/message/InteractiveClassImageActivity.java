/*
 * Shows a swipeable full-screen gallery of one class post's images, with a top bar giving the
 * title and position and a bottom bar giving comment and praise counts for the image on screen.
 * The launching intent supplies comma-separated image URLs, a parallel comma-separated id list
 * read at the same page index, and a shared praise/comment model. Each page change sets mIndex and
 * redraws the title and counts. A praise tap first edits the local model and redraws the bar, then
 * posts the model on EventBus and sends the request; EventBus bundles that arrive replace the
 * model and redraw the counts.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailBean;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailCommentBean;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailPraiseBean;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailPraiseInfoBean;
import net.cylalix.app.eyu.entity.InteractiveResponseBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.InteractivePraiseManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.widget.photoview.HackyViewPager;

/**
 * Registered on the default EventBus between onCreate and onDestroy, so onEventMainThread only
 * runs while the activity is alive.
 */
public class InteractiveClassImageActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton mBackBtn;

	private RelativeLayout mTopBar;
	private RelativeLayout mBottomBar;

	private TextView mTitleTv;

	private LinearLayout mCommentLayout;
	private LinearLayout mPraiseLayout;

	private TextView mCommentTv;
	private TextView mPraiseTv;
	private ImageView mPraiseImg;

	private HackyViewPager mViewPager;
	/**
	 * Shared by reference with PhotoViewAdapter, so its size is the page count and clearing it in
	 * onDestroy also empties the adapter's list.
	 */
	private List<String> mUrls = new ArrayList<String>();

	private InteractiveClass mInteractiveClass;
	private String mTitle;
	/**
	 * Current page position; it indexes both mUrls and mBusinessSubIds, so the id list must have
	 * at least as many entries as there are images.
	 */
	private int mIndex;

	private String mBusinessId;
	private String[] mBusinessSubIds;
	private String mBusinessSubType;

	/**
	 * Praise entry of the image on screen, reassigned by each setPraiseNum call.
	 */
	private InteractivePraiseDetailPraiseBean mPraiseDetailBean;
	/**
	 * Model holding comment and praise lists for every image; it is mutated in place and can be
	 * replaced by incoming EventBus bundles.
	 */
	private InteractivePraiseDetailBean mPraiseInfoBean;

	private JyUser mJyUser;
	private String mUserId;
	private String mUserName;

	/**
	 * The two beans are stored with putExtra as Serializable values, which initData reads back
	 * under the same keys.
	 */
	public static void launch(Context context,
			InteractivePraiseDetailBean praiseInfoBean,
			InteractiveClass interactiveClass, int index) {
		Intent intent = new Intent(context, InteractiveClassImageActivity.class);
		intent.putExtra("InteractivePraiseDetailBean", praiseInfoBean);
		intent.putExtra("InteractiveClass", interactiveClass);
		intent.putExtra("Index", index);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactiveclass_image_activity);
		// Registering before the init steps lets bundles posted by other screens reach
		// onEventMainThread from the first frame on.
		EventBus.getDefault().register(this);
		initParams();
		initData();
		initBarLayout();
		initViewPager();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		mUrls.clear();
		super.onDestroy();
	}

	/**
	 * Requires a user object stored under "eyu.user"; its id and name label the praises this
	 * screen adds or removes.
	 */
	private void initParams() {
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mPraiseInfoBean = (InteractivePraiseDetailBean) intent
					.getSerializableExtra("InteractivePraiseDetailBean");
			mInteractiveClass = (InteractiveClass) intent
					.getSerializableExtra("InteractiveClass");
			mIndex = intent.getIntExtra("Index", 0);

			// For example "a.jpg,b.jpg" yields two pages; String.split drops trailing empty
			// pieces, so a trailing comma adds no blank page.
			String[] imgs = mInteractiveClass.getBigImage().split(",");
			for (String img : imgs) {
				mUrls.add(img);
			}
			mTitle = mInteractiveClass.getTitle();
			mBusinessId = mInteractiveClass.getClassRoomId();
			// Split the same way as the image list so that entry i names the business sub-id of
			// image i.
			mBusinessSubIds = mInteractiveClass.getResId().split(",");
			mBusinessSubType = "2";
		}
	}

	private void initBarLayout() {
		mTopBar = (RelativeLayout) findViewById(R.id.top_bar_layout);
		mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar_layout);

		mBackBtn = (ImageButton) findViewById(R.id.back_btn);

		mTitleTv = (TextView) findViewById(R.id.title);

		mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		mCommentTv = (TextView) findViewById(R.id.comment_tv);
		mPraiseLayout = (LinearLayout) findViewById(R.id.praise_layout);
		mPraiseImg = (ImageView) findViewById(R.id.praise_iv);
		mPraiseTv = (TextView) findViewById(R.id.praise_tv);

		// Setting a click listener makes both bars clickable, so taps on them are consumed here
		// even though onClick has no case for them.
		mTopBar.setOnClickListener(this);
		mBottomBar.setOnClickListener(this);

		mBackBtn.setOnClickListener(this);
		mPraiseLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);

		setTitle();
		setCommentNum();
		setPraiseNum();
	}

	private void initViewPager() {
		mViewPager = (HackyViewPager) findViewById(R.id.viewpage);
		mViewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(),
				mUrls));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Opens on the tapped image instead of the first one.
		mViewPager.setCurrentItem(mIndex);
		mViewPager.setCurrentIndex(mIndex);
		mViewPager.setPagerCount(mUrls.size());
	}

	/**
	 * With title "Lab", mIndex 0 and three URLs the text reads "Lab(1/3)", since the index is
	 * zero-based.
	 */
	private void setTitle() {
		mTitleTv.setText(String.format("%s(%s/%s)", mTitle, String.valueOf(mIndex + 1),
				String.valueOf(mUrls.size())));
	}

	/**
	 * Looks up the comment entry for the current image's sub-id and shows its count, or the plain
	 * label when the count is zero or no entry exists.
	 */
	private void setCommentNum() {
		boolean flag = false;

		List<InteractivePraiseDetailCommentBean> commentList = mPraiseInfoBean
				.getCommentList();
		for (InteractivePraiseDetailCommentBean commentBean : commentList) {

			if (commentBean.getBusinessSubId().equals(
					mBusinessSubIds[mIndex])) {

				int num = commentBean.getCommentCount();
				if (num == 0) {
					mCommentTv.setText("评论");
				} else {
					mCommentTv.setText(String.valueOf(num));
				}
				flag = true;
				break;
			}
		}
		if (flag == false) {
			mCommentTv.setText("评论");
		}
	}

	/**
	 * Besides drawing the icon and count, this keeps mPraiseDetailBean pointing at the current
	 * image's entry.
	 */
	private void setPraiseNum() {
		boolean flag = false;

		List<InteractivePraiseDetailPraiseBean> praiseList = mPraiseInfoBean
				.getPraiseList();
		for (InteractivePraiseDetailPraiseBean praiseBean : praiseList) {

			if (praiseBean.getBusinessSubId().equals(
					mBusinessSubIds[mIndex])) {

				// Only the first entry whose sub-id matches is used, because of the break below.
				Log.e("dev", "praiseBean.getBusinessSubId() = "
						+ praiseBean.getBusinessSubId());
				mPraiseDetailBean = praiseBean;

				if (mPraiseDetailBean.isHasPraise()) {
					mPraiseImg
							.setImageResource(R.drawable.icon_work_image_praise_check);
				} else {
					mPraiseImg
							.setImageResource(R.drawable.icon_work_image_praise_uncheck);
				}

				int num = mPraiseDetailBean.getDetailList().size();
				if (num == 0) {
					mPraiseTv.setText("赞");
				} else {
					mPraiseTv.setText(String.valueOf(num));
				}
				flag = true;
				break;
			}
		}

		// With no matching entry, an empty unpraised placeholder is built and appended to the
		// shared list, so later lookups for this image find it.
		if (flag == false) {
			mPraiseDetailBean = new InteractivePraiseDetailPraiseBean();
			mPraiseDetailBean.setHasPraise(false);
			mPraiseDetailBean.setBusinessSubId(mBusinessSubIds[mIndex]);
			mPraiseDetailBean
					.setDetailList(new ArrayList<InteractivePraiseDetailPraiseInfoBean>());
			praiseList.add(mPraiseDetailBean);
			mPraiseImg
					.setImageResource(R.drawable.icon_work_image_praise_uncheck);
			mPraiseTv.setText("赞");
		}
	}

	/**
	 * The praise case picks add or delete from the model's hasPraise flag for the current image;
	 * an image with no entry always counts as unpraised.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.comment_layout:
			InteractiveClassCommentActivity
					.launchByPicToComment(this, mInteractiveClass, mIndex, mPraiseInfoBean);
			break;
		case R.id.praise_layout:
			boolean flag = false;

			List<InteractivePraiseDetailPraiseBean> praiseList = mPraiseInfoBean
					.getPraiseList();
			for (InteractivePraiseDetailPraiseBean praiseBean : praiseList) {
				if (praiseBean.getBusinessSubId().equals(
						mBusinessSubIds[mIndex])) {
					boolean isHasPraise = praiseBean.isHasPraise();
					if (isHasPraise) {
						sendDeletePraise(mBusinessSubIds[mIndex]);
					} else {
						sendAddPraise(mBusinessSubIds[mIndex]);
					}
					flag = true;
					break;
				}
			}

			if (flag == false) {
				sendAddPraise(mBusinessSubIds[mIndex]);
			}
			break;
		}
	}

	/**
	 * Updates the model and bar optimistically before the request is sent; the OnEnd callback
	 * leaves local state as it is whatever the server returns.
	 */
	private void sendAddPraise(String businessSubId) {
		mPraiseImg.setImageResource(R.drawable.archives_detail_love);

		Animation anim_scale = AnimationUtils.loadAnimation(this,
				R.anim.anim_small);
		mPraiseImg.startAnimation(anim_scale);

		// The model must change before setPraiseNum, which reads the icon and count back from it
		// and so replaces the icon set above.
		addPraiseInfoPraise(businessSubId, mUserId, mUserName);

		setPraiseNum();
		// Posts type 3 with the whole model; since this activity is subscribed, the same bundle
		// also comes back to its own onEventMainThread.
		sendAddPraiseSuccessMsg();

		InteractivePraiseManager manager = new InteractivePraiseManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<InteractiveResponseBean>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String errMsg) {

			}

			@Override
			public void OnEnd(InteractiveResponseBean resultBean) {
				if (resultBean != null) {
					if (resultBean.getResult().equals("000000")) {

					}
				}
			}

		});
		manager.sendAddPraise(mUserId, mBusinessId, mUserName, businessSubId,
				mBusinessSubType);

	}

	/**
	 * Mirror of sendAddPraise: local removal, redraw, type 4 broadcast, then the request with the
	 * same ids.
	 */
	private void sendDeletePraise(String businessSubId) {
		mPraiseImg.setImageResource(R.drawable.archives_detail_love_no);

		Animation anim_scale = AnimationUtils.loadAnimation(this,
				R.anim.anim_small);
		mPraiseImg.startAnimation(anim_scale);

		deletePraiseInfoPraise(businessSubId, mUserId);

		setPraiseNum();
		sendDeletePraiseSuccessMsg();

		InteractivePraiseManager manager = new InteractivePraiseManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<InteractiveResponseBean>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String errMsg) {

			}

			@Override
			public void OnEnd(InteractiveResponseBean resultBean) {
				if (resultBean != null) {
					if (resultBean.getResult().equals("000000")) {

					}
				}
			}

		});
		manager.sendDeletePraise(mUserId, mBusinessId, mUserName, businessSubId,
				mBusinessSubType);

	}

	/**
	 * Adds the user to the front of the matching entry's praiser list and sets hasPraise; without
	 * a match it builds a new entry holding only this user.
	 */
	private void addPraiseInfoPraise(String businessSubId, String userId,
			String userName) {
		List<InteractivePraiseDetailPraiseBean> priaseList = mPraiseInfoBean
				.getPraiseList();
		// An empty list and a list with no matching sub-id both end with the same new entry
		// appended.
		if (!priaseList.isEmpty()) {
			boolean flag = false;
			for (InteractivePraiseDetailPraiseBean priaseBean : priaseList) {
				if (priaseBean.getBusinessSubId().equals(businessSubId)) {
					List<InteractivePraiseDetailPraiseInfoBean> praiseDetailList = priaseBean
							.getDetailList();

					InteractivePraiseDetailPraiseInfoBean bean = new InteractivePraiseDetailPraiseInfoBean();
					bean.setId(userId);
					bean.setName(userName);
					praiseDetailList.add(0, bean);

					priaseBean.setHasPraise(true);

					flag = true;
					break;
				}
			}
			if (!flag) {
				InteractivePraiseDetailPraiseBean praiseBean = new InteractivePraiseDetailPraiseBean();
				praiseBean.setBusinessSubId(businessSubId);
				praiseBean.setHasPraise(true);
				List<InteractivePraiseDetailPraiseInfoBean> praiseDetailList = praiseBean
						.getDetailList();

				InteractivePraiseDetailPraiseInfoBean bean = new InteractivePraiseDetailPraiseInfoBean();
				bean.setId(userId);
				bean.setName(userName);
				praiseDetailList.add(bean);

				praiseBean.setDetailList(praiseDetailList);
				priaseList.add(praiseBean);
			}
		} else {
			InteractivePraiseDetailPraiseBean praiseBean = new InteractivePraiseDetailPraiseBean();
			praiseBean.setBusinessSubId(businessSubId);
			praiseBean.setHasPraise(true);
			List<InteractivePraiseDetailPraiseInfoBean> praiseDetailList = praiseBean
					.getDetailList();

			InteractivePraiseDetailPraiseInfoBean bean = new InteractivePraiseDetailPraiseInfoBean();
			bean.setId(userId);
			bean.setName(userName);
			praiseDetailList.add(bean);

			praiseBean.setDetailList(praiseDetailList);
			priaseList.add(praiseBean);
		}
	}

	/**
	 * Removes the first praiser whose id equals userId and clears hasPraise on that entry; when
	 * nothing matches the model is left unchanged.
	 */
	private void deletePraiseInfoPraise(String businessSubId, String userId) {
		List<InteractivePraiseDetailPraiseBean> priaseList = mPraiseInfoBean
				.getPraiseList();
		// Keeps searching further entries with the same id until the user's praise is found
		outer:
		for (InteractivePraiseDetailPraiseBean priaseBean : priaseList) {
			if (priaseBean.getBusinessSubId().equals(businessSubId)) {
				List<InteractivePraiseDetailPraiseInfoBean> praiseDetailList = priaseBean
						.getDetailList();
				for (InteractivePraiseDetailPraiseInfoBean bean : praiseDetailList) {
					if (bean.getId().equals(userId)) {
						// Removing during the for-each is followed at once by the labeled break,
						// so the iterator is never advanced after the list changes.
						praiseDetailList.remove(bean);

						priaseBean.setHasPraise(false);
						break outer;
					}
				}
			}
		}
	}
	
	/**
	 * Type 3 marks an added praise for subscribers; the model object itself goes in the bundle,
	 * not a copy of the counts.
	 */
	private void sendAddPraiseSuccessMsg() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("InteractiveClassMsg", true);
		bundle.putInt("EventBusType", 3);
		bundle.putSerializable("PraiseInfoBean", mPraiseInfoBean);
		EventBus.getDefault().post(bundle);
	}

	private void sendDeletePraiseSuccessMsg() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("InteractiveClassMsg", true);
		bundle.putInt("EventBusType", 4);
		bundle.putSerializable("PraiseInfoBean", mPraiseInfoBean);
		EventBus.getDefault().post(bundle);
	}

	/**
	 * Only onPageSelected matters here: it moves mIndex and redraws the title and bottom bar for
	 * the new image.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentIndex(position);
			mIndex = position;
			setTitle();
			setCommentNum();
			setPraiseNum();
		}
	}

	/**
	 * FragmentStatePagerAdapter keeps saved state for off-screen pages rather than whole
	 * fragments, so getItem builds a fresh image fragment from the URL at that position.
	 */
	class PhotoViewAdapter extends FragmentStatePagerAdapter {

		private List<String> urlList;

		public PhotoViewAdapter(FragmentManager fm, List<String> list) {
			super(fm);
			this.urlList = list;
		}

		@Override
		public Fragment getItem(int position) {
			return InteractiveClassImageFragment.newInstance(urlList
					.get(position));
		}

		@Override
		public int getCount() {
			return urlList.size();
		}
	}

	/**
	 * Every bundle flagged InteractiveClassMsg with types 1 to 4 swaps in the model it carries;
	 * the counts are redrawn for any flagged bundle, even one with an unknown type.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			boolean interactiveClassMsg = bundle.getBoolean(
					"InteractiveClassMsg", false);
			if (interactiveClassMsg) {

				int type = bundle.getInt("EventBusType");

				Log.e("dev", "type = " + type);

				switch (type) {
				case 1:
					mPraiseInfoBean = (InteractivePraiseDetailBean) bundle
							.getSerializable("PraiseInfoBean");
					break;
				case 2:
					mPraiseInfoBean = (InteractivePraiseDetailBean) bundle
							.getSerializable("PraiseInfoBean");
					break;
				case 3:
					mPraiseInfoBean = (InteractivePraiseDetailBean) bundle
							.getSerializable("PraiseInfoBean");
					break;
				case 4:
					mPraiseInfoBean = (InteractivePraiseDetailBean) bundle
							.getSerializable("PraiseInfoBean");
					break;
				}

				// Redraws from whichever model is now current, so counts changed on the comment
				// screen or elsewhere show on the current image.
				setCommentNum();
				setPraiseNum();
			}
		}
	}

}
