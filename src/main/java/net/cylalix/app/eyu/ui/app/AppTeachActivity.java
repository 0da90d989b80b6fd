/*
 * Hosts a screen with three radio tabs. Two tabs swap fragments into the container, and the third
 * opens a popup list of teaching categories that leads to AppTeachListActivity. The category list
 * is cached through EyuApplication under the TeachType class name. With a cached copy the popup
 * opens at once and a silent reload refreshes the cache; otherwise a load with a progress dialog
 * fetches the list, caches it and then shows it. The title and the middle tab's label depend on
 * whether the user type is "1" or "2".
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.TeachType;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppTeachTypeManager;
import net.cylalix.app.eyu.ui.BaseActivity;

public class AppTeachActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton leftBtn;
	private TextView title; // 标题

	private JyUser jyUser;
	private RadioButton r_daily;
	private RadioButton r_teach;
	private RadioButton r_hot;
	private PopupWindow popupWindow;

	private ListView teachListView;

	/**
	 * Both fragments are created once in onCreate and reused on every tab switch, which replaces
	 * the container's content with one of them.
	 */
	private FragmentTeachKind teachKindFragment;
	private FragmentTeachDaliy teachDaliyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_teach_activity);
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initTitle();
		initView();

		teachKindFragment = new FragmentTeachKind();
		teachDaliyFragment = new FragmentTeachDaliy();
		// Selecting the daily tab here goes through onClick, so its fragment is the first one
		// shown.
		r_daily.performClick();
	}

	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);

		String type = jyUser.getUsertype();
		// Any other user type value leaves the layout's default title.
		if (type.equals("1")) {
			title.setText("教师发展");
		} else if (type.equals("2")) {
			title.setText("教子有方");
		}

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		r_daily = (RadioButton) findViewById(R.id.r_daliy);
		r_teach = (RadioButton) findViewById(R.id.r_teach);
		r_hot = (RadioButton) findViewById(R.id.r_hot);

		String type = jyUser.getUsertype();
		if (type.equals("1")) {
			r_teach.setText("教师发展");
		} else if (type.equals("2")) {
			r_teach.setText("教子有方");
		}
		r_daily.setOnClickListener(this);
		r_teach.setOnClickListener(this);
		r_hot.setOnClickListener(this);
		View view = LayoutInflater.from(this).inflate(R.layout.app_teach_pop,
				null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		teachListView = (ListView) view.findViewById(R.id.listView1);

		teachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				}, 100);

				TeachType teachType = (TeachType) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(AppTeachActivity.this,
						AppTeachListActivity.class);
				// title_name and specialId carry the chosen category's name and id to
				// AppTeachListActivity.
				intent.putExtra("title_name", teachType.getName());
				intent.putExtra("specialId", teachType.getId());
				startActivity(intent);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_daliy:
			changeFragment(teachDaliyFragment);
			break;
		case R.id.r_teach:
			changeFragment(teachKindFragment);
			break;
		case R.id.r_hot:

			// Category list cached by an earlier load; when present, it is shown at once.
			final Serializable readObject = EyuApplication.I
					.readObject(TeachType.class.getSimpleName());
			if (readObject != null) {
				@SuppressWarnings("unchecked")
				List<TeachType> teachTypes = (List<TeachType>) readObject;
				teachListView.setAdapter(new TeachHotAdapter(getBaseContext(),
						teachTypes));
				showType(v);
				// With a cached list the reload runs with flag false: no dialog and no popup, it
				// only overwrites the cache for next time.
				loadTeachType(false);
			} else {
				loadTeachType(true);
			}

			break;
		}
	}

	/**
	 * flag marks a foreground load. It shows and hides the progress dialog, shows errors in a
	 * toast and opens the popup below r_hot once data arrives. With flag false the load only
	 * refreshes the cache.
	 */
	private void loadTeachType(final boolean flag) {
		AppTeachTypeManager teachTypeManager = new AppTeachTypeManager();
		teachTypeManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<TeachType>>() {
					@Override
					public void OnStart() {
						if (flag) {
							showDialog();
						}
					}

					@Override
					public void OnError(String result) {
						// Errors with an empty message, and every error during a background load,
						// produce no toast.
						if (!TextUtils.isEmpty(result)) {
							if (flag) {
								dismissdialog();
								Toast.makeText(getBaseContext(), result,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void OnEnd(List<TeachType> result) {
						if (flag) {
							dismissdialog();
						}
						if (result != null) {
							// A null result leaves the previous cache as it was.
							EyuApplication.I.saveObject(
									(Serializable) result,
									TeachType.class.getSimpleName());
							if (flag) {
								teachListView.setAdapter(new TeachHotAdapter(
										getBaseContext(), result));
								showType(r_hot);
							}
						}
					}
				});
		teachTypeManager.getTeachType();
	}

	/**
	 * Toggles the popup below the given view, so a second tap on the hot tab closes it.
	 */
	private void showType(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(v);
		}
	}

	private void changeFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		// commitAllowingStateLoss lets the switch go through even after the activity's state has
		// been saved, at the cost of losing this change if that state is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Shows each category's name in the popup; each item stays a whole TeachType so the click
	 * handler can read its name and id.
	 */
	class TeachHotAdapter extends ArrayAdapter<TeachType> {

		private LayoutInflater mLayoutInflater;

		public TeachHotAdapter(Context context, List<TeachType> lists) {
			super(context, 0, lists);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.app_pop_teach_item, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView1);

			TeachType teachType = getItem(position);
			textView.setText(teachType.getName());
			return convertView;
		}

	}

}
