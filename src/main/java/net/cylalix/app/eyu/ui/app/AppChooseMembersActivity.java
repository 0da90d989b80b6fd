/*
 * Shows the user's organizations as a checkable list and returns the chosen state to the caller as
 * the "organizes" extra when the confirm button is pressed. The list comes from the launching
 * intent, else from the application's object cache, else from a server request made only when a
 * cached user exists. steupList builds newList, a "全部" row with no organize id followed by each
 * organize that has an id. The activity and the inner adapter share newList and keep that row's
 * check state in step with the others. A result for request code 1 replaces one organize in
 * newList.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppChooseMembersActivity extends BaseActivity{
	/**
	 * Source list, taken from the intent, the cache or the server response; steupList copies its
	 * organizes into newList after filtering their members.
	 */
	private List<Organize> mCacheList;
	/**
	 * Rows behind the adapter and the list returned to the caller. Index 0 is the id-less "全部"
	 * row, which the size()-1 counts elsewhere depend on.
	 */
	private List<Organize> newList=new ArrayList<Organize>();
	private TextView title;
	private ImageButton leftBtn;
	private Button rightBtn2;
	private ListView appMembersList;
	private MembersAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_choose_members);
		Serializable serializable= getIntent().getSerializableExtra("organizes");
		if (serializable!=null) {
			mCacheList=(List<Organize>) serializable;
		}
		initTitle();
		initView();
		initData();
	}
	
	private void initTitle(){
		title=(TextView) findViewById(R.id.title);
		title.setText(R.string.app_choose_members);
		leftBtn=(ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightBtn2=(Button) findViewById(R.id.rightBtn2);
		rightBtn2.setVisibility(View.VISIBLE);
		rightBtn2.setText("确定");
		rightBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The cast works because newList is created as an ArrayList; the extra carries the
				// members and check states as edited.
				intent.putExtra("organizes", (ArrayList<Organize>)newList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void initView(){
		appMembersList=(ListView) findViewById(R.id.listview_members);
	}
	
	private void initData(){
		if(mCacheList==null){
			// The second argument is one day in milliseconds (1000*60*60*24 = 86,400,000).
			mCacheList = (ArrayList<Organize>) EyuApplication.I.readObject("eyu.organize",1000*60*60*24); 
		}
		if(mCacheList!=null){
			steupList(mCacheList);
		}else{
			// With no cached user, the method returns and the list stays without an adapter.
			JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
			if(user==null){
				return;
			}
			List<Organize> cacheOrganizes = (List<Organize>) EyuApplication.I.readObject("eyu.organize",1000*60*60*24);
			if(null==cacheOrganizes||cacheOrganizes.size()==0){
				FinalHttp http = new FinalHttp();
				http.configTimeout(60000);
				AjaxParams params = new AjaxParams();
				String pwd=EyuPreference.I().getPwd();
				// An empty saved password selects the third-party login fields instead of account
				// and password.
				if (!TextUtils.isEmpty(pwd)) {
					params.put("username", EyuPreference.I().getAccount());
					params.put("password", EyuPreference.I().getPwd());
				}else{
					String opertype = EyuPreference.I().getString("third_login_type", "");
					String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
					params.put("opertype", opertype);
					params.put("thirdaccount", thirdaccount);
				}
				// The platform code is read under a key prefixed with the account, so a "u1"
				// account reads "u1_loginPlatformCode".
				params.put("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_loginPlatformCode", ""));
				http.post(HttpActions.GETORGANIZE, params, new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onSuccess(String t) {
						dismissdialog();
						if (!TextUtils.isEmpty(t)) {
							mCacheList = Organize.parseJSON(t);
							steupList(mCacheList);
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(getBaseContext(), "网络连接异常", Toast.LENGTH_SHORT)
								.show();
						dismissdialog();
					}
				});
			}
		}
	}
	
	/**
	 * Must run only once per activity, because it appends to newList rather than clearing it.
	 */
	private void steupList(List<Organize> organizes){
		Organize allOrganize=new Organize();
		allOrganize.setOrganizeName("全部");
		newList.add(allOrganize);
		boolean allCheck=true;
		for (int i = 0; i < organizes.size(); i++) {
			Organize organize=organizes.get(i);

			// Every organize, even one without an id that is left out of the list, counts here.
			// Choose flags true, true, false give false for the "全部" row.
			allCheck&=organize.isChoose();
			if (!TextUtils.isEmpty(organize.getOrganizeId())) {
				List<OrganizeMember> organizeMembers=organize.getList();
				List<OrganizeMember> organizeNewMembers=new ArrayList<OrganizeMember>();
				for (int j = 0; j < organizeMembers.size(); j++) {
					OrganizeMember organizeMember=organizeMembers.get(j);
					// Members whose usertype is "1" are dropped. Five members with two of type "1"
					// leave a count of "3".
					if(!"1".equals(organizeMember.getUsertype())){
						organizeNewMembers.add(organizeMember);
					}
				}
				organize.setList(organizeNewMembers);
				organize.setOrganizeNumber(organizeNewMembers.size()+ "");
				newList.add(organize);
			}
		}
		allOrganize.setChoose(allCheck);
		adapter=new MembersAdapter(this,newList);
		appMembersList.setAdapter(adapter);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 1:
				if (data!=null) {
					Serializable serializable_organize=data.getSerializableExtra(Organize.class.getSimpleName());
					if (serializable_organize!=null) {
						Organize organize=(Organize) data.getSerializableExtra(Organize.class.getSimpleName());
						//更新列表数据
						for (int i = 0; i < newList.size(); i++) {
							Organize newOrganize=newList.get(i);
							if (organize.getOrganizeId().equals(newOrganize.getOrganizeId())) {
								newList.remove(newOrganize);
								newList.add(organize);
							}
						}
						int count=0;
						int false_count=0;
						//检查全部数据
						for (int i = 0; i < newList.size(); i++) {
							Organize organize_new=newList.get(i);
							if (!TextUtils.isEmpty(organize_new.getOrganizeId())) {
								if(organize_new.isChoose()){
									count++;
								}else{
									false_count++;
								}
							}
						}
						// With "全部" plus three organizes, three chosen gives count 3 = 4-1, so
						// every row, "全部" included, becomes chosen. Three unchosen clears them all
						// the same way.
						if ((newList.size()-1)==count) {
							for (int i = 0; i < newList.size(); i++) {
								newList.get(i).setChoose(true);
							}
						}
						if ((newList.size()-1)==false_count) {
							for (int i = 0; i < newList.size(); i++) {
								newList.get(i).setChoose(false);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
				
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Binds each Organize to a row holding its name and a checkbox. Checking a row edits the
	 * shared newList in place.
	 */
	class MembersAdapter extends ArrayAdapter<Organize> {
		private LayoutInflater mInflater;

		public MembersAdapter(Context context, List<Organize> organizes) {
			super(context, 0, organizes);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Organize organize = getItem(position);
			// A new row view is inflated on each call, so no listener from an earlier binding
			// stays on a reused view.
			android.view.View view = mInflater.inflate(R.layout.app_choose_members_groupitem, null);
			final TextView btn_groupname = (TextView) view
					.findViewById(R.id.groupname);
			final CheckBox cb=(CheckBox) view.findViewById(R.id.cb);
			btn_groupname.setText(organize.getOrganizeName());
			// The state is set before any listener is attached, so binding a row does not count as
			// a user change.
			cb.setChecked(organize.isChoose());
			if (TextUtils.isEmpty(organize.getOrganizeId())) {
				// The "全部" row uses a click listener, which fires only on user taps, so calling
				// setChecked while binding does not spread its state to every row.
				cb.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						boolean isChecked=cb.isChecked();
						if (TextUtils.isEmpty(organize.getOrganizeId())) {
							// The state is applied to every entry, including the "全部" row itself.
							for (int i = 0; i < newList.size(); i++) {
								changeCheck(newList.get(i),isChecked);
							}
						}else{
							changeCheck(organize,isChecked);
						}
						notifyDataSetChanged();
					}
				});
			}else{
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// An organize row updates its members, then recomputes the "全部" row from
						// all organize rows.
						changeCheck(organize,isChecked);
						checkAllState(isChecked);
						notifyDataSetChanged();
					}
				});
			}
			return view;
		}
		
		/**
		 * Sets each member's flag and the organize's flag. The chosen count becomes the member
		 * count only when checked and non-empty, and 0 otherwise.
		 */
		private void changeCheck(Organize organize,boolean isChecked){
			List<OrganizeMember> memlist = organize.getList();
			for (int i = 0; i < memlist.size(); i++) {
				memlist.get(i).setChoose(isChecked);
			}
			organize.setChoose(isChecked);
			if(isChecked&&organize.getList()!=null&&organize.getList().size()!=0){
				organize.setOrganChooseNum(organize.getList().size());
			}else{
				organize.setOrganChooseNum(0);
			}
		}
		
		/**
		 * Rows without an id are skipped in the count. Each row with an id counts as chosen or
		 * not.
		 */
		private void checkAllState(boolean isChecked){
			int count_true=0;
			int count_false=0;
			for (int i = 0; i < newList.size(); i++) {
				Organize organize=newList.get(i);
				if (TextUtils.isEmpty(organize.getOrganizeId())) {
					continue;
				}
				if (organize.isChoose()) {
					count_true++;
				}else{
					count_false++;
				}
			}
			// With "全部" plus three organizes, two chosen gives 2 and 1, neither equal to 3, so the
			// else branch unchecks "全部".
			if (count_false==(newList.size()-1)||count_true==(newList.size()-1)) {
				for (int i = 0; i < newList.size(); i++) {
					Organize organize=newList.get(i);
					if (!TextUtils.isEmpty(organize.getOrganizeId())) {
						continue;
					}
					if (count_false==(newList.size()-1)) {
						organize.setChoose(false);
					}else if (count_true==(newList.size()-1)) {
						organize.setChoose(true);
					}
				}
			}else{
				for (int i = 0; i < newList.size(); i++) {
					Organize organize=newList.get(i);
					if (TextUtils.isEmpty(organize.getOrganizeId())) {
						organize.setChoose(false);
					}
				}
			}
		}
	}

}
