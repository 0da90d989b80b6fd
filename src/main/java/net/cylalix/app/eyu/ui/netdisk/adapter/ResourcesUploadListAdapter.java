/*
 * Shows the netdisk upload queue as list rows, each with file name, size, type icon, and a status
 * text and button chosen from the entry's upload status. Tapping the button pauses a waiting or
 * running upload, or resumes a paused or failed one, through the shared NetdiskUploadManager; on
 * non-wifi networks it asks for confirmation first. A long press offers to abandon and delete the
 * task. A single speed string, pushed in by setNetSpeedStatus, appears on whichever rows are
 * currently uploading.
 */
package net.cylalix.app.eyu.ui.netdisk.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.netdisk.NetdiskUploadManager;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesUploadBean;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

/**
 * 资源上传列表数据适配器
 */

public class ResourcesUploadListAdapter extends ArchivesAutoLoadAdapter<ResourcesUploadBean> {
	private List<ResourcesUploadBean> dataList;
	private JyUser mJyUser;
	private BaseActivity context;

	/**
	 * Speed text shared by every row in status 1. Rows in other states show their own per-entry
	 * upload speed instead.
	 */
	private String netSpeed;

	public ResourcesUploadListAdapter(BaseActivity context, List<ResourcesUploadBean> list) {
		super(context, list);
		this.dataList = list;
		this.context = context;
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	@Override
	public int getSwipeLayoutResourceId(int i) {
		return 0;
	}

	public int getCount() {
		return dataList.size();
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each call redraws the whole list so that rows in the uploading state pick up the new speed.
	 */
	public void setNetSpeedStatus(String status) {
		netSpeed = status;
		this.notifyDataSetChanged();
	}

	public ResourcesUploadBean getItem(int position) {
		return dataList.get(position);
	}

	public void setList(List<ResourcesUploadBean> list) {
		this.dataList = list;
		this.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ResourcesUploadBean resourcesInfo = dataList.get(position);
		SimpleViewHolder viewHolder = SimpleViewHolder.get(context, convertView, parent, R.layout.netdisk_resources_upload_list_item);
		TextView tvTitle = viewHolder.getView(R.id.tv_title);
		TextView tvTexttip = viewHolder.getView(R.id.tv_Texttip);
		TextView tvProcSize = viewHolder.getView(R.id.tv_ProcSize);
		ImageView iv_fileypt = viewHolder.getView(R.id.iv_fileypt);
		ImageView btnCancel = viewHolder.getView(R.id.iv_cancelupload);
		TextView tv_FileSize = viewHolder.getView(R.id.tv_FileSize);
		// A null entry leaves the texts, icon and button unbound, but the long-press handler below
		// is still attached.
		if (resourcesInfo != null) {
			tvTitle.setText(resourcesInfo.file.getName());
			int uploadStatus = resourcesInfo.getUploadStatus();

			// Status codes follow the shown texts: 0 waiting, 1 uploading, 2 paused, 3 failed. Any
			// other value leaves the status text and button image as the recycled row had them.
			if (uploadStatus == 0) {
				tvTexttip.setText("等待中");
				tvProcSize.setText(resourcesInfo.getUploadspeed());
				btnCancel.setImageResource(R.drawable.iv_uploading);
			} else if (uploadStatus == 1) {
				tvTexttip.setText("上传中");
				tvProcSize.setText(netSpeed);
				btnCancel.setImageResource(R.drawable.iv_uploading);
			} else if (uploadStatus == 2) {
				tvTexttip.setText("暂停中");
				tvProcSize.setText(resourcesInfo.getUploadspeed());
				btnCancel.setImageResource(R.drawable.iv_upload_stop);
			} else if (uploadStatus == 3) {
				tvTexttip.setText("上传失败");
				tvProcSize.setText("");
				btnCancel.setImageResource(R.drawable.iv_uploadfaild);
			}

		// Size is read from the local file at every bind, and File.length gives 0 for a file that
		// no longer exists.
		tv_FileSize.setText(WorkExtraUtil.formetFileSize(resourcesInfo.file.length()));
		iv_fileypt.setImageResource(getResourceIcon(resourcesInfo.file));

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status is read again at click time rather than captured at bind time,
					// because it may have changed since the row was drawn.
					int uploadStatus = resourcesInfo.getUploadStatus();

					if (uploadStatus == 0) {
						NetdiskUploadManager.instance().pauseUploadFile(resourcesInfo);
						UmengEvent.addNetdiskEvent(context, "action_person_resource_upload_pause");
					} else if (uploadStatus == 1) {
						NetdiskUploadManager.instance().pauseUploadFile(resourcesInfo);
						UmengEvent.addNetdiskEvent(context, "action_person_resource_upload_pause");
					} else if (uploadStatus == 2 || uploadStatus == 3) {
						// networkType 0 is treated as non-wifi and asks first; 1 is wifi and
						// resumes at once; any other value only shows the offline toast.
						if (NetWorkUtil.networkType(context) == 0) {
							// 非wifi网络时先确认再上传
							final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
									.getInstance(context);
							dialogBuilder
									.withTitle(
											"您正在使用非wifi网络，上传文件会产生流量费用，是否继续上传？")
									.withMessage(null)
									.withDividerColor(null)
									.withButtonLeftText("继续上传")
									.withButtonRightText("取消上传")
									.setButtonLeftClick(
											new View.OnClickListener() {

												@Override
												public void onClick(
														View view) {
													// Upload resumes only after the user confirms; the
													// right button just closes the dialog.
													NetdiskUploadManager.instance().startUploadFile(resourcesInfo);
													UmengEvent.addNetdiskEvent(context, "action_person_resource_upload_resume");
													dialogBuilder.dismiss();
												}
											})
									.setButtonRightClick(
											new View.OnClickListener() {
												@Override
												public void onClick(
														View view) {
													dialogBuilder
															.dismiss();
												}
											}).show();

						} else if (1 == NetWorkUtil.networkType(getContext())) {
							//wifi - 1  perform next
							NetdiskUploadManager.instance().startUploadFile(resourcesInfo);
							UmengEvent.addNetdiskEvent(context, "action_person_resource_upload_resume");
						} else {
							Toast.makeText(context, R.string.network_offline, Toast.LENGTH_LONG).show();
						}
					}
					// Redraws right after the action, even while the confirmation dialog is still
					// open, so the row shows whatever status the manager holds at that moment.
					notifyDataSetChanged();
				}
			});
		}

		viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showInterruptDialog(resourcesInfo);
				// Returning true consumes the long press so no ordinary click follows it.
				return true;
			}
		});
		return viewHolder.getConvertView();
	}

	private void showInterruptDialog(final ResourcesUploadBean resourcesInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("当前任务正在上传中，您确定要放弃吗?");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming deletes the task through the manager; this dialog does not refresh
				// the list itself.
				NetdiskUploadManager.instance().deleteUploadFile(resourcesInfo);
			}
		});
		builder.show();
	}

	/**
	 * 取得文件资源的图标
	 */
	public int getResourceIcon(File file) {

		// Generic icon is kept for a null extension or any extension not listed below.
		int i = R.drawable.icon_work_extra_other;
		String filename = file.getName();
		String file_ext = FileUtil.getExtensionName(filename);
		if (file_ext != null) {
			// Lower-casing makes the match case-insensitive, so "JPG" maps to the image icon. swf
			// counts as video, and only "html" (not "htm") gets the html icon.
			file_ext = file_ext.toLowerCase();
			if (file_ext.equals("doc") || file_ext.equals("docx")) {
				i = R.drawable.icon_work_extra_doc;
			} else if (file_ext.equals("ppt") || file_ext.equals("pptx")) {
				i = R.drawable.icon_work_extra_ppt;
			} else if (file_ext.equals("xls") || file_ext.equals("xlsx")) {
				i = R.drawable.icon_work_extra_xls;
			} else if (file_ext.equals("mp3")) {
				i = R.drawable.icon_work_extra_audio;
			} else if (file_ext.equals("mp4") || file_ext.equals("avi")
					|| file_ext.equals("swf")) {
				i = R.drawable.icon_work_extra_video;
			} else if (file_ext.equals("pdf")) {
				i = R.drawable.icon_work_extra_pdf;
			} else if (file_ext.equals("png") || file_ext.equals("bmp")
					|| file_ext.equals("gif") || file_ext.equals("jpg")
					|| file_ext.equals("jpeg")) {
				i = R.drawable.icon_work_extra_image;
			} else if (file_ext.equals("txt")) {
				i = R.drawable.icon_work_extra_txt;
			}
			else if (file_ext.equals("html")) {
				i = R.drawable.icon_work_extra_html;
			}
		}
		return i;
	}


}
