/*
 * Teacher screen for per-group scores, synchronised with a remote end over MainSocket. Setting up
 * the view sends OpenGroupAwards. Each EventGroupAwards received replaces the list and the minimum
 * group count. Footer buttons add or remove the last group locally and send AddOneGroup or
 * RemoveOneGroup. Leaving through the back view or the back key sends CloseGroupAwards. Every
 * command is a CommandData serialised to JSON and written as bytes.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.EventGroupAwards;
import com.cylalix.eschoolbag.service.model.command.SendGroupIndex;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.ScoreAdapter;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

/**
 * 分组打分
 *
 */
public class ScoringActivity extends BaseActivity {


	private View viewBack;
	private ListView lvScore;
	private ScoreAdapter scoreAdapter;
	private View addView;
	private View removeView;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scoring3);
	}

	/**
	 * Lowest group count from the latest EventGroupAwards. It stays 0 until one arrives, which
	 * turns off the limit in the remove handler.
	 */
	private int MinGroupCount = 0;
	/**
	 * Uses scoreAdapter and lvScore, so it needs initView to have created them. The whole list is
	 * replaced in one call and then scrolled to its last row.
	 */
	public void onEventMainThread(EventGroupAwards eventGroupAwards) {
		if (eventGroupAwards != null) {
			MinGroupCount = eventGroupAwards.getMinGroupCount();
			//一次完成赋值
			scoreAdapter.setData(eventGroupAwards.getGroupAwardsList());

			//移动最后一个Item
			lvScore.smoothScrollToPosition(scoreAdapter.getCount() - 1);
			lvScore.smoothScrollByOffset(DensityUtil.getScaleW(mInstance, 346));
		}
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void initView() {
		viewBack = findViewById(R.id.view_back);
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tells the remote end to close group scoring before this screen goes away.
				sendOrder(CommandProtocol.CloseGroupAwards);
				finish();
			}
		});
		mTitle = (TextView) findViewById(R.id.center_title);
		lvScore = (ListView) findViewById(R.id.lv_score);
		scoreAdapter = new ScoreAdapter(mInstance);


		// Inflated without a parent. The casts below work because the buttons' own parent in
		// foot_score supplies LinearLayout params.
		View foot = LayoutInflater.from(mInstance).inflate(R.layout.foot_score, null);
		addView = foot.findViewById(R.id.iv_add);
		removeView = foot.findViewById(R.id.iv_remove);
		LinearLayout.LayoutParams addLayoutParams = (LinearLayout.LayoutParams) addView.getLayoutParams();
		// Both buttons get a 334x220 size from DensityUtil, and the remove button also gets a left
		// margin for 12.
		addLayoutParams.height = DensityUtil.getScaleW(mInstance, 220);
		addLayoutParams.width = DensityUtil.getScaleW(mInstance, 334);
		addView.setLayoutParams(addLayoutParams);
		LinearLayout.LayoutParams removeLayoutParams = (LinearLayout.LayoutParams) removeView.getLayoutParams();
		removeLayoutParams.height = DensityUtil.getScaleW(mInstance, 220);
		removeLayoutParams.width = DensityUtil.getScaleW(mInstance, 334);
		removeLayoutParams.leftMargin = DensityUtil.getScaleW(mInstance, 12);
		removeView.setLayoutParams(removeLayoutParams);

		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//超过15组
				if (scoreAdapter.getCount() > 14) {
					showToast("最多只能添加15个小组");
				}else
				{
					//添加分组，发送协议
					sendOrder(CommandProtocol.AddOneGroup);
					// Adds a row to the local list at once instead of waiting for a new
					// EventGroupAwards.
					scoreAdapter.addData(0);

					//移动最后一个Item
					lvScore.smoothScrollToPosition(scoreAdapter.getCount() - 1);
					lvScore.smoothScrollByOffset(DensityUtil.getScaleW(mInstance, 346));
				}
			}
		});

		removeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The minimum applies only once MinGroupCount is at least 1. For example, a
					// minimum of 2 with 2 groups refuses removal. Any exception here is swallowed
					// and removal goes on.
					if (MinGroupCount >= 1 && scoreAdapter.getCount() == MinGroupCount) {
						showToast("最小组数不能小于" + MinGroupCount + " 组");
						return;
					}
				}catch (Exception e) {}

				// Removes the last row locally, then sends the command; nothing happens when the
				// list is empty.
				if (scoreAdapter.getCount() > 0) {
					scoreAdapter.deleteData(scoreAdapter.getCount() - 1);
					sendOrder(CommandProtocol.RemoveOneGroup);
				}
			}
		});

		// Added before setAdapter, so the add and remove controls follow the last group row.
		lvScore.addFooterView(foot);
		//当处于最大组数时隐藏
		if (scoreAdapter.getCount() == 15) {
			addView.setVisibility(View.INVISIBLE);
		}

		lvScore.setAdapter(scoreAdapter);

		// Asks the remote end to open group scoring as soon as the view is built.
		sendOrder(CommandProtocol.OpenGroupAwards);
	}

	@Override
	protected void resetViewSize() {

	}


	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the screen; the close command is sent after it.
		super.onBackPressed();
		//back时发送
		sendOrder(CommandProtocol.CloseGroupAwards);
	}

	/**
	 * Sends a command with no payload, serialised by a new Gson and written to the shared
	 * MainSocket.
	 */
	private void sendOrder(int order) {
		MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(
				order, null)).getBytes());
	}

	/**
	 *
	 * @param order
	 * @param group 组位置
	 * @param score 分数（+或-）
	 */
	private void sendAddOrDecrease(int order, int group, int score) {
		// Carries the group position and the signed score change in a SendGroupIndex payload.
		MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(
				order, new SendGroupIndex(group, score))).getBytes());
	}
}
