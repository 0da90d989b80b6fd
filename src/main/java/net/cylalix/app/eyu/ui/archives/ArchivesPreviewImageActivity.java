/*
 * Pages through image file paths full screen, starting at a given index, and lets the user delete
 * the image on screen, which removes its path from the list and deletes the file. The activity and
 * PhotoViewAdapter share one path list, so a removal reaches the pager after notifyDataSetChanged.
 * Leaving by the back button or key returns the remaining paths as the all_path extra.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.widget.photoview.HackyViewPager;

public class ArchivesPreviewImageActivity extends FragmentActivity implements
        View.OnClickListener {
    private RelativeLayout mTopBarLayout;
    private TextView textView;
    private HackyViewPager viewPager;
    private ImageButton mBackBtn;
    private ImageButton mDeleteBtn;
    private int mIndex = 0;
    private PhotoViewAdapter mPhotoViewAdapter;
    private ArrayList<String> urls;
    private ImagePackage imagePackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_preview_image_activity);
        // The intent must carry an ImagePackage; index defaults to 0 and should fall within its
        // urls.
        imagePackage = (ImagePackage) getIntent().getSerializableExtra("imagePackage");
        mIndex = getIntent().getIntExtra("index", 0);
        viewPager = (HackyViewPager) findViewById(R.id.viewpage);
        mTopBarLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
        textView = (TextView) findViewById(R.id.title);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mDeleteBtn = (ImageButton) findViewById(R.id.delete_btn);
        mBackBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);

        // This same list instance is handed to the adapter and returned on finish.
        urls = (ArrayList<String>) imagePackage.getUrls();

        mPhotoViewAdapter = new PhotoViewAdapter(
                getSupportFragmentManager(), urls);
        viewPager.setAdapter(mPhotoViewAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page, mIndex, counter text and HackyViewPager's own index are kept in step on
                // every page change.
                viewPager.setCurrentIndex(position);
                mIndex = position;
                textView.setText(getString(R.string.photo_size, (position + 1),
                        urls.size()));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Any sideways drag hides the top bar; it reappears only through toggleBar.
                if (positionOffsetPixels > 0) {
                    hideBar();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setCurrentItem(mIndex);
        viewPager.setCurrentIndex(mIndex);
        viewPager.setPagerCount(urls.size());

        // Filled with the 1-based index and the total, e.g. 2 and 5 for index 1 of five images; a
        // non-empty title extra replaces it until the first page change.
        textView.setText(getString(R.string.photo_size, (mIndex + 1),
                urls.size()));

        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            textView.setText(getIntent().getStringExtra("title"));
        }
    }


    public void toggleBar() {
        if (mTopBarLayout.getVisibility() == View.VISIBLE) {
            hideBar();
        } else {
            showBar();
        }
    }

    private void showBar() {
        mTopBarLayout.setVisibility(View.VISIBLE);
    }

    private void hideBar() {
        mTopBarLayout.setVisibility(View.GONE);
    }

    private void deletePic() {

        // remove(Object) drops the first path equal to the current one.
        String path = urls.get(mIndex);
        urls.remove(path);
        File file = new File(path);
        CompressImage.deleteFile(file);

        if (urls.size() == 0) {
            finishActivity();
        }

        // After a delete the view steps back one page when it can: with three images, deleting
        // index 2 leaves index 1, while deleting index 0 stays on 0.
        if (urls.size() == 1) {
            mIndex = 0;
        } else if (mIndex - 1 >= 0) {
            mIndex = mIndex - 1;
        }

        textView.setText(getString(R.string.photo_size, (mIndex + 1),
                urls.size()));
        // The new index is applied after the adapter reports the change, so the pager rebuilds
        // against the shorter list.
        mPhotoViewAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(mIndex);
        viewPager.setCurrentIndex(mIndex);
        viewPager.setPagerCount(urls.size());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finishActivity();
                break;
            case R.id.delete_btn:
                deletePic();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    public void finishActivity() {
        Intent intent = new Intent();
        // The caller receives the surviving paths, reflecting any deletions made here.
        intent.putStringArrayListExtra("all_path", urls);
        setResult(RESULT_OK, intent);
        finish();
    }

    class PhotoViewAdapter extends FragmentStatePagerAdapter {
        private List<String> urlList;

        public PhotoViewAdapter(FragmentManager fm, List<String> list) {
            super(fm);
            this.urlList = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a fresh fragment for the path at that position.
            return ArchivesPreviewImageFragment.newInstance(urlList.get(position));
        }

        @Override
        public int getCount() {
            return urlList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so a deleted image does not linger.
            return POSITION_NONE;
        }
    }

}
