/*
 * Shows a contact's profile: the Contact in the intent extra "contact" supplies the title and
 * avatar, then loadData posts the person id to the user-info endpoint and setupView fills the
 * school and class rows from the parsed OtherUser. The chat button opens ChatActivity with the
 * contact's ids. The zone button acts only after a user-info reply has arrived, because it passes
 * along childId taken from that reply. The fields grade, childId, childName and issucess carry the
 * reply's results from the network callback to the click listeners.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.entity.OtherUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.settings.ClassSubjectActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONException;

public class ContactInfoActivity extends BaseActivity {
	private TextView title;
	private ImageButton leftBtn;
	private RoundedImageView userPhoto;

	private Contact contact;
	private ImageButton chatBtn;
	private ImageButton zoneBtn;
	String grade = "";

	private TextView tv_school, extra_tv, s_extra;
	private LinearLayout schoolLayout;
	private LinearLayout classLayout;
	private LinearLayout classLayoutParent;
	
	String childId = "";
	String childName = "";
	
	/**
	 * Set true on any successful reply and false on failure; the zone button checks it before
	 * launching.
	 */
	boolean issucess=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info_view);
		initUI();

	}

	private void initUI() {
		// The caller must supply a Contact under "contact"; if it is missing, every getter call
		// below throws NullPointerException.
		contact = (Contact) getIntent().getSerializableExtra("contact");
		title = (TextView) findViewById(R.id.title);
		title.setText(contact.getName());

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		userPhoto = (RoundedImageView) findViewById(R.id.userPhoto);
		String personId = contact.getPersonId();
		
		ImageLoader.getInstance().displayImage(
				HttpActions.QUERYHEADBYID + personId, userPhoto);
		
		// The avatar is first shown from whatever the image caches hold, then that URI is evicted
		// from the memory and disk caches and requested again, so the second displayImage misses
		// both caches and fetches the current image from the server.
		MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
		DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
		
		MemoryCacheUtils.removeFromCache(HttpActions.QUERYHEADBYID + personId, memoryCache);
		DiskCacheUtils.removeFromCache(HttpActions.QUERYHEADBYID + personId, diskCache);
		
		ImageLoader.getInstance().displayImage(
				HttpActions.QUERYHEADBYID + contact.getPersonId(), userPhoto);

		chatBtn = (ImageButton) findViewById(R.id.chatBtn);
		zoneBtn = (ImageButton) findViewById(R.id.zoneBtn);
		chatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactInfoActivity.this,
						ChatActivity.class);
				intent.putExtra("chatId", contact.getPersonId());
				String chatname = contact.getName();
				intent.putExtra("chatName", chatname);
				intent.putExtra("chatUserType", contact.getUserType());
				intent.putExtra("isGroup", 0);
				intent.putExtra("personId", contact.getPersonId());
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		});
		zoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any successful reply a tap does nothing; a null or empty childId is
				// passed on as an empty string.
				if(issucess){
				childId=TextUtils.isEmpty(childId)?"":childId;
				ArchivesGroupUpActivity.launch(ContactInfoActivity.this,
						contact.getPersonId(),contact.getUserType(),contact.getName(),childId);
				}
			}
		});

		tv_school = (TextView) findViewById(R.id.s_school);
		extra_tv = (TextView) findViewById(R.id.extra_tv);
		s_extra = (TextView) findViewById(R.id.s_extra);
		schoolLayout = (LinearLayout) findViewById(R.id.schoolLayout);
		classLayout = (LinearLayout) findViewById(R.id.classLayout);
		classLayoutParent = (LinearLayout) findViewById(R.id.classLayoutParent);

		// Runs last, because setupView writes to the views bound above.
		loadData();
	}

	private void loadData() {

		AjaxParams params = new AjaxParams();
		params.put("personId", contact.getPersonId());
		FinalHttp http = new FinalHttp();
		http.post(HttpActions.GETUSERINFOBYID, params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onSuccess(String t) {
						dismissdialog();
						Log.d(t);
						// Set before the empty-body check, so an empty body or a JSON error still
						// enables the zone button, with childId left as the initial empty string.
						issucess=true;
						if (!TextUtils.isEmpty(t)) {
							try {
								OtherUser otherUser = OtherUser.parseJSON(t);
								grade = otherUser.getGrade();
								childId=otherUser.getChildId();
								childName=otherUser.getChildName();
								setupView(otherUser);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dismissdialog();
						issucess=false;
						// The toast tells the user that loading failed and to try again later.
						Toast.makeText(ContactInfoActivity.this, "加载失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void setupView(final OtherUser otherUser) {
		// Only usertype "1" and "2" show the class row, and any other non-empty value hides it. A
		// null or empty usertype leaves the row as the layout defines it.
		if (otherUser != null) {
			tv_school.setText(otherUser.getOrganame());
			String usertype = otherUser.getUsertype();
			if (!TextUtils.isEmpty(usertype)) {
				if (usertype.equals("1")) {
					// 老师
					extra_tv.setText(R.string.settings_extra);
					// Makes the class row a link that hands the subject list to
					// ClassSubjectActivity, with a right arrow to mark it as tappable; s_extra
					// gets no text in this branch.
					classLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent(ContactInfoActivity.this,
									ClassSubjectActivity.class);
							it.putExtra("teachesubjectlist",
									otherUser.getTeachesubjectlist());
							startActivity(it);
						}
					});
					classLayoutParent.setVisibility(View.VISIBLE);
					s_extra.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ico_arrow_r, 0);
				} else if (usertype.equals("2")) {
					// Shows the class name as plain text and clears any arrow drawable left from
					// the other branch.
					extra_tv.setText(R.string.settings_extra1);
					s_extra.setText(otherUser.getClassname());
					classLayoutParent.setVisibility(View.VISIBLE);
					s_extra.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					classLayoutParent.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
