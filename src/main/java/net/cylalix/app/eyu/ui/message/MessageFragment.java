package net.cylalix.app.eyu.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.app.SynClassActivity;
import net.cylalix.app.eyu.ui.classrecords.ClassRecordsActivity;
import net.cylalix.app.eyu.ui.message.survey.SurveyListActivity;
import net.cylalix.app.eyu.ui.work.MessageListActivity;
import net.cylalix.app.eyu.ui.work.WorkTeacherHomeActivity;

/**
 * The Message tab: one row per conversation or notice kind from the history table, newest first,
 * with the unread count of chats. Reloads whenever a task reports a change of the history or
 * message table.
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final Integer[] CHAT_TYPES = {0, 1, 2, 17, 18, 82, 254};

    private ListView mListView;
    private View mEmptyView;
    private HistoryAdapter mAdapter;
    private final List<Message> mHistories = new ArrayList<Message>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_view, container, false);
        mListView = (ListView) view.findViewById(R.id.content_listview);
        mEmptyView = view.findViewById(R.id.empty_layout);
        mAdapter = new HistoryAdapter(inflater);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistories();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(Bundle bundle) {
        String table = bundle.getString("table");
        if (("history".equals(table) || "message".equals(table)) && mAdapter != null) {
            loadHistories();
        }
    }

    private void loadHistories() {
        DaoSession daoSession = EyuApplication.I.getDaoSession();
        if (daoSession == null) {
            return;
        }
        QueryBuilder<Message> qb = daoSession.getHistoryDao().queryBuilder();
        qb.orderDesc(HistoryDao.Properties.TopTime, HistoryDao.Properties.CreateTime);
        mHistories.clear();
        mHistories.addAll(qb.list());
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mHistories.isEmpty() ? View.VISIBLE : View.GONE);
    }

    static boolean isChat(int type) {
        for (Integer t : CHAT_TYPES) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    private long countUnread(Message history) {
        if (!isChat(history.getType())) {
            return 0;
        }
        int isGroup = history.getIsGroup();
        MessageDao messageDao = EyuApplication.I.getDaoSession().getMessageDao();
        QueryBuilder<Message> qb = messageDao.queryBuilder();
        qb.where(MessageDao.Properties.ToId.eq(history.getToId()));
        qb.where(MessageDao.Properties.Type.in((Object[]) CHAT_TYPES));
        qb.where(MessageDao.Properties.IsGroup.eq(isGroup));
        qb.where(qb.or(MessageDao.Properties.ReadTime.eq(0L), MessageDao.Properties.ReadTime.isNull()));
        return qb.buildCount().count();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Message history = mHistories.get(position);
        Intent intent = intentFor(history);
        if (intent != null) {
            startActivity(intent);
        }
    }

    private Intent intentFor(Message history) {
        int type = history.getType();
        if (isChat(type)) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("chatId", history.getToId());
            intent.putExtra("chatName", history.getToName());
            int isGroup = history.getIsGroup();
            intent.putExtra("isGroup", isGroup);
            if (isGroup == 1) {
                intent.putExtra("isOpen", history.getIsOpen());
            } else {
                intent.putExtra("chatUserType", history.getUserType());
            }
            return intent;
        }
        switch (type) {
        case 7:
        case 8:
        case 9:
        case 16:
        case 19:
        case 28:
        case 84:
            return new Intent(getActivity(), NotifyCenterActivity.class);
        case 10:
            return new Intent(getActivity(), SynClassActivity.class);
        case 20:
            return new Intent(getActivity(), SystemNofityListActivity.class);
        case 22:
        case 23:
            return new Intent(getActivity(), ReplyNofityActivity.class);
        case 24:
        case 25:
            return new Intent(getActivity(), SubnumberActivity.class);
        case 21:
        case 26:
        case 27:
            return new Intent(getActivity(), ExcitingActivityActivity.class);
        case 40:
            return new Intent(getActivity(), WorkTeacherHomeActivity.class);
        case 38:
        case 41:
            return new Intent(getActivity(), ClassRecordsActivity.class);
        case 80: {
            Intent intent = new Intent(getActivity(), ZhxyActivity.class);
            intent.putExtra("subType", history.getSubType());
            intent.putExtra("subTypeName", history.getSubTypeName());
            return intent;
        }
        case 86:
            return new Intent(getActivity(), PlatSystemMessageActivity.class);
        case 90:
            return new Intent(getActivity(), SurveyListActivity.class);
        case 91: {
            Intent intent = new Intent(getActivity(), MessageListActivity.class);
            intent.putExtra("nextActivity", "MainActivity");
            return intent;
        }
        default:
            return null;
        }
    }

    static String titleOf(Message history) {
        switch (history.getType()) {
        case 7:
            return "作业通知";
        case 8:
        case 28:
            return "班级通知";
        case 9:
            return "成绩通知";
        case 16:
            return "通知中心";
        case 19:
        case 84:
            return "学校通知";
        case 20:
            return "系统通知";
        case 21:
        case 26:
        case 27:
            return "活动通知";
        case 24:
        case 25:
            return "订阅号";
        case 38:
        case 41:
            return "课堂记录";
        case 80:
            return history.getSubTypeName();
        case 86:
            return "系统消息";
        case 90:
            return "问卷调查";
        case 91:
            return "作业消息";
        default:
            return history.getToName();
        }
    }

    static String summaryOf(Message history) {
        String content = history.getContent();
        switch (history.getType()) {
        case 1:
            return "[语音]";
        case 2:
            return "[图片]";
        case 17:
            return "[文章]";
        case 18:
        case 82:
            return "[文件]";
        }
        if (isChat(history.getType()) || TextUtils.isEmpty(content)) {
            return content;
        }
        try {
            // an account's articles (types 24/25) come as an array: the row shows the first one's title
            JSONObject json = content.startsWith("[") ? new JSONArray(content).getJSONObject(0) : new JSONObject(content);
            // a notice keeps its title and text under "notice", as the login code stores it
            json = json.optJSONObject("notice") != null ? json.optJSONObject("notice") : json;
            String title = json.optString(history.getType() == 90 ? "name" : "title");
            return TextUtils.isEmpty(title) ? json.optString("content") : title;
        } catch (JSONException e) {
            return content;
        }
    }

    private static int iconOf(Message history) {
        switch (history.getType()) {
        case 7:
        case 91:
            return R.drawable.main_zuoye_ico;
        case 8:
        case 28:
            return R.drawable.main_class_ico;
        case 9:
            return R.drawable.main_chengji_ico;
        case 16:
        case 19:
        case 84:
        case 90:
            return R.drawable.ico_school_notify;
        case 20:
            return R.drawable.main_sys_ico;
        case 21:
        case 26:
        case 27:
            return R.drawable.main_activity_ico;
        case 22:
        case 23:
            return R.drawable.main_feedback_ico;
        case 24:
        case 25:
            return R.drawable.main_subnumber_ico;
        case 38:
        case 41:
            return R.drawable.main_interclass_icon;
        case 40:
            return R.drawable.work_msg_icon;
        case 86:
            return R.drawable.system_msg_ico;
        default:
            return history.getIsGroup() == 1 ? R.drawable.ico_group : R.drawable.ico_user_default;
        }
    }

    private class HistoryAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        HistoryAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mHistories.size();
        }

        @Override
        public Object getItem(int position) {
            return mHistories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.message_list_item, parent, false);
            }
            Message history = mHistories.get(position);
            ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(iconOf(history));
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(titleOf(history));
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(summaryOf(history));
            Long time = history.getCreateTime();
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                    time == null || time == 0 ? "" : mFormat.format(new Date(time)));
            TextView unread = (TextView) convertView.findViewById(R.id.un_read);
            long count = countUnread(history);
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            return convertView;
        }
    }
}
