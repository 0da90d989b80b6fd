/*
 * Lets the user pick contacts from tabbed fragments, either to create or extend a group chat
 * (state 1) or to forward one message (state 2). All selections live in setList. defaultList holds
 * contacts that were preselected by the caller, and joinList is setList minus defaultList, shown
 * as an avatar strip. In state 1, okBtn runs JoinGroupTask, which posts a group request; the
 * outcome arrives later as an EventBus Bundle in onEventMainThread, which returns a result or
 * opens the chat. In state 2, the left button opens a preview dialog whose send button runs
 * SendMessageTask. A search popup queries the contact table by name and toggles selections through
 * the same lists, then calls refresh.
 */
package net.cylalix.app.eyu.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.ContactDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.db.UserDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.MessageHistoryItem;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.contact.adapter.SearchChooseContactAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.EmojiTextView;
import net.cylalix.app.eyu.widget.PagerSlidingTabStrip;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人
 * 
 */
public class ChooseContactActivity extends BaseActivity {
    /**
     * Placeholder threshold used by refresh: when joinList has fewer than 5 entries, one tips
     * placeholder is appended. Example: 3 picks become 4 entries, and the button shows "确定(3)".
     * With 5 picks no placeholder is added and the button shows 5.
     */
    private static final int SELECT_DISPLAY_MAX_NUM = 5;
    
	private List<String> chatTypeList;
	private JyUser jyUser;
	private PagerSlidingTabStrip pagetab;
	private ViewPager viewpager;
	private Button okBtn;
	LinearLayout popView;
	private RecyclerView recycler;
	private PopupWindow popupWindow;

	private List<Object> adapterList;
	private List<MessageHistoryItem> mHistoryItems;
	private List<Group> mGroups;
	private DaoSession daoSession;
	private MessageDao messageDao;
	private List<Message> mSearchessages;
	private List<Contact> mContacts;
	private ContactDao contactsDao;
	private UserDao userDao;
	private GroupDao groupsDao;
	private List<Integer> sectionPos;
	private EditText mEditText;
	
	private String keySearchWord;
	private ImageButton RightIcon;
	private PinnedSectionListView mHeaderListView;
	private ContactDao contactDao;
	private RelativeLayout tip;
	private InputMethodManager imm;

	private TextView title;
	private Button leftBtn;
	private Button rightBtn;
	private int state = 1; // 默认1:选择，2:转发
	
	private boolean isBack = true;
	
