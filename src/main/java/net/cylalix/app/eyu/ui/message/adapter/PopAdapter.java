/*
 * Builds the entries of a pop-up menu whose items depend on the signed-in user, read once in the
 * constructor from the object stored under "eyu.user". getCount, getItem and getView all choose
 * one of three name/icon array pairs with the same two checks, isKeqiao and isDisplayNotify, so
 * they must stay consistent or positions can go past an array's end. Only the first row can show a
 * red dot, depending on the user's type, class and a per-person preference flag. Because the user
 * is read only once, an adapter made before the stored user changes keeps the old menu.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.UserType;

/**
 * 弹出列表适配器
 */
public class PopAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * 加号菜单，教师，家长等不同用户
	 */
	int icon[] = {R.drawable.pop_chat, R.drawable.pop_qrcode};
	/**
	 * 老师
	 */
	int teach_icon[] = {R.drawable.menu_notify, R.drawable.pop_work, R.drawable.pop_chat, R.drawable.pop_qrcode};
	/**
	 * Names line up index by index with teach_icon, so both arrays must keep the same length and
	 * order.
	 */
	String teach_name[] = {"发通知", "作业", "发起聊天", "扫一扫"};
	
	/**
	 * 课桥
	 */
	int keqiao_icon[] = {R.drawable.pop_work, R.drawable.pop_chat, R.drawable.pop_qrcode};
	String keqiao_name[] = {"作业", "发起聊天", "扫一扫"};
	
	/**
	 * 学生和任课老师
	 */
	int student_icon[] = {R.drawable.pop_chat, R.drawable.pop_qrcode};
	String student_name[] = {"发起聊天", "扫一扫"};
	
	private JyUser mJyUser;
	
	public PopAdapter(Context context) {
		mContext = context;
		mJyUser = (JyUser) EyuApplication.I
				.readObject("eyu.user");
	}

	/**
	 * True only when a user is loaded and artAlb is exactly "0"; with no user it is false.
	 */
	private boolean isKeqiao(){
		if(mJyUser != null){
			String artAlb = mJyUser.getArtAlb();
			if(!TextUtils.isEmpty(artAlb) && artAlb.equals("0"))
				return true;
		}	
		return false;
	}
	

	@Override
	public int getCount() {
		// Resulting counts: 3 for keqiao users who may send notices, 4 for other users who may,
		// and 2 for anyone who may not.
		if(isKeqiao())
			return isDisplayNotify()?keqiao_name.length:student_name.length;
		else
			return isDisplayNotify()?teach_name.length:student_name.length;
	}

	@Override
	public Object getItem(int position) {
		if(isKeqiao())
			return isDisplayNotify()?keqiao_name[position]:student_name[position];
		else
			return isDisplayNotify()?teach_name[position]:student_name[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item has id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pop_adapter, null);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.btnchat);
			holder.senderuser = (TextView) convertView.findViewById(R.id.btnname);
			
			holder.red_point = (ImageView) convertView.findViewById(R.id.red_point);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The same branches as getCount, so the position always falls inside the chosen arrays.
		if(isKeqiao()) {
			if(isDisplayNotify()) {
				holder.photoView.setImageResource(keqiao_icon[position]);
				holder.senderuser.setText(keqiao_name[position]);
			} else {
				holder.photoView.setImageResource(student_icon[position]);
				holder.senderuser.setText(student_name[position]);
			}
		} else {
			if(isDisplayNotify()) {
				holder.photoView.setImageResource(teach_icon[position]);
				holder.senderuser.setText(teach_name[position]);
				
			} else {
				holder.photoView.setImageResource(student_icon[position]);
				holder.senderuser.setText(student_name[position]);
			}
		}
		

		// The red dot is only considered for row 0. It stays hidden for keqiao users, when no user
		// is loaded, when the "<personid>click_class_notify" flag is true, for user types "0" and
		// "2", and for type "1" without a class id. For example, type "1" with class id "c1" and
		// no flag shows the dot.
		if(position == 0) {
			if(isKeqiao() || mJyUser == null) {
				holder.red_point.setVisibility(View.GONE);
			}else {
				boolean isDisplayRedPoint = EyuPreference.I().getBoolean(mJyUser.getPersonid()+"click_class_notify", false);
				if(isDisplayRedPoint || mJyUser.getUsertype().equals("0") || mJyUser.getUsertype().equals("2") || (mJyUser.getUsertype().equals("1") && TextUtils.isEmpty(mJyUser.getClassid()))){
					holder.red_point.setVisibility(View.GONE);
				}else {
					holder.red_point.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Other rows clear the dot explicitly because a recycled row-0 view may still show it.
			holder.red_point.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		public ImageView photoView;
		public TextView senderuser;
		public ImageView red_point;

	}
	
	/**
	 * Notice sending is allowed for a teacher-type user who has a class id, or for a user at level
	 * 1, 2 or 3; with no user it is never allowed.
	 */
	private boolean isDisplayNotify(){
		boolean isDisplay = false;
		if(mJyUser != null){
			int level = mJyUser.getLevel();
			if((mJyUser.getUsertype().equals(UserType.TEACHER.toString()) && !TextUtils.isEmpty(mJyUser.getClassid())) || level == 1 || level == 2 || level == 3)
				isDisplay = true;
		}
		return isDisplay;
	}
	
}
