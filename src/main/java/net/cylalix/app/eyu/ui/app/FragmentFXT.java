/*
 * Shows the resources attached to one knowledge point of a teaching plan and lets the user push
 * the ones not yet pushed. onActivityCreated reads the plan, the list index and the current user,
 * and onViewCreated binds the list and the send button, so loadFxt works only after both have run.
 * loadFxt fetches the Knowledge once, and setupView fills the list and decides how the button
 * looks. onClick joins the ids of unpushed resources and sends them to PushResourceManager. Both
 * requests share one progress dialog through showDialog and dismissdialog.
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

public class FragmentFXT extends Fragment implements View.OnClickListener {
	private ListView listView;

	private int pos;
	/**
	 * Set only in OnEnd, so after a failed load a later loadFxt call retries; once set, further
	 * calls do nothing.
	 */
	private boolean isLoad = false;

	private TeachPlan teachPlan;

	private List<ResourceEntity> resourceEntities;

	private Button btnSend;

	private ProgressDialog dialog;

	private JyUser jyUser;

	public static FragmentFXT newInstance() {
		return new FragmentFXT();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The user object is kept for setupView, whose usertype check decides whether the send
		// button is offered.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		Bundle bundle = getArguments();
		// The arguments must carry "teachPlan" and "position"; with no arguments bundle at all
		// these calls throw.
		teachPlan = (TeachPlan) bundle.getSerializable("teachPlan");
		pos = bundle.getInt("position");
	}

	public void loadFxt() {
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
					// Marked loaded even when t is null, so an empty answer is not fetched again.
					isLoad = true;
					dismissdialog();
					if (t != null) {
						setupView(t);
					} else {
						btnSend.setVisibility(View.GONE);
					}
				}
			});
			// The knowledge point number comes from the plan's knowledge list at index pos, so pos
			// must be a valid index; "1" and "3" are passed through unchanged.
			manager.loadKnow("1",
					teachPlan.getAppKnowledges().get(pos).getKnowledgePointNo(),
					"3");
		}
	}

	private void setupView(Knowledge t) {
		resourceEntities = t.getResourceList();
		// With no resources the button is hidden and the list keeps no adapter, so taps and clicks
		// find nothing to act on.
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
					// A name ending in "mp4" opens EduPlayer, and any other name opens
					// OnlinePreViewActivity; either way the entity travels as the "res" extra.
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
			// Counts resources whose status is 1, meaning already pushed, as the comment above
			// says.
			for (int i = 0; i < resourceEntities.size(); i++) {
				ResourceEntity res = resourceEntities.get(i);
				if (res.getStatus() == 1) {
					count++;
				}
			}
			// Example: three resources all with status 1 give count 3 equal to size, so the button
			// is greyed, disabled and relabelled. If even one differs, the button shows only for
			// usertype "1".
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

		return inflater.inflate(R.layout.app_fragment_fxt, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listView1);
		btnSend = (Button) view.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
	}

	protected void showDialog() {
		// The dialog is built once and reused by both the load and the push requests; the message
		// is reset on every call.
		if (dialog == null)
			dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
		// The isShowing check stops a second show when a new request starts while the dialog is
		// already up.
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
		// resourceEntities stays null until a load reaches setupView, so clicks before that do
		// nothing.
		if (resourceEntities != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < resourceEntities.size(); i++) {
				ResourceEntity res = resourceEntities.get(i);
				// Only status 0 ids are joined. Example: ids 5, 7, 9 with statuses 0, 1, 0 give
				// "5,9". If none has status 0, the string sent is empty.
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
					// Only the reply "1" counts as success; any other reply, null included, shows
					// the failure toast.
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

			// The stored account and password go with the ids and the plan's begin and end strings
			// in the push request.
			String account = EyuPreference.I().getAccount();
			String password = EyuPreference.I().getPwd();
			manager.push(sb.toString(), teachPlan.getBeginStr(),
					teachPlan.getEndStr(), account, password);
		}
	}

}