	private boolean isSelected = false;
	List<Contact> setList = new ArrayList<Contact>(); // 选中的联系人
	List<Contact> defaultList = new ArrayList<Contact>(); // 默认选中的联系人，用户进入页面前就已选中的人 
	List<Contact> joinList = new ArrayList<Contact>(); // 选中的联系人，但是不包含默认联系人
	ArrayList<Contact> cList; // 默认选中的联系人，用户进入页面前就已选中的
	/**
	 * Filled in initUI with the names of the preselected contacts, in the same order as cList.
	 */
	ArrayList<String> cListName;
	/**
	 * chatId starts as the group id passed by the caller and is replaced by the new group id on
	 * success. For private chats JoinGroupTask rebuilds chatName from the picked names.
	 */
	String chatId, chatName;
	/**
	 * 0 means the selection started from a single person, so JoinGroupTask adds the current user
	 * and builds a name. Any other value treats chatId as an existing group.
	 */
	int isGroup = 0;
	/**
	 * True while the search box has text; the right icon clears the box only in that case.
	 */
	private boolean isClear=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_contact_view);
		// Registered before the UI is built so that the group-creation Bundle reaches
		// onEventMainThread; onDestroy unregisters.
		EventBus.getDefault().register(this);
		initUI();
	}
	
	private void initUI() {
	    jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
	    
	    chatId  = getIntent().getStringExtra("chatId");
	    chatName = getIntent().getStringExtra("chatName");
	    // When true, a successful group creation returns the result to the caller. When false, it
	    // opens ChatActivity instead.
	    isBack = getIntent().getBooleanExtra("isBack", true);
	    
	    isGroup = getIntent().getIntExtra("isGroup", 0);
	    state = getIntent().getIntExtra("state", 1);
	    // The message to forward in state 2; previewDialog gives up and finishes if it is null.
	    message = (Message)getIntent().getSerializableExtra("message");
		// 默认选中的联系人
	    cList = (ArrayList<Contact>)getIntent().getSerializableExtra("contacts");
		if (cList != null && cList.size() > 0) {
		    // defaultList and setList are separate lists that share the same Contact objects, so
		    // marking them selected below affects both.
		    defaultList = new ArrayList<Contact>(cList);
            setList = new ArrayList<Contact>(cList);
            for (int i = 0; i < setList.size(); i++) {
                Contact contact = setList.get(i);
                contact.setIsSelected(true);
            }
		}
		
		if (cList != null && cList.size() > 0) {
			cListName = new ArrayList<String>();
			for(int i=0;i<cList.size();i++) {
				cListName.add(cList.get(i).getName());
			}
		}
		
		title = (TextView) findViewById(R.id.title);
		title.setText(state == 2 ? "发送到" : "选择对象");
		
		rightBtn = (Button) findViewById(R.id.rightBtn2);
		// The right button is only shown when forwarding, and it simply closes the screen.
		rightBtn.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		leftBtn = (Button) findViewById(R.id.leftBtn3);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(state == 2 ? "确定" : "取消");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1:选择，2:转发
				switch (state) {
				case 1:
					finish();
					break;
				case 2:
					// Forwarding needs at least one pick beyond the preselected ones. Example: 2
					// defaults and 2 selected shows the toast, while 3 selected opens the preview.
					if (setList.size() > defaultList.size()) {
						previewDialog();
					} else {
						Toast.makeText(ChooseContactActivity.this,
								"您还没有选择发送对象", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				
			}
		});
		
		// Anchor for the search popup; its height is the distance the root view slides in both
		// animations.
		leftButon = (ImageButton) findViewById(R.id.leftBtn);
		
		pagetab = (PagerSlidingTabStrip) findViewById(R.id.pagetab);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		
		String userType = jyUser.getUsertype();

		// Tabs depend on the user type: a parent gets the class tab, an educator gets the educator
		// tab, and a teacher gets both. Forwarding adds the group tab last.
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		if (userType.equals(UserType.PARENT.toString())
				|| userType.equals(UserType.TEACHER.toString())) {
		    // 班级联系人
			fragments.add(ChooseClassFragment.newInstance());
		}
		if (userType.equals(UserType.EDUCATOR.toString())
				|| userType.equals(UserType.TEACHER.toString())) {
		    // 教育人员
			fragments.add(ChooseEducatorFragment.newInstance());
		}
		if (state == 2) {
		    // 群组
		    fragments.add(ChooseGroupFragment.newInstance());
		}
		// 如果只有一个tab的话，不显示tabstrip
		if (fragments.size() == 1) {
		    pagetab.setVisibility(View.GONE);
		}
		viewpager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));

		pagetab.setViewPager(viewpager);
		
		popView = ((LinearLayout)findViewById(R.id.popView));
		recycler = (RecyclerView) findViewById(R.id.recycler);
		WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler.setLayoutManager(linearLayoutManager);
		
		// Starts with the empty joinList; refresh installs a new adapter each time the selection
		// changes.
		recycler.setAdapter(new RvAdapter(this, joinList));

		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // 判断网络和连接状态，是否可以发消息
		        if (!NetWorkUtil.isAvailable(ChooseContactActivity.this)) {
		              Toast.makeText(ChooseContactActivity.this, R.string.network_offline, Toast.LENGTH_SHORT).show();
		        } else if (!IMConnectorManager.getInstance().isConnected()) {
		              Toast.makeText(ChooseContactActivity.this, R.string.network_nogood, Toast.LENGTH_SHORT).show();
		        } else {
			    
    				// joinList becomes null after a failed group creation, until the next refresh
    				// rebuilds it. A full strip never holds the placeholder, so 15 real picks pass
    				// and 16 are refused. The task is given the whole setList, not joinList.
    				if (joinList == null || joinList.size() >= 16) {
    					Toast.makeText(ChooseContactActivity.this, "每次邀请成员不超过15人", Toast.LENGTH_SHORT).show(); 
    				} else {
    					// 进行异步任务
    					new JoinGroupTask().execute(setList);
    				}
			    
		        }
			}
		});
		
		
		// Slides the root view up by the title button's height over 150 ms and opens the search
		// popup only when the slide ends. fillAfter keeps the view shifted until the dismiss
		// listener slides it back.
		findViewById(R.id.message_search_RelativeLayout).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						TranslateAnimation anim =new TranslateAnimation(0, 0, 0,-leftButon.getHeight());
						anim.setDuration(150);
						anim.setFillAfter(true);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								showPopupWindow();
							}
						});
						
						
						
						getRootView(ChooseContactActivity.this).startAnimation(anim);
					}
				});
	}
	
	/**
	 * Re-enables strip touches first, undoing disableRecyclerView. Only the selection mode
	 * rebuilds the strip; forwarding keeps setList without a strip.
	 */
	public void refresh() {
	    onableRecyclerView();
	    if (state == 1) {
    	    // 选择状态下才有意义
    	    joinList = new ArrayList<Contact>(setList);
    	    // removeAll matches entries through Contact's equals, so what remains are the picks
    	    // made on this screen.
    	    joinList.removeAll(defaultList);
    	    int joinSize = joinList.size();
    	    if (joinSize > 0) {
    	        boolean isAddTips = false;
    	        if (joinSize < SELECT_DISPLAY_MAX_NUM) {
    	            addContactTips();
    	            isAddTips = true;
    	        }
    	        popView.setVisibility(View.VISIBLE);
                recycler.setAdapter(new RvAdapter(this, joinList));
                recycler.scrollToPosition(joinList.size()-1);
                // The placeholder is excluded from the count only when this call added the tips
                // path.
                okBtn.setText("确定(" + (isAddTips ? (joinList.size()-1) : joinList.size()) + ")");
            } else {
                popView.setVisibility(View.GONE);
                okBtn.setText("确定");
            }
	    }
	}
	
	/**
	 * Appends a single placeholder Contact flagged isTips, unless joinList already holds one.
	 * RvAdapter draws it as a tip image, and JoinGroupTask skips it when naming the group.
	 */
	public void addContactTips() {
	    boolean isAdd = true;
	    for (int i = 0, size = joinList.size(); i < size; i++) {
	        Contact contact = joinList.get(i);
	        if (contact.getIsTips()) {
	            isAdd = false;
	            continue;
	        }
	    }
	    if (isAdd) {
	        Contact contact = new Contact();
	        contact.setIsTips(true);
	        joinList.add(contact);
	    }
	}
	
	Message message;
	// 消息转发预览
	private void previewDialog() {
	    if (message == null) {
	        Toast.makeText(this, "转发失败", Toast.LENGTH_SHORT).show();
	        finish();
	        return;
	    }
	    
	    int type = message.getType();
	    String content = message.getContent();
	    
	    final AlertDialog preDialog = new AlertDialog.Builder(this).create();
	    // The dialog is shown before its window gets a custom layout, so the layout set below
	    // replaces the default dialog content.
	    preDialog.show();
	    Window window = preDialog.getWindow();
	    switch (type) {
	    // 图片消息
	    case 2:
	        window.setContentView(R.layout.pre_image_dialog_view);
	        RoundedImageView imageView = (RoundedImageView)window.findViewById(R.id.imageView);
	        ImageLoader.getInstance().displayImage(content, imageView, EyuApplication.displayOptions(true, true));
	        break;
	    // info消息
	    case 17:
	        window.setContentView(R.layout.pre_article_dialog_view);
	        TextView chatting_article_title = (TextView)window.findViewById(R.id.chatting_article_title);
            ImageView chatting_article_iv = (ImageView)window.findViewById(R.id.chatting_article_iv);
            TextView chatting_article_content = (TextView)window.findViewById(R.id.chatting_article_content);
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject;
                try {
                    // A content string that is not valid JSON is only logged, leaving the article
                    // views empty in the preview.
                    jsonObject = new JSONObject(content);
                    if (jsonObject == null) {
                        break;
                    }
                    String a_title = jsonObject.optString("title");
                    String a_img = jsonObject.optString("img");
                    String a_content = jsonObject.optString("content");
                    String a_url = jsonObject.optString("url");
                    
                    chatting_article_title.setText(a_title);
                    chatting_article_content.setText(a_content);
                    ImageLoader.getInstance().displayImage(a_img, chatting_article_iv, EyuApplication.displayOptions(true, false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
	        break;
        // 默认文字消息
        default:
            window.setContentView(R.layout.pre_text_dialog_view);
            EmojiTextView text = (EmojiTextView)window.findViewById(R.id.content);
            text.setEmojiText(content);
            break;
	    }
	    
	    window.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                preDialog.dismiss();
            }
        });
	    window.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                preDialog.dismiss();
                // Sends the whole setList, including preselected contacts, one message per
                // contact.
                new SendMessageTask().execute(setList);
            }
        });
	    
	    // 设置弹出框大小
	    Display d = getWindow().getWindowManager().getDefaultDisplay();
	    android.view.WindowManager.LayoutParams layoutParams = preDialog.getWindow().getAttributes();
	    // The dialog is made 90% of the display width; for example, 1080 px gives 972 px.
	    layoutParams.width = (int)(d.getWidth() * 0.9);
	    preDialog.getWindow().setAttributes(layoutParams);
	    
	}
	
	// 异步消息转发任务
	private class SendMessageTask extends AsyncTask<List<Contact>, Integer, Boolean> {

	    @Override
        protected void onPreExecute() {
            showDialog();
        }
	    @Override
        protected Boolean doInBackground(List<Contact>... params) {
            if (params == null || params.length == 0) {
                // Returns false only when no list was given. Once the loop runs, the result is
                // true no matter what each post does.
                return false;
            }
            
            List<Contact> cList = params[0];
            for (Contact c : cList) {
                Message zuanMsg = new Message();
                // Each copy keeps the original type and content, but takes its target, group flag
                // and open flag from the contact.
                int isGroup = c.getIsGroup();// 判断是群组还是私聊
                // The same numeric id is stored as the message id string and also passed to
                // UserMsgTask.
                long cmsgId = MessageIdHelper.getMe().getLongId();
                zuanMsg.setMsgId("" + cmsgId);
                zuanMsg.setType(message.getType());// 消息类型
                zuanMsg.setToId(c.getPersonId());
                zuanMsg.setToName(c.getName());
                zuanMsg.setFromId(EyuPreference.I().getPersonId());
                zuanMsg.setFromName(EyuPreference.I().getRealName());
                zuanMsg.setUserType(EyuPreference.I().getUserType());
                zuanMsg.setIsGroup(isGroup);// 群类型
                zuanMsg.setIsOpen(c.getIsOpen());
                zuanMsg.setContent(message.getContent());
                zuanMsg.setFromOrTo(Constant.MsgWay.SEND);
                // Times are shifted by the stored "Relative_time" offset, or 0 if it is absent.
                // Example: a clock of 10 000 ms and an offset of 200 give 9 800 for all three
                // timestamps.
                long relative_time = EyuPreference.I().getLong("Relative_time", 0);
                zuanMsg.setCreateTime(System.currentTimeMillis() - relative_time);
                zuanMsg.setTopTime(System.currentTimeMillis() - relative_time);
                zuanMsg.setState(0);
                zuanMsg.setReadTime(System.currentTimeMillis() - relative_time);
                
                String chatId = c.getPersonId();
                // Separate clones go to the message table and the history table, so neither row
                // shares an object with the other.
                Message msg = zuanMsg.clone();
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                messageDao.insertInTx(msg);
                // 消息入库
                Bundle bundle = new Bundle();
                bundle.putString("operate", "insertOrReplace");
                bundle.putString("table", "message");
                // Listeners are told the message table changed. This activity's own handler
                // ignores such Bundles because they carry no "broadcast" key.
                EventBus.getDefault().post(bundle);

                // 会话列表显示
                HistoryDao historyDao = daoSession.getHistoryDao();
                QueryBuilder<Message> qb = historyDao.queryBuilder();
                Message history = zuanMsg.clone();
                // History keeps one row per target id: an existing row's id is reused so that
                // insertOrReplace overwrites it, and otherwise a new row is inserted.
                qb.where(HistoryDao.Properties.ToId.eq(chatId));
                List<Message> hList = qb.list();
                if (null == hList || hList.size() == 0) {
                    historyDao.insertInTx(history);
                } else {
                    if (hList != null && hList.size() > 0) {
                        history.setId(hList.get(0).getId());
                        historyDao.insertOrReplaceInTx(history);
                    }
                }
                Bundle hisBundle = new Bundle();
                hisBundle.putString("operate", "update");
                hisBundle.putString("table", "history");
                EventBus.getDefault().post(hisBundle);

                // 发送消息
                new UserMsgTask(ChooseContactActivity.this, msg, cmsgId).postMsg();
            }
            
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissdialog();
            if (null == result || !result) {
                Toast.makeText(ChooseContactActivity.this, "转发失败", Toast.LENGTH_LONG).show();
            } else {
                // On success the screen closes; on false a toast is shown and the screen stays
                // open.
                finish();
            }
        }
	}
	
	/**
	 * Handles only group broadcasts with action 2, and only when the stored join-group entrance is
	 * 2. An empty groupId or code 0 counts as failure.
	 */
	public void onEventMainThread(Bundle bundle) {
	    if (bundle != null) {
            String broadcast = bundle.getString("broadcast");
            if (!TextUtils.isEmpty(broadcast) && broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
                int action = bundle.getInt("action", -1);
                if (EyuPreference.I().getJoinGroupEntrance() == 2) {
                    switch (action) {
                    case 2:
                        dismissdialog();
                        String groupId = bundle.getString("groupId");
                        String groupName = bundle.getString("groupName");
                        String plus = bundle.getString("plus");
                        int code = bundle.getInt("code", -1);
                        if (TextUtils.isEmpty(groupId) || code == 0) {
                            Toast.makeText(this, "创建组失败", Toast.LENGTH_SHORT).show();
                            // Failure path: okBtn is re-enabled, which JoinGroupTask turned off.
                            // Strip touches are blocked, joinList is dropped, and the current user
                            // that JoinGroupTask added is taken back out of setList.
                            okBtn.setClickable(true);
                            
                            // 创建组失败后对控件做的变化
                            disableRecyclerView();
                            clearJoinList();
                            removeMyself();
                        } else {
                            this.chatId = groupId;
                            this.chatName = groupName;
                            // Success path: the new id and name replace the fields, and
                            // MessageTipTask asks listeners to refresh history.
                            new MessageTipTask().execute(groupId);
                            if (isBack) {
                                Intent data = new Intent();
                                // The result carries a copy of setList, so later changes to the
                                // field do not reach the caller.
                                data.putExtra("data",  new ArrayList<Contact>(setList));
                                data.putExtra("chatName", groupName);
                                data.putExtra("chatId", groupId);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                Intent intent = new Intent(this, ChatActivity.class);
                                intent.putExtra("chatId", chatId);
                                intent.putExtra("isOpen", false);
                                intent.putExtra("chatName", chatName);
                                intent.putExtra("isGroup", 1);
                                startActivity(intent);
                                finish();
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
	}
	
	/**
	 * Removes the first contact whose name equals the user's real name, undoing the addition made
	 * in JoinGroupTask so a retry starts from the user's own picks.
	 */
	private void removeMyself() {
	    if (setList != null && setList.size() > 0) {
	        Contact contact = null;
    	    for (int i = 0; i < setList.size(); i++) {
                contact = setList.get(i);
                if (contact.getName().equals(EyuPreference.I().getRealName())) {
                    setList.remove(contact);
                    break;
                }
            }
    	}
	}
	
	/**
	 * 禁用recycler视图部分触摸事件
	 */
	private void disableRecyclerView() {
	    // A listener that returns true consumes every touch, so the strip neither scrolls nor
	    // clicks. A hidden strip is left unchanged.
	    if (recycler != null && recycler.getVisibility() == View.VISIBLE) {
	        recycler.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
	    }
	}
	
	/**
	 * 对禁用的recycler视图部分触摸事件进行开启
	 */
	private void onableRecyclerView() {
	    // Replaces the blocking listener with one that returns false, so touches reach the
	    // RecyclerView again.
	    if (recycler != null && recycler.getVisibility() == View.VISIBLE) {
            recycler.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }
	
	/**
	 * 清空要发送的joinList
	 */
	private void clearJoinList() {
	    // Drops the list only when it is non-empty; an empty list stays as it is. refresh builds a
	    // new one.
	    if (joinList != null && joinList.size() > 0) {
	        joinList.clear();
	        joinList = null;
	    }
	}
	
	// 异步建群任务
    public class JoinGroupTask extends AsyncTask<List<Contact>, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            showDialog();
            // Disabled until a failure event re-enables it; success finishes the screen instead.
            okBtn.setClickable(false);
        }
        
        @Override
        protected Boolean doInBackground(List<Contact>... params) {
            if (params == null || params.length == 0) {
                return false;
            }
            
            // 选择
            if (state == 1) {
                Contact me = new Contact();
                me.setAccount(EyuPreference.I().getAccount());
                me.setPersonId(EyuPreference.I().getPersonId());
                me.setName(EyuPreference.I().getRealName());
                me.setUserType(EyuPreference.I().getUserType());
                // 如果点击的是个人联系人成员（组成遍历后的），需要加上自己；否则，直接建班群
                if (isGroup == 0 && !setList.contains(me)) {
                    setList.add(me);
                }
                MsgGroupTask msgGroup = new MsgGroupTask(ChooseContactActivity.this, 2);
                msgGroup.setGroupId(chatId);
                // 群聊天，不用将chatName与joinList的名字做比较
                if (isGroup == 0) {
                    chatName = "";
                    for (int i = 0; i < joinList.size(); i++) {
                        Contact c = joinList.get(i);
                        if (!c.getIsTips()) {
                            chatName += c.getName();
                            if (i < joinList.size() -1) {
                                chatName += ",";
                            }
                        }
                    }
                } else {
                    msgGroup.setPlusList(joinList);
                }
                // 去掉名字末尾多余的逗号
                int index = chatName.lastIndexOf(",");
                // Trims only a comma that is at the end and not at index 0. For an existing group
                // this acts on the name passed by the caller.
                if (index > 0 && index == chatName.length() - 1) {
                    chatName = chatName.substring(0, index);
                }
                // 设置群组名
                msgGroup.setGroupname(chatName);
                msgGroup.setGroupTempName("");
                msgGroup.setPlusList(joinList);
                msgGroup.setChangeUser(EyuPreference.I().getPersonId());
                msgGroup.setMemberList(setList);
                // plusList gets only the new picks, while memberList gets the full setList.
                msgGroup.postMsg();
                
                return true;
            }
            // Any state other than 1 returns false, and onPostExecute then shows the "no members"
            // toast.
            return false;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            dismissdialog();
            if (null == result || !result) {
                Toast.makeText(ChooseContactActivity.this, "您还没有添加成员", Toast.LENGTH_SHORT).show();
            }
        }
    }
	
	/**
	 * Posts a history-update Bundle from a background thread; the group id argument is not read.
	 */
	private class MessageTipTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
        	Bundle hisBundle = new Bundle();
            hisBundle.putString("operate", "update");
            hisBundle.putString("table", "history");
            EventBus.getDefault().post(hisBundle);
            
            return true;
        }
        
    }
	
	@Override
	protected void onDestroy() {
	    EventBus.getDefault().unregister(this);
	    super.onDestroy();
	}

	/**
	 * Appends with no duplicate check; callers are expected to avoid repeats.
	 */
	public void  addContact(Contact contact) {
		setList.add(contact);
	}
	
	/**
	 * Returns the live list, not a copy, so callers' changes change what gets sent.
	 */
	public List<Contact> getSetList() {
		return setList;
	}
	
	public List<Contact> getDefaultList() {
	    return defaultList;
	}
	
	public int getState() {
		return state;
	}

	ImageButton leftButon;
	
	@SuppressLint("NewApi")
	private void showPopupWindow() { 
		View contentView = LayoutInflater.from(this).inflate(R.layout.search_activity, null);
		popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, false); 
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissing restores full opacity and slides the root view back from minus the
				// button height to 0 over 500 ms.
				backgroundAlpha(1.0f);
				TranslateAnimation anim =new TranslateAnimation(0, 0,-leftButon.getHeight(),0);
				anim.setDuration(500);
				anim.setFillAfter(true);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				});
				getRootView(ChooseContactActivity.this).startAnimation(anim);
			}
		});
		// A negative y offset equal to the anchor's height places the popup over the title row
		// that the slide moved away.
		popupWindow.showAsDropDown(leftButon, 0, -leftButon.getHeight());

		backgroundAlpha(0.5f);
		// initDao must run before initSearchUI, because typing calls search, which uses the DAO
		// and lists created here. Each opening starts with fresh lists.
		initDao();
		initSearchUI(contentView);
		popupInputMethodWindow();
	}
	/**
	 * Returns the first child of the content frame, which is the layout set by setContentView.
	 */
	private static View getRootView(Activity context)
	{
	    return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
	}
	private void popupInputMethodWindow() {
		// A zero-delay post runs after the current message, once the popup is on screen. It also
		// assigns imm, which the search listeners use.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 0);
	}	
	
	/**
	 * Changes the alpha of the whole window: 0.5 dims it while the popup is open, and 1.0 restores
	 * it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	 private void initDao() {
			daoSession = EyuApplication.I.getDaoSession();
			messageDao = daoSession.getMessageDao();
			contactDao = daoSession.getContactDao();
			groupsDao = daoSession.getGroupDao();
			userDao = daoSession.getUserDao();
			mSearchessages = new ArrayList<Message>();
			mContacts = new ArrayList<Contact>();
			mGroups = new ArrayList<Group>();
			mHistoryItems = new ArrayList<MessageHistoryItem>();
			sectionPos = new ArrayList<Integer>();
			adapterList = new ArrayList<Object>();
		}
	 
	 
	 private void initSearchUI(View contentView) {
		 RightIcon = (ImageButton)contentView.findViewById(R.id.search_right_icon);
		 tip = (RelativeLayout)contentView.findViewById(R.id.tv_null_tip);
		mEditText = (EditText) contentView.findViewById(R.id.search);
		contentView.findViewById(R.id.search_cacel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		RightIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting the text to "" triggers onTextChanged with length 0, which hides the
				// icon and resets isClear.
				if(isClear) {
					mEditText.setText("");
					if(mHeaderListView!=null){
						mHeaderListView.setAdapter(null);
					}
				}
			}
		});
		
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean dismiss = false;
				// Only the keyboard's search action is consumed; it hides the keyboard and
				// searches the current text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mEditText.requestFocus();
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
					keySearchWord = mEditText.getText().toString();
					search(keySearchWord);
					dismiss = true;
				}
				return dismiss;
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every non-empty change runs a new query, so results follow each keystroke.
				if (s.length() > 0){
					isClear=true;
					RightIcon.setVisibility(View.VISIBLE);
					RightIcon.setBackgroundResource(R.drawable.search_clear);
					keySearchWord = s.toString();
					search(keySearchWord);
				}else{
					isClear=false;
					RightIcon.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mHeaderListView = (PinnedSectionListView)contentView.findViewById(R.id.pinnedListView);
		mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions line up with adapterList because the adapter is built from that list.
				// Header strings "1" and "2" are neither Contact nor Group and are ignored.
				Object mobj = adapterList.get(position);
				if(mobj instanceof Contact) {
					Contact contact = (Contact) mobj;
					Contact contact0 = (Contact) parent.getAdapter().getItem(position);
					// Preselected contacts (isSelected) and those already in joinList
					// (selectedOther) cannot be toggled here.
					if(contact0.getIsSelected() || contact0.getSelectedOther()) {
					    ToastUtil.showToast(ChooseContactActivity.this, R.string.contact_is_selected);
						return;
					}
					
					SearchChooseContactAdapter.SearchHolder holder = (SearchChooseContactAdapter.SearchHolder) view.getTag();
					if (holder.cb.isChecked()) {
						// 去除缓存的item，如果是默认缓存的则不能去除
						if (defaultList.size() == 0 ||
								!defaultList.contains(contact0)) {
							setList.remove(contact0);
							holder.cb.setChecked(false);
						}
					} else {
						// Forwarding caps the selection at 3: with 3 already in setList a fourth
						// is refused.
						if (setList.size() > 2 && state == 2) {
							Toast.makeText(ChooseContactActivity.this, "一次转发至多3个对象", Toast.LENGTH_SHORT).show();
						} else {
							setList.add(contact0);
							holder.cb.setChecked(true);
						}
					}
					refresh();
					popupWindow.dismiss();
				} else if (mobj instanceof Group){
					Group groupItem = (Group) mobj;
					String personId = groupItem.getGroupId();
					// Opens the group chat unless the group id is empty or equals the user's own
					// person id.
					if (!TextUtils.isEmpty(personId) && !personId.equals(EyuPreference.I().getPersonId())) {
						Intent intent = new Intent(ChooseContactActivity.this, ChatActivity.class);
						intent.putExtra("chatId", personId);
						intent.putExtra("chatName", groupItem.getGroupName());
						intent.putExtra("chatUserType", "");
						intent.putExtra("isOpen", groupItem.getIsOpen());
						intent.putExtra("isGroup", 1);
						startActivity(intent);
					}
				}
			}
		});
		mHeaderListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on any touch and returns false, so scrolling and clicks still
				// reach the list.
				if (imm!=null && imm.isActive()) 
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				return false;
			}
		});
	}
	 
	 /**
	  * Empties every result list before querying, so each keystroke shows only the latest results.
	  */
	 private void search(String keyWord) {
			if(mSearchessages!=null){
				mSearchessages.clear();
			}
			if(mContacts!=null){
				mContacts.clear();
			}
			if(mGroups!=null){
				mGroups.clear();
			}
			if(sectionPos!=null){
				sectionPos.clear();
			}
			if(adapterList!=null){
				adapterList.clear();
			}
			queryContacts(keyWord);
			setData(keyWord);
		}
	 
	 private void queryContacts(String value) {
			QueryBuilder<Contact> qb = contactDao.queryBuilder();
			// A SQL LIKE with the keyword on both sides; % or _ typed by the user act as
			// wildcards.
			qb.where(ContactDao.Properties.Name.like("%" +value+"%"));
			if(qb.list()!=null){
				// removeDuplicate relies on Contact's equals and hashCode and does not keep query
				// order.
				mContacts.addAll(removeDuplicate(qb.list()));
			}
			// 默认选中的联系人在搜索结果中标记为已选中
			if (defaultList != null && defaultList.size() > 0 && mContacts != null && mContacts.size() > 0) {
			    for (int i = 0; i < defaultList.size(); i++) {
	                for (int j = 0; j < mContacts.size(); j++) {
	                    if (!TextUtils.isEmpty(defaultList.get(i).getName()) && 
	                                    !TextUtils.isEmpty(mContacts.get(j).getName()) &&
	                                    defaultList.get(i).getName().equals(mContacts.get(j).getName())) {
	                        mContacts.get(j).setIsSelected(true);
	                    }
	                }
	            }
			}
			
			// Results matching a current pick by name are flagged selectedOther. With no picks the
			// flag is cleared on every result, since result objects can carry flags from earlier
			// searches.
			if (joinList != null && joinList.size() > 0) {
			    if (mContacts != null && mContacts.size() > 0) {
			        for (int i = 0; i < joinList.size(); i++) {
	                    for (int j = 0; j < mContacts.size(); j++) {
	                        if (!TextUtils.isEmpty(joinList.get(i).getName()) && 
	                                        !TextUtils.isEmpty(mContacts.get(j).getName()) &&
	                                        joinList.get(i).getName().equals(mContacts.get(j).getName())) {
	                            mContacts.get(j).setSelectedOther(true);
	                        }
	                    }
	                }
			    }
            } else {
                if (mContacts != null && mContacts.size() > 0) {
                    for (Contact mg : mContacts) {
                        mg.setSelectedOther(false);
                    }
                }
            }
			
		}
	 
	 /**
	  * Finds users whose name contains the keyword, collects their group ids, removes repeated ids
	  * and loads each matching group into mGroups.
	  */
	 private void queryGroups(String value) {
			QueryBuilder<User> uQb = userDao.queryBuilder();
			uQb.where(UserDao.Properties.Name.like("%" +value+"%"));
			List<User> list = uQb.list();
			List<String> mgid = new ArrayList<String>();
			for(User usr:list){
				mgid.add(usr.getGroupId());
			}
			
			removeDuplicate(mgid);
			
			for(String id:mgid){
				QueryBuilder<Group> gQb = groupsDao.queryBuilder();
				gQb.where(GroupDao.Properties.GroupId.eq(id));
				if(gQb.list()!=null && gQb.list().size()>0){
					mGroups.addAll(gQb.list());
				}
			}
		}

	 /**
	  * Builds a flat list with a section marker before each non-empty block. Example: 3 contacts
	  * and 2 groups give ["1",c,c,c,"2",g,g] with sectionPos [0,4].
	  */
	 private void setData(String keyWord) {

			if(mContacts!=null && mContacts.size()>0){
				adapterList.add("1");
				sectionPos.add(adapterList.indexOf("1"));
				for(Contact mContact:  mContacts){
					adapterList.add(mContact);
				}
			}
			
			if(mGroups!=null && mGroups.size()>0){
				adapterList.add("2");
				sectionPos.add(adapterList.indexOf("2"));
				for(Group mContact:  mGroups){
					adapterList.add(mContact);
				}
			}
			if(adapterList.size()==0){
				// With no results the popup is set to a fixed 500 px height and only the empty tip
				// is shown.
				popupWindow.setHeight(500);
				tip.setVisibility(View.VISIBLE);
				mHeaderListView.setVisibility(View.GONE);
			}else{
				tip.setVisibility(View.GONE);
				mHeaderListView.setVisibility(View.VISIBLE);
				mHeaderListView.setAdapter(new SearchChooseContactAdapter(ChooseContactActivity.this,adapterList,sectionPos,keyWord));
			}
			
			
		}
	 
		/**
		 * Changes the given list in place and returns the same list; order after the call follows
		 * HashSet iteration.
		 */
		public List removeDuplicate(List list) { 
			HashSet h = new HashSet(list); 
			list.clear(); 
			list.addAll(h); 
			return list; 
		} 
