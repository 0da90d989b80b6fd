/*
 * Full-screen swipeable viewer for image messages. The message passed in the Intent selects the
 * conversation. PhotoTask reads every type 2 message with the same toId and isGroup value, oldest
 * first, and keeps each non-empty content string as an image url. setupUI then builds one
 * PhotoFragment per url, installs them in a ViewPager, jumps to the page of the tapped image and
 * keeps a page counter in sync.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;

public class ZoomPhotoViewActivity extends FragmentActivity{

	private TextView title;
	private ImageButton leftBtn;
	private ViewPager viewPager;
	private TextView pageCount;
	/**
	 * Filled by setupUI and shared with PhotoViewAdapter, which serves these prebuilt fragments by
	 * position.
	 */
	private List<Fragment> photoFragments = new ArrayList<Fragment>();
	private Message message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_photo_view);
		initUI();
	}
	
	private void initUI() {
		title=(TextView)findViewById(R.id.title);
		title.setText("图片浏览");
		leftBtn=(ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The tapped message. Its toId, isGroup and content drive PhotoTask's query and the
		// starting page.
		message = (Message) getIntent().getSerializableExtra("message");
		pageCount = (TextView) findViewById(R.id.pageCount);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		new PhotoTask().execute(message);
	}
	
	private void setupUI(final List<String> urls, final int total, int position){
		for (int i = 0; i < urls.size(); i++) {
			photoFragments.add(PhotoFragment.newInstance(urls.get(i)));
		}
		viewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(), photoFragments));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The counter shows a one-based page over the url count. For example, page index 1
				// with 3 urls renders as 2 and 3.
				pageCount.setText(getString(R.string.photo_size, position + 1, urls.size()));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setCurrentItem(position);
		// Written directly rather than relying on the listener, which is not guaranteed to fire
		// for the starting page.
		pageCount.setText(getString(R.string.photo_size, position + 1, urls.size()));
	}

	class PhotoViewAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public PhotoViewAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	private class PhotoTask extends AsyncTask<Message, Integer, List<String>> {
		int position = 0;
		int total = 0;
		@Override
		protected List<String> doInBackground(Message... params) {
			List<String> urls = new ArrayList<String>();
			if (params ==null || params.length == 0 ) {
				return urls;
			}
			Message message = params[0];
			int isGroup = message.getIsGroup();
			message.getFromId();
			String toId = message.getToId();

			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			// The three where calls are combined with AND, so only images in the same conversation
			// and chat kind are returned.
			mQb.where(MessageDao.Properties.ToId.eq(toId));
			mQb.where(MessageDao.Properties.Type.eq(2));
			mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
			mQb.orderAsc(MessageDao.Properties.CreateTime);
			List<Message> mList = mQb.list();
			if (mList != null && mList.size() > 0 ) {
				total = mList.size();
				for (int i = 0 ; i < total ; i++) {
					Message m = mList.get(i);
					String content = m.getContent();
					if (!TextUtils.isEmpty(content)) {
						urls.add(content);
						// For example, contents a, empty, b, c with b tapped give urls [a, b, c]
						// and position 1. When the same url occurs more than once, the last
						// occurrence wins. With no match, the viewer opens at page 0.
						if (content.equals(message.getContent())) {
							// index within urls, which skips empty contents
							position = urls.size() - 1;
						}
					}
				}
			}

			return urls;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			// When no images are found, setupUI is skipped and the pager stays empty.
			if (result != null && result.size() > 0 ) {
				setupUI(result, total, position);
			}
		}
	}
}
