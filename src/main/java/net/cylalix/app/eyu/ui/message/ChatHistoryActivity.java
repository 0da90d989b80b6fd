/*
 * Shows one chat's stored messages from the local greenDAO database in pages of ten and lets the
 * user page, act on single messages and clear the chat. InitTask counts the matching rows, opens
 * on the last page (the newest messages) and records the createTime window of that batch; its
 * onPostExecute then starts ChatTask, which reloads that window or, for the prev and next buttons,
 * fetches the ten messages just outside it. The paging fields and the messages list are shared
 * between the UI thread and these tasks, and the list is the same instance ChatAdapter renders. A
 * long press opens a popup of actions, and the delete tasks remove rows and post EventBus bundles
 * to notify other screens.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.contact.ChooseContactActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.adapter.ChatAdapter;
import net.cylalix.app.eyu.utils.ClipboardHelp;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class ChatHistoryActivity extends SwipeBackActivity implements OnClickListener {
	private TextView title, page;
	private ListView listview;
	private ImageButton leftBtn, preBtn, nextBtn, clearBtn;
	
	/**
	 * Chat id and group flag come from the launching Intent; every query filters on both, so they
	 * must be set before any task runs.
	 */
	private String chatId;
	/**
	 * ChatAdapter holds this exact list, so tasks clear and refill it in place and then notify;
	 * assigning a new list would leave the adapter showing stale data.
	 */
	private List<Message> messages = new ArrayList<Message>();
	private ChatAdapter chatAdapter;
	private int isGroup;
	/**
	 * curPage is 1-based and totalPage is at least 1; both feed the "cur/total" page label.
	 */
	private long curPage = 1, totalPage = 1, totalCount = 0;
	/**
	 * Bounds of the createTime range currently shown; paging queries go strictly below minTime or
	 * above maxTime.
	 */
	private long maxTime = System.currentTimeMillis(), minTime = System.currentTimeMillis();
	/**
	 * Size of the last page, e.g. 23 messages give 3 and 30 give 10; used when reloading the
	 * current window.
	 */
	private int limitCount = 10;
	private PopupWindow popupWindow;
	private RecyclerView recycler;
	private SpeechManager speech ;
	private AudioManager audioManager ;
	private boolean isOpen ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_history_view);
		initUI() ;
	}
	
	@Override
	protected void onStop() {
		// Leaving the screen puts the audio mode back to normal, so the earpiece mode chosen from
		// the popup does not outlast this screen.
		if (audioManager == null) {
			audioManager = (AudioManager) ChatHistoryActivity.this.getSystemService(Context.AUDIO_SERVICE);
		}
		int mode = audioManager.getMode() ;
		if (mode != AudioManager.MODE_NORMAL) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The same SpeechManager is given to ChatAdapter, so stopping it here ends any voice
		// message still playing.
		if (speech != null) {
			speech.stopAudioTrack();
		}
		super.onDestroy();
	}

	private void initUI() {
		speech = new SpeechManager();
		chatId = getIntent().getStringExtra("chatId") ;
		isGroup = getIntent().getIntExtra("isGroup", 0);
		isOpen = getIntent().getBooleanExtra("isOpen", false) ;
		title = (TextView) findViewById(R.id.title);
		title.setText("聊天记录");
		
		audioManager = (AudioManager) ChatHistoryActivity.this.getSystemService(Context.AUDIO_SERVICE);
		// The title icon mirrors the current audio mode on entry; RvAdapter toggles the same icon
		// when the user switches modes.
		if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
			title.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0) ;
		}else {
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_mode_call, 0);
		}
		
		leftBtn = (ImageButton) findViewById(R.id.leftBtn) ;
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listview) ;
		
		preBtn = (ImageButton) findViewById(R.id.preBtn) ;
		page = (TextView) findViewById(R.id.page) ;
		nextBtn = (ImageButton) findViewById(R.id.nextBtn) ;
		clearBtn = (ImageButton) findViewById(R.id.clearBtn) ;
		
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		
		chatAdapter = new ChatAdapter(this, messages,isGroup, speech);
		chatAdapter.setClickPopListener(new ChatAdapter.OnItemLongClickPopListener() {
			@Override
			public void onItemLongClickPopListener(Message message, View itemView, Rect viewRect, int itemType, ChatActivity.OnClickPopStatusListener listener) {
				int xoff = 0, yoff = 0 ;
				int res = R.drawable.chat_pop_rt ;
				int screen_h = DisplayUtil.getScreenHeight(ChatHistoryActivity.this);
				String[] items = null ;
				int fromOrTo = message.getFromOrTo() ;
				int mode = audioManager.getMode();
				// Types 0 and 1 get forward, copy and delete; types 2 and 3 get a mode switch plus
				// delete, labelled with the mode the user would switch to; types 4 to 7 get
				// forward and delete.
				switch (itemType) {
				case 0:
					items = new String[]{"转发","复制","删除"} ;
					break;
				case 1:
					items = new String[]{"转发","复制","删除"} ;
					break;
				case 2:
					if (mode == AudioManager.MODE_NORMAL) {
						items = new String[]{"听筒模式","删除"} ;
					}else {
						items = new String[]{"扬声器模式","删除"} ;
					}
					break;
				case 3:
					if (mode == AudioManager.MODE_NORMAL) {
						items = new String[]{"听筒模式","删除"} ;
					}else {
						items = new String[]{"扬声器模式","删除"} ;
					}
					break;
				case 4:
					items = new String[]{"转发","删除"} ;
					break;
				case 5:
					items = new String[]{"转发","删除"} ;
					break;
				case 6:
					items = new String[]{"转发","删除"} ;
					break;
				case 7:
					items = new String[]{"转发","删除"} ;
					break;
				default:
					break;
				}
				
				// A bubble whose top lies in the upper third of the screen gets the popup below it
				// with a 3px gap; otherwise it is lifted by the bubble height plus 55dp. Example:
				// screen height 1920 gives a threshold of 640, so a bubble at top 500 opens below.
				if (fromOrTo == Constant.MsgWay.RECEIVE) { // 接收
					if (viewRect.top < screen_h / 3) { // 下
						res = R.drawable.chat_pop_lb ;
						yoff = 3 ;
					}else { // 上
						res = R.drawable.chat_pop_lt ;
						yoff = -viewRect.height() - DisplayUtil.dip2px(ChatHistoryActivity.this, 55) ;
					}
					
				}else { // 发送
					if (viewRect.top < screen_h / 3) { // 下
						res = R.drawable.chat_pop_rb ;
						yoff = 3 ;
					}else { // 上
						res = R.drawable.chat_pop_rt ;
						yoff = -viewRect.height() - DisplayUtil.dip2px(ChatHistoryActivity.this, 55) ;
					}
					
					// Sent messages sit on the right, so the popup is shifted to line up with the
					// bubble's right edge, taking 65dp per label. Example: bubble 600px wide,
					// three labels at density 2 (130px each) gives xoff 600 - 390 = 210.
					xoff = viewRect.width()
							- items.length * DisplayUtil.dip2px(ChatHistoryActivity.this, 65) ;
				}
				
				// initPopWindow replaces the popupWindow field, so it must run before
				// showAsDropDown uses it.
				initPopWindow(res, message, items) ;
				popupWindow.showAsDropDown(itemView, xoff, yoff);
			}
		});
		listview.setAdapter(chatAdapter);
		
		// Loading always starts here; ChatTask is only started from InitTask.onPostExecute, after
		// maxTime has been set from the newest batch.
		new InitTask().execute(chatId) ;
	}
	
	/**
	 * A fresh popup is built for every long press; focusable, outside-touchable and a background
	 * drawable together let a touch outside close it.
	 */
	private void initPopWindow(int res, Message message, String... items) {
		final View view = LayoutInflater.from(this).inflate(R.layout.chat_pop_view, null);
		
		view.setBackgroundResource(res);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		recycler = (RecyclerView)view.findViewById(R.id.recycler);
		// The labels sit in a horizontal row; WrappingLayoutManager sizes the RecyclerView to its
		// items because the popup itself is WRAP_CONTENT.
		WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler.setLayoutManager(linearLayoutManager);
		// onDraw and getItemOffsets only defer to the base class; the visible effect comes from
		// onDrawOver, which draws a 1px white separator between neighbouring buttons.
		recycler.addItemDecoration(new RecyclerView.ItemDecoration() {

            Paint paint = new Paint();

			@Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                //画背景可以在这里
                super.onDraw(c, parent, state);
            }

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
			}

			@Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                //画分割线可以在这里，这一句话可以省略，因为这是空实现，
                super.onDrawOver(c, parent, state);
                //获取子项的个数
                final int size = parent.getChildCount();
                //除最后一项外逐个绘制
                for (int i = 0; i < size - 1; i++) {
                    final View child = parent.getChildAt(i);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(1); 
                    paint.setColor(Color.parseColor("#ffffff"));
                    //绘制右侧的分割线
                    c.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
                }
            }
        });
		recycler.setAdapter(new RvAdapter(this, items, message));
	}
	
	/**
	 * Creates one button per label and picks the action by matching substrings of the label text,
	 * so the labels built in the long-press callback and these checks must stay in step.
	 */
	class RvAdapter extends RecyclerView.Adapter<RvViewHolder> {
		Context context ;
		String[] items ;
		Message message ;
		AudioManager audioManager ;
		
		public RvAdapter(Context context, String[] items, Message message) {
	        this.context = context ;
	        this.items = items ;
	        this.message = message ;
	        // Same system audio service as the activity's field, fetched again from the given
	        // context.
	        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    }

		@Override
	    public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_pop_view_item, parent, false);
	        return new RvViewHolder(view);
	    }

	    @Override
	    public void onBindViewHolder(RvViewHolder holder, int position) {
	        final String label = items[position];
	        holder.btn.setText(label);
	        holder.btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message is passed to ChooseContactActivity with state 2; the chosen
					// contact screen carries out the forward.
					if (label.contains("转发")) { // 转发
						Intent forward = new Intent(ChatHistoryActivity.this, ChooseContactActivity.class);
						forward.putExtra("message", message);
						forward.putExtra("state", 2);
						startActivity(forward);
					}else if (label.contains("复制")) { // 复制
						String content = message.getContent();
						ClipboardHelp.copy(ChatHistoryActivity.this, content);
					}else if (label.contains("删除")) { // 删除
						// Deletion runs off the UI thread; DeleteTask removes the item from the
						// list afterwards.
						new DeleteTask().execute(message);
					}else if (label.contains("听筒")) { // 听筒模式
						// Earpiece playback uses MODE_IN_CALL; onStop resets it to MODE_NORMAL.
						audioManager.setMode(AudioManager.MODE_IN_CALL);
						title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_mode_call, 0);
						Toast.makeText(context, "听筒模式", Toast.LENGTH_SHORT).show();
					}else if (label.contains("扬声器")) { // 扬声器模式
						audioManager.setMode(AudioManager.MODE_NORMAL);
						title.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0) ;
						Toast.makeText(context, "扬声器模式", Toast.LENGTH_SHORT).show();
					}
					// Whatever action ran, the popup is closed after the click.
					if (popupWindow != null) {
						popupWindow.dismiss() ;
					}
				}
	        	
	        });
	    }

	    @Override
	    public int getItemCount() {
	        return items.length;
	    }
	}

	class RvViewHolder extends RecyclerView.ViewHolder {
	    public Button btn;

	    public RvViewHolder(View itemView) {
	        super(itemView);
	        btn = (Button) itemView.findViewById(R.id.popBtn);
	    }
	}
	
	/**
	 * Measures every item through the recycler and adds them up along the orientation, taking the
	 * other dimension from the first item. Example: three 130x48 buttons in a horizontal row give
	 * 390x48. An EXACTLY spec replaces the computed size; AT_MOST and UNSPECIFIED keep it.
	 */
	public static class WrappingLayoutManager extends LinearLayoutManager {
	    /**
	     * Scratch array reused for each item: index 0 holds the width and index 1 the height,
	     * margins included.
	     */
	    private int[] mMeasuredDimension = new int[2];

	    public WrappingLayoutManager(Context context) {
	        super(context);
	    }

	    @Override
	    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
	                          int heightSpec) {

	        final int widthMode = View.MeasureSpec.getMode(widthSpec);
	        final int heightMode = View.MeasureSpec.getMode(heightSpec);
	        final int widthSize = View.MeasureSpec.getSize(widthSpec);
	        final int heightSize = View.MeasureSpec.getSize(heightSpec);

	        int width = 0;
	        int height = 0;
	        for (int i = 0; i < getItemCount(); i++) {
	            measureScrapChild(recycler, i,
	                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
	                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
	                    mMeasuredDimension);

	            if (getOrientation() == HORIZONTAL) {
	                width = width + mMeasuredDimension[0];
	                if (i == 0) {
	                    height = mMeasuredDimension[1];
	                }
	            } else {
	                height = height + mMeasuredDimension[1];
	                if (i == 0) {
	                    width = mMeasuredDimension[0];
	                }
	            }
	        }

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
	        // Gets the view for the position, measures it against the spec minus the manager's
	        // padding, adds its margins, then hands it back to the recycler so normal layout can
	        // reuse it.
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
	 * Sets up paging and the first window; returns false only when no chat id is passed, and
	 * onPostExecute starts ChatTask in either case.
	 */
	private class InitTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			Boolean b = false;
			if (arg0 == null || arg0.length == 0) {
				return b;
			}
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = (QueryBuilder<Message>) messageDao.queryBuilder();
			String chatId = arg0[0];
			
			mQb.where(MessageDao.Properties.ToId.eq(chatId));
			mQb.where(MessageDao.Properties.Type.in(0,1,2,17,18,82,254));
			mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
			// Newest first, so after the limit the list holds the newest limitCount messages:
			// get(0) is the newest and the last entry is the oldest.
			mQb.orderDesc(MessageDao.Properties.CreateTime);
			
			long count = mQb.buildCount().count() ;
			if (count > 0) {
				totalCount = count ;
				// Ceiling division by 10. Example: 23 messages give 3 pages, limitCount 3 and
				// curPage 3; 30 give 3 pages and limitCount 10.
				totalPage = totalCount % 10 > 0 ? (totalCount / 10 + 1) : (totalCount / 10) ;
				curPage = totalPage ;
				limitCount = (int) (totalCount % 10 > 0 ? totalCount % 10 : 10) ;
			}else {
				// With no messages the label reads 1/1 and limitCount keeps its default of 10.
				totalCount = 0 ; 
				totalPage = 1 ;
				curPage = 1 ;
			}
			
			mQb.limit(limitCount);
			List<Message> mList = mQb.list();
			
			if (mList != null && mList.size() > 0) {
				maxTime = mList.get(0).getCreateTime() ;
				minTime = mList.get(mList.size() - 1).getCreateTime() ;
			}
			
			b = true ;
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			page.setText(curPage + "/" + totalPage);
			new ChatTask().execute();
		}
	}
	
	private class ChatTask extends AsyncTask<Long, Integer, List<Message>> {
		
		@Override
		protected List<Message> doInBackground(Long... arg0) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = (QueryBuilder<Message>) messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.ToId.eq(chatId));
			mQb.where(MessageDao.Properties.Type.in(0,1,2,17,18,82,254));
			mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
			
			// Recounts on every run, so the totals reflect rows deleted since the last load.
			long count = mQb.buildCount().count() ;
			if (count > 0) {
				totalCount = count ;
				totalPage = totalCount % 10 > 0 ? (totalCount / 10 + 1) : (totalCount / 10) ;
			}else {
				totalCount = 0 ; 
				totalPage = 1 ;
				curPage = 1 ;
			}
			
            if (arg0 != null && arg0.length > 0) { // 翻页
            	long next = arg0[0] ;
            	if (next < 0) { // 上一页
            		curPage = curPage > 1 ? (curPage - 1) : 1 ;
            		// Descending with a limit of 10 fetches the ten messages just older than the
            		// shown window; the sort below puts them back in time order.
            		mQb.where(MessageDao.Properties.CreateTime.lt(minTime));
            		mQb.orderDesc(MessageDao.Properties.CreateTime);
				}else { // 下一页
					curPage = curPage > totalPage ? curPage : (curPage + 1) ;
					// Ascending with a limit of 10 fetches the ten messages just newer than the
					// shown window.
					mQb.where(MessageDao.Properties.CreateTime.gt(maxTime));
					mQb.orderAsc(MessageDao.Properties.CreateTime);
				}
            	mQb.limit(10);
			}else { // 到本页
				// Reloads the window ending at maxTime, limitCount rows deep, which matches the
				// batch InitTask measured.
				mQb.where(MessageDao.Properties.CreateTime.le(maxTime));
				mQb.limit(limitCount);
				mQb.orderDesc(MessageDao.Properties.CreateTime);
			}
			
			List<Message> mList = mQb.list();
			// Sorting oldest first means get(0) becomes the new minTime and the last entry the new
			// maxTime, whatever direction the query ran.
			Collections.sort(mList,comparator);
			if (mList != null && mList.size() > 0) {
				minTime = mList.get(0).getCreateTime() ;
				maxTime = mList.get(mList.size() - 1).getCreateTime() ;
			}
			
			return mList;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			page.setText(curPage + "/" + totalPage);
			// An empty result leaves the previous messages on screen, although the page label is
			// still refreshed; the isFinishing check skips notifying a closing activity.
			if (result != null && result.size() > 0) {
				messages.clear() ;
				messages.addAll(result);
				if (chatAdapter != null && !isFinishing()) {
					chatAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	// 计算分页查询的 limit 参数
	private String conputerLimit(int pageNum) {
		return totalPage > 1 ? (pageNum >= totalPage ? (totalCount - totalCount % 10) + ",10" : (pageNum - 1) * 10 + ",10") : "10";
	}
	
	/**
	 * Stops with a toast when there are no messages, when moving forward from the last page or
	 * when moving back from the first; otherwise ChatTask runs with the direction.
	 */
	private void nextPage(long next) {
		if (totalCount == 0) {
			Toast.makeText(this, "没有聊天记录", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		if (next > 0) { // 下一页
			if (curPage == totalPage) {
				Toast.makeText(this, "已到最后一页", Toast.LENGTH_SHORT).show();
				return ;
			}
		}else { // 上一页
			if (curPage == 1) {
				Toast.makeText(this, "已到第一页", Toast.LENGTH_SHORT).show();
				return ;
			}
		}
		new ChatTask().execute(next);
	}
	
	/**
	 * Confirmation dialog: the left button only closes it, and the right button closes it and runs
	 * DeleteAllTask for this chat.
	 */
	private void clearMsgDialog() {
		final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(this);
		dialogBuilder
		.withTitle("是否要清空列表？")
		.withMessage(null)
		.withDividerColor(null)
		.withButtonLeftText("取消")
		.withButtonRightText("清空")
		.setButtonLeftClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogBuilder.dismiss() ;
			}
		})
		.setButtonRightClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogBuilder.dismiss() ;
				new DeleteAllTask().execute(chatId);
			}
		}).show();
	}
	
	private class DeleteAllTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Number of matching rows counted before the delete; onPostExecute uses it to choose
		 * between the deleted and the no-records toast.
		 */
		long count = 0 ;

		@Override
		protected Boolean doInBackground(String... arg0) {
			Boolean b = false;
			if (arg0 == null || arg0.length == 0) {
				return b;
			}
			String chatId = arg0[0] ;
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = (QueryBuilder<Message>) messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.ToId.eq(chatId));
			// This type list matches the loading queries, so clearing removes every message they
			// show.
			mQb.where(MessageDao.Properties.Type.in(0, 1, 2,17,18,82,254));
			mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
			count = mQb.buildCount().count() ;
			// greenDAO's executeDeleteWithoutDetachingEntities deletes with a single SQL statement
			// instead of loading each row first.
			mQb.buildDelete().executeDeleteWithoutDetachingEntities() ;
			
			Bundle bundle = new Bundle();
			bundle.putString("operate", "insertOrReplace");
			bundle.putString("table", "message");
			// Tells listeners that the message table changed.
			EventBus.getDefault().post(bundle);
			
			HistoryDao historyDao = daoSession.getHistoryDao();
			QueryBuilder<Message> hQb = (QueryBuilder<Message>) historyDao.queryBuilder();
			hQb.where(HistoryDao.Properties.Type.in(0, 1, 2,17,18,82,254));
			hQb.where(HistoryDao.Properties.ToId.eq(chatId));
			mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
			// History rows are deleted, and the history update posted, only when at least one
			// matches.
			List<Message> hList = hQb.list() ;
			if (hList != null && hList.size() > 0) {
				hQb.buildDelete().executeDeleteWithoutDetachingEntities() ;
				Bundle hisBundle = new Bundle();
				hisBundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				EventBus.getDefault().post(hisBundle);
			}
			
			b = true ;
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After clearing, the list is emptied and paging is reset to 1/1.
			if (result) {
				messages.clear();
				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
				}
				curPage = 1 ;
				totalPage = 1 ;
				totalCount = 0 ;
				page.setText(curPage + "/" + totalPage);
				Toast.makeText(ChatHistoryActivity.this, count > 0 ? "聊天记录已删除" : "没有聊天记录", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Deletes one message by primary key, then any history rows with the same msgId; the message
	 * field carries the entity from the background step to onPostExecute.
	 */
	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
		private Message message ;
		
		@Override
		protected Boolean doInBackground(Message... arg0) {
			Boolean b = false;
			if (arg0 == null || arg0.length == 0) {
				return b;
			}
			message = arg0[0] ;
			
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			messageDao.deleteByKey(message.getId());
			
			HistoryDao historyDao = daoSession.getHistoryDao();
			QueryBuilder<Message> hQb = (QueryBuilder<Message>) historyDao.queryBuilder();
			hQb.where(HistoryDao.Properties.MsgId.eq(message.getMsgId()));
			List<Message> hList = hQb.list() ;
			if (hList != null && hList.size() > 0) {
				hQb.buildDelete().executeDeleteWithoutDetachingEntities() ;
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}
			
			b = true ;
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Only totalCount is adjusted here; totalPage and curPage are recomputed the next
				// time ChatTask runs.
				totalCount -- ;
				messages.remove(message) ;
				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.preBtn:
			nextPage(-1);
			break;
		case R.id.nextBtn:
			nextPage(1);
			break;
		case R.id.clearBtn:
			// Clearing is refused with a toast when no messages are counted, so the dialog only
			// opens when there is something to delete.
			if (totalCount == 0) {
				Toast.makeText(this, "没有聊天记录", Toast.LENGTH_SHORT).show();
				return ;
			}
			clearMsgDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Orders messages by createTime, oldest first; it compares the longs directly instead of
	 * subtracting them, so the result can never overflow an int.
	 */
	static Comparator<Message> comparator = new Comparator<Message>() {
		@Override
		public int compare(Message arg0, Message arg1) {
			long t1 = arg0.getCreateTime() ;
			long t2 = arg1.getCreateTime() ;
			return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
		}
	};
}