///-------------------------------------------------------------------
	class RvViewHolder extends RecyclerView.ViewHolder {
		public RoundedImageView riv;
		public RoundedImageView riv_tips;
		public RvViewHolder(View itemView) {
			super(itemView);
			riv = (RoundedImageView) itemView.findViewById(R.id.riv);
			riv_tips = (RoundedImageView) itemView.findViewById(R.id.riv_tip);
		}
	}
	
	/**
	 * Binds the avatar strip to the list it was given, keeping a reference to it. refresh swaps in
	 * a new adapter instead of notifying this one.
	 */
	class RvAdapter extends RecyclerView.Adapter<RvViewHolder> {
		Context context;
		List<Contact> contact;
		
		public RvAdapter(Context context, List<Contact> contact) {
			this.context = context;
			this.contact = contact;
		}

		@Override
		public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_pop_view_item, parent, false);
			return new RvViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RvViewHolder holder, int position) {
			String personId = contact.get(position).getPersonId();
			boolean isTips = contact.get(position).getIsTips();
			if (isTips) {
			    holder.riv_tips.setVisibility(View.VISIBLE);
	            holder.riv.setVisibility(View.GONE);
			} else {
			    holder.riv_tips.setVisibility(View.GONE);
                holder.riv.setVisibility(View.VISIBLE);
			    // The avatar URL is the fixed query prefix followed by the person id.
			    ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + personId, holder.riv,
	                        displayOptions());
			}
		}

		@Override
		public int getItemCount() {
			return contact.size();
		}
		
		/**
		 * Shows the default avatar while loading, for an empty URI and on failure. RGB_565 uses 2
		 * bytes per pixel instead of 4 for ARGB_8888.
		 */
		public DisplayImageOptions displayOptions() {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.resetViewBeforeLoading(true);
			builder.showImageOnLoading(R.drawable.ico_user_default);
			builder.showImageForEmptyUri(R.drawable.ico_user_default);
			builder.showImageOnFail(R.drawable.ico_user_default);
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			return builder.build();
		}
	}
