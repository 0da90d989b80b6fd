/*
 * Lets the user pick members of one organize from a list passed in by the caller, then hands back
 * the updated organizes and a summary of the picks. onCreate reads the organizes and the target id
 * from the intent, seeds mDisplayList from the existing choose flags, builds the views, then sorts
 * the target's members into a sectioned list. Each tap, in the main list or in the search popup,
 * flips a member's choose flag. calSelectedCount then updates the confirm button and rewrites
 * mDisplayList, collapsing it to a single organize entry once every member is chosen. The confirm
 * button returns both lists as an OK result.
 */
package net.cylalix.app.eyu.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ContactDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.entity.ContactSelectedBean;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedSingleClassChooseAdapter;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedSingleClassChooseAdapter.ViewHolder;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarOrganizeMemberView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionOrganizeMemberListView;

public class ChooseSingleClassContactActivity extends BaseActivity implements OnClickListener {
	private static String TAG = ChooseSingleClassContactActivity.class.getSimpleName();
	private ListView mExpandListView;
	private PopupWindow mFilterPopupWindow;

	private ImageView mGoBackImg;

	private TextView mDoneCountText;

	private PinnedSingleClassChooseAdapter mContactAdapter;

	private PinnedSectionOrganizeMemberListView mSectionlistview;
	private PinnedSectionOrganizeMemberListView mHeaderListView;

	private LinearLayout mPopView;
	private TextView mTitleTextView;
	/**
	 * Indices into mNewContact where a letter section starts. Filled in setupUIByClass and shared
	 * with the adapter and the index bar.
	 */
	private List<Integer> mSectionPos = new ArrayList<Integer>();

	/**
	 * Rows shown by the main list: the sorted members, with the first member of each letter group
	 * appearing twice so that one copy can serve as the section header.
	 */
	private List<OrganizeMember> mNewContact = new ArrayList<OrganizeMember>();
	/**
	 * Members of the organize whose id is organize_id. LoadData sets this from that organize's
	 * getList(); selection counts and searches run over it.
	 */
	private List<OrganizeMember> mCurrentOrganizeMember = new ArrayList<OrganizeMember>();
	/**
	 * Members whose name contains the current search word. Rebuilt on each search and read by
	 * position when a search row is tapped.
	 */
	private List<OrganizeMember> mSearchOrganizeMember = new ArrayList<OrganizeMember>();

	private IndexBarOrganizeMemberView mIndexbarView;
	private TextView mDivider;

	private EmptyView mEmptyView;
	private ArrayList<Organize> organizes = new ArrayList<Organize>();
	private String organize_id;

