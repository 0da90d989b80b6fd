/*
 * Lists the mp3 files in the app's audio folder so that one can be picked and passed to
 * AudioPlayActivity, along with ids taken from the intent that launched this screen. A long press
 * instead offers to delete that file. The intent action, read in onCreate before the list is
 * built, decides which extras are forwarded; a missing or unrecognised action makes taps do
 * nothing. The isOnLongClick flag is shared by the list listeners and the delete dialog. When the
 * player returns RESULT_OK, this screen closes as well.
 */
package net.cylalix.app.eyu.ui.loacl.media.audio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.adapter.AudioListAdapter;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

public class AudioListActivity extends Activity {

	/**
	 * Holds only the mp3 entries, in the order listFiles returned them; list positions from clicks
	 * index straight into it.
	 */
	private ArrayList<File> mp3Files = new ArrayList<File>();
	private File[] files;
	private ListView audio_listview;
	private ImageButton leftBtn;
	private TextView title;
	private AudioListAdapter mAdapter;
	private String mAction;
	private boolean isOnLongClick = false;

	public static void launchToPublish(Context mContext, String userId) {
		Intent mIntent = new Intent(mContext, AudioListActivity.class);
		mIntent.setAction("TEACHER_PUBLISH_HOMEWORK");
		mIntent.putExtra("UserId", userId);
		mContext.startActivity(mIntent);
	}

	public static void launchToCommit(Context mContext, String userId, String hwId) {
		Intent mIntent = new Intent(mContext, AudioListActivity.class);
		mIntent.setAction("STUDENT_COMMIT_HOMEWORK_AGAIN");
		mIntent.putExtra("UserId", userId);
		mIntent.putExtra("HwId", hwId);
		mContext.startActivity(mIntent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_activity);
		initAction();
		// initUi must run before initData, because initData sets the adapter and listeners on
		// audio_listview, which is still null until initUi assigns it.
		initUi();
		initData();
	}

	private void initAction() {
		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getAction();
		}
	}

	private void initData() {
		File mFile = new File(FileUtil.getAudioFilePath());
		files = mFile.listFiles();
		// listFiles returns null when the path is not a readable directory; that case and an empty
		// folder both close the screen before any listener is set. A folder whose files are all
		// non-mp3 passes this check and shows an empty list.
		if (files == null || files.length == 0) {
			ToastUtil.showToast(AudioListActivity.this, "暂无本地录音文件");
			finish();
			return;
		}
		for (File file : files) {
			if ("mp3".equals(FileUtil.getExtensionName(file.getName()))) {
				mp3Files.add(file);
			}
		}
		mAdapter = new AudioListAdapter(AudioListActivity.this, mp3Files);
		audio_listview.setAdapter(mAdapter);

		audio_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!isOnLongClick) {
					if (mAction == null) {
						return;
					}
					// Each action forwards its own extras: publish sends UserId, commit adds HwId,
					// and guidance sends UserName and Pid instead. The launchers above only
					// produce the first two actions.
					if (mAction.equals("TEACHER_PUBLISH_HOMEWORK")) {
						Intent intent = new Intent(AudioListActivity.this, AudioPlayActivity.class);
						intent.setAction("TEACHER_PUBLISH_HOMEWORK");
						intent.putExtra("UserId", getIntent().getStringExtra("UserId"));
						intent.putExtra("filePath", mp3Files.get(arg2).getPath());
						intent.putExtra("localChoose", true);
						// All branches use request code 100, but onActivityResult does not check
						// it.
						startActivityForResult(intent, 100);
					} else if (mAction.equals("STUDENT_COMMIT_HOMEWORK_AGAIN")) {
						Intent intent = new Intent(AudioListActivity.this, AudioPlayActivity.class);
						intent.setAction("STUDENT_COMMIT_HOMEWORK_AGAIN");
						intent.putExtra("UserId", getIntent().getStringExtra("UserId"));
						intent.putExtra("HwId", getIntent().getStringExtra("HwId"));
						intent.putExtra("filePath", mp3Files.get(arg2).getPath());
						intent.putExtra("localChoose", true);
						startActivityForResult(intent, 100);
					} else if (mAction.equals("STUDENT_COMMIT_GUIDANCE_AGAIN")) {
						Intent intent = new Intent(AudioListActivity.this, AudioPlayActivity.class);
						intent.setAction("STUDENT_COMMIT_GUIDANCE_AGAIN");
						intent.putExtra("UserId", getIntent().getStringExtra("UserId"));
						intent.putExtra("UserName", getIntent().getStringExtra("UserName"));
						intent.putExtra("Pid", getIntent().getStringExtra("Pid"));
						intent.putExtra("filePath", mp3Files.get(arg2).getPath());
						intent.putExtra("localChoose", true);
						startActivityForResult(intent, 100);
					}
				}
			}

		});
		audio_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// Set before the dialog shows so the click that may follow the long press is
				// ignored; closing the dialog in any way clears it again.
				isOnLongClick = true;
				showSaveDialog(arg2);
				// Returning false leaves the long press unconsumed, so the list still performs the
				// item click on release; the flag turns that click into a no-op.
				return false;
			}

		});
	}

	private void showSaveDialog(final int index) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isOnLongClick = false;
			}
		});
		dialogBuilder.withTitle("是否删除当前音频?")
				.withMessage(null).withDividerColor(null).withButtonLeftText("取消").withButtonRightText("删除")
				.setButtonLeftClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						isOnLongClick = false;
					}
				}).setButtonRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						isOnLongClick = false;
						// The index was captured when the long press happened. For example,
						// removing index 2 from five entries shifts the last two up, and
						// notifyDataSetChanged redraws the rows from the shortened list.
						File mFile = mp3Files.get(index);
						if (mFile != null) {
							mFile.delete();
							mp3Files.remove(index);
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}).show();
	}

	private void initUi() {
		audio_listview = (ListView) this.findViewById(R.id.audio_listview);
		title = (TextView) this.findViewById(R.id.title);
		leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
		// The left button is shown here and serves as a back button for this screen.
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("音频列表");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as RESULT_CANCELED after the player is backed out of, keeps the
		// list open so another file can be chosen.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}
