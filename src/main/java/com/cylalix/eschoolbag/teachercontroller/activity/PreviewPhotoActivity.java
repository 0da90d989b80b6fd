/*
 * Shows one photo full screen, loaded with Glide from the "path" extra into a zoomable PhotoView.
 * The back button finishes without a result. The delete icon returns RESULT_OK with "index" set to
 * the "position" extra, so the caller knows which photo to remove. The screen also holds bitmap
 * helpers. One turns bytes into a bitmap, falling back to the app icon. The other decodes a file
 * in two passes, shrinking it by a computed sample size.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.util.BitmapByArrayUtil;

import uk.co.senab.photoview.PhotoView;

public class PreviewPhotoActivity extends BaseActivity implements OnClickListener {

	private PhotoView mCropImageView;
	private LinearLayout back;
	private ImageView delete;
	private Bitmap bitmap;

	/**
	 * The photo's index in the caller's list, read from the "position" extra and sent back as
	 * "index" on delete. Bundle.getInt yields 0 when the key is absent.
	 */
	private int position;

	@Override
    protected void initParams() {

	}

	@Override
    protected void initView() {

	}

	@Override
    protected void resetViewSize() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_photo);

		mCropImageView = (PhotoView) findViewById(R.id.preview_pic);

		View view = findViewById(R.id.preview_top);
		back = (LinearLayout) view.findViewById(R.id.left_back);
		delete = (ImageView) view.findViewById(R.id.iv_delete);
		TextView center_title = (TextView) view.findViewById(R.id.center_title);
		center_title.setText("大图浏览");

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String path = bundle.getString("path");
		position = bundle.getInt("position");

		// An empty or missing path leaves the view blank instead of starting a load.
		if (!TextUtils.isEmpty(path)) {
			// fitCenter scales the image to fit inside the view while keeping its aspect ratio.
			Glide.with(mInstance).load(path).fitCenter().into(mCropImageView);
		}

		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		// Taps on the image reach onClick, where that case does nothing.
		mCropImageView.setOnClickListener(this);

	}

	/**
	 * 字节数组转bitmap，为空时返回默认图标
	 * 
	 * @param bytes
	 * @return
	 */
	public Bitmap bytesToBitmap(byte[] bytes) {
		Bitmap bitmap;
		// A null array yields the app icon decoded from resources, so the caller gets an image
		// instead of null.
		if (bytes != null) {
			bitmap = BitmapByArrayUtil.byteToBitmap(bytes);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles a held bitmap and drops the reference when the screen is destroyed.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.left_back:
			// 消失页面
			finish();
			break;
		case R.id.iv_delete:

			// The caller receives this intent in onActivityResult and reads "index" to know which
			// photo to delete.
			Intent mIntent = new Intent();
			mIntent.putExtra("index", position);
			// 设置结果，并进行传送
			this.setResult(RESULT_OK, mIntent);
			this.finish();
			break;

		case R.id.preview_pic:
			break;

		default:
			break;
		}
	}

	/*
	 * 通过文件的位置，压缩图片，获取图片，解决oom内存
	 */
	public Bitmap deCodeBitmap(String imagePath, int wishWidth, int wishHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes only the bounds, filling outWidth and outHeight without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		options.inSampleSize = deCodeSampleSize(options, wishWidth, wishHeight);

		// The second pass decodes the pixels, reduced by the sample size chosen from those bounds.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	public int deCodeSampleSize(BitmapFactory.Options options, int wishWidth, int wishHeight) {
		int sampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;

		if (width > wishWidth || height > wishHeight) {
			// Ratio of actual to wanted size, rounded, e.g. width 400 over wishWidth 100 gives 4;
			// the larger of the two ratios is used.
			int widthRadio = Math.round((float) width / wishWidth);
			int heightRadio = Math.round((float) height / wishHeight);
			sampleSize = Math.max(widthRadio, heightRadio);
		}

		// For example, 400x300 wanted at 100x100 gives max(4, 3) = 4. An image of 120x90 gives
		// round(1.2) = 1, so it is decoded at full size. If neither side exceeds the target, the
		// result stays 1.
		return sampleSize;
	}

}
