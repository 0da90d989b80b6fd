/*
 * Lets the signed-in user add a short message to a shared resource and post it as an archive
 * share. onCreate reads the resource from the launch intent. It builds the school, publisher,
 * region and class fields from the cached user. Then it sets up the title buttons and the resource
 * preview. That order matters because initView reads mExtraBean, which initData fills. While the
 * user types, mTextWatcher keeps the send button and a character counter in step. Send checks the
 * length limit, then calls sendPublishLink, whose listener shows a toast and either keeps the
 * screen open or broadcasts, sets a preference flag and finishes.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.ClassVo;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesPublishLinkManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;

public class ArchivesShareExtraActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Upper bound on the message length. The send handler blocks anything longer, and mTextWatcher
	 * turns the counter red above it. The counter first appears at 900 characters.
	 */
	private static final int MAX_CONTENT_LIMIT = 1000;
	private Button leftBtn, rightBtn;
	/** 内容 */
	private EditText et_content;
	private LinearLayout mLimitLayout;
	private TextView mLimitTv, mSizeTv, tv_link;

	private ImageView iv_link;

	/**
	 * Filled from the edit box only when send is pressed, then passed as the message body of the
	 * request.
	 */
	private String publishContent;

	/**
	 * Resource to share, taken from the launch intent. initView and sendPublishLink both read it,
	 * so the screen expects to be started through launch or with the same "ExtraBean" extra.
	 */
	private GuidanceExtraBean mExtraBean;

	private JyUser jyUser;

	/** 发布人姓名json数组 */
	private String publisherNameJson;
	/** 发布人id json数组 */
	private String publishIdJson;
	/** 发布人角色 */
	private String userType;
	/** 广播省外码 */
	private String provinceCode;
	/** 广播市外码 */
	private String cityCode;
	/** 广播区外码 */
	private String areaCode;
	/** 发布班级json */
	private String classVoJson;
	/** 学段id */
	private String gradeSectionId;
	/** 年级 */
	private int grade;
	/** 学校id */
	private String schoolId;
	/** 学校name */
	private String schoolName;

	/**
	 * Puts the resource in the intent as a Serializable extra under "ExtraBean", the same key
	 * initData reads back.
	 */
	public static void launch(Context context, GuidanceExtraBean extraBean) {
		Intent intent = new Intent(context, ArchivesShareExtraActivity.class);
		intent.putExtra("ExtraBean", extraBean);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_share_extra_activity);
		initData();
		initJyUser();
		initTitle();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Stays null when the intent carries no such extra.
			mExtraBean = (GuidanceExtraBean) intent
					.getSerializableExtra("ExtraBean");
		}
	}

	private void initJyUser() {
		// The user object is read from the application store under "eyu.user". Every field set
		// below comes from it, so it must have been saved before this screen opens.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

		schoolId = jyUser.getOrgid();
		schoolName = jyUser.getOrganame();
		grade = jyUser.getGrade();
		// The grade number as text: grade 3 gives "3". The parent branch below sets the same value
		// again.
		gradeSectionId = jyUser.getGrade() + "";
		// Publisher name and id are each sent as a one-element JSON array; a name A becomes ["A"].
		List<String> publishNames = new ArrayList<String>();
		publishNames.add(jyUser.getName());
		publisherNameJson = new Gson().toJson(publishNames);
		List<String> publishIds = new ArrayList<String>();
		publishIds.add(jyUser.getPersonid());
		publishIdJson = new Gson().toJson(publishIds);
		// Decides which class list is built below, and is also sent with the request.
		userType = jyUser.getUsertype();

		// 省市编码写死
		provinceCode = "420000";
		cityCode = "420100";
		areaCode = jyUser.getAreaCode();
		Gson gson = new Gson();
		List<ClassVo> classVos = new ArrayList<ClassVo>();
		// Teachers get one ClassVo per parsed class entity. Parents get a single entry from the
		// child's class id, with the child's name as class name. Any other user type sends an
		// empty array, "[]".
		if (UserType.TEACHER.toString().equals(userType)) {
			String classEntitys = jyUser.getClassEntitys();
			List<ClassEntity> classEntities = ClassEntitysManager
					.paserClassEntities(classEntitys);
			for (ClassEntity classEntity : classEntities) {
				ClassVo classVo = new ClassVo();
				classVo.setClassId(classEntity.getClassId());
				classVo.setClassName(classEntity.getClassName());
				classVos.add(classVo);
			}
		} else if (UserType.PARENT.toString().equals(userType)) {
			ClassVo classVo = new ClassVo();
			classVo.setClassId(jyUser.getClassid());
			classVo.setClassName(jyUser.getChildName());
			classVos.add(classVo);
			gradeSectionId = "" + jyUser.getGrade();
		}
		classVoJson = gson.toJson(classVos);
	}

	private void initTitle() {
		findViewById(R.id.title).setVisibility(View.GONE);
		leftBtn = (Button) findViewById(R.id.leftBtn3);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText("取消");
		rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		// Send starts grey; mTextWatcher turns it green once there is text.
		rightBtn.setTextColor(getResources().getColor(R.color.font_gray));

		// Cancel closes the screen without sending anything.
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBtn.setTextColor(getResources().getColor(R.color.font_gray));
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The length is checked here because the watcher only recolours and never blocks
				// long text. For example, 1001 characters show this toast, and no request is made.
				publishContent = et_content.getText().toString();
				if (publishContent.length() > MAX_CONTENT_LIMIT) {
					Toast.makeText(ArchivesShareExtraActivity.this,
							"输入内容不能超过1000字符", Toast.LENGTH_SHORT).show();
				} else {
					sendPublishLink();
				}
			}
		});
	}

	private void initView() {
		et_content = (EditText) findViewById(R.id.editText1);
		et_content.addTextChangedListener(mTextWatcher);
		mSizeTv = (TextView) findViewById(R.id.tv_size);
		mLimitLayout = (LinearLayout) findViewById(R.id.tv_limit_layout);
		mLimitTv = (TextView) findViewById(R.id.tv_count);
		iv_link = (ImageView) findViewById(R.id.iv_link);
		tv_link = (TextView) findViewById(R.id.tv_link);
		// The preview shows the resource's formatted size and its name, both taken from
		// mExtraBean.
		mSizeTv.setText(WorkExtraUtil.formetFileSize(mExtraBean
				.getResourceSize()));
		tv_link.setText(mExtraBean.getResourceName());
		// The icon is picked by an exact lower-case extension match. So "PDF", "jpeg" or a null
		// extension all fall through to the generic icon.
		String fileType = mExtraBean.getResourceExt();
		if ("ppt".equals(fileType) || "pptx".equals(fileType)) {
			iv_link.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_ppt));
		} else if ("doc".equals(fileType) || "docx".equals(fileType)) {
			iv_link.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_doc));
		} else if ("xls".equals(fileType) || "xlsx".equals(fileType)) {
			iv_link.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_xls));
		} else if ("pdf".equals(fileType)) {
			iv_link.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_pdf));
		} else if ("jpg".equals(fileType) || "png".equals(fileType)) {
			iv_link.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_image));
		} else if ("mp3".equals(fileType)) {
			iv_link.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_audio));
		} else if ("mp4".equals(fileType)) {
			iv_link.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_video));
		} else if ("html".equals(fileType)) {
			iv_link.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_html));
		} else if ("txt".equals(fileType)) {
			iv_link.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_txt));
		} else if ("zip".equals(fileType)) {
			iv_link.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_zip));
		} else {
			iv_link.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_other));
		}

	}

	private void sendPublishLink() {
		// The dialog is dismissed in OnEnd and in OnError.
		showDialog();
		ArchivesPublishLinkManager archivesPublishLinkManager = new ArchivesPublishLinkManager();
		archivesPublishLinkManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {

					@Override
					public void OnStart() {
					}

					@Override
					public void OnError(String errorMsg) {
						dismissdialog();
						// Shows the server's message when there is one, otherwise a generic
						// failure text.
						if (!TextUtils.isEmpty(errorMsg)) {
							Toast.makeText(ArchivesShareExtraActivity.this,
									errorMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ArchivesShareExtraActivity.this,
									"分享失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnEnd(ArchivesResponse result) {
						if (result != null) {
							// Result code "1111" shows the success toast. Any other code shows
							// the failure and keeps the screen open; a null result still runs
							// the broadcast, preference flag and finish below.
							if (result.getResult().equals("1111")) {
								Toast.makeText(ArchivesShareExtraActivity.this,
										"分享成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ArchivesShareExtraActivity.this,
										"分享失败", Toast.LENGTH_SHORT).show();
								dismissdialog();
								return;
							}
						}
						dismissdialog();
						// The broadcast carries only the action string, with no extras, so
						// receivers learn that a share succeeded but not which one.
						sendBroadcast(new Intent(
								"net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_SUCCESS_RECEIVER"));
						// The flag is set whenever OnEnd runs with code "1111" or a null result.
						EyuPreference.I().putBoolean("ArchivesShareExtraSuccess", true);
						finish();
					}
				});
		// Arguments go in the order the manager expects: school, grade, publisher fields, user
		// type, region codes, then the file URL and name. After those come the class JSON, the
		// message, the download URL, the size as a string, the name again, the extension and the
		// resource id.
		archivesPublishLinkManager.sendArchivesShareExtra(schoolId, schoolName,
				grade, gradeSectionId, publisherNameJson, publishIdJson,
				userType, provinceCode, cityCode, areaCode,
				mExtraBean.getFileUrl(), mExtraBean.getResourceName(),
				classVoJson, publishContent, mExtraBean.getDownloadUrl(),
				mExtraBean.getResourceSize() + "", mExtraBean.getResourceName(),
				mExtraBean.getResourceExt(), mExtraBean.getResourceId());
	}

	/**
	 * Keeps the send button and counter in step with the text. Empty text disables the button and
	 * greys it. From 1 to 899 characters the button is enabled and the counter hidden. From 900 to
	 * 1000 the count shows in grey. Above 1000 the button stays enabled and the count turns red,
	 * leaving the block to the send handler.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				int length = s.length();
				if (length > 0 && (length <= MAX_CONTENT_LIMIT)) {
					rightBtn.setEnabled(true);
					rightBtn.setTextColor(getResources().getColor(
							R.color.green_d));
					// For example, 950 characters pass this check, so the counter shows "950" in
					// grey.
					if (length > 899) {
						mLimitLayout.setVisibility(View.VISIBLE);
						mLimitTv.setText(String.valueOf(length));
						mLimitTv.setTextColor(Color.parseColor("#888888"));
					} else {
						mLimitLayout.setVisibility(View.INVISIBLE);
					}
				} else if (length == 0) {
					rightBtn.setEnabled(false);
					rightBtn.setTextColor(getResources().getColor(
							R.color.font_gray));
					mLimitLayout.setVisibility(View.INVISIBLE);
				} else {
					rightBtn.setEnabled(true);
					rightBtn.setTextColor(getResources().getColor(
							R.color.green_d));
					mLimitLayout.setVisibility(View.VISIBLE);
					mLimitTv.setText(String.valueOf(length));
					mLimitTv.setTextColor(Color.parseColor("#E14326"));
				}
			}
		}
	};

	/**
	 * 计算字符长度，ASCII字符计0.5，其余字符计1，结果四舍五入
	 * 
	 * @param c
	 * @return
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			// Chars 1 to 126 count half; 0, 127 and all others count one. For "ab中" the sum is
			// 0.5+0.5+1 = 2. For "abc" it is 1.5, which Math.round turns into 2.
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

}
