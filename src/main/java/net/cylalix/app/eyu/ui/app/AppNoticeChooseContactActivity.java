/*
 * Lets the user pick notice recipients from one organization's members whose usertype is "2",
 * shown as an alphabetical list with letter headers and a touchable letter index bar. onCreate
 * reads the Organize from the intent and builds the title bar and search and index views. A
 * background thread then builds the ContactItem list and adapter and posts to mHandler, which
 * attaches them and the row click handling on the UI thread. Row taps toggle each member's choose
 * flag and the adapter's choose map; the confirm button copies the chosen members back into the
 * Organize and returns it as the activity result.
 */
package net.cylalix.app.eyu.ui.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.adapter.AppChooseContactAdapter;
import net.cylalix.app.eyu.adapter.ContactItem;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HanziConver;

public class AppNoticeChooseContactActivity extends BaseActivity {
	private ImageButton leftBtn;
	private TextView title;
	private EditText search;
	private ImageButton clear;
	private ListView sectionlistview;
	private LinearLayout zimu_layout;
	private TextView overlay;

	/**
	 * Flat display list of header and entry items; it stays null until the loader thread runs, and
	 * the confirm button checks for that.
	 */
	private List<ContactItem> contactItems;
	private Organize organize;
	private AppChooseContactAdapter contactAdapter;
	/**
	 * Header items only, in display order, each holding its position in the flat list; the index
	 * bar searches this list, and each getContactList call appends to it.
	 */
	private List<ContactItem> sections = new ArrayList<ContactItem>();
	/**
	 * Created along with the activity, so the delayed overlay hiding runs on the main thread.
	 */
	private Handler mhandle2 = new Handler();
	private Button rightBtn2;// 确定
	/**
	 * Keyed by person id, so pressing confirm again overwrites entries instead of duplicating
	 * them.
	 */
	private Map<String, ContactItem> chooseContactItems = new HashMap<String, ContactItem>();
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_notice_choose_contact);
		// The same simple-name key is used when the updated Organize is put into the result
		// intent.
		organize = (Organize) getIntent().getSerializableExtra(
				Organize.class.getSimpleName());
		initTitle();
		initUI();
		// The dialog stays up until mHandler receives the loader's message.
		showDialog("正在加载");
		new Thread(mRunnable).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (overlay != null) {
			// The overlay was added straight to the window manager in initUI, so it has to be
			// detached here as well.
			getWindowManager().removeView(overlay);
		}
	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Builds the data and adapter off the main thread; only the ListView calls happen
			// later in mHandler.
			contactItems = new ArrayList<ContactItem>();
			List<ContactItem> datas = getContactList(organize);
			contactItems.addAll(datas);
			contactAdapter = new AppChooseContactAdapter(
					AppNoticeChooseContactActivity.this, contactItems);

			Message msg = new Message();
			// The adapter also travels in msg.obj, but the handler reads the contactAdapter field.
			msg.obj = contactAdapter;
			mHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// A failure to dismiss the dialog is printed and ignored so the list still gets
				// attached.
				dismissdialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			sectionlistview.setAdapter(contactAdapter);
			sectionlistview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					ContactItem contactItem = (ContactItem) parent.getAdapter()
							.getItem(position);

					LinearLayout itemView = (LinearLayout) view;
					OrganizeMember organizeMember = contactItem.organize;
					// 如果是学生在内的人员选择， 点击老师或者家长的时候要如何处理才行
					if (organizeMember != null) {
						// A member whose person id equals the id from preferences cannot be
						// chosen; tapping it only shows a toast.
						if (EyuPreference.I().getPersonId()
								.equals(organizeMember.getPersonid())) {
							Toast.makeText(AppNoticeChooseContactActivity.this
									.getBaseContext(), "您不能给自己发送！", Toast.LENGTH_SHORT)
									.show();
						} else {
							Map<String, OrganizeMember> map = contactAdapter
									.getChooseMap();
							CheckBox cb = (CheckBox) itemView
									.findViewById(R.id.cb);
							// The row's checkbox state, not the member's flag, decides the toggle:
							// checked clears the flag and removes the id from the adapter's map,
							// unchecked sets it and adds it.
							if (cb.isChecked()) {
								contactItem.organize.setChoose(false);
								if (map.containsKey(contactItem.organize
										.getPersonid())) {
									map.remove(contactItem.organize
											.getPersonid());
								}
							} else {
								contactItem.organize.setChoose(true);
								map.put(contactItem.organize.getPersonid(),
										contactItem.organize);
							}
							// Redraws so checkboxes follow the flags; after three picks the button
							// reads "确定(3)".
							contactAdapter.notifyDataSetChanged();
							rightBtn2.setText("确定("
									+ contactAdapter.getCheckCount() + ")");
						}

					}
				}
			});
		}
	};

	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(organize.getOrganizeName());

		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		rightBtn2 = (Button) findViewById(R.id.rightBtn2);
		rightBtn2.setVisibility(View.VISIBLE);
		rightBtn2.setText("确定");
		rightBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before the loader finishes, pressing confirm does nothing.
				if (contactItems != null) {
					for (int i = 0; i < contactItems.size(); i++) {
						ContactItem contactItem = contactItems.get(i);
						OrganizeMember organizeMember = contactItem.organize;
						if (organizeMember != null && organizeMember.isChoose()) {
							chooseContactItems.put(
									contactItem.organize.getPersonid(),
									contactItem);
						}
					}
					// 重新更新Organize对象的choose
					if (chooseContactItems.size() > 0) {
						List<OrganizeMember> organizeMembers = organize
								.getList();
						// Only members found in the chosen map are set; members whose flag is
						// already true stay true.
						for (int i = 0; i < organizeMembers.size(); i++) {
							OrganizeMember organizeMember = organizeMembers
									.get(i);
							if (chooseContactItems.containsKey(organizeMember
									.getPersonid())) {
								organizeMember.setChoose(true);
							}
						}
						organize.setList(organizeMembers);
						// The whole organize counts as chosen only when the chosen count equals the
						// member count.
						if (chooseContactItems.size() == organizeMembers.size()) {
							organize.setChoose(true);
						} else {
							organize.setChoose(false);
						}
						// Stores how many members were picked, for example 4 when four rows were
						// checked.
						organize.setOrganChooseNum(chooseContactItems.size());
						Intent intent = new Intent();
						intent.putExtra(Organize.class.getSimpleName(),
								organize);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						// With nothing chosen, the activity stays open and no result is set.
						Toast.makeText(
								AppNoticeChooseContactActivity.this
										.getBaseContext(), "请您选择发送的联系人",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void initUI() {
		search = (EditText) findViewById(R.id.search);
		clear = (ImageButton) findViewById(R.id.clear);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setText("");
			}
		});
		search.addTextChangedListener(watcher);
		zimu_layout = (LinearLayout) findViewById(R.id.zimu_layout);
		zimu_layout.setOnTouchListener(zimuTouchListener);
		zimu_layout.setLongClickable(true);
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		// The letter overlay gets its own window that can neither be touched nor focused, so it
		// floats over the list without taking input.
		getWindowManager()
				.addView(
						overlay,
						new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.TYPE_APPLICATION,
								LayoutParams.FLAG_NOT_TOUCHABLE
										| LayoutParams.FLAG_NOT_FOCUSABLE,
								PixelFormat.TRANSLUCENT));
		sectionlistview = (ListView) findViewById(R.id.sectionlistview);
		// The list shows tv_empty whenever the adapter has no rows.
		sectionlistview.setEmptyView(findViewById(R.id.tv_empty));
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				clear.setVisibility(View.VISIBLE);
			} else {
				clear.setVisibility(View.GONE);
			}
			// Text typed before the adapter exists is not filtered.
			if (contactAdapter != null) {
				contactAdapter.getFilter().filter(s);
				contactAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private OnTouchListener zimuTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			zimu_layout.setBackgroundColor(Color.parseColor("#33000000"));
			int height = zimu_layout.getHeight();
			// Splits the bar's height into 27 slots: slot 0 is '#' and slots 1 to 26 are 'A' to
			// 'Z'. With height 540 and y 100, 100*27/540 gives 5, which is 'E'. Clamping covers
			// drags above or below the bar.
			int i = (int) (event.getY() * 27 / height);
			if (i < 0) {
				i = 0;
			} else if (i > 26) {
				i = 26;
			}
			char zimu = '#';
			if (i > 0) {
				zimu = (char) (65 + i - 1);
			}

			ContactItem section = null;
			// Finds the first header whose letter is at or after the touched one; if no header
			// qualifies, section is left as the last header.
			for (int j = 0; j < sections.size(); j++) {
				section = sections.get(j);
				if (section.zimu >= zimu) {
					break;
				}
			}
			if (contactAdapter.getCount() > 1) {
				// Before the first header the list jumps to that header's row; otherwise it jumps
				// to the row after the header, the first entry. Touching '#' with 'A' as the first
				// header at row 0 selects row 0.
				if (section.sectionPosition == 0 && zimu < section.zimu) {
					sectionlistview.setSelectionFromTop(section.listPosition, 0);
				} else {
					sectionlistview
							.setSelectionFromTop(section.listPosition + 1, 0);
				}
			}
			overlay.setText(String.valueOf(zimu));

			// Every touch shows the letter again and restarts the hide timer.
			disapearOverTip();
			return true;
		}
	};
	private Runnable disapearRunnable = new Runnable() {
		public void run() {
			// Hides the letter and clears the bar tint set on touch.
			overlay.setVisibility(View.INVISIBLE);
			zimu_layout
					.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
		}
	};

	private void disapearOverTip() {
		overlay.setVisibility(View.VISIBLE);
		// Removing the pending hide first keeps just one hide scheduled, one second after the
		// latest touch.
		mhandle2.removeCallbacks(disapearRunnable);
		mhandle2.postDelayed(disapearRunnable, 1000);
	}

	/**
	 * Does what the loader thread and mHandler do together, but builds the list on the calling
	 * thread.
	 */
	private void setupUI() {
		contactItems = new ArrayList<ContactItem>();
		List<ContactItem> datas = getContactList(organize);
		contactItems.addAll(datas);
		contactAdapter = new AppChooseContactAdapter(this, contactItems);
		sectionlistview.setAdapter(contactAdapter);
		sectionlistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ContactItem contactItem = (ContactItem) parent.getAdapter()
						.getItem(position);

				LinearLayout itemView = (LinearLayout) view;
				OrganizeMember organizeMember = contactItem.organize;
				// 如果是学生在内的人员选择， 点击老师或者家长的时候要如何处理才行
				if (organizeMember != null) {
					if (EyuPreference.I().getPersonId()
							.equals(organizeMember.getPersonid())) {
						Toast.makeText(AppNoticeChooseContactActivity.this
								.getBaseContext(), "您不能给自己发送！", Toast.LENGTH_SHORT)
								.show();
					} else {
						Map<String, OrganizeMember> map = contactAdapter
								.getChooseMap();
						CheckBox cb = (CheckBox) itemView.findViewById(R.id.cb);
						if (cb.isChecked()) {
							contactItem.organize.setChoose(false);
							if (map.containsKey(contactItem.organize
									.getPersonid())) {
								map.remove(contactItem.organize.getPersonid());
							}
						} else {
							contactItem.organize.setChoose(true);
							map.put(contactItem.organize.getPersonid(),
									contactItem.organize);
						}
						contactAdapter.notifyDataSetChanged();
						rightBtn2.setText("确定(" + contactAdapter.getCheckCount()
								+ ")");
					}

				}
			}
		});

	}

	/** 获取联系人数据 **/
	private List<ContactItem> getContactList(Organize cacheOrganize) {
		// Only members with usertype "2" get rows.
		List<OrganizeMember> organizeMembers = new ArrayList<OrganizeMember>();
		List<OrganizeMember> oMembers = cacheOrganize.getList();
		for (int i = 0; i < oMembers.size(); i++) {
			OrganizeMember organizeMember = oMembers.get(i);
			if ("2".equals(organizeMember.getUsertype())) {
				organizeMembers.add(organizeMember);
			}
		}
		// Writes the filtered count, such as "6", to the organize field rather than to
		// cacheOrganize.
		organize.setOrganizeNumber(organizeMembers.size() + "");

		Collections.sort(organizeMembers, new Comparator<OrganizeMember>() {
			@Override
			public int compare(OrganizeMember lhs, OrganizeMember rhs) {
				String name1 = lhs.getName();
				String name2 = rhs.getName();
				int result = 0;
				// Members with a null name are ordered before all named members.
				if (name1 == null || name2 == null) {
					result = name1 == null ? (name2 == null ? 0 : -1) : 1;
				} else {
					HanziConver hanziConver = HanziConver
							.getInst(AppNoticeChooseContactActivity.this);
					String[] strings1 = hanziConver.getPinYinFromFile(name1);
					String[] strings2 = hanziConver.getPinYinFromFile(name2);
					// Orders named members by the first pinyin string of their names.
					result = strings1[0].compareTo(strings2[0]);
				}
				return result;
			};
		});

		List<ContactItem> contactItems = new ArrayList<ContactItem>();
		// temp starts as '#', so the first named member opens a section unless its pinyin begins
		// with '#'.
		char temp = '#';
		int sectionPosition = 0;
		for (int i = 0; i < organizeMembers.size(); i++) {
			String name = organizeMembers.get(i).getName();
			// Members with empty names get no row and no header.
			if (!TextUtils.isEmpty(name)) {
				HanziConver instance = HanziConver
						.getInst(AppNoticeChooseContactActivity.this);
				String[] pingyin = instance.getPinYinFromFile(name);
				// A new header starts whenever the first pinyin character changes. For sorted
				// names "li", "liu", "wang", header L is row 0, the entries are rows 1 and 2,
				// header W is row 3 and its entry is row 4.
				if (temp != pingyin[0].charAt(0)) {
					// type 1: section header
					ContactItem item = new ContactItem(
							1, pingyin[0]
									.toUpperCase().charAt(0),
							organizeMembers.get(i));
					item.sectionPosition = sectionPosition;
					// Header and entry rows record their index in the flat list, which the index
					// bar uses for setSelectionFromTop.
					item.listPosition = contactItems.size();

					contactItems.add(item);
					sections.add(item);
					temp = pingyin[0].charAt(0);
					sectionPosition++;
				}
				// type 0: contact entry
				ContactItem element = new ContactItem(
						0, pingyin[0].toUpperCase()
								.charAt(0), organizeMembers.get(i));
				// Each entry gets the index of the header above it.
				element.sectionPosition = sectionPosition - 1;
				element.listPosition = contactItems.size();
				contactItems.add(element);
			}
		}
		return contactItems;
	}
}
