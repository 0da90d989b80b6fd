/*
 * Shows the resources attached to one knowledge point of a teaching plan and lets a user push the
 * ones not yet pushed. onActivityCreated reads the stored user, plus the plan and index from the
 * arguments, and then calls loadYxt to fetch the knowledge point. The result goes to setupView,
 * which fills the list and sets the send button's state. onClick builds a comma-separated id list
 * from the loaded resources and posts it with the plan's begin and end strings and the saved
 * account and password. showDialog and dismissdialog share one progress dialog across both
 * requests.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.adapter.AppSynAdapter;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Knowledge;
import net.cylalix.app.eyu.entity.ResourceEntity;
import net.cylalix.app.eyu.entity.TeachPlan;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.PushResourceManager;
import net.cylalix.app.eyu.manager.TeachKnowManager;

public class FragmentYXT extends Fragment implements View.OnClickListener {
	private ListView listView;
	private TeachPlan teachPlan;
	private ProgressDialog dialog;
	private List<ResourceEntity> resourceEntities;
	private Button btnSend;
	private JyUser jyUser;
	/**
	 * Index into the plan's knowledge list; it chooses which knowledge point loadYxt requests.
	 */
	private int pos;

	public static FragmentYXT newInstance() {
		return new FragmentYXT();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// The arguments must hold "teachPlan" and "position". onViewCreated runs before this
		// method, so btnSend and listView are already bound when the load callbacks use them.
		jyUser = (JyUser) (EyuApplication.I.readObject("eyu.user"));
		Bundle bundle = getArguments();
		teachPlan = (TeachPlan) bundle.getSerializable("teachPlan");
		pos = bundle.getInt("position");
		loadYxt();
	}

	/**
	 * Set only in OnEnd, so a later call to loadYxt requests again after an error but does nothing
	 * after a result.
	 */
	private boolean isLoad = false;

	public void loadYxt() {
		if (!isLoad) {
			TeachKnowManager manager = new TeachKnowManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<Knowledge>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String error) {
					// An empty error message leaves the progress dialog showing.
					if (!TextUtils.isEmpty(error)) {
						dismissdialog();
					}
				}

				@Override
				public void OnEnd(Knowledge result) {
					isLoad = true;
					dismissdialog();
					if (result != null) {
						setupView(result);
					} else {
						btnSend.setVisibility(View.GONE);
					}
				}

			});
			manager.loadKnow("1", teachPlan.getAppKnowledges().get(pos)
					.getKnowledgePointNo(), "1");
		}
	}

	private void setupView(Knowledge result) {
		resourceEntities = result.getResourceList();
		// With no resources the button is hidden and the list keeps whatever adapter it had.
		if (resourceEntities == null || resourceEntities.size() == 0) {
			btnSend.setVisibility(View.GONE);
			return;
		}
		btnSend.setVisibility(View.VISIBLE);
		listView.setAdapter(new AppSynAdapter(getActivity(), resourceEntities));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ResourceEntity resourceEntity = (ResourceEntity) parent
						.getAdapter().getItem(position);
				// A resource name ending in mp4 opens the player; any other name opens the online
				// preview.
				if (resourceEntity.getResourceName().endsWith("mp4")) {
					Intent intent = new Intent(getActivity(), EduPlayer.class);
					intent.putExtra("res", resourceEntity);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							OnlinePreViewActivity.class);
					intent.putExtra("res", resourceEntity);
					startActivity(intent);
				}
			}
		});
		// Counts resources with status 1. When every one has it, the button stays visible but
		// gray, disabled and labelled as already pushed; otherwise only users of type "1" see it.
		int count = 0;
		for (int i = 0; i < resourceEntities.size(); i++) {
			ResourceEntity res = resourceEntities.get(i);
			if (res.getStatus() == 1) {
				count++;
			}
		}
		if (count == resourceEntities.size()) {
			btnSend.setVisibility(View.VISIBLE);
			btnSend.setBackgroundResource(R.drawable.gray_corner_btn);
			btnSend.setEnabled(false);
			btnSend.setText(R.string.app_has_push);
		} else {
			if ("1".equals(jyUser.getUsertype())) {
				btnSend.setVisibility(View.VISIBLE);
			} else {
				btnSend.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's XML layout params are not applied.
		return inflater.inflate(R.layout.app_fragment_yxt, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listView1);
		btnSend = (Button) view.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
	}

	/**
	 * 显示进度对话框
	 */
	protected void showDialog() {
		// One dialog is created lazily and reused, and the isShowing check keeps a second OnStart
		// from calling show again.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
		}
		dialog.setMessage("加载中...");
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	protected void dismissdialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Nothing is sent until setupView has stored a list.
		if (resourceEntities != null) {

			StringBuffer sb = new StringBuffer();
			// Collects the ids of status-0 resources. With statuses [0,1,0] and ids a,b,c it gives
			// "a,c", because a comma follows each appended id except the one at the last index.
			for (int i = 0; i < resourceEntities.size(); i++) {
				ResourceEntity res = resourceEntities.get(i);
				if (res.getStatus() == 0) {
					sb.append(resourceEntities.get(i).getId());
					if (i != resourceEntities.size() - 1) {
						sb.append(",");
					}
				}
			}
			PushResourceManager manager = new PushResourceManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String error) {
					if (!TextUtils.isEmpty(error)) {
						dismissdialog();
						Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void OnEnd(String result) {
					dismissdialog();
					// Only the result string "1" counts as success.
					if ("1".equals(result)) {
						Toast.makeText(getActivity(),
								R.string.app_push_notice_success,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(),
								R.string.app_push_notice_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			String account = EyuPreference.I().getAccount();
			String password = EyuPreference.I().getPwd();
			manager.push(sb.toString(), teachPlan.getBeginStr(),
					teachPlan.getEndStr(), account, password);
		}
	}

}
