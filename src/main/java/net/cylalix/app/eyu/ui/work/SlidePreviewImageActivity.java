/*
 * Shows a swipeable, zoomable gallery of images passed in through the launching Intent as a
 * serialized ImagePackage, with one SlidePreviewImageFragment per URL. initData must run before
 * initViews, because every view setup step reads mImagePackage, mUrls and mIndex. The optional
 * "action" extra chooses one of two answer-summary modes, and each mode fills the bottom answer
 * panel from its own answer list. On every page change, the listener updates mIndex and then
 * redraws both the title bar and the answer panel for the new page.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.graphics.Color;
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

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassRecDetailInfo;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.InteractiveClassCAnswer;
import net.cylalix.app.eyu.widget.photoview.HackyViewPager;

/**
 * @des 支持缩放的图片浏览器
 */
public class SlidePreviewImageActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Deserialized package that holds the URLs, the optional file names, the title and the answer
     * data; almost every method reads it after initData.
     */
    private ImagePackage mImagePackage;
    private List<String> mUrls;
    private HackyViewPager mViewPager;
    /**
     * Zero-based position of the page currently shown; it starts at the "index" extra and is
     * updated on each page change.
     */
    private int mIndex = 0;
    /**
     * Answers used in "InteractiveclassAnswer" mode, taken from the package's object list.
     */
    List<InteractiveClassCAnswer> answerList;
    private List<String> mFileNameList;
    private ImageButton mBackBtn;
    private TextView mTitleTv;
    private RelativeLayout mTopBar;
    TextView mAnswerTView;
    TextView mRearView;
    TextView mRateView;
    /**
     * Mode switch read from the Intent; it is compared case-insensitively, and any non-empty value
     * also reveals the answer panel.
     */
    private String action;
    /**
     * Answers used in "InteractiveclassAnswerbean" mode, taken from the package's mAnswerClass.
     */
    private List<ClassRecDetailInfo.DataBean.ResListBean> mAnswerClass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_preview_image_activity);
        initData();
        initViews();
    }

    /**
     * Reads the package, the start index and the action, then caches the URL and file-name lists
     * so later code does not go back to the package for them.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mImagePackage = (ImagePackage) intent.getSerializableExtra("imagePackage");
            mIndex = intent.getIntExtra("index", 0);
            action = intent.getStringExtra("action");
            mUrls = mImagePackage.getUrls();
            mFileNameList = mImagePackage.getFileNameList();
        }
    }

    /**
     * Wires the views, draws the first page's title and answer panel, and only then attaches the
     * adapter and jumps to mIndex.
     */
    private void initViews() {
        mViewPager = (HackyViewPager) findViewById(R.id.viewpage);
        mTopBar = (RelativeLayout) findViewById(R.id.top_bar_layout);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mTitleTv = (TextView) findViewById(R.id.title);

        // The back button stays hidden unless setTitleView finds a package title.
        mBackBtn.setVisibility(View.GONE);
        mBackBtn.setOnClickListener(this);
        mAnswerTView = (TextView) findViewById(R.id.item_interactive_child_answer);
        mRearView = (TextView) findViewById(R.id.item_interactive_child_answer_rear);
        mRateView = (TextView) findViewById(R.id.item_interactive_answer_rate);
        setTitleView(mIndex);
        // The answer list is loaded only for the mode that uses it, so in the other mode
        // answerList stays null and setBottomView falls back to the package's single content.
        if (!TextUtils.isEmpty(action)&&action.equalsIgnoreCase("InteractiveclassAnswer")){
            answerList = mImagePackage.getObjectList();
            setBottomView(mIndex);
        }else if (!TextUtils.isEmpty(action)&&action.equalsIgnoreCase("InteractiveclassAnswerbean")){
            mAnswerClass = mImagePackage.getmAnswerClass();
            setBottomZView(mIndex);
        }
        // The adapter gets the same mUrls list, so the page count always equals mUrls.size().
        mViewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(), mUrls));
        // Only onPageSelected does work; the scroll callbacks are left empty on purpose.
        mViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the pager's own index in step with the selection before the shared mIndex
                // is updated.
                mViewPager.setCurrentIndex(i);
                mIndex = i;

                setTitleView(mIndex);
                if (!TextUtils.isEmpty(action)&&action.equalsIgnoreCase("InteractiveclassAnswer")){
                    setBottomView(mIndex);
                }else if (!TextUtils.isEmpty(action)&&action.equalsIgnoreCase("InteractiveclassAnswerbean")){
                    setBottomZView(mIndex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Jumps to the page requested by the caller, for example index 2 of 5 opens on the third
        // image.
        mViewPager.setCurrentItem(mIndex);
        mViewPager.setCurrentIndex(mIndex);
        // Tells the pager the total page count, taken from the same list the adapter serves.
        mViewPager.setPagerCount(mUrls.size());

        // Any non-empty action shows the answer panel, including values that match neither mode.
        if (!TextUtils.isEmpty(action)){
            findViewById(R.id.childAnswerRelativeLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the title for a page in layers: a page counter or file name first, then a package
     * title that overrides it when one is set.
     */
    private void setTitleView(int index) {
        // With no file names, a single image hides the top bar. Several images show a counter
        // instead, for example index 2 of 5 formats photo_size with 3 and 5.
        if (mFileNameList == null) {
            if (mUrls.size() == 1) {
                mTopBar.setVisibility(View.GONE);
                mTitleTv.setText("");
            } else {
                mTopBar.setVisibility(View.VISIBLE);
                mTitleTv.setText(getString(R.string.photo_size, index + 1, mUrls.size()));
            }

        } else {
            mTopBar.setVisibility(View.VISIBLE);
            // Expects mFileNameList to have an entry for every URL index, otherwise get throws.
            String fileName = mFileNameList.get(index);
            mTitleTv.setText(fileName);
        }
        // A non-empty package title reveals the back button and replaces the text set above.
        if (!TextUtils.isEmpty(mImagePackage.getTitle())){
            mBackBtn.setVisibility(View.VISIBLE);
            if (mUrls.size() == 1){
                mTitleTv.setText(mImagePackage.getTitle());
            }else if (mUrls.size() > 1){
                // For example, title "Quiz" with mIndex 2 and 5 URLs gives "Quiz(3/5)".
                mTitleTv.setText(String.format("%s(%s/%s)", mImagePackage.getTitle(), String.valueOf(mIndex+1), String.valueOf(mUrls.size())));
            }

        }


    }
    /**
     * Fills the answer panel for InteractiveClassCAnswer data: the student's answer, colored by
     * correctness, and a note after it with either the correct answer or a confirmation.
     */
    private void setBottomView(int index) {
        InteractiveClassCAnswer mInteractiveClassCAnswer = null;
        // If the index has no entry in the list, the package's single content answer is used
        // instead, so a package with one answer still shows it on every page.
        if (answerList != null && index < answerList.size()){
            mInteractiveClassCAnswer = answerList.get(index);
        }else{
            mInteractiveClassCAnswer = mImagePackage.getContent();
        }

        if (mInteractiveClassCAnswer != null){
            // getMetanswer() must be non-null or equals throws. Text is cleared first, so a blank
            // answer shows empty rather than the previous page's text.
            mAnswerTView.setText("");
            if(mInteractiveClassCAnswer.getMetanswer().equals(mInteractiveClassCAnswer.getAnswerbingo())){
                //回答正确
                mAnswerTView.setTextColor(Color.parseColor("#2ac69e"));
                if (!TextUtils.isEmpty(mInteractiveClassCAnswer.getMetanswer())){
                    mAnswerTView.setText(mInteractiveClassCAnswer.getMetanswer());
                }
                mRearView.setText("（回答正确）");
            }else{
                //回答错误
                mAnswerTView.setTextColor(Color.parseColor("#fd585c"));

                if (!TextUtils.isEmpty(mInteractiveClassCAnswer.getMetanswer())){
                    mAnswerTView.setText(mInteractiveClassCAnswer.getMetanswer());
                }

                if (!TextUtils.isEmpty(mInteractiveClassCAnswer.getAnswerbingo())){
                    mRearView.setText("（正确答案"+mInteractiveClassCAnswer.getAnswerbingo() + ")");
                }else {
                    mRearView.setText("（正确答案无)");
                }
            }
            // Joins the two rate fields with a colon exactly as received, with no percent
            // formatting.
            mRateView.setText(mInteractiveClassCAnswer.getMetaclassrate()+":"+mInteractiveClassCAnswer.getClassbingorate());
        }

    }



    /**
     * Does the same job as setBottomView for ResListBean data, but formats the class-wide correct
     * rate as a percentage.
     */
    private void setBottomZView(int position){
        ClassRecDetailInfo.DataBean.ResListBean info;
        // If the position is out of range or there is no list, it falls back to the package's
        // single content bean.
        if (mAnswerClass != null && position < mAnswerClass.size()){
            info = mAnswerClass.get(position);
        }else{
            info = mImagePackage.getContentbean();
        }
        if(info != null){
            mAnswerTView.setText("");
            // getMetanswer() must be non-null here; equal strings mean the answer is correct.
            if(info.getMetanswer().equals(info.getAnserbingo())){
                //回答正确
                mAnswerTView.setTextColor(Color.parseColor("#2ac69e"));
                if (!TextUtils.isEmpty(info.getMetanswer())){
                    mAnswerTView.setText(info.getMetanswer());
                }
                mRearView.setText("（回答正确）");
            }else{
                //回答错误
                mAnswerTView.setTextColor(Color.parseColor("#fd585c"));

                if (!TextUtils.isEmpty(info.getMetanswer())){
                    mAnswerTView.setText(info.getMetanswer());
                }

                if (!TextUtils.isEmpty(info.getAnserbingo())){
                    mRearView.setText("（正确答案:"+info.getAnserbingo() + ")");
                }else {
                    mRearView.setText("（正确答案无)");
                }
            }

            // A rate that already contains "%" is shown as it is, for example "85%".
            if (info.getClassbingorate().contains("%")){
                mRateView.setText("全班答对率:"+info.getClassbingorate());
            }else{
                // Otherwise the rate must parse as a float fraction, or valueOf throws. For
                // example "0.857" becomes 85.7, rounds to 86, and shows as 86%.
                float score = Float.valueOf(info.getClassbingorate()) * 100;
                int roundScore = Math.round(score);
                mRateView.setText("全班答对率:" + roundScore + "%");
            }
        }
    }
    /**
     * Pager adapter that makes a new preview fragment for each URL position. Because it is a state
     * adapter, pages far from the current one may be destroyed and rebuilt.
     */
    class PhotoViewAdapter extends FragmentStatePagerAdapter {
        private List<String> urlList;

        public PhotoViewAdapter(FragmentManager fm, List<String> urlList) {
            super(fm);
            this.urlList = urlList;
        }

        @Override
        public Fragment getItem(int position) {
            String url = urlList.get(position);
            return SlidePreviewImageFragment.newInstance(url);
        }

        @Override
        public int getCount() {
            return urlList.size();
        }

    }

    /**
     * Only the back button is handled, and it closes the gallery.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            default:
                break;
        }
    }

}
