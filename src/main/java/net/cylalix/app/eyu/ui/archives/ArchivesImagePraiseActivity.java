/*
 * Shows an archive entry's images full screen in a swipeable gallery, with a praise count and a
 * praise action for each image. onCreate reads the start index, the ArchivesShow and an optional
 * list of image sources from the intent. If no list is given, setupView() parses the show's
 * picture and webp URL fields as JSON string arrays. Otherwise setupView(srcs) uses the given
 * list. The praise path works on mArchivesPraiseItems and page: buildArchivesPraise or setup build
 * one item per image, updateCount draws the current item, and addPraise sends a praise, then bumps
 * the local count and records the praise in EyuPreference.
 */
package net.cylalix.app.eyu.ui.archives;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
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

public class ArchivesImagePraiseActivity extends BaseActivity
        implements View.OnClickListener {
    private TextView title;
    private View titleView;
    private ImageButton leftBtn, rightBtn;
    private ArchivesShow mArchivesShow;
    private ViewPager viewPager;
    private TextView tv_count;
    private View layout_praise;

    /**
     * One praise item per image, in gallery order, whose id is its position as a string; it stays
     * null until setup or buildArchivesPraise runs, which is why onClick checks it.
     */
    private List<ArchivesPraiseItem> mArchivesPraiseItems;

    /**
     * Zero-based index of the shown image, starting from the "index" extra (0 if absent); the
     * title shows it plus one, so page 2 of 5 images reads "3/5".
     */
    private int page;

    private GalleryViewPager mGalleryViewPager;
    /**
     * Only ever switched to true, once a non-empty webp list has been parsed; it then tells the
     * adapters the sources are webp.
     */
    private boolean isWebp = false;
    /**
     * Null when the intent has no "imgurls" extra, which sends onCreate down the no-argument
     * setupView path.
     */
    private ArrayList<String> imgurls = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_image_praise_activity);
        page = getIntent().getIntExtra("index", 0);
        try {
            // If the extra is missing or the cast fails, mArchivesShow stays null, and the later
            // setupView() call throws inside the caught block below.
            mArchivesShow = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            imgurls = new ArrayList<String>();
            // getStringArrayListExtra returns null when the extra is absent, replacing the list
            // created just above, so the null check in onCreate sees whether the caller passed
            // sources.
            imgurls = getIntent().getStringArrayListExtra("imgurls");
        } catch (Exception e1) {
            imgurls = null;
            e1.printStackTrace();
        }
        // Both init calls must come first because either setupView writes to title and
        // mGalleryViewPager.
        initTitle();
        initView();
        // Any failure while building the gallery, such as a page index past the list end, is only
        // logged, leaving the pager without an adapter.
        try {
            if(imgurls == null){
                setupView();
            }else{
                setupView(imgurls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picture and webp fields hold JSON arrays of strings, e.g. '["a.jpg","b.jpg"]', which
     * Gson turns into a two-entry list.
     */
    private void setupView(){
        String url = mArchivesShow.getPicUrl();
        String webp_url = mArchivesShow.getWebpUrl();
        Log.i("hhh",url+"###"+webp_url);
        Type type = new TypeToken<List<String>>() {}.getType();
        Gson gson = new Gson();
        final List<String> imgs = gson.fromJson(url, type);
        final List<String> webp_imgs = gson.fromJson(webp_url, type);
        // A non-empty webp list wins: the pager then shows webp_imgs, while the title still counts
        // imgs, so both lists are expected to be the same length.
        if(webp_imgs != null && webp_imgs.size() != 0){
            isWebp = true;
        }
        if(isWebp){
            UrlPagerAdapter adapter = new UrlPagerAdapter(ArchivesImagePraiseActivity.this,webp_imgs,isWebp);
            // Keeps three pages on each side of the current one built, so nearby images are ready
            // when swiped to.
            mGalleryViewPager.setOffscreenPageLimit(3);
            mGalleryViewPager.setAdapter(adapter);
        }else{
            // Only the entry at the start index is checked for an "http" prefix, and that one
            // check picks the adapter for the whole list.
            if (imgs.get(page).startsWith("http"))
            {
                UrlPagerAdapter adapter = new UrlPagerAdapter(ArchivesImagePraiseActivity.this,imgs,isWebp);
                mGalleryViewPager.setOffscreenPageLimit(3);
                mGalleryViewPager.setAdapter(adapter);
            }
            else
            {
                FilePagerAdapter adapter = new FilePagerAdapter(ArchivesImagePraiseActivity.this,imgs,false);
                mGalleryViewPager.setOffscreenPageLimit(3);
                mGalleryViewPager.setAdapter(adapter);
            }
        }
        mGalleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                // The parameter shadows the page field, so swiping here updates only the title and
                // leaves page unchanged.
                title.setText((page + 1) + "/" + imgs.size());

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Jumps to the requested image, then writes the title for it, since the listener only
        // reacts to later page changes.
        mGalleryViewPager.setCurrentItem(page);
        title.setText((page + 1) + "/" + imgs.size());

    }

    /**
     * Same gallery setup for a caller-supplied list; isWebp is still false on this path. An empty
     * list leaves the pager without an adapter and the title at its default text.
     */
    private void setupView(final ArrayList<String> srcs)
    {

      if(srcs.size()>0)
      {
        if (srcs.get(page).startsWith("http"))
        {
          UrlPagerAdapter adapter = new UrlPagerAdapter(ArchivesImagePraiseActivity.this,srcs,isWebp);
          mGalleryViewPager.setOffscreenPageLimit(3);
          mGalleryViewPager.setAdapter(adapter);
        }
        else
        {
          FilePagerAdapter adapter = new FilePagerAdapter(ArchivesImagePraiseActivity.this,srcs,false);
          mGalleryViewPager.setOffscreenPageLimit(3);
          mGalleryViewPager.setAdapter(adapter);
        }

        mGalleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

          @Override
          public void onPageSelected(int page) {
            title.setText((page + 1) + "/" + srcs.size());

          }

          @Override
          public void onPageScrolled(int arg0, float arg1, int arg2) {

          }

          @Override
          public void onPageScrollStateChanged(int arg0) {

          }

        });

        mGalleryViewPager.setCurrentItem(page);
        title.setText((page + 1) + "/" + srcs.size());
      }
    }
    /**
     * Builds praise items with a count of 0 for each parsed picture, using the webp URL in place
     * of the picture when one exists. webp_imgs must have at least as many entries as imgs. The
     * items are then bound to viewPager through ImagePraiseAdapter.
     */
    private void setup() {
        String url = mArchivesShow.getPicUrl();
        String webp_url = mArchivesShow.getWebpUrl();
        Type type = new TypeToken<List<String>>() {}.getType();
        Gson gson = new Gson();
        List<String> imgs = gson.fromJson(url, type);
        List<String> webp_imgs = gson.fromJson(webp_url, type);
        if(webp_imgs != null && webp_imgs.size() != 0){
        	isWebp = true;	
        }
        List<ArchivesPraiseItem> archivesPraiseItems = new ArrayList<ArchivesPraiseItem>();
        for (int i = 0; i < imgs.size(); i++) {
            String img = imgs.get(i);
            ArchivesPraiseItem archivesPraiseItem = new ArchivesPraiseItem();
            archivesPraiseItem.setGroupUpShowId(mArchivesShow.getId());
            archivesPraiseItem.setId(i + "");
            archivesPraiseItem.setNum(0);
            if(isWebp){
            	img = webp_imgs.get(i);
            }
            archivesPraiseItem.setPicUrl(img);
            archivesPraiseItems.add(archivesPraiseItem);
        }
        mArchivesPraiseItems = archivesPraiseItems;
        title.setText((page + 1) + "/" + archivesPraiseItems.size());
        ImagePraiseAdapter adapter = new ImagePraiseAdapter(this, archivesPraiseItems, isWebp);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeping page in sync here is what makes updateCount and addPraise act on the
                // image in view.
                page = position;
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
        viewPager.setCurrentItem(page);
    }

    private void initTitle() {
        titleView = findViewById(R.id.title_layout);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.archives_group);
        // Opaque white in ARGB.
        title.setTextColor(0xFFFFFFFF);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        // The back button is hidden but still wired to close the screen if it is shown.
        leftBtn.setVisibility(View.GONE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    private void initView() {
        mGalleryViewPager = (GalleryViewPager)findViewById(R.id.view_pager);
        layout_praise = findViewById(R.id.layout_praise);
        tv_count = (TextView) findViewById(R.id.tv_count);
    }

    /**
     * Fetches the server's praise counts for this show. The dialog is shown on start and dismissed
     * on end, and a non-null result replaces the praise items. An error dismisses the dialog and
     * is shown as a toast only when its text is non-empty.
     */
    private void loadArchivesPraise() {
        ArchivesPraiseListManager manager = new ArchivesPraiseListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesPraiseList>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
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
     * Rebuilds the items from the server counts and rebinds the adapter while keeping page, so the
     * title and count stay on the same index.
     */
    private void setArchivesPraise(ArchivesPraiseList result) {
        buildArchivesPraise(result.getList());
        title.setText((page + 1) + "/" + mArchivesPraiseItems.size());
        ImagePraiseAdapter adapter = new ImagePraiseAdapter(this, mArchivesPraiseItems, isWebp);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                page = position;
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
     * Merges server counts into one item per image, keyed by picture URL. A URL the server did not
     * return gets 0, and for a duplicate URL the last entry wins. Example: server [{a,3}],
     * pictures ["a","b"] gives counts 3 and 0.
     */
    private void buildArchivesPraise(List<ArchivesPraiseItem> list) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < list.size(); i++) {
            ArchivesPraiseItem archivesPraiseItem = list.get(i);
            map.put(archivesPraiseItem.getPicUrl(), archivesPraiseItem.getNum());
        }
        String url = mArchivesShow.getPicUrl();
        String webp_url = mArchivesShow.getWebpUrl();
        Type type = new TypeToken<List<String>>() {}.getType();
        Gson gson = new Gson();
        List<String> imgs = gson.fromJson(url, type);
        List<String> webp_imgs = gson.fromJson(webp_url, type);
        if(webp_imgs != null && webp_imgs.size() != 0){
        	isWebp = true;	
        }
        
        List<ArchivesPraiseItem> archivesPraiseItems = new ArrayList<ArchivesPraiseItem>();
        for (int i = 0; i < imgs.size(); i++) {
            String img = imgs.get(i);
            ArchivesPraiseItem archivesPraiseItem = new ArchivesPraiseItem();
            archivesPraiseItem.setGroupUpShowId(mArchivesShow.getId());
            archivesPraiseItem.setId(i + "");
            int num = 0;
            if (map.containsKey(img)) {
                num = map.get(img);
            }
            archivesPraiseItem.setNum(num);
            // The webp swap comes after the count lookup, so counts are matched on the plain
            // picture URL while the item keeps the webp URL.
            if(isWebp){
            	img = webp_imgs.get(i);
            }
            archivesPraiseItem.setPicUrl(img);
            archivesPraiseItems.add(archivesPraiseItem);
        }
        mArchivesPraiseItems = archivesPraiseItems;
    }

    /**
     * Needs items built and page within range, or the get below throws. The preference entry keyed
     * by the item's picture URL holds a person id string, and praise is disabled when that string
     * contains the current person id.
     */
    private void updateCount() {
        title.setText((page + 1) + "/" + mArchivesPraiseItems.size());
        ArchivesPraiseItem archivesPraiseItem = mArchivesPraiseItems.get(page);
        tv_count.setText(archivesPraiseItem.getNum() + "");
        String praise = EyuPreference.I().getString(archivesPraiseItem.getPicUrl(), "");
        if (!TextUtils.isEmpty(praise)) {
            if (praise.contains(EyuPreference.I().getPersonId())) {
                layout_praise.setEnabled(false);
                tv_count.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.icon_a_praise_star_disable), null, null);
            } else {
                layout_praise.setEnabled(true);
                tv_count.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.icon_a_praise_star), null, null);
            }
        } else {
            layout_praise.setEnabled(true);
            tv_count.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.icon_a_praise_star), null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not checked, so any view using this listener triggers a praise once
        // items exist.
        if (mArchivesPraiseItems != null)
        {
            addPraise();
        }
    }

    private void addPraise() {
        // The item is captured now, so a swipe while the request runs does not change which image
        // gets the count.
        final ArchivesPraiseItem archivesPraiseItem = mArchivesPraiseItems.get(page);
        ArchivesAddPicPraiseManager manager = new ArchivesAddPicPraiseManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(ArchivesResponse result) {
                dismissdialog();
                // Only a non-null response whose result string equals "1111" is treated as
                // success; anything else shows the failure toast.
                if (result != null && "1111".equals(result.getResult())) {
                    Toast.makeText(getBaseContext(), R.string.archives_add_praise_succeed, Toast.LENGTH_SHORT).show();
                    fakeUpdate(archivesPraiseItem);
                    // Stores the current person id under the picture URL, replacing any earlier
                    // value; updateCount reads this back to keep the button disabled.
                    EyuPreference.I().putString(archivesPraiseItem.getPicUrl(), EyuPreference.I().getPersonId());
                    layout_praise.setEnabled(false);
                    tv_count.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.drawable.icon_a_praise_star_disable), null, null);
                } else {
                    Toast.makeText(getBaseContext(), R.string.archives_add_praise_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The publisher field is a JSON string array; its first entry is sent, or an empty string
        // when it is empty or absent.
        String personId = "";
        String pub_id = mArchivesShow.getPublisherId();
        Type type = new TypeToken<List<String>>() {}.getType();
        if(!TextUtils.isEmpty(pub_id)){
            List<String> ids = new Gson().fromJson(pub_id, type);
            if(ids != null && ids.size() != 0){
                personId = ids.get(0);
            }
        }
        manager.addPraisePic(mArchivesShow.getId(), archivesPraiseItem.getPicUrl(),
                personId,mArchivesShow.getGrade());
    }

    /**
     * Adds one to the praised item's count locally instead of reloading from the server; ids are
     * position strings, so at most one item matches. updateCount then redraws whichever image is
     * at page.
     */
    private void fakeUpdate(ArchivesPraiseItem archivesPraiseItem) {
        for (ArchivesPraiseItem aItem : mArchivesPraiseItems) {
            if (aItem.getId().equals(archivesPraiseItem.getId())) {
                int num = aItem.getNum();
                aItem.setNum(num + 1);
            }
        }
        updateCount();
    }

}
