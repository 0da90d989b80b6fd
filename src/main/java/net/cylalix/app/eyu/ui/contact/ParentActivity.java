/*
 * Shows the parent contacts of the signed-in user's classes in a list grouped by letter, with
 * pinned section headers and an index bar, and lets the user pick a class from a popup under the
 * title. onCreate reads the cached user, turns its classes into filter entries, and requests
 * contacts for the first class. After 500 ms it builds the popup, fills it and wires the title.
 * Each parsed reply rebuilds the adapter and index bar from scratch. A failed or unparsable reply
 * leaves the empty view with a refresh action that repeats the request.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.ContactClass;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedHeaderAdapter;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class ParentActivity extends BaseActivity {

	private PinnedSectionListView sectionlistview;
	private PinnedHeaderAdapter contactAdapter;
	/**
	 * Flattened rows for the adapter, in which the first contact of each letter group appears
	 * twice: once as the header row and once as a normal row.
	 */
	private List<Contact> newContact;
	private ImageButton leftBtn;
	private EmptyView empty_view;
	private TextView title;

	private PopupWindow mFilterPopupWindow;

	private JyUser jyUser;
	private List<ClassEntity> mClassEntities;
	/**
	 * One entry per class of the cached user, in parsed order. Index 0 is the default class, used
	 * by getClassId and shown as the title text.
	 */
	private List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();
	private ListView expandListView;
	/**
	 * Last parsed reply, kept so setupUI2 can rebuild the full list for "-1" without a new
	 * request.
	 */
	private ContactClass contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_contact_view);
		// initClass dereferences this value, so the cached user must exist before initClass runs.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initDb();
		// Must run before initUI, because initUI's first request takes its class id from
		// archivesFilters. With no classes, the request goes out without classids.
		initClass();
		initUI();
		// The popup is built only after this delay. Until then, the title has no click listener.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initFilterMenu();
				showFilterMenu(archivesFilters);
				initTitleFilter();
			}
		}, 500);
	}

	private void initDb() {
	}

	private void initUI() {
		// Every branch of the request callbacks closes this dialog, either directly or through
		// setupUI.
		showDialog();
		findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ParentActivity.this.finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		sectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
		sectionlistview.setShadowVisible(false);
		sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact contactItem = (Contact) parent.getAdapter().getItem(
						position);
				String personId = contactItem.getPersonId();
				// Rows whose contact has an empty personId ignore taps.
				if (!TextUtils.isEmpty(personId)) {
					// Tapping your own entry opens your own profile. Any other contact is copied
					// into a User with four fields and passed as the "user" extra.
					if (personId.equals(EyuPreference.I().getPersonId())) {
						Intent intent = new Intent(ParentActivity.this,
								UserInfoActivity.class);
						startActivity(intent);
					} else {
						User contact = new User();
						contact.setPersonId(contactItem.getPersonId());
						contact.setName(contactItem.getName());
						contact.setMobnum(contactItem.getMobnum());
						contact.setUserType(contactItem.getUserType());
						Intent intent = new Intent(ParentActivity.this,
								OtherUserInfoActivity.class);
						intent.putExtra("user", contact);
						startActivity(intent);
					}

				}
			}
		});

		empty_view = (EmptyView) findViewById(R.id.empty_view);
		// Refresh rewires the title, which resets its text to the first class, and reloads that
		// first class. A class picked earlier from the popup is not kept.
		empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {

			@Override
			public void onLoad() {
				initTitleFilter();
				loadNetContact(getClassId());
			}
		});
		empty_view.startAnimation();
		loadNetContact(getClassId());

	}

	/**
	 * Returns the first class's id, or "" when the user has no classes. loadNetContact then leaves
	 * classids out.
	 */
	private String getClassId() {
		if (archivesFilters != null && archivesFilters.size() > 0) {
			return archivesFilters.get(0).getId();
		}
		return "";
	}

	/**
	 * Sends personId, the fixed type "1", classids only when given, and userType only when a
	 * cached user exists. The timeout is 60000 ms (60 s).
	 */
	private void loadNetContact(String classId) {
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());
		params.put("type", "1");
		if (!TextUtils.isEmpty(classId)) {
			params.put("classids", classId);
		}

		JyUser user = (JyUser) EyuApplication.I
				.readObject("eyu.user");

		if (null != user) {
			params.put("userType", user.getUsertype());
		}
		FinalHttp http = new FinalHttp();
		http.configTimeout(60000);
		http.post(HttpActions.USER_CONTACTS, params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String t) {
						Log.d(t);
						// An empty body stops the loading animation but leaves the empty view
						// visible. A body that does not parse does the same, with refresh shown.
						if (!TextUtils.isEmpty(t)) {
							// Stored in a field so setupUI2 can filter it later without a new
							// request.
							contact = ContactClass.parseJson(t);
							if (contact != null) {
								setupUI(contact);
							} else {
								dismissdialog();
								empty_view.setVisibility(View.VISIBLE);
								empty_view.setRefreshVisiblity(View.VISIBLE);
								empty_view.stopAnimation();
							}
						} else {
							dismissdialog();
							empty_view.stopAnimation();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(strMsg);
						dismissdialog();
						empty_view.setVisibility(View.VISIBLE);
						empty_view.setRefreshVisiblity(View.VISIBLE);
						empty_view.stopAnimation();
					}
				});
	}

	/**
	 * Groups only adjacent contacts whose letters are equal, so a letter gets a single section
	 * only if the reply arrives ordered by letter. When the letter changes, the contact is added
	 * twice and the index of its first copy is recorded as a section position. For example,
	 * letters A, A, B give rows [A1, A1, A2, B1, B1] and sectionPos [0, 3]. Each contact must have
	 * a non-null letter, because getZimu() is called on it.
	 */
	private void setupUI(ContactClass cp) {
		dismissdialog();
		List<Contact> parent = cp.getmParentList();

		List<Integer> sectionPos = new ArrayList<Integer>();
		// pre is never null here, so the null check never short-circuits. The first contact opens
		// a section unless its letter equals that of a fresh Contact.
		Contact pre = new Contact();
		String userType = EyuPreference.I().getUserType();

		newContact = new ArrayList<Contact>();
		for (Contact p : parent) {
			if (pre != null && p.getZimu().equals(pre.getZimu())) {
				newContact.add(p);
			} else {
				newContact.add(p);
				sectionPos.add(newContact.indexOf(p));
				newContact.add(p);
				pre = p;
			}
		}
		contactAdapter = new PinnedHeaderAdapter(this, newContact, sectionPos,
				false);
		sectionlistview.setAdapter(contactAdapter);
		if (contactAdapter.getCount() > 0) {
			empty_view.setVisibility(View.GONE);
		} else {
			// With no rows, the view shows the no-contacts tip and hides refresh, since the
			// request itself succeeded.
			empty_view.setVisibility(View.VISIBLE);
			empty_view.stopAnimation();
			empty_view.setRefreshVisiblity(View.GONE);
			empty_view.setTip("暂无联系人");
		}

		// The index bar receives the same rows and section positions as the adapter, so its
		// letters map to the same row indexes.
		IndexBarView indexbarView = (IndexBarView) findViewById(R.id.indexbar);
		indexbarView.setData(sectionlistview, newContact, sectionPos);

		sectionlistview.setIndexbarView(indexbarView);
	}

	/**
	 * classId must not be null. "-1" rebuilds the full list from the stored reply. Any other id
	 * keeps only the contacts with that classid and then groups them the same way setupUI does.
	 */
	private void setupUI2(ContactClass cp, String classId) {
		dismissdialog();

		if (classId.equals("-1")) {
			// Passes the field rather than cp, so the list always comes from the last network
			// reply.
			setupUI(contact);
		} else {
			List<Contact> parent = cp.getmParentList();
			List<Contact> mtempParent = new ArrayList<Contact>();
			for (Contact contact : parent) {
				if (classId.equals(contact.getClassid())) {
					mtempParent.add(contact);
				}
			}

			List<Integer> sectionPos = new ArrayList<Integer>();
			Contact pre = new Contact();
			String userType = EyuPreference.I().getUserType();

			newContact = new ArrayList<Contact>();
			for (Contact p : mtempParent) {
				if (pre != null && p.getZimu().equals(pre.getZimu())) {
					newContact.add(p);
				} else {
					newContact.add(p);
					sectionPos.add(newContact.indexOf(p));
					newContact.add(p);
					pre = p;
				}
			}
			contactAdapter = new PinnedHeaderAdapter(this, newContact,
					sectionPos, false);
			sectionlistview.setAdapter(contactAdapter);
			if (contactAdapter.getCount() > 0) {
				empty_view.setVisibility(View.GONE);
			} else {
				empty_view.setVisibility(View.VISIBLE);
				empty_view.stopAnimation();
				empty_view.setRefreshVisiblity(View.GONE);
				empty_view.setTip("暂无联系人");
			}

			IndexBarView indexbarView = (IndexBarView) findViewById(R.id.indexbar);
			indexbarView.setData(sectionlistview, newContact, sectionPos);

			sectionlistview.setIndexbarView(indexbarView);
		}

	}

	/**
	 * The popup fills the screen. Only the list inside it counts as content, so a tap anywhere
	 * else closes it.
	 */
	private void initFilterMenu() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View menuView = mInflater.inflate(R.layout.archives_filter_panel,
				null);
		expandListView = (ListView) menuView.findViewById(R.id.listView1);
		mFilterPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		expandListView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back or Menu, on the first press only, closes the popup. Returning false lets
				// the key event continue to other handlers.
				if (((keyCode == KeyEvent.KEYCODE_MENU)
						|| (keyCode == KeyEvent.KEYCODE_BACK))
						&& (event.getRepeatCount() == 0)
						&& (mFilterPopupWindow != null)
						&& (mFilterPopupWindow.isShowing())) {
					mFilterPopupWindow.dismiss();
				}
				return false;
			}
		});
		mFilterPopupWindow.setTouchable(true);
		mFilterPopupWindow.setFocusable(true);

		menuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				View view = menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect hitRect = new Rect();
				view.getHitRect(hitRect);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// ACTION_UP outside the list's hit rectangle closes the popup. Coordinates are
					// relative to menuView, the list's parent, which matches getHitRect.
					if ((!hitRect.contains(x, y))
							&& (mFilterPopupWindow != null)
							&& (mFilterPopupWindow.isShowing())) {
						mFilterPopupWindow.dismiss();
					}
					break;
				}
				// Consumes every touch on the panel, so touches do not reach the views underneath.
				return true;
			}
		});

		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mFilterPopupWindow.update();
		mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the filter icon on the title whenever the popup closes, whether from a
				// key, an outside tap or a picked item.
				title.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.icon_zone_filter), null);
			}
		});
	}

	private void initClass() {
		// Parses the class list stored on the cached user. Each class becomes one filter entry
		// with the class id and name, in the same order.
		mClassEntities = ClassEntitysManager.paserClassEntities(jyUser
				.getClassEntitys());
		ArchivesFilter archivesFilter = null;
		for (ClassEntity classEntity : mClassEntities) {
			archivesFilter = new ArchivesFilter();
			archivesFilter.setId(classEntity.getClassId());
			archivesFilter.setName(classEntity.getClassName());
			archivesFilters.add(archivesFilter);
		}
	}

	private void showFilterMenu(final List<ArchivesFilter> archivesFilters) {

		// A new adapter is made on every call and gets the current title text, so the list is
		// rebuilt each time the popup opens.
		ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(this,
				archivesFilters);
		expandListView.setAdapter(adapter);
		adapter.setTitle(title.getText().toString());
		expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Closes the popup before loading, so the title gets its icon back first.
				mFilterPopupWindow.dismiss();
				onClickFilter(archivesFilters.get(position).getName(),
						archivesFilters.get(position).getId());
			}
		});
	}

	/**
	 * Changes only the title and the request. archivesFilters is not changed, so getClassId still
	 * returns the first class.
	 */
	void onClickFilter(String titleName, String id) {
		title.setText(titleName);
		loadNetContact(id);
	}

	void initTitleFilter() {
		// The listener is set before the class-count check, and setOnClickListener makes the view
		// clickable. For that reason, setClickable(false) in the else branch must come after it.
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFilterMenu(archivesFilters);
				// Below Android N the popup drops down from the title. From N on, it is placed at
				// x 0, at the bottom of the title's on-screen rectangle.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					mFilterPopupWindow.showAsDropDown(title);
				} else {
					Rect popupRect = new Rect();
					title.getGlobalVisibleRect(popupRect);
					mFilterPopupWindow.showAtLocation(title, Gravity.NO_GRAVITY, 0, popupRect.bottom);
				}
			}
		});
		// Only with two or more classes does the title look and act like a filter button. With one
		// class it is plain text, and with none the title text is left as set.
		if (archivesFilters.size() > 1) {
			title.setBackgroundResource(R.drawable.button_selector);
			title.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(R.drawable.icon_zone_filter),
					null);
			title.setText(archivesFilters.get(0).getName());
		} else {
			title.setClickable(false);
			if (!archivesFilters.isEmpty()) {
				title.setText(archivesFilters.get(0).getName());
			}
		}
	}
}
