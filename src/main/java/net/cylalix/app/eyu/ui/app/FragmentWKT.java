/*
 * Loads the resources of one knowledge point in a teaching plan, lists them, and pushes the
 * unpushed ones on request. The plan, the index and the user come in during onActivityCreated, and
 * the list and button are bound in onViewCreated, so loadWkt must not run before both. loadWkt
 * requests the Knowledge once and hands it to setupView, which fills the list and chooses the
 * button state. onClick collects the ids of unpushed resources for PushResourceManager. One
 * progress dialog is shared by both requests.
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

public class FragmentWKT extends Fragment implements View.OnClickListener {
	private ListView listView;

	private int pos;

	private TeachPlan teachPlan;
	/**
	 * Set only when a load ends, so an error leaves it false and the next loadWkt call tries
	 * again.
	 */
	private boolean isLoad = false;
	private List<ResourceEntity> resourceEntities;
	private Button btnSend;
	private ProgressDialog dialog;
	private JyUser jyUser;

	public static FragmentWKT newInstance() {
		return new FragmentWKT();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Held for setupView, where usertype "1" decides whether the send button appears.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		Bundle bundle = getArguments();
		// The fragment needs arguments with "teachPlan" and "position"; without an arguments
		// bundle these lines throw.
		teachPlan = (TeachPlan) bundle.getSerializable("teachPlan");
		pos = bundle.getInt("position");
	}

	public void loadWkt() {
		if (!isLoad) {
			TeachKnowManager manager = new TeachKnowManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<Knowledge>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String str) {
					if (!TextUtils.isEmpty(str)) {
						dismissdialog();
					}
				}

				@Override
				public void OnEnd(Knowledge t) {
					// Set even for a null Knowledge, so an empty answer is not requested again.
					isLoad = true;
					dismissdialog();
					if (t != null) {
						setupView(t);
					} else {
						btnSend.setVisibility(View.GONE);
					}
				}
			});
			// Asks for the knowledge point at index pos of the plan, with "1" and "2" passed as
			// given, so pos must lie inside the plan's knowledge list.
			manager.loadKnow("1",
					teachPlan.getAppKnowledges().get(pos).getKnowledgePointNo(),
					"2");
		}
	}

	private void setupView(Knowledge t) {
		resourceEntities = t.getResourceList();
		// A null or empty resource list hides the button and sets no adapter.
		if (resourceEntities == null || resourceEntities.size() == 0)
			btnSend.setVisibility(View.GONE);
		else {
			btnSend.setVisibility(View.VISIBLE);
			listView.setAdapter(new AppSynAdapter(getActivity(),
					resourceEntities));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					ResourceEntity resourceEntity = (ResourceEntity) arg0
							.getAdapter().getItem(arg2);
					// Resources named with an "mp4" ending open in EduPlayer, and all others in
					// OnlinePreViewActivity, each receiving the entity as "res".
					if (resourceEntity.getResourceName().endsWith("mp4")) {
						Intent intent = new Intent(getActivity(),
								EduPlayer.class);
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
			// 判断是否推送过此资源
			int count = 0;
			// Status 1 marks a resource as already pushed; this loop counts those.
			for (int i = 0; i < resourceEntities.size(); i++) {
				ResourceEntity res = resourceEntities.get(i);
				if (res.getStatus() == 1) {
					count++;
				}
			}
			// Example: two resources with statuses 1 and 1 give count 2 equal to size, so the
			// button is shown grey, disabled and marked as pushed. With statuses 1 and 0 the count
			// is 1, and the button shows only for usertype "1".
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
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_fragment_wkt, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listView1);
		btnSend = (Button) view.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
	}

	protected void showDialog() {
		// Created once on first use and reused, with the loading message reset on each call.
		if (dialog == null)
			dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
		// The isShowing check prevents showing the dialog twice when requests overlap.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	protected void dismissdialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Until setupView has stored a list, this field is null and clicks are ignored.
		if (resourceEntities != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < resourceEntities.size(); i++) {
				ResourceEntity res = resourceEntities.get(i);
				// Commas go only between ids of status 0 resources. Example: ids 4 and 8 with
				// status 0 and id 6 with status 1 give "4,8".
				if (res.getStatus() == 0) {
					if (sb.length() > 0)
						sb.append(",");
					sb.append(resourceEntities.get(i).getId());
				}
			}

			PushResourceManager manager = new PushResourceManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String str) {
					if (!TextUtils.isEmpty(str)) {
						dismissdialog();
						Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void OnEnd(String t) {
					dismissdialog();
					// A reply of exactly "1" gives the success toast, and anything else, null
					// included, gives the failure toast.
					if ("1".equals(t)) {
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

			// Saved credentials are sent along with the id string and the plan's begin and end
			// strings.
			String account = EyuPreference.I().getAccount();
			String password = EyuPreference.I().getPwd();
			manager.push(sb.toString(), teachPlan.getBeginStr(),
					teachPlan.getEndStr(), account, password);
		}
	}

}