///-------------------------------------------------------------------------------

	public static class WrappingLayoutManager extends LinearLayoutManager {
		  /**
		   * Reused buffer for one child: [0] is the width with margins and [1] the height with
		   * margins.
		   */
		  private int[] mMeasuredDimension = new int[2];
		  
		  public WrappingLayoutManager(Context context) {
		      super(context);
		  }
		  
		  @Override
		  public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, 
		          int widthSpec, int heightSpec) {
		    
		      final int widthMode = View.MeasureSpec.getMode(widthSpec);
		      final int heightMode = View.MeasureSpec.getMode(heightSpec);
		      final int widthSize = View.MeasureSpec.getSize(widthSpec);
		      final int heightSize = View.MeasureSpec.getSize(heightSpec);
		      
		      int width = 0;
		      int height = 0;
		      // Horizontal layouts sum child widths and take the height of item 0; vertical
		      // layouts do the reverse. Example: three cells 50 px wide with 5 px margins on each
		      // side give a width of 180.
		      for (int i = 0; i < state.getItemCount(); i++) {
		          measureScrapChild(recycler, i,
		                  View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
		                  View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
		                  mMeasuredDimension);
		          if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
		              width += mMeasuredDimension[0];
		              if (i == 0) {
		                  height = mMeasuredDimension[1];
		              }
		          } else {
		              height += mMeasuredDimension[1];
		              if (i == 0) {
		                  width = mMeasuredDimension[0];
		              }
		          }
		      }
		      
		      // Only EXACTLY replaces the summed value with the given size. Under AT_MOST and
		      // UNSPECIFIED the sum is used unchanged.
		      switch (widthMode) {
		          case View.MeasureSpec.EXACTLY:
		              width = widthSize;
		          case View.MeasureSpec.AT_MOST:
		          case View.MeasureSpec.UNSPECIFIED:
		      }
		      
		      switch (heightMode) {
		          case View.MeasureSpec.EXACTLY:
		              height = heightSize;
		          case View.MeasureSpec.AT_MOST:
		          case View.MeasureSpec.UNSPECIFIED:
		      }
		      
		      setMeasuredDimension(width, height);
		    }
		    
		    
		  private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
		          int heightSpec, int[] measuredDimension) {
		      // Takes a view for the position, measures it under the parent's padding and its own
		      // layout params, records the size with margins, then returns the view to the
		      // recycler's pool.
		      View view = recycler.getViewForPosition(position);
		      if (view != null) {
		          RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
		          int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 
		                  getPaddingLeft() + getPaddingRight(), p.width);
		          int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 
		                  getPaddingTop() + getPaddingBottom(), p.height);
		          view.measure(childWidthSpec, childHeightSpec);
		          measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
		          measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
		          recycler.recycleView(view);
		        }
		  }
	}
	
	/**
	 * Serves a fixed fragment list. Each page title comes from the fragment's "title" argument, so
	 * every fragment must carry arguments.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		List<BaseFragment> fragments;
		
		public ViewPagerAdapter(FragmentManager fm,
				List<BaseFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}
		
		@Override
	    public CharSequence getPageTitle(int position) {
	        return fragments.get(position).getArguments().getString("title");
	    }

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

}
