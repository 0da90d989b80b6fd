/*
 * Lets the user choose who a post reaches: everyone, only themselves, or a chosen set of classes.
 * It then returns that choice to the caller. onCreate reads the last choice, saved per person id
 * in preferences. initView builds the list of the user's classes, from a teacher's subject list or
 * from a non-teacher's single class, and then restores the saved type and class selection. Clicks
 * switch the type and open or close the class checklist. Confirming puts the type, plus the
 * classes for the class type, into the result Intent and saves both back to preferences before
 * finishing. The list adapter and the confirm path share publishClass, which the checkboxes edit
 * in place.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassVo;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.TeacheSubject;
import net.cylalix.app.eyu.manager.TeacheSubjectlistManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.ToastUtil;

public class ArchivesPubishRangeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These three values are the cases setTypeSelected handles, the value stored under CACHE_TYPE
	 * and the value sent as EXTRA_TYPE.
	 */
	public static final int TYPE_ALL = 0; // 全部
	public static final int TYPE_SELF = 1; // 自己
	public static final int TYPE_CLASS = 2; // 班级
	
	public static final int REQUEST_CODE = 54321;

	/**
	 * Both cache keys are prefixed with the person id, so each user on the device keeps a separate
	 * last choice.
	 */
	public static final String CACHE_TYPE = "_ArchivesPublishCacheType"; // 0是全部
	// 1是我自己
	// 2是班级,默认0
	public static final String CACHE_PUBLISH_CLASS = "_ArchivesPublishCacheClass"; // 班级

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_PUBLISHCLASS = "publishClass";

	private ListView classListView;

	private TextView tvClassTitle;

	/**
	 * -1 matches no type, so the first setTypeSelected call from initView never takes its early
	 * return.
	 */
	private int curType = -1;
	/**
	 * Classes currently checked; ClassAdapter checkboxes add and remove entries here, and the
	 * confirm button sends it.
	 */
	private ArrayList<ClassVo> publishClass = new ArrayList<ClassVo>();

	private int mCacheType = 0;
	private ArrayList<ClassVo> mCachePublishClass = new ArrayList<ClassVo>();

	private ArrayList<ClassVo> mAllClassList = new ArrayList<ClassVo>();

	private ImageView ivAll, ivSelf, ivClass;
	private JyUser jyUser;

	/**
	 * Becomes false only when a teacher has more than one class; while it is true,
	 * setClassListVisibility returns at once and the list never shows.
	 */
	private boolean oneClass = true;
	private boolean listVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archives_publish_range);
		jyUser = (JyUser) EyuApplication.I
				.readObject("eyu.user");
		readCacheData();
		initView();
		// Leaving by back or cancel reports RESULT_CANCELED; only the confirm button replaces it
		// with RESULT_OK and data.
		setResult(RESULT_CANCELED);
	}

	private void initView() {
		ivAll = (ImageView) findViewById(R.id.iv_all);
		ivSelf = (ImageView) findViewById(R.id.iv_myself);
		ivClass = (ImageView) findViewById(R.id.iv_class);
		tvClassTitle = (TextView) findViewById(R.id.tv_class_title);

		classListView = (ListView) findViewById(R.id.listView);

		findViewById(R.id.lay_all).setOnClickListener(this);
		findViewById(R.id.lay_myself).setOnClickListener(this);
		findViewById(R.id.lay_class).setOnClickListener(this);
		findViewById(R.id.leftBtn3).setOnClickListener(this);
		findViewById(R.id.rightBtn2).setOnClickListener(this);

		if (UserType.TEACHER.toString().equals(jyUser.getUsertype())) {
			String teachesubjectlist = jyUser.getTeachesubjectlist();
			if (!TextUtils.isEmpty(teachesubjectlist)) {
				List<TeacheSubject> teacheSubjects = TeacheSubjectlistManager
						.paserTeachesubjects(teachesubjectlist);
				for (int i = 0; i < teacheSubjects.size(); i++) {
					TeacheSubject teacheSubject = teacheSubjects.get(i);
					ClassVo classVo = new ClassVo();
					classVo.setClassId(teacheSubject.getClassid());
					classVo.setClassName(teacheSubject.getClassname());
					// Entries are skipped when ClassVo's equals matches one already added, so
					// several subjects taught in one class can collapse into one entry.
					if (!mAllClassList.contains(classVo)) {
						mAllClassList.add(classVo);
					}
				}
			}
			// Two or more classes get the checklist adapter and the title keeps its arrow. One
			// class shows its name with the arrow removed. None hides the class row entirely.
			if (mAllClassList.size() > 1) {// 多个班级的情况
				oneClass = false;
				classListView.setAdapter(new ClassAdapter(mAllClassList));
			} else if(mAllClassList.size() > 0){// 只有一个班级
				tvClassTitle.setText(mAllClassList.get(0).getClassName());
				tvClassTitle.setCompoundDrawablesWithIntrinsicBounds(
						null, null, null, null);
			}else {
				//没有带班时隐藏班级选项
				findViewById(R.id.lay_class).setVisibility(View.GONE);
			}
		} else {
			// Non-teachers always get exactly their own class, so oneClass stays true and the
			// checklist never opens.
			ClassVo classVo = new ClassVo();
			classVo.setClassId(jyUser.getClassid());
			classVo.setClassName(jyUser.getClassname());
			mAllClassList.add(classVo);
			tvClassTitle.setText(jyUser.getClassname());
			tvClassTitle.setCompoundDrawablesWithIntrinsicBounds(
					null, null, null, null);
		}

		// A saved selection takes precedence; with none saved, every class starts checked.
		if (mCachePublishClass != null && mCachePublishClass.size() > 0) {
			publishClass.addAll(mCachePublishClass);
		} else {
			publishClass.addAll(mAllClassList);
		}

		setTypeSelected(mCacheType);

	}

	private void setTypeSelected(int selectedType) {
		// Tapping the already selected type changes nothing.
		if (curType == selectedType) {
			return;
		}
		curType = selectedType;
		if (selectedType == TYPE_ALL) {
			ivAll.setVisibility(View.VISIBLE);
			ivSelf.setVisibility(View.INVISIBLE);
			ivClass.setVisibility(View.INVISIBLE);
		} else if (selectedType == TYPE_SELF) {
			ivAll.setVisibility(View.INVISIBLE);
			ivSelf.setVisibility(View.VISIBLE);
			ivClass.setVisibility(View.INVISIBLE);
		} else if (selectedType == TYPE_CLASS) {
			ivAll.setVisibility(View.INVISIBLE);
			ivSelf.setVisibility(View.INVISIBLE);
			ivClass.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * listVisible tracks the current state, so a call with the same value returns early and the
	 * arrow switches between up (open) and down (closed) only on real changes.
	 */
	private void setClassListVisibility(boolean visible) {
		if (oneClass)
			return;
		if (listVisible == visible)
			return;
		listVisible = visible;
		if (visible) {
			classListView.setVisibility(View.VISIBLE);
			tvClassTitle.setCompoundDrawablesWithIntrinsicBounds(
					null, null,
					getResources().getDrawable(R.drawable.archives_range_arrow_up), null);
		} else {
			classListView.setVisibility(View.GONE);
			tvClassTitle.setCompoundDrawablesWithIntrinsicBounds(
					null, null,
					getResources().getDrawable(R.drawable.archives_range_arrow_down), null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_all:
			setTypeSelected(TYPE_ALL);
			setClassListVisibility(false);
			break;
		case R.id.lay_myself:
			setTypeSelected(TYPE_SELF);
			setClassListVisibility(false);
			break;
		case R.id.lay_class:
			// Switching into the class type from another type resets the selection to all classes
			// and refreshes the rows so the checkboxes match. Tapping it again while already
			// selected keeps the edits and only toggles the list.
			if (curType != TYPE_CLASS) {
				publishClass = new ArrayList<ClassVo>(mAllClassList);
				if (classListView.getAdapter() instanceof BaseAdapter) {
					((BaseAdapter) classListView.getAdapter()).notifyDataSetChanged();
				}
			}
			setTypeSelected(TYPE_CLASS);
			setClassListVisibility(!listVisible);
			break;
		case R.id.rightBtn2:
			// An empty class selection is refused with a toast, and the activity stays open.
			if (curType == TYPE_CLASS && publishClass.size() == 0) {
				ToastUtil.showToast(ArchivesPubishRangeActivity.this,
						"请至少选择一个班级");
				break;
			}
			Intent intent = new Intent();
			intent.putExtra(EXTRA_TYPE, curType);
			// Only the class type carries a class list; all and self send the type alone.
			if (curType == TYPE_CLASS && publishClass.size() > 0) {
				intent.putExtra(EXTRA_PUBLISHCLASS, publishClass);
			}
			setResult(RESULT_OK, intent);
			// publishClass is saved whatever the type, so the next open restores the last class
			// selection too.
			saveCacheData();
			finish();
			break;
		case R.id.leftBtn3:
			finish();
			break;
		}
	}

	private void saveCacheData() {
		Gson gson = new Gson();
		Type classListType = new TypeToken<ArrayList<ClassVo>>() {
		}.getType();
		// The TypeToken keeps the ArrayList<ClassVo> element type, so readCacheData can parse the
		// same JSON back into ClassVo objects.
		String classStr = gson.toJson(publishClass, classListType);
		EyuPreference.I().putInt(
				EyuPreference.I().getPersonId() + CACHE_TYPE, curType);
		EyuPreference.I().putString(
				EyuPreference.I().getPersonId() + CACHE_PUBLISH_CLASS,
				classStr);
	}

	private void readCacheData() {
		//type
		mCacheType = EyuPreference.I().getInt(
				EyuPreference.I().getPersonId() + CACHE_TYPE, 0);
		String classStr = EyuPreference.I().getString(
				EyuPreference.I().getPersonId() + CACHE_PUBLISH_CLASS, "");
		if (!TextUtils.isEmpty(classStr)) {
			Gson gson = new Gson();
			Type classListType = new TypeToken<ArrayList<ClassVo>>() {
			}.getType();
			// A null or empty parse leaves mCachePublishClass as its initial empty list, which
			// makes initView fall back to all classes.
			ArrayList<ClassVo> cacheClassList = gson.fromJson(classStr,
					classListType);
			if (cacheClassList == null || cacheClassList.isEmpty()) {
			} else {
				mCachePublishClass = cacheClassList;
			}
		}
	}
	
	/**
	 * Rows come from the list given here (mAllClassList), while the checked state is read from and
	 * written to the outer publishClass.
	 */
	public class ClassAdapter extends BaseAdapter {

		private List<ClassVo> classList;
		private LayoutInflater mInflater;

		public ClassAdapter(List<ClassVo> classList) {
			this.classList = classList;
			mInflater = LayoutInflater.from(ArchivesPubishRangeActivity.this);
		}

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ClassVo clazz = classList.get(position);

			// Recycled rows keep old state, so the checked state and both listeners below are set
			// again for each position.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_archives_range_class, null);
			}
			final CheckBox cb = (CheckBox) convertView
					.findViewById(R.id.cb_class);
			if (publishClass.contains(clazz)) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			// Each click adds or removes this row's class from publishClass, keeping it in step
			// with the box's own checked state.
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (publishClass.contains(clazz)) {
						publishClass.remove(clazz);
					} else {
						publishClass.add(clazz);
					}
				}
			});
			cb.setText(clazz.getClassName());
			// A tap anywhere on the row clicks the checkbox, so it runs the same toggle.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb.performClick();
				}
			});
			return convertView;
		}
	}

}
