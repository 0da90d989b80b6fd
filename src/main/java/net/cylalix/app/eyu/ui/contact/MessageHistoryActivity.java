/*
 * Lists chat messages passed in through the launching Intent, under a header that counts the
 * messages matching the search key. initData must run before initUI, because initUI reads title,
 * key and mList. Tapping a message opens ChatActivity for that message's conversation and passes
 * the message along.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.adapter.MessageHisAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;

public class MessageHistoryActivity extends BaseActivity{
	private String title;
	private ImageButton leftBtn;
	private TextView mTextView;
	private ListView mListView;
	private TextView message_tv_count;
	private View headerView;
	
	private String key;
	private List<Message> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_history_activity);
		initData();
		initUI();
	}
	
	private void initData() {
		title = getIntent().getStringExtra("title");
		key = getIntent().getStringExtra("key");
		// initUI calls mList.size(), so the launcher must put a serializable Message list under
		// "list".
		mList = (List<Message>) getIntent().getSerializableExtra("list");
	}

	private void initUI() {
		mTextView = (TextView) findViewById(R.id.title);
		mTextView.setText(title);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.message_his_listview);
		headerView = LayoutInflater.from(this).inflate(R.layout.message_history_header, null);
		message_tv_count = (TextView) headerView.findViewById(R.id.message_tv_count);
		// For 3 messages and key abc, this reads 共3条与  "abc" 相关的聊天记录.
		message_tv_count.setText("共"+mList.size()+"条与  \""+key+"\" 相关的聊天记录");
		// The header takes list position 0, so every message row is shifted down by one.
		mListView.addHeaderView(headerView);
		mListView.setAdapter(new MessageHisAdapter(this,title,mList,key));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position 0 is the header view
				if (arg2 < 1) {
					return;
				}
				// Undoes the header offset, so position 1 maps to mList index 0.
				Message message = mList.get(arg2-1);
				String toId = message.getToId();
				String toName = message.getToName();
				int isGroup = message.getIsGroup();
				String userType = message.getUserType();
				Intent intent = new Intent(MessageHistoryActivity.this, ChatActivity.class);
				intent.putExtra("chatId", toId);
				intent.putExtra("chatName", toName);
				intent.putExtra("isGroup", isGroup);
				// Group chats also get isOpen, one-to-one chats (0) get chatUserType, and any
				// other isGroup value gets neither.
				if(isGroup == 1) {
					boolean isOpen = message.getIsOpen();
					intent.putExtra("isOpen", isOpen);
				}else if(isGroup == 0)	{
					intent.putExtra("chatUserType", userType);
				}
				intent.putExtra("message", message);
				startActivity(intent);
			}
		});
	}
}
