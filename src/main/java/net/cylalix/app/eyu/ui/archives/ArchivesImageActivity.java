/*
 * Full-screen image viewer with per-image praise counts for one archive entry passed in through
 * the intent. onCreate reads the start index, the title mode and the ArchivesShow. setupView then
 * decodes the entry's JSON arrays of picture and WebP URLs and fills the gallery pager. A second
 * path builds ArchivesPraiseItem lists for the praise pager: setup does this with zero counts, and
 * buildArchivesPraise merges in server counts. updateCount, onClick, addPraise and fakeUpdate all
 * share the page index and mArchivesPraiseItems, and praised images are remembered in
 * EyuPreference under the picture URL.
 */
package net.cylalix.app.eyu.ui.archives;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.entity.ArchivesPraiseItem;
import net.cylalix.app.eyu.entity.ArchivesPraiseList;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesAddPicPraiseManager;
import net.cylalix.app.eyu.manager.ArchivesPraiseListManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.adapter.ImagePraiseAdapter;
import net.cylalix.app.eyu.widget.touchgallery.gallerywidget.FilePagerAdapter;
import net.cylalix.app.eyu.widget.touchgallery.gallerywidget.GalleryViewPager;
import net.cylalix.app.eyu.widget.touchgallery.gallerywidget.UrlPagerAdapter;

/**
 * 图片显示
 */
