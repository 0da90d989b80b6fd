/*
 * Loads a member list from a bundled raw JSON resource, shows it in a list grouped under class
 * headers, and opens EduCloudActivity for the tapped member. onCreate parses the data first, then
 * attaches an adapter that reads the shared mUserList directly. A tap passes that member's id,
 * name, type, class id and class name as string extras. The nested holder and data classes exist
 * only to cache row views and to receive Gson's parsed fields.
 */
package com.cylalix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylalix.app.educloud.EduCloudActivity;
import com.cylalix.eduCloud.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.List;

public class testActivity extends Activity{

	private ListView muserListView;
	private MyAdapter mAdapter;
	/**
	 * Stays null when the resource cannot be read or parsed, which getCount turns into an empty
	 * list.
	 */
	private MyUserList  mUserList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		testUserList();
		muserListView = (ListView) findViewById(R.id.ulistview);
		mAdapter = new MyAdapter(this);
		muserListView.setAdapter(mAdapter);
		
		muserListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(testActivity.this, EduCloudActivity.class);
				// The list position indexes memberList directly, because the adapter's rows follow
				// the same order.
				i.putExtra("userId", mUserList.memberList.get(position).userId);
				i.putExtra("userName", mUserList.memberList.get(position).userName);
				i.putExtra("userType", mUserList.memberList.get(position).userType);
				
				i.putExtra("classId", mUserList.memberList.get(position).classId);
				i.putExtra("className", mUserList.memberList.get(position).className);
				
				startActivity(i);
			}
			
		});
	}
	
	private class MyAdapter extends BaseAdapter{
		LayoutInflater mlayoutInflator;
		public MyAdapter(Context ctx){
			mlayoutInflator = LayoutInflater.from(ctx);
		}
		@Override
		public int getCount() {
			return mUserList == null ? 0 : mUserList.memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only newly inflated rows get a holder; recycled rows already carry one in their tag.
			if(convertView == null){
				convertView = mlayoutInflator.inflate(R.layout.layout_testuseritem, null);
				ViewHolder holder = new ViewHolder();
				holder.tvClassname = (TextView) convertView.findViewById(R.id.classid);
				holder.tvUserType = (TextView) convertView.findViewById(R.id.usertype);
				holder.tvUserName = (TextView) convertView.findViewById(R.id.username);
				convertView.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			// Show the class header only on the first item of each class group
			String classname = mUserList.memberList.get(position).className ;
			// Both branches set visibility because a recycled row may keep a hidden header. For
			// classes A, A, B the headers show on rows 0 and 2 only.
			if(position > 0){
				String tmp = mUserList.memberList.get(position-1).className ;
				if(tmp.equals(classname)){
					holder.tvClassname.setVisibility(View.GONE);
				}else{
					holder.tvClassname.setVisibility(View.VISIBLE);
				}
			}else{
				holder.tvClassname.setVisibility(View.VISIBLE);
			}
			holder.tvClassname.setText(classname);
			
			// Putting the constant first makes a null userType fall through to the last label
			// instead of throwing. Codes 0, 1 and 2 each map to their own label.
			if("0".equals(mUserList.memberList.get(position).userType)){
				holder.tvUserType.setText("学生");
			}else if("1".equals(mUserList.memberList.get(position).userType)){
				holder.tvUserType.setText("老师");
			}else if("2".equals(mUserList.memberList.get(position).userType)){
				holder.tvUserType.setText("家长");
			}else{
				holder.tvUserType.setText("未知");
			}
			holder.tvUserName.setText(mUserList.memberList.get(position).userName);
			
			return convertView;
		}
		
	}
	
	static class ViewHolder { 
		TextView tvClassname;
		TextView tvUserType;
		TextView tvUserName;
	}
	
	/**
	 * Gson fills these fields by matching their names to the JSON keys.
	 */
	private class MyUserList implements Serializable{
		public  List<MyUserItem> memberList;
	}
	
	private class MyUserItem implements Serializable{
		
		public String classId;
		public String className;
		public String userId;
		public String userName;
		public String userType;
		
	}
	
	/**
	 * Lines are joined with no separator, which JSON parsing tolerates. Any read or parse
	 * exception is only printed, and mUserList keeps its earlier value.
	 */
	public void testUserList(){
        InputStreamReader inputReader = new InputStreamReader(testActivity.this.getResources().openRawResource(R.raw.test));
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line;
        String result = "";
        try {
            while ((line = bufReader.readLine()) != null)
            	result += line; 

            Gson mg=new Gson();
            inputReader.close();
             mUserList =mg.fromJson(result,MyUserList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	

}
