/*
 * Renders homework-related notification messages as list rows, builds each row's title and
 * description from the message category and the stored user's type, sends taps to detail screens
 * by category, and deletes a message on long press. getView fills a row through getWorkContnet and
 * wires its click handlers to forwordIntent and delDialog; forwordIntent first checks through
 * checkHasClass that the user still belongs to a class. Deletion removes the item from the shared
 * items list at once, then DeleteTask purges the database rows off the main thread and rewrites
 * the history preview. Back on the main thread it refreshes the list, closes the dialog held in
 * dialogBuilder and posts an EventBus update.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.HomeworkMsgItem;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.manager.HomeWorkFilePathManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.WorkDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.ui.work.WorkGuidanceDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkNotificationDetailActivity;
import net.cylalix.app.eyu.utils.DateUtil;

public class MessageListAdapter extends BaseAdapter {


    private List<HomeworkMsgItem> items;
    private Context context;
    private LayoutInflater inflater;
    private MessageClickListener mListener;
    private int[] typeImg = new int[]{R.drawable.icon_work_audio, R.drawable.icon_work_pic,
            R.drawable.icon_work_video, R.drawable.icon_work_notify};
    /**
     * User read once at construction; getWorkContnet uses its user type to pick the parent or
     * student wording, while checkHasClass reads the user again on every tap.
     */
    private JyUser mJyUser;
    /**
     * Kept in a field so DeleteTask can dismiss the confirmation dialog once the deletion has
     * finished.
     */
    private NiftyDialogBuilder dialogBuilder;

    public MessageListAdapter(Context context, MessageClickListener listener) {
        this.context = context;
        mListener = listener;
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference itself, so the removal done by the delete dialog also
     * changes the caller's list.
     */
    public void setList(List<HomeworkMsgItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HomeworkMsgItem item = items.get(position);
        final ViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated; a reused row brings its
        // ViewHolder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_work_remind, null);
            viewHolder = new ViewHolder();
            viewHolder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layout_main);
            viewHolder.divide = convertView.findViewById(R.id.view_divide);
            viewHolder.time = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.text_appname);
            viewHolder.notifyTitle = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.guidance_tv = (TextView) convertView.findViewById(R.id.guidance_tv);
            viewHolder.notifyContent = (TextView) convertView.findViewById(R.id.text_content);
            viewHolder.attach = (TextView) convertView.findViewById(R.id.text_attach);
            viewHolder.tail = (TextView) convertView.findViewById(R.id.text_tail);
            viewHolder.lookdetail = (LinearLayout) convertView.findViewById(R.id.layout_lookdetail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The time header shows on the first row and whenever a message came at least one minute
        // (60000 ms) after the one above it, or not later than it. For example, previous 10:00:00
        // and current 10:00:30 give diff 30000, so the header is hidden. Position 0 keeps diff 0
        // and so always shows it.
        long diff = 0;
        if (position > 0)
            diff = items.get(position).getSendtime() - items.get(position - 1).getSendtime();

        if (diff >= 60000 || diff <= 0) {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(DateUtil.getDateStr(context,item.getSendtime()));
        } else {
            viewHolder.time.setVisibility(View.GONE);
        }
        // Title and description come back from getWorkContnet under the keys title and des.
        Map<String, String> map = getWorkContnet(item);
        String title = map.get("title");
        String des = map.get("des");
        Log.d("T9", " work title = " + title + " des  = " + des + " item.getCoursename() = " + item.getCoursename());

        viewHolder.notifyTitle.setText(title);

        // Category ids are parsed as integers, so a non-empty id must be numeric.
        String catagoryid = item.getCatagoryid();
        if (!TextUtils.isEmpty(catagoryid) && Integer.parseInt(catagoryid) == 4) {
            viewHolder.guidance_tv.setVisibility(View.VISIBLE);
            viewHolder.guidance_tv.setText(item.getCoursename());

        } else {
            viewHolder.guidance_tv.setVisibility(View.GONE);
        }

        // The course name is shown whenever one is present, whatever the category.
        String coursename = item.getCoursename();
        if (!TextUtils.isEmpty(coursename)) {
            viewHolder.guidance_tv.setVisibility(View.VISIBLE);
            viewHolder.guidance_tv.setText(item.getCoursename());

        } else {
            viewHolder.guidance_tv.setVisibility(View.GONE);
        }


        viewHolder.notifyContent.setText(des);

        String senderName = item.getRealname();
        viewHolder.tail.setText(senderName);

        // Tapping the row opens the matching detail screen through forwordIntent, the same action
        // as the look-detail area below.
        viewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwordIntent(item);
            }
        });

        // Long press offers deletion; returning true consumes the event, so the row's click does
        // not fire as well.
        viewHolder.layoutMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delDialog(item.getMsgid(),item);
                return true;
            }
        });

        viewHolder.lookdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwordIntent(item);
            }
        });


        return convertView;
    }
    /**
     * Routes by category id. Ids 1, 2, 3, 91 and 94 are homework messages, where subtypes t to t3
     * open WorkDetailActivity and t4 opens WorkNotificationDetailActivity. Ids 4, 5, 6 and 92 open
     * WorkGuidanceDetailActivity, and 7, 8, 9 and 93 go to the listener as exams. Any other
     * category or subtype does nothing. Category and subtype must be non-null, since equals is
     * called on them.
     */
    private void forwordIntent(HomeworkMsgItem item) {
        if (!checkHasClass()) {
            // Navigation is blocked with a short toast saying the user has left the class and
            // cannot view the message.
            Toast.makeText(context, "您已退出班级，无法查看", Toast.LENGTH_SHORT).show();
            return;
        }
        String catagoryid = item.getCatagoryid();
        if (catagoryid.equals("1") || catagoryid.equals("2") || catagoryid.equals("3")
                || catagoryid.equals("91") || catagoryid.equals("94")) {//作业消息

            if (item.getSubtype().equals("t") || item.getSubtype().equals("t1")
                    || item.getSubtype().equals("t2") || item.getSubtype().equals("t3")) {
                WorkDetailActivity.launchFromMessage(context, item.getWorkid());
            } else if (item.getSubtype().equals("t4")) {
                WorkNotificationDetailActivity.launchFromMessage(context, item.getWorkid());
            }

        } else if (catagoryid.equals("4") || catagoryid.equals("5")
                || catagoryid.equals("6") || catagoryid.equals("92")) {//导学本消息
            WorkGuidanceDetailActivity.launchFromMessage(context, item.getWorkid());
        } else if (catagoryid.equals("7") || catagoryid.equals("8")
                || catagoryid.equals("9") || catagoryid.equals("93")) {//错题练兵消息
            // Exam messages are handled by the host; without a listener the tap is ignored.
            if (mListener != null) {
                mListener.onExamClicked(item.getWorkid());
            }
        }
    }
    /**
     * Reads the stored user anew on each call. It counts the user as in a class only when the
     * first parsed class has a non-empty id, and a null or empty class list gives false.
     */
    private boolean checkHasClass() {
        String classId = "";
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(user.getClassEntitys());
        if (classEntities != null && !classEntities.isEmpty()) {
            classId = classEntities.get(0).getClassId();
        }
        if (TextUtils.isEmpty(classId)) {
            return false;
        }
        return true;
    }

    /**
     * Builds the row text by category. des starts as the message's own description. Reviewed
     * categories (1, 5, 9) wrap it with the sender's name, liked categories (91, 92, 93) replace
     * it, and the remaining known categories keep it and set only a fixed title. An unknown or
     * empty category leaves the title empty. The wording switches to the parent form when the user
     * type equals UserType.PARENT.
     */
    private Map<String, String> getWorkContnet(HomeworkMsgItem item) {
        String title = "";
        String des = item.getMsgdesc();
        String catagoryid = item.getCatagoryid();
        String usertype = mJyUser.getUsertype();
        if (!TextUtils.isEmpty(catagoryid))
            switch (Integer.parseInt(catagoryid)) {
                //作业相关消息
                case 1://已批阅
                case 5://已批阅（导学本）
                case 9://已批阅（错题练兵）
                    if (!TextUtils.isEmpty(usertype) && usertype.equals(UserType.PARENT.toString())) {
                        title = "老师批阅了您孩子的作业";
                    } else {
                        title = "老师批阅了你的作业";
                    }
                    // Example: a student receiving category 1 from sender A with the description
                    // good gets A, reviewed your homework: "good", go take a look. With an empty
                    // description the quoted part is dropped.
                    if (TextUtils.isEmpty(des)) {
                        if (!TextUtils.isEmpty(usertype) && usertype.equals(UserType.PARENT.toString())) {
                            des = item.getRealname() + "批阅了您孩子的作业：赶紧去看看吧";
                        } else {
                            des = item.getRealname() + "批阅了你的作业：赶紧去看看吧";
                        }
                    } else {
                        if (!TextUtils.isEmpty(usertype) && usertype.equals(UserType.PARENT.toString())) {
                            des = item.getRealname() + "批阅了您孩子的作业：\"" + des + "\",赶紧去看看吧";
                        } else {
                            des = item.getRealname() + "批阅了你的作业：\"" + des + "\",赶紧去看看吧";
                        }

                    }

                    break;
                // Assignment and reminder categories set only the title, so des stays the message
                // description.
                case 3://通知
                case 4://通知（导学本）
                case 8://通知（错题练兵）
                    title = "老师布置了新作业";
                    break;

                case 2://催作业
                case 6://催作业（导学本）
                case 7://催作业（错题练兵）
                    title = "老师催作业啦";
                    break;

                case 91://已点赞
                case 92://已点赞（导学本）
                case 93://已点赞（错题练兵）
                    if (!TextUtils.isEmpty(usertype) && usertype.equals(UserType.PARENT.toString())) {
                        title = "老师赞了您孩子的作业";
                        des = item.getRealname() + "赞了您孩子的作业，赶紧去看看吧";
                    } else {
                        title = "老师赞了你的作业";
                        des = item.getRealname() + "赞了你的作业，赶紧去看看吧";
                    }
                    break;

            }
        // The returned map always holds both the title and des keys.
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("des", des);
        return map;
    }

    /**
     * Holds a row's child views so a reused row skips the view lookups.
     */
    private static class ViewHolder {
        public LinearLayout layoutMain;
        public View divide;
        public TextView time;
        public TextView appName;
        public TextView notifyTitle;
        public TextView guidance_tv;
        public TextView notifyContent;
        public TextView attach;
        public TextView tail;
        public LinearLayout lookdetail;
    }

    /**
     * Lets the host open an exam; it receives the message's work id.
     */
    public interface MessageClickListener {
        void onExamClicked(String paperId);
    }
    /**
     * Shows a confirmation dialog. Its delete button removes the item from items immediately and
     * starts DeleteTask with the message id. The list is redrawn only after the task finishes, in
     * onPostExecute.
     */
    private void delDialog(final String id,final HomeworkMsgItem item){

        // The builder is stored in the field so that onPostExecute can dismiss it later.
        dialogBuilder = NiftyDialogBuilder.getInstance(context);
        View view = LayoutInflater.from(context).inflate(R.layout.msg_del_dialog_view,null);
        TextView del_tv = (TextView)view.findViewById(R.id.del_tv);
        del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                items.remove(item);
                new DeleteTask().execute(id);
            }
        });
        dialogBuilder.setCustomView(view,context);
        dialogBuilder
                .withTitle(null)
                .withMessage(null)
                .withDividerColor(null)
                .show();
    }


    //异步删除
    private class DeleteTask extends AsyncTask<String, Void, Boolean> {

        /**
         * DeleteTask does the database work on a background thread and the UI refresh on the main
         * thread. doInBackground deletes each stored message of type 91 whose MsgId equals the
         * given id. The two where clauses combine with AND, so when no id is passed every type 91
         * message matches.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            DaoSession daoSession = EyuApplication.I.getDaoSession();

            MessageDao messageDao = daoSession.getMessageDao();

            //更新消息数据库
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.Type.eq(91));
            if (params != null && params.length > 0)
                mQb.where(MessageDao.Properties.MsgId.eq(params[0]));
            List<Message> list = mQb.list();
            if (list != null && list.size() > 0) {
                messageDao.deleteInTx(list);
            }
            //更新消息Item预览
            updateHistoryTable();
            // Always returns true, so onPostExecute always refreshes.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bl) {
            super.onPostExecute(bl);
            if (bl) {
                //重新加载界面
                notifyDataSetChanged();
                if (dialogBuilder != null && dialogBuilder.isShowing())
                    dialogBuilder.dismiss();
                // The bundle announces an update of the history table to EventBus subscribers.
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
            }

        }

        /**
         * 更新历史记录中的消息
         */
        private void updateHistoryTable() {
            // 取91的消息
            List<Integer> inValues = new ArrayList<>();
            // updateHistoryTable keeps the history preview in step with the messages. It takes the
            // content of the newest remaining type 91 message, sorted by CreateTime descending,
            // and writes it into the first type 91 history row. When no such message is left, it
            // deletes that history row.
            inValues.clear();
            inValues.add(91);


            DaoSession daoSession = EyuApplication.I.getDaoSession();

            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.Type.in(inValues));
            mQb.orderDesc(MessageDao.Properties.CreateTime);
            List<Message> tempList = mQb.list();

            String msg = "";
            if (tempList != null && tempList.size() > 0) {
                Message tempFirstItem = tempList.get(0);
                msg = tempFirstItem.getContent();
            }

            // 更新历史记录中的消息
            HistoryDao historyDao = daoSession.getHistoryDao();
            mQb = historyDao.queryBuilder();
            mQb.where(MessageDao.Properties.Type.in(91));
            List<Message> historyTempList = mQb.list();
            if (historyTempList != null && historyTempList.size() > 0) {
                Message historyTempFirstItem = historyTempList.get(0);
                if (TextUtils.isEmpty(msg))
                    historyDao.delete(historyTempFirstItem);
                else {
                    historyTempFirstItem.setContent(msg);
                    historyDao.update(historyTempFirstItem);
                }

            }

        }
    }
    /**
     * 获取视频文件地址并在取到后打开视频，返回值始终为null
     */
    private String getVideoUrl(String resID) {

        String requestUrl = null;
        HomeWorkFilePathManager manager = new HomeWorkFilePathManager();

        // The file path arrives asynchronously in OnEnd, which opens the video. The start and
        // error callbacks do nothing, so a failed lookup shows nothing to the user.
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {

            }

            @Override
            public void OnEnd(String result) {
                WorkExtraUtil.openVideo(context, result);
            }
        });
        manager.getFilePath(resID);
        return requestUrl;
    }
    /**
     * 初始化ImageLoder的options
     */
    public DisplayImageOptions displayOptions() {

        // Images are cached in memory and on disk and rotated by their EXIF data. They fall back
        // to the default user icon when the URI is empty or loading fails, and are decoded as
        // RGB_565, which uses two bytes per pixel instead of the four of ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.showImageForEmptyUri(R.drawable.ico_user_default);
        builder.showImageOnFail(R.drawable.ico_user_default);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

}