public class ArchivesImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of the "displayNum" extra; any value other than NUM_TITLE_GONE, including the default
     * 0, shows the "n/total" title.
     */
    public static final int     NUM_TITLE_DISPLAY = 0;
    public static final int     NUM_TITLE_GONE    = 1;
    /**
     * Zero-based index of the shown image, taken from the "index" extra and moved by the praise
     * pager listeners; it indexes both the URL lists and mArchivesPraiseItems.
     */
    private int                 page;
    private int                 displayNumTitle;
    private ArchivesShow        mArchivesShow;
    /**
     * Set to true once a non-empty WebP list is decoded and never set back to false, so from then
     * on WebP URLs replace the originals for display and as praise keys.
     */
    private boolean             isWebp            = false;
    private ImageButton         leftBtn;
    private TextView            title;
    private View                titleView;
    private GalleryViewPager    mGalleryViewPager;
    /**
     * Null until setup or buildArchivesPraise runs; onClick checks this before praising.
     */
    private List<ArchivesPraiseItem> mArchivesPraiseItems;
    private View                layout_praise;
    private TextView            tv_count;
    private ImageButton         rightBtn;
    private ViewPager           viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_image_praise_activity);
        // The same index selects the first page and, in setupView, decides whether the list is
        // loaded as URLs or as local files.
        page = getIntent().getIntExtra("index", 0);
        displayNumTitle  = getIntent().getIntExtra("displayNum", 0);
        mArchivesShow = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
        initTitle();
        initView();
        setupView();
    }

    private void setupView(){
        // Both values are JSON arrays of strings, for example "[\"a.jpg\",\"b.jpg\"]", which Gson
        // turns into a List<String> through the TypeToken below.
        String url = mArchivesShow.getPicUrl();
        String webp_url = mArchivesShow.getWebpUrl();

        Type type = new TypeToken<List<String>>(){}.getType();
        Gson gson = new Gson();
        final List<String> imgs = gson.fromJson(url,  type);
        List<String> webp_imgs = gson.fromJson(webp_url, type);

        // A null or empty WebP list keeps the original URLs.
        if(webp_imgs != null && webp_imgs.size() != 0){
            isWebp = true;
        }

        if(isWebp){
            UrlPagerAdapter mSampleImagePagerAdapter = new UrlPagerAdapter(this, webp_imgs, isWebp);
            mGalleryViewPager.setOffscreenPageLimit(3);
            mGalleryViewPager.setAdapter(mSampleImagePagerAdapter);
        }else{
            // Only the entry at the start index is tested: if it starts with "http" the whole list
            // is loaded as URLs, otherwise the whole list is loaded as local files.
            if(imgs.get(page).startsWith("http")){
                UrlPagerAdapter mSampleImagePagerAdapter = new UrlPagerAdapter(this, imgs, false);
                mGalleryViewPager.setOffscreenPageLimit(3);
                mGalleryViewPager.setAdapter(mSampleImagePagerAdapter);
            }else{
                FilePagerAdapter mSampleImagePagerAdapter = new FilePagerAdapter(this, imgs, false);
                mGalleryViewPager.setOffscreenPageLimit(3);
                mGalleryViewPager.setAdapter(mSampleImagePagerAdapter);
            }
        }

        mGalleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Position i is zero-based, so the second of five pages reads "2/5".
                title.setText((i+1)+"/"+imgs.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The title for the starting page is set explicitly below rather than through the page
        // listener.
        mGalleryViewPager.setCurrentItem(page);
        if (displayNumTitle == NUM_TITLE_GONE){
            title.setVisibility(View.GONE);
        }else{
            title.setVisibility(View.VISIBLE);
            title.setText((page+1)+"/"+imgs.size());
        }
    }

    /**
     * Builds one praise item per original image with a count of zero and the image's index as its
     * id, binds them to the praise pager, and shows the count for the current page.
     */
    private void setup(){
        String url = mArchivesShow.getPicUrl();
        String webp_url = mArchivesShow.getWebpUrl();

        Type type = new TypeToken<List<String>>(){}.getType();
        Gson gson = new Gson();
        final List<String> imgs = gson.fromJson(url, type);
        List<String> webp_imgs = gson.fromJson(webp_url, type);

        if(webp_imgs != null && webp_imgs.size() != 0){
            isWebp = true;
        }

        String picoUrl;
        int numTemp;
        List<ArchivesPraiseItem> archivesPraiseItems = new ArrayList<ArchivesPraiseItem>();
        ArchivesPraiseItem archivesPraiseItem;
        for (int i = 0; i < imgs.size(); i++) {
            picoUrl = imgs.get(i);
            numTemp = 0;
            archivesPraiseItem = new ArchivesPraiseItem();
            archivesPraiseItem.setGroupUpShowId(mArchivesShow.getId());
            // The id is the list position as text; fakeUpdate finds items by it.
            archivesPraiseItem.setId(i + "");
            archivesPraiseItem.setNum(numTemp);
            // The item keeps the WebP URL when one exists, and that URL is the preference key that
            // updateCount and addPraise use.
            if(isWebp){
                picoUrl = webp_imgs.get(i);
            }
            archivesPraiseItem.setPicUrl(picoUrl);
            archivesPraiseItems.add(archivesPraiseItem);
        }
        mArchivesPraiseItems = archivesPraiseItems;

        title.setText((page + 1) + "/" + archivesPraiseItems.size());
        ImagePraiseAdapter mImagePraiseAdapter = new ImagePraiseAdapter(this, archivesPraiseItems,isWebp);
        viewPager.setAdapter(mImagePraiseAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                page = arg0;
                updateCount();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The count and title for the current page are shown before the pager is moved to it.
        updateCount();
        viewPager.setCurrentItem(page);
    }

    private void initTitle(){
        titleView = findViewById(R.id.title_layout);
        titleView.setBackgroundResource(R.color.transparent);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.archives_group);
        title.setTextColor(Color.WHITE);
        // The back button is hidden here but still finishes the activity if it is made visible.
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.GONE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        mGalleryViewPager = (GalleryViewPager) findViewById(R.id.view_pager);
        layout_praise = findViewById(R.id.layout_praise);
        tv_count = (TextView) findViewById(R.id.tv_count);
    }

    /**
     * Fetches the entry's praise counts from the server; a progress dialog is shown on start and
     * closed on end or on an error that carries a message.
     */
    private void loadArchivesPraise() {
        ArchivesPraiseListManager manager = new ArchivesPraiseListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesPraiseList>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String msg) {
                // With an empty message the dialog stays open and no toast appears.
                if (!TextUtils.isEmpty(msg)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(ArchivesPraiseList result) {
                dismissdialog();
                if (result != null) {
                    setArchivesPraise(result);
                }
            }
        });
        manager.loadList(mArchivesShow.getId());
    }

    /**
     * Rebuilds the items with server counts, rebinds the praise pager and its listener, and
     * refreshes the title and count for the current page; unlike setup, it does not call
     * setCurrentItem.
     */
    private void setArchivesPraise(ArchivesPraiseList result) {
        buildArchivesPraise(result.getList());

        title.setText((page + 1) + "/" + mArchivesPraiseItems.size());
        ImagePraiseAdapter mImagePraiseAdapter = new ImagePraiseAdapter(this, mArchivesPraiseItems,isWebp);
        viewPager.setAdapter(mImagePraiseAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                page = arg0;
                updateCount();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        updateCount();
    }

    /**
     * Counts are matched by original picture URL. For example, a server list holding {picUrl
     * "a.jpg", num 3} and images ["a.jpg","b.jpg"] gives counts 3 and 0. If the server lists the
     * same URL twice, the later entry's count wins.
     */
    private void buildArchivesPraise(List<ArchivesPraiseItem> list) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < list.size(); i++) {
            ArchivesPraiseItem item = list.get(i);
            map.put(item.getPicUrl(), item.getNum());
        }
        String picoUrl;
        int numTemp;
        String url = mArchivesShow.getPicUrl();
        String webp_url = mArchivesShow.getWebpUrl();
        Type type = new TypeToken<List<String>>(){}.getType();
        Gson gson = new Gson();
        final List<String> imgs = gson.fromJson(url, type);
        final List<String> webp_imgs = gson.fromJson(webp_url, type);

        if(webp_imgs != null && webp_imgs.size() != 0){
            isWebp = true;
        }

        List<ArchivesPraiseItem> archivesPraiseItems = new ArrayList<ArchivesPraiseItem>();
        ArchivesPraiseItem archivesPraiseItem;
        for (int i = 0; i < imgs.size(); i++) {
            picoUrl = imgs.get(i);
            numTemp = 0;
            if (map.containsKey(picoUrl)) {
                numTemp = map.get(picoUrl);
            }
            archivesPraiseItem = new ArchivesPraiseItem();
            archivesPraiseItem.setGroupUpShowId(mArchivesShow.getId());
            archivesPraiseItem.setId(i + "");
            archivesPraiseItem.setNum(numTemp);
            if (isWebp){
                picoUrl = webp_imgs.get(i);
            }
            archivesPraiseItem.setPicUrl(picoUrl);
            archivesPraiseItems.add(archivesPraiseItem);
        }
        mArchivesPraiseItems = archivesPraiseItems;
    }

    /**
     * Shows "page+1/total" and the current image's count, then enables or disables the praise
     * control from the preference stored under that image's URL.
     */
    private void updateCount() {
        title.setText((page + 1) + "/" + mArchivesPraiseItems.size());
        ArchivesPraiseItem item = mArchivesPraiseItems.get(page);
        tv_count.setText(item.getNum() + "");
        String praiseTemp = EyuPreference.I().getString(item.getPicUrl(), "");
        // The stored value is the person id saved by addPraise; the check uses String.contains, so
        // any stored value containing the current person id counts as already praised.
        if (!TextUtils.isEmpty(praiseTemp)) {
            // 赞过
            if (praiseTemp.contains(EyuPreference.I().getPersonId())) {
                layout_praise.setEnabled(false);
                tv_count.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_a_praise_star_disable), null, null);
            } else {
                layout_praise.setEnabled(true);
                tv_count.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_a_praise_star), null, null);
            }
        } else {
            layout_praise.setEnabled(true);
            tv_count.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_a_praise_star), null, null);
        }
    }

    @Override
    public void onClick(View view) {
        // Praising needs the item list, so a click does nothing until it is built.
        if (mArchivesPraiseItems != null) {
            addPraise();
        }
    }

    private void addPraise() {
        // The item is captured at click time, so the callback updates that image even if the user
        // pages away before the response arrives.
        final ArchivesPraiseItem archivesPraiseItem = mArchivesPraiseItems.get(page);
        ArchivesAddPicPraiseManager manager = new ArchivesAddPicPraiseManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(ArchivesResponse result) {
                dismissdialog();
                // Only the result code "1111" counts as success; a null result or any other code
                // shows the failure toast.
                if (result != null && "1111".equals(result.getResult())) {
                    Toast.makeText(getBaseContext(), R.string.archives_add_praise_succeed, Toast.LENGTH_SHORT).show();
                    fakeUpdate(archivesPraiseItem);
                    // Replaces any earlier value under this URL with the current person id, which
                    // updateCount checks later.
                    EyuPreference.I().putString(archivesPraiseItem.getPicUrl(), EyuPreference.I().getPersonId());
                    layout_praise.setEnabled(false);
                    tv_count.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_a_praise_star_disable), null, null);
                } else {
                    Toast.makeText(getBaseContext(), R.string.archives_add_praise_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The publisher id is a JSON string array and only its first element is sent:
        // "[\"p1\",\"p2\"]" sends "p1", while a missing or empty value sends "".
        String pub_id = mArchivesShow.getPublisherId();
        String personId = "";
        Type type = new TypeToken<List<String>>(){}.getType();
        if(!TextUtils.isEmpty(pub_id)){
            Gson gson = new Gson();
            List<String> personList = gson.fromJson(pub_id, type);
            if(personList != null && personList.size() != 0){
                personId = personList.get(0);
            }
        }
        manager.addPraisePic(mArchivesShow.getId(), archivesPraiseItem.getPicUrl(), personId, mArchivesShow.getGrade());
    }

    /**
     * Increments the local count of the item with the same id instead of reloading from the
     * server, then refreshes the display for the current page.
     */
    private void fakeUpdate(ArchivesPraiseItem archivesPraiseItem) {
        for (ArchivesPraiseItem aItem : mArchivesPraiseItems) {
            if (aItem.getId().equals(archivesPraiseItem.getId())) {
                int num = aItem.getNum();
                aItem.setNum(++num);
            }
        }
        updateCount();
    }
}
