/*
 * Lets a user publish a file for a chosen category to a chosen set of classes or people. The file
 * picker and member chooser return through onActivityResult, which fills the file path, the name
 * and the organizes tree. The choose flags on that tree drive three views of the same selection:
 * the comma-joined text in tv_members, the commonbers list shown in the removable-member dialog,
 * and the CommonVo list sent on publish. publish() checks title, file, type and members in that
 * order before calling AppParentSchoolManager, and a result of "1" clears the form through
 * reset().
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.CommonMember;
import net.cylalix.app.eyu.entity.CommonVo;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.AppParentSchoolManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.message.FileExploreActivity;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.CustomLengthFilter.onFullListener;
import net.cylalix.app.eyu.utils.ToastUtil;

public class AppParentSchoolCreateActivity extends BaseActivity implements
		OnClickListener {

	private ImageButton leftBtn;
	private Button rightBtn2;
	private TextView tv_title;
	private EditText et_title;
	private TextView tv_members;
	private View layout_add_file;
	private View layout_attach;
	private TextView tv_type;
	private ImageView iv_attach;
	private TextView tv_attach;
	private static final String _DATA = "_data";
	/**
	 * Request code for the file picker, kept apart from 0, which onActivityResult treats as the
	 * member chooser's result.
	 */
	static final int CODE_FILE = 0x110;
	/**
	 * Selection tree from AppChooseMembersActivity. It is null until the first chooser result and
	 * again after reset(), and it is passed back to the chooser so earlier choices come back.
	 */
	private ArrayList<Organize> organizes;
	private String title;
	/**
	 * Must be non-empty for publish; it is set from the category dialog and cleared to "" in
	 * onCreate and reset().
	 */
	private String type;
	/**
	 * Absolute path of the attached file. An empty or null value makes publish stop with the
	 * file-empty toast.
	 */
	private String file;
	private String file_name;
	private AlertDialog memberDialog;
	/**
	 * Display list built by updateCommonbers; the member dialog's adapter edits it when a row's
	 * delete button is pressed.
	 */
	private List<CommonMember> commonbers;
	private List<CommonVo> vos;
	private MemberDialogAdapter adapter;

	/**
	 * Category labels offered by chooseType; the label picked is sent verbatim as the type.
	 */
	private String[] types = { "教子有方", "安全教育", "亲子共读", "课外辅导", "名家教子" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_parent_school_create);
		// Starts empty so publish refuses to send until a category is picked.
		type = "";
		initTitle();
		initView();
	}

	private void initTitle() {

		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("家长学堂");

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		leftBtn.setVisibility(View.VISIBLE);

		rightBtn2 = (Button) findViewById(R.id.rightBtn2);
		rightBtn2.setText(R.string.app_history);
		rightBtn2.setVisibility(View.VISIBLE);
		rightBtn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppParentSchoolCreateActivity.this,
						AppParentSchoolListActivity.class);
				startActivity(intent);
			}
		});

	}

	private void initView() {

		et_title = (EditText) findViewById(R.id.et_title);
		tv_members = (TextView) findViewById(R.id.tv_members);
		layout_add_file = findViewById(R.id.layout_add_file);
		layout_attach = findViewById(R.id.layout_attach);
		tv_type = (TextView) findViewById(R.id.tv_type);

		iv_attach = (ImageView) findViewById(R.id.iv_attach);
		tv_attach = (TextView) findViewById(R.id.tv_attach);

		CustomLengthFilter title_filter = new CustomLengthFilter(20);

		// Assigns the filter as the only InputFilter; isFull below shows a toast when the filter
		// reports the limit reached.
		et_title.setFilters(new InputFilter[] { title_filter });
		title_filter.setOnFullListener(new onFullListener() {

			@Override
			public void keep(int num) {
			}

			@Override
			public void isFull() {
				ToastUtil.showToast(getBaseContext(), "长度超过10个字");
			}
		});

		tv_type.setOnClickListener(this);
		layout_add_file.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Only tv_type and layout_add_file register this activity as listener here; the other ids
		// route the same way if their views call this method.
		switch (v.getId()) {
		case R.id.btn_publish:
			publish();
			break;
		case R.id.tv_members:
			String members = tv_members.getText().toString();
			// With a selection present, the dialog lets entries be removed; with none, the chooser
			// opens directly.
			if (!TextUtils.isEmpty(members))
				showMembersDialog();
			else
				chooseMembers();
			break;
		case R.id.btn_add:
			chooseMembers();
			break;
		case R.id.btn_delete:
			deleteAttach();
			break;
		case R.id.tv_type:
			chooseType();
			break;
		case R.id.layout_add_file:
			Intent intent = new Intent(this,
					FileExploreActivity.class);
			
			// The picked URI comes back in onActivityResult under CODE_FILE.
			startActivityForResult(intent, CODE_FILE);

			break;

		default:
			break;
		}

	}

	private void chooseType() {

		final AlertDialog subjectDialog = new AlertDialog.Builder(this)
				.create();
		// The dialog is shown before its content is replaced, so the custom layout takes the place
		// of the default AlertDialog content.
		subjectDialog.show();
		Window window = subjectDialog.getWindow();
		window.setContentView(R.layout.app_type_dialog);

		ListView subjectListView = (ListView) window
				.findViewById(R.id.listView1);

		TypeDialogAdapter adapter = new TypeDialogAdapter(getBaseContext(),
				types);
		subjectListView.setAdapter(adapter);
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = subjectDialog.getWindow()
				.getAttributes();
		// Dialog width is 90 percent of the screen, e.g. a 1080 px wide display gives 972 px.
		layoutParams.width = (int) (d.getWidth() * 0.9);
		subjectDialog.getWindow().setAttributes(layoutParams);

		subjectListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the label from the adapter, so the stored type always matches one of the
				// types entries.
				type = (String) parent.getAdapter().getItem(position);
				tv_type.setText(type);
				subjectDialog.dismiss();
			}
		});

	}

	private void deleteAttach() {

		// Hides the attachment row and empties the path, which makes publish ask for a file again.
		layout_attach.setVisibility(View.GONE);
		file = "";
		file_name = "";
	}

	private void chooseMembers() {

		Intent intent = new Intent(this, AppChooseMembersActivity.class);
		// Sends the current tree, or null, so the chooser can restore earlier choices; request
		// code 0 routes the reply to the member branch.
		intent.putExtra("organizes", organizes);
		startActivityForResult(intent, 0);

	}

	private void showMembersDialog() {

		// Kept in a field so a row's delete handler can close the dialog once the last entry is
		// removed.
		memberDialog = new AlertDialog.Builder(this).create();
		memberDialog.show();
		Window window = memberDialog.getWindow();
		window.setContentView(R.layout.app_members_dialog);

		ListView memberListView = (ListView) window
				.findViewById(R.id.listView1);

		// A new adapter is created over commonbers on each call, so the dialog reflects the
		// current selection.
		adapter = new MemberDialogAdapter(this, commonbers);
		memberListView.setAdapter(adapter);

		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = memberDialog.getWindow()
				.getAttributes();
		layoutParams.width = (int) (d.getWidth() * 0.9);
		memberDialog.getWindow().setAttributes(layoutParams);

	}

	/**
	 * Rebuilds the tv_members text from the choose flags. An organize whose id is empty is
	 * skipped. A chosen organize contributes only its name; otherwise each chosen member
	 * contributes its name. For example, class A chosen and member X chosen in class B gives "A,X"
	 * after the trailing comma is cut.
	 */
	private void updateOrganize() {

		StringBuffer sb = new StringBuffer();
		Iterator<Organize> it = organizes.iterator();
		while (it.hasNext()) {
			Organize organize = it.next();
			if (!TextUtils.isEmpty(organize.getOrganizeId())) {
				if (organize.isChoose()) {
					sb.append(organize.getOrganizeName());
					sb.append(",");
				} else {
					List<OrganizeMember> organizeMembers = organize.getList();
					Iterator<OrganizeMember> ite = organizeMembers.iterator();
					while (ite.hasNext()) {
						OrganizeMember organizeMember = ite.next();
						if (organizeMember.isChoose()) {
							sb.append(organizeMember.getName());
							sb.append(",");
						}
					}
				}
			}
		}

		// Drops the final comma; an empty buffer leaves the field empty, which publish treats as
		// no members.
		if (sb.length() > 0) {
			tv_members.setText(sb.substring(0, sb.length() - 1));
		} else {
			tv_members.setText("");
		}

	}

	private void publish() {

		title = et_title.getText().toString();

		if (TextUtils.isEmpty(title)) {
			Toast.makeText(getBaseContext(), R.string.app_title_empty,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(file)) {
			Toast.makeText(getBaseContext(), R.string.app_file_empty,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(type)) {
			Toast.makeText(getBaseContext(), R.string.app_type_empty,
					Toast.LENGTH_SHORT).show();
		} else {

			// The members text is checked before the tree because it is empty whenever
			// updateOrganize found nothing chosen.
			String memember = tv_members.getText().toString();
			if (TextUtils.isEmpty(memember)) {
				Toast.makeText(getBaseContext(), R.string.app_choose_object,
						Toast.LENGTH_SHORT).show();
			} else {

				vos = getCommonVos(organizes);

				// getCommonVos looks only at member flags, so a non-empty text can still yield no
				// recipients; this branch reports that case.
				if (vos.size() == 0) {
					Toast.makeText(getBaseContext(), R.string.app_choose_class,
							Toast.LENGTH_SHORT).show();
				} else {

					AppParentSchoolManager manager = new AppParentSchoolManager();

					manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

						@Override
						public void OnStart() {
							showDialog("正在上传...");
						}

						@Override
						public void OnError(String error) {
							// An empty error message leaves the progress dialog open, because
							// dismissal happens only inside this check.
							if (!TextUtils.isEmpty(error)) {
								dismissdialog();
								Toast.makeText(getBaseContext(), error,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void OnEnd(String result) {
							dismissdialog();
							// The manager's result string "1" marks success; any other value keeps
							// the form so the user can retry.
							if ("1".equals(result)) {
								Toast.makeText(getBaseContext(), "文件上传成功！",
										Toast.LENGTH_SHORT).show();
								reset();
							} else {
								Toast.makeText(getBaseContext(), "文件上传失败！",
										Toast.LENGTH_SHORT).show();
							}

						}
					});

					// The stored user object supplies the publisher's person id and name sent with
					// the upload.
					JyUser jyUser = (JyUser) EyuApplication.I
							.readObject("eyu.user");
					// Recipients are serialized to JSON with Gson and sent as one string argument.
					manager.insertParentSchool(title, type, file, file_name,
							jyUser.getPersonid(), jyUser.getName(),
							new Gson().toJson(vos));

				}
			}
		}

	}

	private void reset() {
		type = "";
		tv_type.setText(type);
		tv_members.setText("");
		et_title.setText("");
		// Clearing the tree means the next chooser call starts with no prior selection.
		organizes = null;
		vos = null;
		file = "";
		file_name = "";
		layout_attach.setVisibility(View.GONE);
	}

	/**
	 * Flattens every chosen member of every organize into a CommonVo tagged with its organize's
	 * name as classname. Organizes with an empty id are not skipped here, unlike in
	 * updateOrganize. The list is empty when no member flag is set.
	 */
	private List<CommonVo> getCommonVos(ArrayList<Organize> organizes) {
		List<CommonVo> commonVos = new ArrayList<CommonVo>();
		for (int i = 0; i < organizes.size(); i++) {
			Organize organize = organizes.get(i);
			List<OrganizeMember> organizeMembers = organize.getList();

			for (int j = 0; j < organizeMembers.size(); j++) {
				OrganizeMember oMember = organizeMembers.get(j);
				if (oMember.isChoose()) {
					CommonVo commonVo = new CommonVo();
					commonVo.setAccount(oMember.getAccount());
					commonVo.setAccountName(oMember.getName());
					commonVo.setPersonid(oMember.getPersonid());
					commonVo.setUserType(oMember.getUsertype());
					commonVo.setClassname(organize.getOrganizeName());

					commonVos.add(commonVo);
				}
			}
		}
		return commonVos;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave every field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_FILE:
				if (data != null) {
					Uri uri = data.getData();
					file = getRealPath(uri.toString());

					try {
						// Undoes percent-encoding left in the path, e.g. "%20" becomes a space,
						// before the file is opened and its name is taken.
						file = URLDecoder.decode(file, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					File file1 = new File(file);

					// Files over 10485760 bytes are refused and the path cleared, which keeps
					// publish blocked; a missing file reports length 0 and passes.
					if (file1.length() > 10 * 1024 * 1024) { // 大于10M
						Toast.makeText(this, "文件大于10M", Toast.LENGTH_SHORT)
								.show();
						file = "";
					} else {
						// Takes the text after the last slash, e.g. "/sdcard/docs/plan.docx" gives
						// "plan.docx".
						file_name = file.substring(file.lastIndexOf("/") + 1,
								file.length());

						layout_attach.setVisibility(View.VISIBLE);
						tv_attach.setText(file_name);

						// Suffix tests have no dot and are case-sensitive, so "PLAN.PDF" falls
						// through to icon_none.
						if (file_name.endsWith("ppt")
								|| file_name.endsWith("pptx")) {
							iv_attach.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_ppt_k));
						} else if (file_name.endsWith("doc")
								|| file_name.endsWith("docx")) {
							iv_attach.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_word_k));
						} else if (file_name.endsWith("xls")
								|| file_name.endsWith("xlsx")) {
							iv_attach.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_excel_k));
						} else if (file_name.endsWith("pdf")) {
							iv_attach.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_pdf_k));

						} else if (file_name.endsWith("jpg")
								|| file_name.endsWith("png")
								|| file_name.endsWith("gif")) {
							iv_attach.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_photo_k));

						} else if (file_name.endsWith("txt")
								|| file_name.endsWith("xml")
								|| file_name.endsWith("html")) {
							iv_attach.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_txt_k));
						} else if (file_name.endsWith("mp4")
								|| file_name.endsWith("3gp")
								|| file_name.endsWith("rmvb")
								|| file_name.endsWith("rm")
								|| file_name.endsWith("avi")) {
							iv_attach.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_avi_k));
						} else {
							iv_attach.setImageDrawable(getResources()
									.getDrawable(R.drawable.icon_none));
						}

					}
				}
				break;
			case 0:
				if (data != null) {
					Serializable serializable_organize = data
							.getSerializableExtra("organizes");
					if (serializable_organize != null) {
						// The member chooser returns the edited tree, and both derived views are
						// rebuilt from it.
						organizes = (ArrayList<Organize>) serializable_organize;
						updateOrganize();
						updateCommonbers();
					}
				}
				break;
			}
		}
	}

	/**
	 * 获取真实的文件路径
	 */
	private String getRealPath(String uriString) {
		String realPath;
		if (uriString.startsWith("content://")) {
			String[] proj = { _DATA };
			final Cursor cursor = managedQuery(Uri.parse(uriString), proj, null,
					null, null);

			int column_index = cursor.getColumnIndexOrThrow(_DATA);
			cursor.moveToFirst();
			realPath = cursor.getString(column_index);

		} else if (uriString.startsWith("file://")) {
			realPath = uriString.substring(7);
			if (realPath.startsWith("/android_asset/")) { // 判断是android资源目录下的文件
				realPath = null;
			}
		} else {
			realPath = uriString;
		}
		return realPath;
	}

	/**
	 * Lists the commonbers entries in the member dialog; each row's delete button unselects that
	 * entry in the tree and refreshes the tv_members text.
	 */
	class MemberDialogAdapter extends ArrayAdapter<CommonMember> {

		private LayoutInflater mInflater;

		public MemberDialogAdapter(Context context, List<CommonMember> list) {
			super(context, 0, list);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final CommonMember commonMember = getItem(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_member_item, null);
			}

			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			final ImageButton btn_delete = (ImageButton) convertView
					.findViewById(R.id.btn_delete);

			btn_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Removes the entry from the list given to this adapter, then clears its flags
					// in the tree; notifyDataSetChanged redraws the rows.
					commonbers.remove(commonMember);
					changeChoose(commonMember);
					notifyDataSetChanged();
					if (commonbers.size() == 0 && memberDialog != null
							&& memberDialog.isShowing())
						memberDialog.dismiss();

				}
			});

			tv_name.setText(commonMember.getName());

			return convertView;
		}

		/**
		 * The entry id is matched against organize ids first, then person ids, the same two id
		 * sources updateCommonbers used to build each CommonMember.
		 */
		private void changeChoose(CommonMember commonMember) {
			String id = commonMember.getId();

			Iterator<Organize> it = organizes.iterator();
			while (it.hasNext()) {
				Organize organize = it.next();
				if (!TextUtils.isEmpty(organize.getOrganizeId())) {
					// A whole-organize match clears that organize, its chosen count and every
					// member flag.
					if (id.equals(organize.getOrganizeId())) {
						organize.setChoose(false);
						organize.setOrganChooseNum(0);
						List<OrganizeMember> memlist = organize.getList();
						for (int i = 0; i < memlist.size(); i++) {
							memlist.get(i).setChoose(false);
						}
					} else {
						List<OrganizeMember> organizeMembers = organize
								.getList();
						Iterator<OrganizeMember> ite = organizeMembers
								.iterator();
						while (ite.hasNext()) {
							OrganizeMember organizeMember = ite.next();
							// Every organize holding a member with this person id is decremented,
							// so a person listed in two classes is unselected in both.
							if (id.equals(organizeMember.getPersonid())) {
								organizeMember.setChoose(false);
								organize.setOrganChooseNum(organize
										.getOrganChooseNum() - 1);
							}
						}
					}
				}
			}

			// Counts organizes that have an id but are not chosen. For example, with four entries
			// of which one has no id and the other three are unchosen, the count is 3, which
			// equals 4 minus 1.
			int count_false = 0;
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				if (!TextUtils.isEmpty(organize.getOrganizeId())
						&& !organize.isChoose()) {
					count_false++;
				}
			}

			// 除无id的项外全部未选中时，同时取消无id项的选中
			if (count_false == organizes.size() - 1) {
				for (int i = 0; i < organizes.size(); i++) {
					Organize organize = organizes.get(i);
					if (TextUtils.isEmpty(organize.getOrganizeId())) {
						organize.setChoose(false);
					}
				}
			}

			// Refreshes tv_members so the header text and publish's empty check follow the
			// removal.
			updateOrganize();

		}

	}

	/**
	 * Shows each category label in the type dialog using the app_type_item layout.
	 */
	class TypeDialogAdapter extends ArrayAdapter<String> {

		private LayoutInflater mInflater;

		public TypeDialogAdapter(Context context, String[] types) {
			super(context, 0, types);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final String type = getItem(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_type_item, null);
			}

			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);

			tv_name.setText(type);

			return convertView;
		}

	}

	/**
	 * Builds one CommonMember per chosen organize, or per chosen member of an unchosen organize,
	 * skipping organizes without an id. Its grouping matches updateOrganize, so the dialog rows
	 * line up with the tv_members text. The object field keeps a reference to the source Organize
	 * or OrganizeMember.
	 */
	private void updateCommonbers() {
		commonbers = new ArrayList<CommonMember>();
		for (int i = 0; i < organizes.size(); i++) {

			Organize organize = organizes.get(i);
			if (!TextUtils.isEmpty(organize.getOrganizeId())) {
				if (organize.isChoose()) {
					CommonMember commonMember = new CommonMember();
					commonMember.setId(organize.getOrganizeId());
					commonMember.setName(organize.getOrganizeName());
					commonMember.setObject(organize);
					commonbers.add(commonMember);

				} else {
					List<OrganizeMember> organizeMembers = organize.getList();
					Iterator<OrganizeMember> ite = organizeMembers.iterator();
					while (ite.hasNext()) {
						OrganizeMember organizeMember = ite.next();
						if (organizeMember.isChoose()) {
							CommonMember commonMember = new CommonMember();
							commonMember.setId(organizeMember.getPersonid());
							commonMember.setName(organizeMember.getName());
							commonMember.setObject(organizeMember);
							commonbers.add(commonMember);
						}
					}

				}

			}

		}

	}
}
