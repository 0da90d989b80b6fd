/*
 * Runs the homework-assignment screen: a three-tab pager of fragments plus a textbook list and a
 * chapter-node list, with changes announced to other code through EventBus Bundles. On create it
 * restores the books and chapters cached in preferences, then asks the network for class members,
 * for books, and for the chapters of the selected book. Chapter results replace mNodeList and are
 * announced with a Bundle flagged "WorkChapterRefresh". The book list and the chosen book are
 * saved on pause, and chapters are saved after each network load. A Bundle flagged
 * "WorkAddBookSuccess" puts the new book first, selects it, and loads its chapters.
 */
package net.cylalix.app.eyu.ui.work;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.message.MessageTopUtil;
import net.cylalix.app.eyu.ui.work.bean.WorkBookBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChapterBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChapterNode;
import net.cylalix.app.eyu.ui.work.manager.OrganizeManager;
import net.cylalix.app.eyu.ui.work.manager.WorkBookManager;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.PagerSlidingTabStrip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能：布置作业主界面
 */
public class WorkCreateHomeworkActivity extends BaseActivity implements
		View.OnClickListener,WorkChooseCourseFragment.OnFragmentInteractionListener,
        WorkCreateHomeworkFragment.OnFragmentInteractionListener  {

    private JyUser mJyUser;
    private String mUserId;
    /**
     * Modes passed to WorkChooseCourseFragment, so the first two tabs share one fragment class but
     * behave differently.
     */
    public static final int FRAGMENT_GUIDANCE = 1;
    public static final int FRAGMENT_EXAM= 2;
    /**
     * The adapter uses the same position for titles and fragments, so this order must match
     * mFragments.
     */
    private String[] mTitles = {
            "课前导学", "在线检测", "课后作业"
    };

    /**
     * Built once per activity instance, when its fields are initialized; the adapter hands back
     * these same instances instead of creating new ones.
     */
    private Fragment[] mFragments = {
            WorkChooseCourseFragment.newInstance(FRAGMENT_GUIDANCE),
            WorkChooseCourseFragment.newInstance(FRAGMENT_EXAM),
            WorkCreateHomeworkFragment.newInstance("", "")
    };
    
    public int mScreenHeight; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_create_homework_activity);
        // Registered before any load starts, so this activity also receives the Bundles it posts
        // itself; onEventMainThread ignores those because they lack the "WorkAddBookSuccess" flag.
        EventBus.getDefault().register(this);

        // initParams must come first because mUserId keys every cache read and every query below.
        initParams();
        initViews();
        initViewPager();
        
        initCacheData();
        getClassMemberData();
		getBookData();
		MessageTopUtil.updateTeacherWorkMessage(System.currentTimeMillis(), 0, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    protected void onPause() {
    	// Saving here keeps the chosen book and the list even if the process is later killed
    	// without onDestroy.
    	saveLastBook();
    	saveBookListData();
        super.onPause();
    }
    
    @Override
	protected void onDestroy() {
    	EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

    private void initParams(){
        // Requires a JyUser stored under "eyu.user", since its person id is read at once.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mScreenHeight = DisplayUtil.getScreenHeight(this);
    }

    private void initViews(){
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText("布置作业");
        
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        leftBtn.setVisibility(View.VISIBLE);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

    }

    private MyPagerAdapter mAdapter;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mViewPager;

    private void initViewPager() {

        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mTabs.setShouldExpand(true);
        mTabs.setTabPaddingLeftRight(14);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every fragment alive from any tab, so swiping never
        // recreates one.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        mTabs.setViewPager(mViewPager);
        mTabs.setOnPageChangeListener(new MyPagerChangeListener());
    }
    
    private void initCacheData(){
		List<WorkBookBean> bookList = readBookListData();
	    if(bookList!=null && !bookList.isEmpty()){
	    	mBookList.clear();
	    	mBookList.addAll(bookList);
	    }
	    
	    // The saved book is resolved against mBookList, so the cached list has to be restored
	    // before this call.
	    mBookIndex = readLastBook();
	    List<WorkChapterNode> chapterNodeList = null;
	    if(bookList!=null && !bookList.isEmpty()){
	    	// Chapter caches are keyed per textbook id, so only the selected book's chapters are
	    	// restored.
	    	chapterNodeList = readNodeListData(bookList.get(mBookIndex).getTextbookId());
	    }
	    
	    if(chapterNodeList!=null && !chapterNodeList.isEmpty()){
	    	// No clear is needed: this is the first fill of mNodeList.
	    	mNodeList.addAll(chapterNodeList);
	    	notifyWorkChapterRefresh();
	    }
    }

    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
    
    private void saveLastBook(){
    	// The size check covers an empty list. The book's id is stored, not its position;
    	// readLastBook turns it back into an index.
    	if(mBookList!=null && mBookList.size()>mBookIndex){
    		EyuPreference.I().saveLastBookId(mUserId, mBookList.get(mBookIndex).getId());
    	}
    }
    
    private int readLastBook(){
    	return EyuPreference.I().readLastBookIndex(mUserId, mBookList);
    }
	
	private void saveBookListData() {
		// An empty list is not written, so an earlier cache survives a failed or empty load.
		if(!mBookList.isEmpty()){
			EyuPreference.I().saveBookListData(mUserId, mBookList);
		}
	}
	
	private ArrayList<WorkBookBean> readBookListData(){
		return EyuPreference.I().readBookListData(mUserId);
	}
	
	private void saveNodeListData(String parentId) {
		if(!mNodeList.isEmpty()){
			Gson gson = new Gson();
	        Type type = new TypeToken<ArrayList<WorkChapterNode>>() {}.getType();
	        String jsonStr = gson.toJson(mNodeList, type);
			// For user "u1" and textbook "t9" the key is "NodeListData_u1_t9"; an empty mNodeList
			// is never saved.
			EyuPreference.I().putString("NodeListData_"+mUserId+"_"+parentId, jsonStr);
		}
	}
	
	private List<WorkChapterNode> readNodeListData(String parentId) {
		List<WorkChapterNode> list = null;
		String jsonStr = EyuPreference.I().getString("NodeListData_"+mUserId+"_"+parentId, "");
		Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<WorkChapterNode>>() {}.getType();
        // When nothing is stored, the empty default is parsed; callers check for both null and
        // empty before using the result.
        list = gson.fromJson(jsonStr, type);
		return list;
	}
    
    /**
     * mBookIndex is a position in mBookList, and mNodeList holds the chapters of that book.
     */
    public ArrayList<WorkBookBean> mBookList = new ArrayList<WorkBookBean>();
    public List<WorkChapterNode> mNodeList = new ArrayList<WorkChapterNode>();
    public int mBookIndex = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		}
	}

    @Override
    public void onFragmentInteraction(Uri uri){
    	
    }
    
    private void getBookData(){
    	WorkBookManager manager = new WorkBookManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}
			
			@Override
			public void OnError(String result) {
				if(!WorkCreateHomeworkActivity.this.isFinishing()){
					dismissdialog();
				}
			}
			
			@Override
			public void OnEnd(String result) {
				// The list is cleared before the reply is checked, so a null or failed reply
				// leaves it empty; onPause then keeps the older cache.
				mBookList.clear(); 
				if(result!=null){
					try {
						JSONObject json = new JSONObject(result);
						String resultStr = json.optString("result");
						// Only the result code "000000" is treated as success; any other code just
						// closes the dialog.
						if(resultStr.equals("000000")){
							JSONArray data = json.optJSONArray("data");
							mBookList.addAll(WorkBookBean.paserList(data));
							
							// The saved choice is re-resolved because the server list may differ
							// from the cached one.
							mBookIndex = readLastBook();
							if(!mBookList.isEmpty()){
								// The dialog stays open here: the chapter request skips showing
								// another one and closes it when it ends.
								getChapterDataFromNet(mBookList.get(mBookIndex).getTextbookId());
							}else{
								// With no books, no chapter request follows, so listeners are
								// refreshed and the dialog is closed here.
								notifyWorkChapterRefresh();
								if(!WorkCreateHomeworkActivity.this.isFinishing()){
									dismissdialog();
								}
							}
						}else if(!WorkCreateHomeworkActivity.this.isFinishing()){
							dismissdialog();
						}
					} catch (JSONException e) {
						if(!WorkCreateHomeworkActivity.this.isFinishing()){
							dismissdialog();
						}
						e.printStackTrace();
					}
				}else if(!WorkCreateHomeworkActivity.this.isFinishing()){
					dismissdialog();
				}
			}
		});
		manager.queryBook(mUserId);
    }
    
    /**
     * Serves chapters from the per-textbook cache when present, and goes to the network only on a
     * miss or an empty cache.
     */
    public void getChapterData(String parentId){
    	List<WorkChapterNode> chapterNodeList = readNodeListData(parentId);
	    if(chapterNodeList!=null && !chapterNodeList.isEmpty()){
	    	mNodeList.clear();
	    	mNodeList.addAll(chapterNodeList);
	    	notifyWorkChapterRefresh();
	    }else{
	    	getChapterDataFromNet(parentId);
	    }
    }
    
    private void getChapterDataFromNet(final String parentId) {
    	WorkBookManager manager = new WorkBookManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				// Shows a dialog only when none is showing, so a dialog already opened by
				// getBookData is reused.
				if(!WorkCreateHomeworkActivity.this.isFinishing() && !isDialogShowing()){
					showDialog("请稍候");
				}
			}
			
			@Override
			public void OnError(String result) {
				if(!WorkCreateHomeworkActivity.this.isFinishing()){
					dismissdialog();
				}
			}
			
			@Override
			public void OnEnd(String result) {
				if(!WorkCreateHomeworkActivity.this.isFinishing()){
					dismissdialog();
				}
				// Cleared on every reply, so a failure leaves no chapters of a previous book
				// behind; the refresh below is posted in every OnEnd path.
				mNodeList.clear();
				if(result!=null){
					try {
						JSONObject json = new JSONObject(result);
						String resultStr = json.optString("result");
						if(resultStr.equals("000000")){
							JSONObject data = json.optJSONObject("data");
							// A missing "data" object or "list" array yields an empty node list
							// instead of an exception.
							JSONArray listArray = data != null ? data.optJSONArray("list") : null;
							if(listArray != null){
								for(int i=0;i<listArray.length();i++){
									JSONObject item = listArray.optJSONObject(i);
									WorkChapterBean chapterBean = WorkChapterBean.paserBean(item);
									
									// Each chapter becomes a flat node that carries its own id and
									// its parent chapter id, with the parsed bean attached.
									WorkChapterNode chapterNode = new WorkChapterNode();
									chapterNode.set_id(chapterBean.getChapterId());
									chapterNode.setParentId(chapterBean.getChapterPid());
									chapterNode.setBean(chapterBean);
									mNodeList.add(chapterNode);
								}
								// Saved under the requested textbook id, which is the key
								// getChapterData and initCacheData read back.
								saveNodeListData(parentId);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				notifyWorkChapterRefresh();
			}
		});
		manager.queryChapter(parentId);
	}
    
    /**
     * The class-member reply is handed to Organize.parseJSON and not kept in this activity.
     */
    private void getClassMemberData(){
    	OrganizeManager manager = new OrganizeManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				Log.d("peng", "getClassMemberData---> OnStart");
			}

			@Override
			public void OnError(String result) {
				Log.d("peng", "getClassMemberData---> OnError: "+ result);
			}

			@Override
			public void OnEnd(String result) {
				if(!TextUtils.isEmpty(result)){
					Log.d("peng", "getClassMemberData---> OnEnd: "+ result);
					Organize.parseJSON(result);
				}
			}
		});
		manager.send();
    }
    
    /**
     * Sends the signal that mNodeList has new contents; anyone listening reads the list from this
     * activity.
     */
    private void notifyWorkChapterRefresh(){
    	Bundle b = new Bundle();
    	b.putBoolean("WorkChapterRefresh", true);
		EventBus.getDefault().post(b);
    }
    
    /**
     * Sent after a new book is inserted, so listeners can react to the changed mBookList.
     */
    private void notifyAddBook(){
    	Bundle b = new Bundle();
    	b.putBoolean("isAddBook", true);
		EventBus.getDefault().post(b);
    }
    
    /**
     * Uses greenrobot EventBus's naming convention, so it is delivered on the main thread and may
     * touch the lists directly.
     */
    public void onEventMainThread(Bundle b) {
		if (b != null) {
			boolean isSuccess = b.getBoolean("WorkAddBookSuccess");
			if(isSuccess){
				WorkBookBean bean = (WorkBookBean)b.getSerializable("WorkBookBean");
				// Inserting at the front makes index 0 the new book; saveLastBook will store its
				// id on the next pause.
				mBookList.add(0, bean);
				
				mBookIndex = 0;
				getChapterData(mBookList.get(mBookIndex).getTextbookId());
				notifyAddBook();
			}
		}
	}
}
