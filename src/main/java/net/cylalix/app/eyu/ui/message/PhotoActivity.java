/*
 * Opens a swipeable, zoomable gallery of the image messages that share the passed message's ToId
 * and IsGroup, starting on the passed image. initUI reads the Message extra and starts PhotoTask.
 * PhotoTask queries the local message table for rows with that ToId, that IsGroup and Type 2,
 * oldest first, and collects their non-empty contents as image URIs. When that list is not empty,
 * setupUI attaches a TouchImageAdapter and a page counter and jumps to the starting image;
 * otherwise the pager gets no adapter.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import net.cylalix.app.eyu.widget.subscaleview.ImageSource;
import net.cylalix.app.eyu.widget.subscaleview.SubsamplingScaleImageView;

public class PhotoActivity extends FragmentActivity {

    private ViewPager mViewPager;
    private TouchImageAdapter mAdapter;
    private TextView title, pageCount;
    private ImageButton leftBtn;
    private Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_photo_view);
        initUI();
    }

    private void initUI() {
        mViewPager = (ViewPager) findViewById(R.id.viewpage);
        // Keeps up to three pages on each side of the current one alive, so nearby images stay
        // loaded while swiping.
        mViewPager.setOffscreenPageLimit(3);

        title = (TextView) findViewById(R.id.title);
        title.setText("图片浏览");
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The intent must carry a Message under "message"; PhotoTask reads its ToId, IsGroup and
        // content to build the list and pick the start page.
        message = (Message) getIntent().getSerializableExtra("message");
        pageCount = (TextView) findViewById(R.id.pageCount);

        new PhotoTask().execute(message);
    }

    /**
     * The counter uses urls.size(), the number of kept URIs, not total, which counts every
     * matching row. Example: 5 matching rows, one with empty content, with the passed image third
     * among the kept ones, give 4 URIs and position 2, so the counter receives 3 and 4.
     */
    private void setupUI(final List<String> urls, int total, int position) {
        mAdapter = new TouchImageAdapter(urls);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int selected) {
                // Page indexes are zero-based, so one is added for display.
                pageCount.setText(getString(R.string.photo_size, selected + 1, urls.size()));
            }

            @Override
            public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setCurrentItem(position);
        pageCount.setText(getString(R.string.photo_size, position + 1, urls.size()));
    }

    /**
     * Each page is a new SubsamplingScaleImageView loading one URI. The view itself is the page
     * key: isViewFromObject checks it by identity and destroyItem removes it from the container.
     */
    private class TouchImageAdapter extends PagerAdapter {
        private List<String> urls;

        public TouchImageAdapter(List<String> urls) {
            super();
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            SubsamplingScaleImageView mScaleImageView = new SubsamplingScaleImageView(container
                    .getContext());
            mScaleImageView.setImage(ImageSource.uri(urls.get(position)));
            container.addView(mScaleImageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return mScaleImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class PhotoTask extends AsyncTask<Message, Integer, List<String>> {
        /**
         * Set by doInBackground and read in onPostExecute; position is the index of the passed
         * image among the kept URIs and stays 0 if no content matches.
         */
        int position = 0;
        int total = 0;

        @Override
        protected List<String> doInBackground(Message... params) {
            List<String> urls = new ArrayList<String>();
            if (params == null || params.length == 0) {
                return urls;
            }
            Message message = params[0];
            int isGroup = message.getIsGroup();
            String toId = message.getToId();
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.ToId.eq(toId));
            mQb.where(MessageDao.Properties.Type.eq(2));
            mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
            mQb.orderAsc(MessageDao.Properties.CreateTime);
            List<Message> mList = mQb.list();
            if (mList != null && mList.size() > 0) {
                total = mList.size();
                for (int i = 0; i < total; i++) {
                    Message m = mList.get(i);
                    String content = m.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        urls.add(content);
                        // Compares against the passed message's content; when several rows share
                        // that content the last one wins, because position is overwritten on each
                        // match.
                        if (content.equals(message.getContent())) {
                            position = urls.size() - 1;
                        }
                    }
                }
            }
            return urls;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // An empty result, with no matching rows or only empty contents, leaves the screen
            // with no pages and no counter text.
            if (result != null && result.size() > 0) {
                setupUI(result, total, position);
            }
        }

    }

}
