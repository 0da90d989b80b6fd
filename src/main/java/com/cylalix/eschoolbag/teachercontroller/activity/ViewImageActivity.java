/*
 * Shows the picture items of the connected board as a list of rows and lets the user open one of
 * them on the remote side. On creation it asks MainSocket for a board update. An incoming
 * EventBoardResource is filtered to type-1 items and copied into models when the board ID or count
 * differs. A handler message posted 500 ms later then rebuilds one ImageItemView per model. A
 * click sends EnlargePicture for the chosen model and stores selectPosition, which later rebuilds
 * and the MutualBean path both reuse. Leaving with back sends StopPictureBrowse.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.EventBoardResource;
import com.cylalix.eschoolbag.service.model.command.SendOpenPicOrVideo;
import com.cylalix.eschoolbag.service.model.command.SendOpenPicOrVideoResponse;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.bean.MutualBean;
import com.cylalix.eschoolbag.teachercontroller.bean.photoBean;
import com.cylalix.eschoolbag.teachercontroller.dialog.CommonHintDialog;
import com.cylalix.eschoolbag.teachercontroller.util.Debug;
import com.cylalix.eschoolbag.teachercontroller.util.MutualUtil;
import com.cylalix.eschoolbag.teachercontroller.view.ImageItemView;
import com.cylalix.eschoolbag.teachercontroller.view.progress.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ViewImageActivity extends BaseActivity implements ImageItemView.OnImageItemClickListener {

	/**
	 * Starts as the "picNum" intent extra (-1 when absent), but each rebuild overwrites it with
	 * models.size(), so the shown row count comes from the board data.
	 */
	private int picNum;
	private List<photoBean> data = new ArrayList<photoBean>();
	private LinearLayout mImageLayout;
	/**
	 * Index into models of the last clicked row; -1 until the first click. Rebuilds use it to
	 * restore the highlight, and doToStartModule uses it to pick the picture's IDs.
	 */
	private int selectPosition = -1;
	/**
	 * Holds only type-1 items of the last accepted board resource; it is cleared and refilled in
	 * place rather than reassigned.
	 */
	private List<EventBoardResource.DesignItemModel> models = new ArrayList<EventBoardResource.DesignItemModel>();
	private boolean isSend = false;
	private CommonHintDialog mCommonHintDialog;
	private CircularProgressBar mCircularProgressBar;
	private Handler mHandler = new Handler(){ //收到展示板图片数据后，重建图片列表
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 0 is the only message posted, from the board-resource handler with a 500 ms
			// delay.
			if (msg.what == 0) {
				picNum = models.size();
				if (picNum != 0) {
					// Old rows are removed first so repeated refreshes don't stack; with zero
					// models the old rows stay and only the progress bar is hidden.
					mImageLayout.removeAllViews();
					//构造图片数量的标题
					for (int i = 0; i < picNum; i++) {
						photoBean mPhotoBean = new photoBean();
						// Titles are numbered from 1, so index 0 becomes "照片1".
						mPhotoBean.photo = "照片"+(i+1);
						if (models != null && models.size() > 0) {
							// A row past the last model falls back to the last model's additional
							// info; every other row shows its own model's info.
							if (i > models.size() - 1) { //如果ViewPager获取图片数量大于展示板发来的最大值。 0,1,2....
								if (models.get(models.size() - 1).getAdditionalInfo() != null) {
									mPhotoBean.info = models.get(models.size() - 1).getAdditionalInfo();
								}
							}else {
								if (models.get(i).getAdditionalInfo() != null) {
									mPhotoBean.info = models.get(i).getAdditionalInfo();
								}							
							}
							data.add(mPhotoBean);	
						}
						// Each row gets its index i, which it passes back to click() as position.
						ImageItemView itemView = new ImageItemView(ViewImageActivity.this, i,models.get(i));
						// Re-highlights the previously clicked row so a board refresh keeps the
						// selection visible.
						if (selectPosition != -1 && selectPosition == i) {
							itemView.setItemClick();
						}
						itemView.setOnImageItemClickListener(ViewImageActivity.this);
						mImageLayout.addView(itemView);
					}
				}
				// Hidden whether or not rows were built.
				mCircularProgressBar.setVisibility(View.GONE);
			}
		};
	};
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			picNum = intent.getIntExtra("picNum", -1);
		}
		setContentView(R.layout.activity_view_image);
		MobclickAgent.onEvent(mInstance, "chakantupian");
		mCommonHintDialog = new CommonHintDialog(mInstance);
		// The request goes out before the views exist; the reply comes back later as an
		// EventBoardResource.
		MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.RequestUpdateBoard, null)).getBytes());
		initView();
	};
	
	@Override
	protected void initParams() {
		
	}
	

	@Override
	protected void initView() {
		mCircularProgressBar = (CircularProgressBar) findViewById(R.id.main_load_pro);
		View view = findViewById(R.id.top_image);
		LinearLayout mLeftBack = (LinearLayout) view.findViewById(R.id.left_back);
		TextView mTitle = (TextView) view.findViewById(R.id.center_title);
		mTitle.setText("查看图片");
		mLeftBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mImageLayout = (LinearLayout) findViewById(R.id.image_layout);
		mCircularProgressBar.setVisibility(View.GONE);
	}
	@Override
	protected void resetViewSize() {
		
	}
	
	public void onEventMainThread(EventBoardResource datas) {
		log("onEventMainThread EventPicDatas");
		if (datas != null) {
			List<EventBoardResource.DesignItemModel> tempModels = new ArrayList<EventBoardResource.DesignItemModel>();
			// Only type-1 items are kept; for item types [1, 2, 1] tempModels gets two entries.
			if (datas != null && datas.getDesignItemModel().size() > 0) {
				for (EventBoardResource.DesignItemModel item : datas.getDesignItemModel()) {
					if (item.getType() == 1) {
						tempModels.add(item);
					}
				}
			}
			log("onEventMainThread EventPicDatas tempModels.size="+tempModels.size());
			// The count test compares against the unfiltered list: with 2 stored models from board
			// A and an update from board A with 3 items, 2 of them type 1, 2 != 3 so the list
			// still refreshes.
			if( tempModels != null && tempModels.size() > 0 &&  //当前没有图片，或画板ID不同时刷新
				( models == null
					|| models.size() <= 0
					|| !models.get(0).getBoardId().equals(tempModels.get(0).getBoardId())
					|| models.size() != datas.getDesignItemModel().size()) ){ //数量不同也刷新
				if (models == null) {
					models = tempModels;
				}else {
					if(models.size()>0)
						models.clear();
					models.addAll(tempModels);
				}
				// The rebuild runs 500 ms later through mHandler rather than directly here.
				mHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}
	/**
	 * 教师机发来的互斥命令
	 */
	public void onEventMainThread(final MutualBean mutualBean){
		// When IsMutual is set, the command is sent only after the user confirms in the dialog;
		// otherwise RunningModule is zeroed and the command is sent at once.
		if(mutualBean != null){
			Debug.d("接收到PC发送的互斥命令");
			if(mutualBean.IsMutual){
				//模式需要互斥
				mCommonHintDialog.setMessage("您当前正在使用<"+ MutualUtil.getCommandName(mutualBean.RunningModule) +">，是否确定使用<"+ MutualUtil.getCommandName(mutualBean.ToStartModule) +">");
				mCommonHintDialog.setOnHintDialogListener(new CommonHintDialog.OnHintDialogListener() {
					
					@Override
					public void onConfirm() {
						mCommonHintDialog.dismiss();
						
						doToStartModule(mutualBean);
					}
					
					@Override
					public void onCancle() {
						mCommonHintDialog.dismiss();
					}
				});
				mCommonHintDialog.show();
			}else{
				//不需要互斥，直接进入互斥模式
				mutualBean.RunningModule = 0;
				doToStartModule(mutualBean);
			}
		}
	};
	/**
	 * Acts only when ToStartModule is 9; it re-sends EnlargePicture for the selected model, adding
	 * the running and target module numbers to the board and self IDs.
	 */
	private void doToStartModule(MutualBean mutualBean){
		if(mutualBean.ToStartModule == 9){
			//图片模式
			MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.EnlargePicture, new SendOpenPicOrVideoResponse(models.get(selectPosition).getBoardId(),models.get(selectPosition).getSelfId(), "1",mutualBean.RunningModule,mutualBean.ToStartModule))).getBytes());
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sent after the activity has started closing; the send result only decides whether the
		// debug line is logged.
		boolean isSuccess = MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.StopPictureBrowse, "")).getBytes());
		if (isSuccess) {
			Debug.d("关闭消息发送成功");
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending rebuild so the handler does not touch this activity's views after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		if(models != null) models.clear();
		if(data != null) data.clear();
		if(mCommonHintDialog != null){
			if(mCommonHintDialog.isShowing()){
				mCommonHintDialog.dismiss();
			}
			mCommonHintDialog = null;
		}
	}
	@Override
	public void click(int position) {
		Debug.d("item点击回调");
		// Clears the highlight on all rows before the command is sent.
		for(int i=0;i<mImageLayout.getChildCount();i++){
			ImageItemView itemView = (ImageItemView) mImageLayout.getChildAt(i);
			itemView.clearItemClick();
		}
		// Clamps to the last model, e.g. position 5 with 3 models becomes 2.
		if (position > models.size() - 1) {
			position = models.size() - 1;
		}
		boolean isSuccess = MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.EnlargePicture, new SendOpenPicOrVideo(models.get(position).getBoardId(),models.get(position).getSelfId(), "1"))).getBytes());
		if (isSuccess) {
			Debug.d("图片查看发送成功~~~~~"+position);
		}
		// Stores the clamped index, the same one the command was sent for.
		selectPosition = position;
	}
}