    /**
     * Summary of the picks returned on confirm. It holds either one person bean per chosen member,
     * or a single bean with isOrganize true whose id is the organize id once every member is
     * chosen.
     */
    private ArrayList<ContactSelectedBean> mDisplayList = new ArrayList<ContactSelectedBean>();
    /**
     * True while the search box holds text; the clear icon only empties the box when this is set.
     */
    private boolean isClear = false;
    /**
     * Index in organizes of the entry matching organize_id, set while seeding the display list.
     */
    private int currentIndex = 0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_single_class_organize_view);
		// Intent extras are read before initDisplayList, which needs both organizes and
		// organize_id.
		if (getIntent() != null) {
			organizes = (ArrayList<Organize>) getIntent().getSerializableExtra("organizes");
			organize_id = getIntent().getStringExtra("organize_id");
			initDisplayList();
		}
		// initUI has to run before LoadData, since LoadData writes the title and feeds the adapter
		// created in initUI.
		initDB();
		initUI();
		LoadData();
	}

    /**
     * Seeds mDisplayList from the flags passed in. For the matching organize, a set organize flag
     * is turned into member flags: the flag is cleared, each member is marked chosen, and one
     * person bean per member is added. Otherwise only members already marked chosen get a bean.
     * Example: a 3-member organize arriving with its flag set yields three chosen members and
     * three person beans, with the organize flag now false. Expects organize_id to be set whenever
     * organizes is non-empty.
     */
    private void initDisplayList() {
        mDisplayList.clear();
        if(organizes!=null&&organizes.size()>0){
            for (int i=0;i<organizes.size();i++){
                if(organize_id.equals(organizes.get(i).getOrganizeId())){
                    currentIndex = i;
                    if(organizes.get(i).isChoose()){
                        organizes.get(i).setChoose(false);
                        for (int j=0;j<organizes.get(i).getList().size();j++){
                            organizes.get(i).getList().get(j).setChoose(true);
                            ContactSelectedBean bean = new ContactSelectedBean();
                            bean.setId(organizes.get(i).getList().get(j).getPersonid());
                            bean.setName(organizes.get(i).getList().get(j).getName());
                            bean.setOrganizeId(organizes.get(i).getList().get(j).getOrganizeId());
                            bean.setOrganize(false);
                            mDisplayList.add(bean);
                        }
                    }else {
                        for (int j=0;j<organizes.get(i).getList().size();j++){
                            if(organizes.get(i).getList().get(j).isChoose()){
                                ContactSelectedBean bean = new ContactSelectedBean();
                                bean.setId(organizes.get(i).getList().get(j).getPersonid());
                                bean.setName(organizes.get(i).getList().get(j).getName());
                                bean.setOrganizeId(organizes.get(i).getList().get(j).getOrganizeId());
                                bean.setOrganize(false);
                                mDisplayList.add(bean);
                            }
                        }
                    }
                }
            }
        }
    }

    private void getCurIndex(){
        for (int i=0;i<organizes.size();i++){
            if(organizes.get(i).getOrganizeId().equals(organize_id)){
                currentIndex =i;
                organizes.get(i).setChoose(false);
                for (int j=0;j<organizes.get(i).getList().size();j++){
                    organizes.get(i).getList().get(j).setChoose(true);
                }
                break;
            }
        }
    }
	/**
	 * Takes the application's DaoSession; initDao fetches it again later and takes the DAOs from
	 * it.
	 */
	private void initDB() {
		daoSession = EyuApplication.I.getDaoSession();
	}

	private void initUI() {
		mTitleTextView = (TextView) findViewById(R.id.title);
		mDivider = (TextView) findViewById(R.id.divider);
		mGoBackImg = (ImageView) findViewById(R.id.leftBtn);
		mGoBackImg.setOnClickListener(this);

		mDoneCountText = (TextView) findViewById(R.id.rightBtn5);
		mDoneCountText.setOnClickListener(this);

		mSectionlistview = (PinnedSectionOrganizeMemberListView) findViewById(R.id.pinsectionlistview);

		// Over-scroll is turned off only on devices whose brand is meizu, compared without regard
		// to case.
		if (Build.BRAND.equalsIgnoreCase("meizu")) {
			mSectionlistview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}

		mSectionlistview.setShadowVisible(false);
		mSectionlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The model flag is set before calSelectedCount because selectedCount counts
				// choose flags, not checkbox states. The checkbox is flipped directly for instant
				// feedback, and the notify redraws all rows.
				OrganizeMember contact = (OrganizeMember) parent.getAdapter().getItem(position);
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder.cb.isChecked()) {
					holder.cb.setChecked(false);
					contact.setChoose(false);
	                calSelectedCount(contact.getPersonid(), contact.getOrganizeId(), false, contact.getName(), contact.getOrganizeName());
				} else {
					holder.cb.setChecked(true);
					contact.setChoose(true);
	                calSelectedCount(contact.getPersonid(), contact.getOrganizeId(), true, contact.getName(), contact.getOrganizeName());
				}
				mContactAdapter.notifyDataSetChanged();
			}
		});

		// Shares a view id with mGoBackImg. Its height is the distance the page slides when the
		// search popup opens and closes.
		leftButon = (ImageButton) findViewById(R.id.leftBtn);
        mCancelTextView = (TextView) findViewById(R.id.cancel);
        mCancelTextView.setText(R.string.app_cancel);
        mCancelTextView.setOnClickListener(this);

		mEmptyView = (EmptyView) findViewById(R.id.empty_view);
		mEmptyView.setOnClickListener(this);

		// The adapter gets mNewContact and mSectionPos here; setupUIByClass refills both and
		// passes them again through setList.
		mContactAdapter = new PinnedSingleClassChooseAdapter(this, mNewContact, mSectionPos);
		mSectionlistview.setAdapter(mContactAdapter);

		mIndexbarView = (IndexBarOrganizeMemberView) findViewById(R.id.indexbar);
		mPopView = (LinearLayout) findViewById(R.id.popView);
		findViewById(R.id.message_search_RelativeLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slides the whole content up by the header button's height over 150 ms, and
				// setFillAfter keeps it there. The popup is shown only after the slide ends.
				final int offset = -leftButon.getHeight();
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, offset);
				animation.setDuration(150);
				animation.setFillAfter(true);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						showPopupWindow();
					}
				});
				getRootView(ChooseSingleClassContactActivity.this).startAnimation(animation);
			}
		});
	}

	/**
	 * Shows the confirm button with the count: for example, 2 chosen gives 确定(2). At zero the
	 * button is hidden, so nothing can be confirmed.
	 */
	private void updateCount(int selectedCount) {
		if (selectedCount > 0) {
			mDoneCountText.setVisibility(View.VISIBLE);
			mDoneCountText.setText("确定(" + selectedCount + ")");
		} else {
			mDoneCountText.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts members of mCurrentOrganizeMember whose choose flag is set; the temporary list only
	 * serves to get that count.
	 */
	private int selectedCount() {
		ArrayList<OrganizeMember> selectedList = new ArrayList<OrganizeMember>();
		for (int i = 0; i < mCurrentOrganizeMember.size(); i++) {
			OrganizeMember item = mCurrentOrganizeMember.get(i);
			if (item.isChoose()) {
				selectedList.add(item);
			}
		}
		return selectedList.size();
	}

	private ImageButton leftButon;
	private TextView mCancelTextView;

    /**
     * Runs after a member's flag has been flipped: isPerson is true when the member was just
     * checked and false when unchecked. On check, a person bean is added, unless every member is
     * now chosen; then all beans for the organize are swapped for one organize bean. On uncheck,
     * an organize bean is expanded into person beans for every member except pid; without one,
     * only pid's bean is removed. Example with 3 members: checking the third turns two person
     * beans into one organize bean, and unchecking one then leaves two person beans.
     */
    private void calSelectedCount(String pid, String oid, boolean isPerson, String name, String organize_name) {
        int size = selectedCount();
        updateCount(size);
        //选人
        if(isPerson){
            if(size!=mCurrentOrganizeMember.size()){
                addSelectedBean(pid, name, oid, false);
            }else {
                //选班
                ArrayList<ContactSelectedBean> removeBeans = new ArrayList<ContactSelectedBean>();

                for (int i=0;i<mDisplayList.size();i++){
                    ContactSelectedBean bean = mDisplayList.get(i);
                    if(bean.getOrganizeId().equals(oid)){
                        removeBeans.add(bean);
                    }
                }
                // Matches are gathered in a separate list first so mDisplayList is not changed
                // while it is being indexed.
                mDisplayList.removeAll(removeBeans);
                addSelectedBean(oid, organize_name, oid, true);
            }
        }else{
            //取消
            if(size!=mCurrentOrganizeMember.size()){

                boolean isExit = false;
                //判断班级是否已经在list 中
                for (int i=0;i<mDisplayList.size();i++){
                    ContactSelectedBean bean = mDisplayList.get(i);
                    if(bean.isOrganize()&&bean.getOrganizeId().equals(oid)){
                        isExit = true;
                        // The loop breaks right after removing, so indexing never continues over
                        // the shortened list.
                        mDisplayList.remove(bean);
                        break;
                    }
                }
                if(isExit){
                    // Person beans are rebuilt from the whole member list rather than from flags,
                    // since an organize bean meant all members were chosen.
                    for (int i=0;i<mCurrentOrganizeMember.size();i++){
                        OrganizeMember member = mCurrentOrganizeMember.get(i);
                        if(!member.getPersonid().equals(pid)){
                            addSelectedBean(member.getPersonid(), member.getName(), member.getOrganizeId(), false);
                        }else {
                            Log.d("T9", " name size = "+member.getName()+" name pid = "+member.getPersonid()+" pid = "+pid);
                        }
                    }
                }else {
                    removeExitBean(pid);
                }
            }
        }
    }
    /**
     * When personOrclass is true the bean is a whole-organize entry, and callers then pass the
     * organize id as id.
     */
    private void addSelectedBean(String id, String name, String organizeId, boolean personOrclass){
        ContactSelectedBean bean = new ContactSelectedBean();
        bean.setId(id);
        bean.setName(name);
        bean.setOrganizeId(organizeId);
        bean.setOrganize(personOrclass);
        mDisplayList.add(bean);
    }
    /**
     * Removes only the first bean whose id equals id, then returns.
     */
    private void removeExitBean(String id){
        if(mDisplayList!=null&&mDisplayList.size()>0){
            for (int i=0;i<mDisplayList.size();i++){
                ContactSelectedBean bean = mDisplayList.get(i);
                if(bean.getId().equals(id)){
                    mDisplayList.remove(bean);
                    return;
                }
            }
        }
    }
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// Back and cancel finish without setting a result, so the caller receives RESULT_CANCELED
		// and none of the picks.
		case R.id.leftBtn:
		case R.id.cancel:
			finish();
			break;
		// Hands back the organizes, whose member flags were updated here, together with the
		// summary list. Both travel as Serializable extras.
		case R.id.rightBtn5: {
			Intent intent = new Intent();
			intent.putExtra("organizes", organizes);
			intent.putExtra("displayList", mDisplayList);
            Log.d("T9", " onClick display_list size = "+mDisplayList.size());
			setResult(RESULT_OK, intent);
			finish();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when organizes is null or organize_id is empty. The loop does not break, so if
	 * several entries share the id, the last one wins. With no match the members stay empty, and
	 * setupUIByClass shows the empty view.
	 */
	private void LoadData() {
		Log.d("T9", " organizes = "+(organizes != null ? organizes.size() : 0)+" organize_id = "+organize_id);
		if (organizes != null && !TextUtils.isEmpty(organize_id)) {
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				if (organize.getOrganizeId().equals(organize_id)) {
					mCurrentOrganizeMember = organize.getList();
					mTitleTextView.setText(organize.getOrganizeName());
					updateCount(selectedCount());
				}
			}
			setupUIByClass();
		}
	}

	private void setupUIByClass() {
		dismissdialog();

		mNewContact.clear();
		mSectionPos.clear();

		// Sorted by pinyin in place. Sections break wherever consecutive members differ in zimu,
		// so a letter forms one section only if sorting brings its members together.
		Collections.sort(mCurrentOrganizeMember, comparator);

		// The walk starts from a new OrganizeMember, and a null zimu on either side never counts
		// as a match. Example: members A1 and A2 (zimu A) and B1 (zimu B) give rows [A1, A1, A2,
		// B1, B1] and section positions [0, 3].
		OrganizeMember pre = new OrganizeMember();
		for (OrganizeMember t : mCurrentOrganizeMember) {
			if (pre != null && pre.getZimu() != null && pre.getZimu().equals(t.getZimu())) {
				mNewContact.add(t);
			} else {
				mNewContact.add(t);
				// indexOf finds the copy just added, giving the header's row index before the
				// second copy is appended.
				mSectionPos.add(mNewContact.indexOf(t));
				mNewContact.add(t);
				pre = t;
			}
		}

		mContactAdapter.setList(mNewContact, mSectionPos);
		// The empty view follows the adapter count, which includes the doubled header rows.
		if (mContactAdapter.getCount() > 0) {
			mEmptyView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		mEmptyView.stopAnimation();
		mIndexbarView.setData(mSectionlistview, mNewContact, mSectionPos);
		mSectionlistview.setIndexbarView(mIndexbarView);
	}

	/**
	 * Members with a null pinyin sort after all members that have one.
	 */
	public Comparator<OrganizeMember> comparator = new Comparator<OrganizeMember>() {
		@Override
		public int compare(OrganizeMember lhs, OrganizeMember rhs) {
			int ret = 0;

			String lhszimu = lhs.getPinyin();
			String rhszimu = rhs.getPinyin();
			if (lhszimu != null && rhszimu != null) {
				ret = lhszimu.compareTo(rhszimu);
			} else if (lhszimu != null) {
				ret = -1;
			} else if (rhszimu != null) {
				ret = 1;
			}
			return ret;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly, like the cancel button, so no result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private PopupWindow popupWindow;
	private EditText mEditText;
	private InputMethodManager imm;
	private String keySearchWord;
	private RelativeLayout tip;
	private ImageButton RightIcon;

	@SuppressLint("NewApi")
	private void showPopupWindow() {

		// Inflated fresh on every open, so the search box, results and listeners start over each
		// time.
		View contentView = LayoutInflater.from(this).inflate(R.layout.search_activity, null);

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// These settings let the keyboard appear with the popup and resize it rather than cover
		// it.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the dimming and slides the page back down from the offset used when
				// opening, over 500 ms.
				backgroundAlpha(1f);
				TranslateAnimation animation = new TranslateAnimation(0, 0, -leftButon.getHeight(), 0);
				animation.setDuration(500);
				animation.setFillAfter(true);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
				getRootView(ChooseSingleClassContactActivity.this).startAnimation(animation);
			}
		});

		// 设置好参数之后再show
		popupWindow.showAsDropDown(leftButon, 0, -leftButon.getHeight());
		backgroundAlpha(0.5f);

		// initDao gives this popup's searches a fresh, empty sectionPos.
		initDao();
		initSearchUI(contentView);

		popupInputMethodWindow();
	}

	/**
	 * Returns the first child of the content frame, the root of the inflated layout; this is the
	 * view slid up and down.
	 */
	private static View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void popupInputMethodWindow() {
		// Posting with no delay runs the toggle after the current message, once the popup is on
		// screen. imm is only assigned inside this runnable, and the editor action and touch
		// handlers use it afterwards.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		};
		handler.postDelayed(runnable, 0);

	}

	/**
	 * 设置添加屏幕的背景透明度
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Alpha applies to the whole activity window: 0.5 dims it behind the popup, and 1 restores
		// it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private DaoSession daoSession;

	private ContactDao contactDao;

	private UserDao userDao;

	private void initDao() {
		daoSession = EyuApplication.I.getDaoSession();
		contactDao = daoSession.getContactDao();
		userDao = daoSession.getUserDao();

		sectionPos = new ArrayList<Integer>();
	}

	private void initSearchUI(View contentView) {
		RightIcon = (ImageButton) contentView.findViewById(R.id.search_right_icon);
		tip = (RelativeLayout) contentView.findViewById(R.id.tv_null_tip);
		mEditText = (EditText) contentView.findViewById(R.id.search);

		contentView.findViewById(R.id.search_cacel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Setting empty text triggers onTextChanged with length 0, which hides this icon; the
		// results list is detached separately.
		RightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isClear) {
					mEditText.setText("");
					if (mHeaderListView != null) {
						mHeaderListView.setAdapter(null);
					}
				}
			}
		});

		mEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Only editor action id 3 runs a search; any other action returns false, so
				// default handling goes on.
				if (actionId == 3) {
					mEditText.requestFocus();
					// Relies on imm, which popupInputMethodWindow sets when the popup opens.
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					keySearchWord = mEditText.getText().toString();
					search(keySearchWord);
					result = true;
				}
				return result;
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every non-empty edit searches at once, so results follow typing.
				if (s.length() > 0) {
					isClear = true;
					RightIcon.setVisibility(View.VISIBLE);
					RightIcon.setBackgroundResource(R.drawable.search_clear);
					keySearchWord = s.toString();
					search(keySearchWord);
				} else {
					isClear = false;
					RightIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mHeaderListView = (PinnedSectionOrganizeMemberListView) contentView.findViewById(R.id.pinnedListView2);

		mHeaderListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// Position is used as an index into mSearchOrganizeMember. These are the same
				// member objects as in the main list, so a flag flipped here shows in the main
				// list after the notify.
				OrganizeMember contact_item = mSearchOrganizeMember.get(position);
				ViewHolder holder = (ViewHolder) arg1.getTag();
				if (holder.cb.isChecked()) {
					holder.cb.setChecked(false);
					contact_item.setChoose(false);
					calSelectedCount(contact_item.getPersonid(), contact_item.getOrganizeId(), false, contact_item.getName(), contact_item.getOrganizeName());
				} else {
					holder.cb.setChecked(true);
					contact_item.setChoose(true);
					calSelectedCount(contact_item.getPersonid(), contact_item.getOrganizeId(), true, contact_item.getName(), contact_item.getOrganizeName());
				}
				mContactAdapter.notifyDataSetChanged();
				// Each tap in the results closes the popup, and the dismiss listener then slides
				// the page back.
				popupWindow.dismiss();
			}
		});

		mHeaderListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves scroll and click handling to the list.
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	private List<Integer> sectionPos;

	/**
	 * Matches by substring of the member's name using String.contains, which is case-sensitive.
	 * Results keep the sorted order of mCurrentOrganizeMember.
	 */
	private void search(String keyWord) {
		if (sectionPos != null) {
			sectionPos.clear();
		}

		if (mSearchOrganizeMember != null) {
			mSearchOrganizeMember.clear();
		}

		for (int i = 0; i < mCurrentOrganizeMember.size(); i++) {
			OrganizeMember contact_item = mCurrentOrganizeMember.get(i);

			if (contact_item.getName().contains(keyWord)) {
				mSearchOrganizeMember.add(contact_item);
			}
		}

		if (mSearchOrganizeMember.size() == 0) {
			// With no hits, the popup is set to 500 px high and the tip replaces the list.
			popupWindow.setHeight(500);
			tip.setVisibility(View.VISIBLE);
			mHeaderListView.setVisibility(View.GONE);
		} else {
			tip.setVisibility(View.GONE);
			mHeaderListView.setVisibility(View.VISIBLE);

			// A new adapter is made for each search, given the emptied sectionPos.
			mHeaderListView.setAdapter(new PinnedSingleClassChooseAdapter(this, mSearchOrganizeMember, sectionPos));
		}
	}

	@SuppressWarnings("unchecked")
	public List removeDuplicate(List list) {
		HashSet h = new HashSet(list);
		list.clear();
		list.addAll(h);
		return list;
	}

	private void initFilterMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.archives_filter_panel, null);
		mExpandListView = (ListView) menuView.findViewById(R.id.listView1);
		mFilterPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mExpandListView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK)) && event.getRepeatCount() == 0
						&& ((mFilterPopupWindow != null) && mFilterPopupWindow.isShowing())) {
					mFilterPopupWindow.dismiss();
				}
				return false;
			}
		});

		mFilterPopupWindow.setTouchable(true);
		mFilterPopupWindow.setFocusable(true);

		menuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View listView = menuView.findViewById(R.id.listView1);
				int x = (int) (event.getX());
				int y = (int) (event.getY());
				Rect r = new Rect();
				listView.getHitRect(r);
				if ((event.getAction() == MotionEvent.ACTION_UP) && !r.contains(x, y)) {
					if ((mFilterPopupWindow != null) && mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();
					}
				}
				return true;
			}
		});
		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mFilterPopupWindow.update();
		mFilterPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_zone_filter), null);// 收见时改变
			}
		});
	}
}
