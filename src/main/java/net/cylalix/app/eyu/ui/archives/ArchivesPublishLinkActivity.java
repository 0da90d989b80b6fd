/*
 * Shares a link item, passed in the Intent as an ArchivesShow, with an optional comment. onCreate
 * takes the item from the Intent first, because initJyUser copies both user and item fields into
 * request strings. Publisher names, publisher ids and target classes are JSON-encoded. The send
 * button reads the trimmed comment and passes every field to ArchivesPublishLinkManager, whose
 * listener shows a toast and closes the screen on success. A text watcher caps the comment by a
 * weighted length in which ASCII characters count half.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.ClassVo;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesPublishLinkManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;

public class ArchivesPublishLinkActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_content;
	private TextView tv_count;
	private Button leftBtn;
	private Button rightBtn;
	private ImageView iv_link;
	private TextView tv_link;

	/**
	 * The limit is in calculateLength units, not characters: about 2000 ASCII characters or 1000
	 * other characters.
	 */
	private static final int MAX_COUNT = 1000;
	private JyUser jyUser;
	private String schoolId;
	private String schoolName;
	private int grade;
	private String gradeSectionId;
	private String publisherNameJson;//发布人名称
	private String publishIdJson;//发布人id
	private String userType;
	private String contentType;
	private String picUrl;
	private String smallPicUrl;
	private String provinceCode;
	private String cityCode;
	private String areaCode;
	private String contentUrl;
	private String isContentUrl;
	private String title;
	private String introduce;
	private String classVoJson;
	private String publishContent;
	private ArchivesShow mArchivesShow;
	private ArchivesShowDao mArchivesShowDao;
	
	/**
	 * The item travels as a Serializable extra keyed by the class's simple name; initParams reads
	 * it back with the same key.
	 */
	public static void launch(Context context, ArchivesShow mArchivesShow) {
		Intent intent = new Intent(context, ArchivesPublishLinkActivity.class);
		intent.putExtra(ArchivesShow.class.getSimpleName(),mArchivesShow);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_publish_link);
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		mArchivesShowDao = daoSession.getArchivesShowDao();
		// Must run before initJyUser, which dereferences mArchivesShow.
		initParams();
		initJyUser();
		initTitle();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initParams() {
		mArchivesShow = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
	}

	private void initJyUser() {
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		schoolId = jyUser.getOrgid();//学校id
		schoolName = jyUser.getOrganame();//学校name
		grade = jyUser.getGrade();
		gradeSectionId = ""+jyUser.getGrade();
		
		// Names and ids are sent as one-element JSON arrays, such as ["name"], with the current
		// user as sole publisher.
		List<String> publishNames = new ArrayList<String>();
		publishNames.add(jyUser.getName());
		publisherNameJson = new Gson().toJson(publishNames);//发布人名称
		
		List<String> publishIds = new ArrayList<String>();
		publishIds.add(jyUser.getPersonid());
		publishIdJson = new Gson().toJson(publishIds);//发布人
		
		userType = jyUser.getUsertype();
		contentType = ""+mArchivesShow.getContentType();
		picUrl = mArchivesShow.getPicUrl();
		smallPicUrl = mArchivesShow.getSmallPicUrl();
		// Province and city codes are fixed strings; only the area code comes from the user.
		provinceCode = "420000";
		cityCode = "420100";
		areaCode = jyUser.getAreaCode();
		contentUrl = mArchivesShow.getContentUrl();
		isContentUrl = ""+mArchivesShow.getIsContentUrl();
		title = mArchivesShow.getTitle();
		introduce = mArchivesShow.getIntroduce();
		
		Gson gson = new Gson();
		List<ClassVo> classVos = new ArrayList<ClassVo>();
		// Teachers target every class in their class entity list. Parents target their child's
		// class, labelled with the child's name. Any other user type sends the empty array "[]".
		if(UserType.TEACHER.toString().equals(userType)){
			String classEntitys = jyUser.getClassEntitys();
			List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(classEntitys);
			for(ClassEntity classEntity : classEntities){
				ClassVo classVo = new ClassVo();
				classVo.setClassId(classEntity.getClassId());
				classVo.setClassName(classEntity.getClassName());
				classVos.add(classVo);
			}
		}else if (UserType.PARENT.toString().equals(userType)) {
				ClassVo classVo = new ClassVo();
				classVo.setClassId(jyUser.getClassid());
				classVo.setClassName(jyUser.getChildName());
				classVos.add(classVo);
				gradeSectionId = ""+jyUser.getGrade();
		}
		classVoJson = gson.toJson(classVos);
	}

	private void initTitle() {
		leftBtn = (Button) findViewById(R.id.leftBtn3);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText("取消");
		
		rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		rightBtn.setTextColor(getResources().getColor(R.color.font_gray));

		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArchivesPublishLinkActivity.this.finish();
			}
		});
		
		rightBtn.setTextColor(getResources().getColor(R.color.font_gray));
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//发送链接外部分享
				publishContent = et_content.getText().toString().trim();
				sendPublishLink();
			}
		});
	}
	
	private void initView() {
		et_content = (EditText) findViewById(R.id.editText1);
		et_content.addTextChangedListener(mTextWatcher);
		tv_count = (TextView) findViewById(R.id.title);
		tv_count.setText("0/1000");
		
		iv_link = (ImageView) findViewById(R.id.iv_link);
		tv_link = (TextView) findViewById(R.id.tv_link);
		
		// smallPicUrl holds a JSON array of image URLs; only the first is loaded as the link
		// thumbnail.
		if(!TextUtils.isEmpty(smallPicUrl)){
			Type type = new TypeToken<List<String>>(){
			}.getType();
			List<String> imgs = new Gson().fromJson(smallPicUrl, type);
			if (imgs != null && !imgs.isEmpty()) {
				ImageLoader.getInstance().displayImage(imgs.get(0), iv_link,
						ArchivesUtil.defaultOptions(false));
			}
		}
		tv_link.setText(title);
	}

	private void sendPublishLink() {
		// The progress dialog shown here is dismissed in OnEnd.
		showDialog();
		ArchivesPublishLinkManager archivesPublishLinkManager = new ArchivesPublishLinkManager();
		archivesPublishLinkManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {
			
			@Override
			public void OnStart() {
			}
			
			@Override
			public void OnError(String failedMsg) {
				if (!TextUtils.isEmpty(failedMsg)) {
					Toast.makeText(ArchivesPublishLinkActivity.this,
							failedMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ArchivesPublishLinkActivity.this,
							"分享失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void OnEnd(ArchivesResponse result) {
				// A null result shows no toast but still dismisses the dialog and finishes, as
				// success does.
				if (result == null) {
				} else if (result.getResult().equals("1111")) {
					Toast.makeText(ArchivesPublishLinkActivity.this,
							"分享成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ArchivesPublishLinkActivity.this,
							"分享失败", Toast.LENGTH_SHORT).show();
					dismissdialog();
					return;
				}
				dismissdialog();
				finish();
			}
		});
		archivesPublishLinkManager.sendPublishLink(schoolId, schoolName, grade,
				gradeSectionId, publisherNameJson, publishIdJson, userType, contentType, picUrl, smallPicUrl, provinceCode,
				cityCode, areaCode, contentUrl, isContentUrl, title, introduce, classVoJson, publishContent);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		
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
			// The counter shows only while the box holds text.
			if(et_content.getText().toString() != null && !"".equals(et_content.getText().toString())){
				tv_count.setVisibility(View.VISIBLE);
			}else{
				tv_count.setVisibility(View.GONE);
			}
			
	        editStart = et_content.getSelectionStart();  
	        editEnd = et_content.getSelectionEnd();  
	        // The watcher is detached while trimming so that s.delete does not re-enter
	        // afterTextChanged, then it is reattached.
	        et_content.removeTextChangedListener(mTextWatcher);  
	        // Deletes the character before the cursor together with any selection, one step at a
	        // time, until the weighted length fits. For example, typing one non-ASCII character at
	        // 1000 units gives 1001, so that character is removed and the count drops back to
	        // 1000.
	        while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作  
	            s.delete(editStart - 1, editEnd);  
	            editStart--;  
	            editEnd--;  
	        } 
	        et_content.addTextChangedListener(mTextWatcher);  
	        setLeftCount();  
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Characters with codes 1 to 126 add 0.5 and all others add 1, and the sum is rounded half up.
	 * For example, "ab好" gives 0.5 + 0.5 + 1 = 2, and "abc" gives 1.5, which rounds to 2.
	 */
	private long calculateLength(CharSequence c) {
	     double len = 0;
	     for (int i = 0; i < c.length(); i++) {
	         int tmp = (int) c.charAt(i);
	         if (tmp > 0 && tmp < 127) {
	             len += 0.5;
	         } else {
	             len++;
	         }
	     }
	     return Math.round(len);
	 }

	/**
	 * Shows the used weighted length against the limit, such as "12/1000".
	 */
	private void setLeftCount() {  
	    long count = getInputCount();  
	    tv_count.setText(String.valueOf(count) + "/" + MAX_COUNT);
	}  
	  
	private long getInputCount() {  
	    return calculateLength(et_content.getText().toString());  
	} 
	
}
