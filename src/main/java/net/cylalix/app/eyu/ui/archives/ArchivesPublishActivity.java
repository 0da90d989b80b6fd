/*
 * Lets the user compose a post of text plus up to nine photos, choose who can see it, and hand
 * everything to ArchivesPublishService. Each image is kept twice in step: photos holds the
 * original path and tempImagesPath holds its compressed copy. The grid adapter shares the
 * tempImagesPath list object, so adding to it and calling notifyDataSetChanged refreshes the grid.
 * Images arrive from the camera screen (by activity result or an EventBus Intent), from a
 * multi-pick gallery, or as an edited list from the preview screen. The visibility range is read
 * from per-person preferences at start and replaced by the range picker's result. Sending puts one
 * Bundle both into the activity result and into the service's start Intent, then finishes.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesPublishType;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.ClassVo;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.ui.archives.utils.ImageLoader;
import net.cylalix.app.eyu.ui.archives.views.ArchivesTemplate;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.ActionSheet;

public class ArchivesPublishActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText et_content;
	private GridView showSelectedPhotosGv;
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	private static final int REQUEST_GALLERY_LIBRARY = 2;
	private static final int REQUEST_VIEW_PHOTOS = 3;
	private static final int MAX_PHOTOS_COUNT = 9;
	private static final int MAX_CONTENT_LIMIT = 1000;
	/**
	 * Original paths of captured or picked images; an entry is added only when its compressed copy
	 * was created.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	/**
	 * Compressed copies shown in the grid; the adapter holds this same list object, so assigning a
	 * new list here also needs a new adapter.
	 */
	private ArrayList<String> tempImagesPath = new ArrayList<String>();
	private List<ArchivesPublishType> mArchivesPublishTypes;
	private LinearLayout layout;
	private ImagePublishAdapter mImagePublishAdapter;
	private int MAX_COUNT = 0;
	/**
	 * Not changed anywhere in this class, so this default is what gets sent.
	 */
	private String publishType = "其他";
	private TextView tv_count;
	private LinearLayout mLimitLayout;
	private String userType = "";
	private String groupShowType_;
	private String groupShowName_;
	private String classVo_;
	private String id;
	private int contentType = 1;
	private File mFile;
	private ImageLoader mImageLoader;
	private Button rightBtn;// 发送
	private Button leftBtn;// 取消
	private TextView title;
	private ArchivesShowDao mArchivesShowDao;
	private ArrayList<ClassVo> publishClassList;
	/**
	 * Replaced in setConfig by ArchivesTemplate.rndTemplate(); the chosen value is then fixed for
	 * this screen.
	 */
	private String journeyTemplate = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.archives_publish);

		// Order matters: readRangeCacheData must set rangeType and publishClassList before
		// initRangeView shows them, and setConfig needs title from initTitle and et_content from
		// initView.
		userType = EyuPreference.I().getUserType();
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		mArchivesShowDao = daoSession.getArchivesShowDao();
		mImageLoader = ImageLoader.getInstance();
		readRangeCacheData();
		initTitle();
		initView();
		setConfig();
		initRangeView();
	}

	/**
	 * Carried across activity recreation under the key "filename".
	 */
	private String filename = "";
	/**
	 * Stays empty unless a parent or student sends with range 0, which fills it with their grade.
	 */
	private String gradeSectionId = "";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("filename", filename);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		filename = savedInstanceState.getString("filename");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initTitle() {

		leftBtn = (Button) findViewById(R.id.leftBtn3);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText("取消");

		title = (TextView) findViewById(R.id.title);

		rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		rightBtn.setTextColor(getResources().getColor(R.color.font_gray));

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the compressed copies are deleted on cancel; the originals in photos are
				// left on disk.
				if ((tempImagesPath != null) && (tempImagesPath.size() > 0)) {
					CompressImage.delfile(tempImagesPath);
				}
				ArchivesPublishActivity.this.finish();
			}
		});

		// Send starts disabled; the text watcher or a successful image add enables it.
		rightBtn.setEnabled(false);
		rightBtn.setTextColor(getResources().getColor(R.color.font_gray));

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String et_content_text = et_content.getText().toString();
				// Blank or whitespace-only text is accepted only when at least one image is held;
				// for example "   " with two images sends, and the trimmed content "" goes into
				// the bundle.
				if (TextUtils.isEmpty(et_content_text)
						|| TextUtils.isEmpty(et_content_text.trim())) {
					if (tempImagesPath.size() == 0) {
						Toast.makeText(ArchivesPublishActivity.this, "发送内容不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						sendArchivesNew();
					}
				} else {
					// Text of 1001 characters or more is refused here, even though the watcher
					// leaves the button enabled at that length.
					if (et_content_text.length() > 1000) {
						Toast.makeText(ArchivesPublishActivity.this,
								"输入内容不能超过1000字符", Toast.LENGTH_SHORT).show();
					} else {
						sendArchivesNew();
					}

				}

			}
		});
	}

	/**
	 * Maps rangeType to a label: 0 everyone, 1 only me, 2 class; any other value leaves the
	 * layout's text in place.
	 */
	private void initRangeView() {
		TextView tv_range = (TextView) findViewById(R.id.tv_range);
		if (rangeType == 0) {
			tv_range.setText(R.string.archives_range_all);
		} else if (rangeType == 1) {
			tv_range.setText(R.string.archives_range_myself);
		} else if (rangeType == 2) {
			if (UserType.TEACHER.toString().equals(userType)) {
				// A teacher who picked exactly one class sees that class's name; zero or several
				// classes show the generic class label.
				if (publishClassList != null && publishClassList.size() == 1) {
					tv_range.setText(publishClassList.get(0).getClassName());
				} else {
					tv_range.setText(R.string.archives_range_class);
				}
			} else {
				// Users who are not teachers see their own class name from the stored user, or the
				// generic label when it is empty.
				JyUser jyUser = (JyUser) EyuApplication.I
						.readObject("eyu.user");
				String classname = jyUser.getClassname();
				if (TextUtils.isEmpty(classname)) {
					tv_range.setText(R.string.archives_range_class);
				} else {
					tv_range.setText(classname);
				}
			}
		}
	}

	private void initView() {
		// editText
		et_content = (EditText) findViewById(R.id.editText1);
		mLimitLayout = (LinearLayout) findViewById(R.id.tv_limit_layout);
		tv_count = (TextView) findViewById(R.id.tv_count);
		layout = (LinearLayout) findViewById(R.id.img_layout);

		showSelectedPhotosGv = (GridView) findViewById(R.id.gv_show_photos);
		// A transparent selector hides the grid's pressed highlight.
		showSelectedPhotosGv.setSelector(new ColorDrawable(0));
		showSelectedPhotosGv.setOnItemClickListener(this);

		mImagePublishAdapter = new ImagePublishAdapter(
				ArchivesPublishActivity.this, tempImagesPath);
		showSelectedPhotosGv.setAdapter(mImagePublishAdapter);
		findViewById(R.id.lay_range).setOnClickListener(this);
	}

	private int rangeType = 0;

	/**
	 * Keys are prefixed with the person id, so each signed-in person has their own last range; an
	 * absent or empty class string, or one that parses to an empty list, leaves publishClassList
	 * unchanged.
	 */
	private void readRangeCacheData() {
		rangeType = EyuPreference.I().getInt(
				EyuPreference.I().getPersonId() + "_ArchivesPublishCacheType",
				0);
		String classStr = EyuPreference.I().getString(
				EyuPreference.I().getPersonId() + "_ArchivesPublishCacheClass",
				"");
		if (!TextUtils.isEmpty(classStr)) {
			Gson gson = new Gson();
			// The TypeToken keeps the generic element type so Gson builds ClassVo objects rather
			// than maps.
			Type type = new TypeToken<ArrayList<ClassVo>>() {
			}.getType();
			ArrayList<ClassVo> classList = gson.fromJson(classStr, type);
			if (classList != null && !classList.isEmpty()) {
				publishClassList = classList;
			}
		}
	}

	private void setConfig() {
		contentType = 1;
		title.setText("");
		journeyTemplate = ArchivesTemplate.rndTemplate();
		et_content.addTextChangedListener(mTextWatcher);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Length states: 0 disables send and hides the counter; 1 to 899 enables send with the
		// counter hidden; 900 to 1000 shows the count in gray; above 1000 shows it in red. For
		// example 950 characters shows a gray "950" and 1001 a red "1001".
		public void afterTextChanged(Editable s) {
			if (s != null) {
				int length = s.length();
				if (length > 0 && length <= MAX_CONTENT_LIMIT) {
					rightBtn.setEnabled(true);
					rightBtn.setTextColor(getResources().getColor(
							R.color.green_d));
					if (length > (899)) {
						mLimitLayout.setVisibility(View.VISIBLE);
						tv_count.setText(String.valueOf(length));
						tv_count.setTextColor(Color.parseColor("#888888"));
					} else {
						// INVISIBLE rather than GONE keeps the counter's space so the layout does
						// not shift.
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
					tv_count.setText(String.valueOf(length));
					tv_count.setTextColor(Color.parseColor("#E14326"));
				}
			}

		}
	};

	/**
	 * Turns rangeType into two parallel JSON arrays of group codes and names: 0 gives
	 * ["1","2","3"], 1 gives ["1"], 2 gives ["1","2"], and any other value gives empty arrays
	 * "[]".
	 */
	private void pushlishRange() {
		Gson gson = new Gson();
		List<String> groupShowType = new ArrayList<String>();
		List<String> groupShowName = new ArrayList<String>();
		if (rangeType == 0) {
			groupShowType.add("1");
			groupShowType.add("2");
			groupShowType.add("3");
			groupShowName.add("成长秀");
			groupShowName.add("班级秀");
			groupShowName.add("校园秀");
		} else if (rangeType == 1) {
			groupShowType.add("1");
			groupShowName.add("成长秀");
		} else if (rangeType == 2) {
			groupShowType.add("1");
			groupShowType.add("2");
			groupShowName.add("成长秀");
			groupShowName.add("班级秀");
		}
		groupShowType_ = gson.toJson(groupShowType);
		groupShowName_ = gson.toJson(groupShowName);
	}

	/**
	 * Collects the publisher, range, classes and content into one Bundle, gives it to both the
	 * caller and the publish service, and closes the screen.
	 */
	private void sendArchivesNew() {
		Gson gson = new Gson();

		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		String schoolId = jyUser.getOrgid();
		String schoolName = jyUser.getOrganame();
		String userType = EyuPreference.I().getUserType();
		// For range 0 the class list is rebuilt from the user rather than taken from the cached
		// selection.
		if (rangeType == 0) {// 全部可见
			ArrayList<ClassVo> classlist = new ArrayList<ClassVo>();
			if (UserType.TEACHER.toString().equals(userType)) {
				String classEntitys = jyUser.getClassEntitys();
				List<ClassEntity> classEntities = ClassEntitysManager
						.paserClassEntities(classEntitys);
				// A teacher gets one entry per class parsed from classEntitys; contains drops
				// entries that ClassVo's equals reports as already present.
				for (ClassEntity classEntity : classEntities) {
					ClassVo classVo = new ClassVo();
					classVo.setClassId(classEntity.getClassId());
					classVo.setClassName(classEntity.getClassName());
					if (classlist.contains(classVo)) {
					} else {
						classlist.add(classVo);
					}
				}
			} else if (UserType.PARENT.toString().equals(userType)
					|| UserType.STUDENT.toString().equals(userType)) {
				ClassVo classVo = new ClassVo();
				classVo.setClassId(jyUser.getClassid());
				classVo.setClassName(jyUser.getClassname());
				classlist.add(classVo);
				gradeSectionId = "" + jyUser.getGrade();
			}
			classVo_ = gson.toJson(classlist);
		} else {
			// Ranges 1 and 2 send the picked classes, or an empty string when nothing was picked.
			if (publishClassList != null) {
				classVo_ = gson.toJson(publishClassList);
			} else {
				classVo_ = "";
			}
		}

		String publisherName = jyUser.getName();
		String publisherId = jyUser.getPersonid();
		String publishContent = et_content.getText().toString().trim();
		// A dashless UUID has 32 hex characters and the first 24 are kept;
		// 550e8400-e29b-41d4-a716-446655440000 becomes 550e8400e29b41d4a7164466.
		id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		// Must run before the bundle is filled, since it sets groupShowType_ and groupShowName_.
		pushlishRange();

		Bundle bd = new Bundle();
		bd.putStringArrayList("photos", photos);
		bd.putStringArrayList("tempImagesPath", tempImagesPath);
		bd.putInt("contentType", contentType);
		bd.putString("id", id);
		bd.putString("groupShowType_", groupShowType_);
		bd.putString("groupShowName_", groupShowName_);
		bd.putString("classVo_", classVo_);
		bd.putString("schoolId", schoolId);
		bd.putString("schoolName", schoolName);
		bd.putString("gradeSectionId", gradeSectionId);
		bd.putString("publisherName", publisherName);
		bd.putString("publisherId", publisherId);
		bd.putString("publishContent", publishContent);
		bd.putString("publishType", publishType);
		bd.putString("userType", userType);
		bd.putString("journeyTemplate", journeyTemplate);
		bd.putInt("publishRangeType", rangeType);
		Intent data = new Intent();
		data.putExtra("archive", bd);
		if (data != null) {
			// Result code 100 is a custom value rather than RESULT_OK, so the caller must check
			// for 100.
			setResult(100, data);
		}
		// The same Bundle goes to the service, which is started just before this activity
		// finishes.
		Intent archivesPublishservice = new Intent(
				ArchivesPublishActivity.this, ArchivesPublishService.class);
		archivesPublishservice.putExtra("archive", bd);
		startService(archivesPublishservice);
		umEvent();
		finish();
	}

	/**
	 * 友盟统计
	 */
	private void umEvent() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "archives_publish");
		UmengEvent.addEvent(ArchivesPublishActivity.this, "action_archives",
				map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the range picker with the current type and classes; its result comes back under
		// request code 54321.
		case R.id.lay_range:
			Intent range_intent = new Intent(ArchivesPublishActivity.this,
					ArchivesPubishRangeActivity.class);
			range_intent.putExtra("type", rangeType);
			if (publishClassList != null && publishClassList.size() > 0) {
				range_intent.putExtra("publishClass", publishClassList);
			}
			startActivityForResult(range_intent, 54321);
			break;
		case R.id.btn_camera:
			// Once nine compressed images are held, a toast replaces the source sheet.
			if (tempImagesPath.size() >= MAX_PHOTOS_COUNT) {
				Toast.makeText(getBaseContext(), "图片最多可以发送" + MAX_PHOTOS_COUNT
						+ "张！", Toast.LENGTH_SHORT).show();
			} else {
				ActionSheet.showSheet(ArchivesPublishActivity.this,
						new ActionSheet.OnActionSheetSelected() {
							@Override
							public void onClick(int whichButton) {
								addPicture(whichButton);
							}
						}, null);
			}
			break;
		}
	}

	/***
	 * 照相选择框
	 */
	private void addPicture(int whichButton) {
		// Sheet index 0 opens the camera and 1 the gallery; any other index does nothing.
		switch (whichButton) {
		case 0:
			openImageCaptureMenu();
			break;
		case 1:
			openCustomGallery();
			break;
		default:
			break;
		}
	}

	private void openCustomGallery() {
		Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_JIAXIAOBANG");
		// Asks the picker for only the free slots: with four images held the limit is 5.
		i.putExtra("limit", MAX_PHOTOS_COUNT - tempImagesPath.size());
		startActivityForResult(i, REQUEST_GALLERY_LIBRARY);
	}

	protected void openImageCaptureMenu() {
		Intent intent = new Intent(ArchivesPublishActivity.this,
				UseCameraActivity.class);
		// The captured path comes back as "image_path", either in this result or through
		// onEventMainThread.
		startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 54321) {
			// The range is replaced only on RESULT_OK; publishClassList becomes null if the picker
			// sent no class list.
			if (resultCode == RESULT_OK) {
				rangeType = data.getIntExtra("type", 0);
				publishClassList = (ArrayList<ClassVo>) data
						.getSerializableExtra("publishClass");
				initRangeView();
			}
		} else {
			if (resultCode == RESULT_OK) {
				String content = et_content.getText().toString();
				switch (requestCode) {
				case REQUEST_IMAGE_CAPTURE:
					String path = data.getStringExtra("image_path");
					try {
						// Both lists grow only when compression returns a path, so they stay the
						// same length; an exception is logged and the image is dropped.
						String tempSinglePath = CompressImage
								.compressedImagePath(path);
						if (tempSinglePath != null) {
							photos.add(path);
							tempImagesPath.add(tempSinglePath);
							mImagePublishAdapter.notifyDataSetChanged();
							// The original capture is scanned so it appears in the device gallery.
							saveImageToGallery(path);

							if (tempImagesPath.size() < 0
									&& TextUtils.isEmpty(content)) {
								rightBtn.setEnabled(false);
								rightBtn.setTextColor(getResources().getColor(
										R.color.font_gray));
							} else {
								rightBtn.setEnabled(true);
								rightBtn.setTextColor(getResources().getColor(
										R.color.green_d));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case REQUEST_GALLERY_LIBRARY:
					final String[] all_path = data
							.getStringArrayExtra("all_path");

					// The compression loop is posted 100 ms later on this thread, letting this
					// call return so the dialog can show first; the send-button update below runs
					// before the images are added.
					showDialog();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < all_path.length; i++) {
								try {
									String tempSinglePath = CompressImage
											.compressedImagePath(all_path[i]);
									if (tempSinglePath != null) {
										tempImagesPath.add(tempSinglePath);
										photos.add(all_path[i]);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							mImagePublishAdapter.notifyDataSetChanged();
							dismissdialog();
						}
					}, 100);
					if (tempImagesPath.size() < 0
							&& TextUtils.isEmpty(content)) {
						rightBtn.setEnabled(false);
						rightBtn.setTextColor(getResources().getColor(
								R.color.font_gray));
					} else {
						rightBtn.setEnabled(true);
						rightBtn.setTextColor(getResources().getColor(
								R.color.green_d));
					}
					break;
				case REQUEST_VIEW_PHOTOS:
					// The preview screen returns a single list, so after this photos and
					// tempImagesPath hold the same paths in separate ArrayLists. The adapter is
					// rebuilt because it still holds the old list.
					ArrayList<String> photos = data
							.getStringArrayListExtra("all_path");
					this.photos = new ArrayList<String>(photos);
					tempImagesPath = photos;
					mImagePublishAdapter = new ImagePublishAdapter(
							ArchivesPublishActivity.this, tempImagesPath);
					showSelectedPhotosGv.setAdapter(mImagePublishAdapter);
					// With no images and no text, send is disabled again.
					if (tempImagesPath.size() < 1
							&& TextUtils.isEmpty(content)) {
						rightBtn.setEnabled(false);
						rightBtn.setTextColor(getResources().getColor(
								R.color.font_gray));
					} else {
						rightBtn.setEnabled(true);
						rightBtn.setTextColor(getResources().getColor(
								R.color.green_d));
					}

					break;
				default:
					break;
				}

			}
		}
	}

	public void saveImageToGallery(String path) {
		if (!TextUtils.isEmpty(path)) {
			insertImage(path);
		}
	}

	/**
	 * Registers the file with the media scanner as image/jpeg; both callbacks are empty, so
	 * nothing waits for the scan.
	 */
	public void insertImage(String fileName) {
		MediaScannerConnection.scanFile(this, new String[] { fileName },
				new String[] { "image/jpeg" },
				new MediaScannerConnection.MediaScannerConnectionClient() {
					@Override
					public void onMediaScannerConnected() {
					}

					@Override
					public void onScanCompleted(String path, Uri uri) {
					}
				});
	}

	/**
	 * Grid adapter drawing one cell per compressed image plus a trailing add cell while fewer than
	 * MAX_PHOTOS_COUNT images are held.
	 */
	class ImagePublishAdapter extends BaseAdapter {
		public ArrayList<String> mPhotos;
		private LayoutInflater mLayoutInflater;
		private int mWidth;

		public ImagePublishAdapter(Context context, ArrayList<String> photos) {
			this.mPhotos = photos;
			int screenWidth = DisplayUtil.getScreenWidth(context);
			int horizontalSpace = DisplayUtil.dip2px(context, 3);
			int paddingSpace = DisplayUtil.dip2px(context, 12);
			// Three square columns fill the width minus 12 dp padding on each side and two 3 dp
			// gaps; at 1080 px with 36 px padding and 9 px gaps, (1080 - 72 - 18) / 3 = 330 px.
			mWidth = (screenWidth - paddingSpace * 2 - horizontalSpace * 2) / 3;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Empty gives 1 (just the add cell), nine gives 9 (no add cell), otherwise size + 1;
			// four images give five cells, positions 0 to 3 images and 4 the add cell.
			return (mPhotos == null || mPhotos.size() == 0) ? 1
					: (mPhotos.size() == MAX_PHOTOS_COUNT ? mPhotos.size()
							: mPhotos.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return mPhotos != null && mPhotos.size() == MAX_PHOTOS_COUNT ? mPhotos
					.get(position)
					: (mPhotos != null && (position - 1) >= 0 && position <= mPhotos
							.size() ? mPhotos.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = mLayoutInflater.inflate(R.layout.image_publish_item,
					parent, false);
			ImageView mImageView = (ImageView) view.findViewById(R.id.iv_image);
			RelativeLayout deleteLayout = (RelativeLayout) view
					.findViewById(R.id.layout_delete);
			mImageView.setLayoutParams(new FrameLayout.LayoutParams(mWidth,
					mWidth));
			// The add cell sits at position == size; with nine images no position reaches 9, so
			// none is shown.
			if (isShowAddItem(position)) {
				mImageView.setImageResource(R.drawable.btn_add_photos_selector);
				deleteLayout.setVisibility(View.GONE);
			} else {
				final String imagePath = mPhotos.get(position);
				mImageLoader.loadImage(imagePath, mImageView, false);
				deleteLayout.setVisibility(View.VISIBLE);
			}

			// The listener is also set on the add cell, but its delete layout is GONE there.
			deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deletePhoto(position);
				}
			});

			return view;
		}

		private boolean isShowAddItem(int position) {
			int size = mPhotos == null ? 0 : mPhotos.size();
			return position == size;
		}

		/**
		 * Removes the first matching entry from the shared list and deletes the compressed file;
		 * the activity's photos list of originals is not touched here.
		 */
		private void deletePhoto(int position) {
			String path = mPhotos.get(position);
			mPhotos.remove(path);
			File file = new File(path);
			CompressImage.deleteFile(file);
			notifyDataSetChanged();
		}

	}

	private int getPhotosSize() {
		return tempImagesPath == null ? 0 : tempImagesPath.size();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The cell whose position equals the image count is the add cell; any other opens the
		// preview at that index, which returns the edited list under REQUEST_VIEW_PHOTOS.
		if (position == getPhotosSize()) {
			ActionSheet.showSheet(ArchivesPublishActivity.this,
					new ActionSheet.OnActionSheetSelected() {
						@Override
						public void onClick(int whichButton) {
							addPicture(whichButton);
						}
					}, null);
		} else {
			ImagePackage imagePackage = new ImagePackage();
			imagePackage.setUrls(tempImagesPath);
			Intent i = new Intent(ArchivesPublishActivity.this,
					ArchivesPreviewImageActivity.class);
			i.putExtra("imagePackage", imagePackage);
			i.putExtra("index", position);
			startActivityForResult(i, REQUEST_VIEW_PHOTOS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each posted Intent while registered between
	 * onCreate and onDestroy; only Intents with Use_Camera_flag set are handled, the same way as a
	 * camera result.
	 */
	public void onEventMainThread(Intent influenceEvent) {
		if (influenceEvent != null && influenceEvent.getBooleanExtra("Use_Camera_flag", false)) {

			String path = influenceEvent.getStringExtra("image_path");
			String content = et_content.getText().toString();
			try {
				String tempSinglePath = CompressImage.compressedImagePath(path);
				if (tempSinglePath != null) {
					photos.add(path);
					tempImagesPath.add(tempSinglePath);
					mImagePublishAdapter.notifyDataSetChanged();
					saveImageToGallery(path);

					if (tempImagesPath.size() < 0
							&& TextUtils.isEmpty(content)) {
						rightBtn.setEnabled(false);
						rightBtn.setTextColor(getResources().getColor(
								R.color.font_gray));
					} else {
						rightBtn.setEnabled(true);
						rightBtn.setTextColor(getResources().getColor(
								R.color.green_d));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
