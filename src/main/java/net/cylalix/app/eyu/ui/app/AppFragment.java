/*
 * Builds the service menu for the current user. onCreate reads the user type from preferences, and
 * onActivityCreated then calls initUI. initUI fills the shared datas list with row maps chosen by
 * user type, stored area code or a master flag, binds the list to the ListView through
 * ListAdapter, and sends item clicks to other activities via toNext. Each row maps title, subTitle
 * and photo to strings, and photo names a drawable that both the adapter and the click handler
 * use. onDestroy clears the shared instance, so newInstance builds a fresh fragment next time.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class AppFragment extends Fragment {
	public final static String TAG = AppFragment.class.getSimpleName();
	/**
	 * Shared instance handed out by newInstance; onDestroy sets it back to null only while it
	 * still refers to the fragment being destroyed.
	 */
	private static AppFragment appFragment = null;
	private Activity mActivity;
	private View mParent;

	private TextView title;
	private ListView listview;
	/**
	 * Backing list of the adapter; initUI clears it before refilling, so a reused instance does
	 * not show duplicate rows.
	 */
	private List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	private ListAdapter listAdapter;

	/**
	 * Set in onCreate and compared against UserType names in initUI and the click handler, so it
	 * must be read before the view is built.
	 */
	private String userType;
	private String areaCode;
	public static AppFragment newInstance() {
		// Returns one shared fragment until it is destroyed, so fields such as userType and datas
		// carry over between uses until onCreate and initUI reset them.
		if (appFragment == null) {
			appFragment = new AppFragment();
		}
		return appFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userType = EyuPreference.I().getUserType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied; the
		// fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.app_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView only returns the layout after onCreateView has run, which is why initUI is
		// called from here rather than from onCreate.
		mParent = getView();
		mActivity = getActivity();

		initUI();
	}

	private void initUI() {
		title = (TextView) mParent.findViewById(R.id.title);
		title.setText("服务");
		
		listview = (ListView) mParent.findViewById(R.id.listview);
		
		// The empty default makes the later equals checks against 420104 fail when no area code is
		// stored.
		areaCode = EyuPreference.I().getString("user.areacode", "");

		HashMap<String, String> zyMap = new HashMap<String, String>();
		zyMap.put("title", "作业通知");
		// zyMap, cjMap, bjMap and jzxtMap get the teacher subtitle only when userType equals
		// TEACHER; every other type gets the second wording.
		if (userType.equals(UserType.TEACHER.toString())) {
			zyMap.put("subTitle", "方便快速的发布在线作业");
		} else {
			zyMap.put("subTitle", "接收教师布置的在线作业");
		}
		zyMap.put("photo", "main_zuoye_ico");

		HashMap<String, String> cjMap = new HashMap<String, String>();
		cjMap.put("title", "成绩通知");
		if (userType.equals(UserType.TEACHER.toString())) {
			cjMap.put("subTitle", "快速精准的送达电子成绩单");
		} else {
			cjMap.put("subTitle", "更快捷的了解孩子的学习成绩");
		}
		cjMap.put("photo", "main_chengji_ico");

		HashMap<String, String> bjMap = new HashMap<String, String>();
		bjMap.put("title", "班级通知");
		if (userType.equals(UserType.TEACHER.toString())) {
			bjMap.put("subTitle", "方便快速的发布班级通知");
		} else {
			bjMap.put("subTitle", "接收教师下达的班级通知");
		}
		bjMap.put("photo", "main_class_ico");

		HashMap<String, String> jyttMap = new HashMap<String, String>();
		jyttMap.put("title", "教育头条");
		jyttMap.put("subTitle", "随时随地悦读教育动态");
		jyttMap.put("photo", "ico_app_jytt");

		HashMap<String, String> qzydMap = new HashMap<String, String>();
		qzydMap.put("title", "亲子阅读");
		qzydMap.put("subTitle", "倡导价值阅读，分享育儿经验");
		qzydMap.put("photo", "ico_app_qzyd");

		HashMap<String, String> mljsMap = new HashMap<String, String>();
		mljsMap.put("title", "美丽教师");
		mljsMap.put("subTitle", "一线美丽教师风采录");
		mljsMap.put("photo", "ico_app_mljs");

		HashMap<String, String> xzcfMap = new HashMap<String, String>();
		xzcfMap.put("title", "校长茶坊");
		xzcfMap.put("subTitle", "校长交流展示空间");
		xzcfMap.put("photo", "ico_app_xzcf");

		HashMap<String, String> jzxtMap = new HashMap<String, String>();
		jzxtMap.put("title", "家长学堂");
		if (userType.equals(UserType.TEACHER.toString())) {
			jzxtMap.put("subTitle", "快速下发家长的学习资料");
		} else {
			jzxtMap.put("subTitle", "接收学校下发的学习资料");
		}
		jzxtMap.put("photo", "ico_app_jzxt");

		// The add order below is the display order; for example a teacher sees bjMap, zyMap,
		// cjMap, mljsMap and jyttMap, plus jzxtMap when areaCode is exactly 420104, and a type
		// matching none of the four branches gets an empty list.
		datas.clear();
		if (userType.equals(UserType.TEACHER.toString())) {
			datas.add(bjMap);
			datas.add(zyMap);
			datas.add(cjMap);
			datas.add(mljsMap);
			datas.add(jyttMap);
			
			if ("420104".equals(areaCode)) {
				datas.add(jzxtMap);
			}
		} else if (userType.equals(UserType.PARENT.toString())) {
			datas.add(bjMap);
			datas.add(zyMap);
			datas.add(cjMap);
			datas.add(qzydMap);
			datas.add(jyttMap);
			if ("420104".equals(areaCode)) {
				datas.add(jzxtMap);
			}
		} else if(userType.equals(UserType.EDUCATOR.toString()) || userType.equals(UserType.VISITOR.toString())){
			// Reads the stored user object; the xzcfMap row is placed first only when that user is
			// a master.
			JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
			if(user.isMaster()) {
				datas.add(xzcfMap);
			}
			datas.add(mljsMap);
			datas.add(jyttMap);
		} else if(userType.equals(UserType.PVISITOR.toString())){
			datas.add(qzydMap);
			datas.add(jyttMap);
		}
		
		listAdapter = new ListAdapter(getActivity(), datas);
		listview.setAdapter(listAdapter);

		// 条目点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatch keys off the photo name rather than the position, because row positions
				// differ between user types.
				String photo = ((HashMap<String, String>) parent.getAdapter()
						.getItem(position)).get("photo");

				// For the class, homework and jzxtMap rows, teachers open a create screen and
				// parents a list screen; any other type gets no navigation from these rows.
				if (photo.contains("main_class_ico")) {
					if (userType.equals(UserType.TEACHER.toString())) {
						toNext(AppClassCreateActivity.class, null);
					} else if (userType.equals(UserType.PARENT.toString())) {
						toNext(AppClassListActivity.class, null);
					}
				} else if (photo.contains("main_zuoye_ico")) {
					if (userType.equals(UserType.TEACHER.toString())) {
						toNext(AppHomeworkCreateActivity.class, null);
					} else if (userType.equals(UserType.PARENT.toString())) {
						toNext(AppHomeworkListActivity.class, null);
					}
				} else if (photo.contains("main_chengji_ico")) {
					toNext(NoticeResultActivity.class, null);
				} else if (photo.contains("ico_app_jytt")) {
					Bundle bundle = new Bundle();
					bundle.putString("title_name", "教育头条");
					// Parents and parent visitors get the first kindId; every other type gets the
					// second one.
					if(userType.equals(UserType.PARENT.toString()) || userType.equals(UserType.PVISITOR.toString())) {
						bundle.putString("kindId", "FB00C53FBB543E34E63A9CD8AFEE7CEC");
					} else {
						bundle.putString("kindId", "8570436DDDCD9FC62EBC417B3224D099");
					}
					toNext(AppTeachListActivity.class, bundle);
				} else if (photo.contains("ico_app_qzyd")) {
					Bundle bundle = new Bundle();
					bundle.putString("title_name", "亲子阅读");
					bundle.putString("kindId", "A126FF212F93F5F36B9FB05139DD32A7");
					toNext(AppTeachListActivity.class, bundle);
				} else if (photo.contains("ico_app_mljs")) {
					Bundle bundle = new Bundle();
					bundle.putString("title_name", "美丽教师");
					bundle.putString("kindId", "97A7038E93B319260995FFEA70932E28");
					toNext(AppTeachListActivity.class, bundle);
				} else if (photo.contains("ico_app_xzcf")) {
					Bundle bundle = new Bundle();
					bundle.putString("title_name", "校长茶坊");
					bundle.putString("kindId", "06A57F48ACB2D1DD3A6DF38585535D41");
					toNext(AppTeachListActivity.class, bundle);
				} else if (photo.contains("ico_app_jzxt")) {
					if (userType.equals(UserType.TEACHER.toString())) {
						toNext(AppParentSchoolCreateActivity.class, null);
					} else if (userType.equals(UserType.PARENT.toString())) {
						toNext(AppParentSchoolListActivity.class, null);
					}
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The comparison leaves the static reference alone when it already refers to a different
		// instance.
		if (appFragment == this) {
			appFragment = null;
		}
	}

	private void toNext(Class<?> cls, Bundle bundle) {
		// Only title_name and kindId are copied from the bundle into the intent extras; a null
		// bundle starts the activity with no extras.
		Intent intent = new Intent(getActivity(), cls);
		if(bundle!=null){
			intent.putExtra("title_name", bundle.getString("title_name"));
			intent.putExtra("kindId", bundle.getString("kindId"));
		}
		startActivity(intent);
	}

	/**
	 * Row adapter over datas; resource id 0 is passed to the superclass because getView inflates
	 * app_fragment_item itself.
	 */
	private class ListAdapter extends ArrayAdapter<HashMap<String, String>> {

		public ListAdapter(Context context,
				List<HashMap<String, String>> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, String> map = getItem(position);

			ViewHolder holder;
			// Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.app_fragment_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.subTitle = (TextView) convertView
						.findViewById(R.id.subTitle);
				holder.rImageView = (RoundedImageView) convertView
						.findViewById(R.id.riv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String title = map.get("title");
			String subTitle = map.get("subTitle");
			String photo = "drawable://" + getContext().getResources().getIdentifier(
					map.get("photo"), "drawable", getContext().getPackageName());

			holder.title.setText(title);
			holder.subTitle.setText(subTitle);
			ImageLoader.getInstance().displayImage(photo, holder.rImageView,
					displayOptions());
			return convertView;
		}

		/**
		 * Holder visual components for each list item
		 */
		class ViewHolder {
			public TextView title;
			public TextView subTitle;
			public RoundedImageView rImageView;
		}

		/**
		 * 图片下载配置信息
		 */
		public DisplayImageOptions displayOptions() {
			// New options are built on every getView call; images are cached in memory and on
			// disk, fall back to ico_user_default for an empty URI or a failed load, and are
			// decoded as RGB_565 at two bytes per pixel.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.showImageForEmptyUri(R.drawable.ico_user_default);
			builder.showImageOnFail(R.drawable.ico_user_default);
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			return builder.build();
		}
	}

}
