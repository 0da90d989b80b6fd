/*
 * Renders each stored survey message as a list row by parsing its JSON content into a Survey, and
 * handles taps and long presses on that row. A tap resolves the survey's view URL, asks the server
 * for a personal login value through ssoLoigin, and then opens the URL with session and user
 * parameters in the in-app browser. A long press shows a delete dialog whose action runs
 * DeleteTask. That task removes the database row and syncs the matching history entry through
 * updateHistoryTable; back on the UI thread, it drops the row and posts a refresh bundle. The
 * message list is the one SurveyListActivity owns, shared by reference.
 */
package net.cylalix.app.eyu.ui.message.survey;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.gateway.X5BrowserActivity;
import net.cylalix.app.eyu.ui.message.survey.bean.Survey;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;

import org.json.JSONObject;

public class SurveyListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Set by the latest successful ssoLoigin response and read by buildUrl straight after; null
     * until a tap succeeds.
     */
    private String ticket;
    private List<Message> messages;
    /**
     * Read once when the adapter is built; taps take the survey base URL and person id from this
     * copy.
     */
    private JyUser mJyUser;

    public SurveyListAdapter(Context context, List<Message> msges) {
        this.context = context;
        this.messages = msges;
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = (Message) getItem(position);
        ViewHolder holder = null;
        // Recycled rows reuse the ViewHolder kept in the view tag instead of looking up their
        // children again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.survey_list_item, null);
            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layout_main);
            holder.time = (TextView) convertView.findViewById(R.id.text_time);
            holder.notifyTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.notifyContent = (TextView) convertView.findViewById(R.id.text_content);
            holder.tail = (TextView) convertView.findViewById(R.id.text_tail);
            holder.status = (TextView) convertView.findViewById(R.id.text_status);
            holder.num = (TextView) convertView.findViewById(R.id.text_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        long currentTime = message.getCreateTime();
        long differTime = message.getDifferTime();
        // The time header is hidden only when differTime is from 1 to 59999 ms: 30000 hides it,
        // while 0 or 90000 shows it.
        if (differTime < 60000L && differTime > 0) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(DateUtil.getDateStr(context, currentTime));
        }

        String content = message.getContent();
        try {
            // The content is the survey JSON kept by the activity; a parse or field error skips
            // the rest of this block.
            final Survey surveyInfo = new Gson().fromJson(content,Survey.class);
            holder.notifyTitle.setText(surveyInfo.getName());
            if (TextUtils.isEmpty(surveyInfo.getTheme())){
                holder.notifyContent.setVisibility(View.GONE);
            } else {
                holder.notifyContent.setVisibility(View.VISIBLE);
                holder.notifyContent.setText(surveyInfo.getTheme());
            }
            // Without a creator name the tail shows only the formatted creation time; otherwise it
            // shows the name, three spaces, then the time.
            if (TextUtils.isEmpty(surveyInfo.getCreateusername())){
                holder.tail.setText(WorkUtil.formatDate(message.getCreateTime(),WorkUtil.format3));
            }else {
                holder.tail.setText(surveyInfo.getCreateusername() + "   "
                        + WorkUtil.formatDate(message.getCreateTime(),WorkUtil.format3));
            }
            // Status 1 shows the not-joined label, 2 the joined label, and any other value the
            // ended label, each with its own color.
            int stutas = surveyInfo.getStatus();
            if (stutas == 1) {
                holder.status.setText("未参与");
                holder.status.setTextColor(0xfff44444);
            } else if (stutas == 2) {
                holder.status.setText("已参与");
                holder.status.setTextColor(0xff81bf6c);
            } else {
                holder.status.setText("已结束");
                holder.status.setTextColor(0xffa1a1a1);
            }

            int num = surveyInfo.getNums();
            // The count appears only for a positive nums, as the number followed by a unit
            // character, with a color span starting at index 0.
            if (num > 0) {
                String num_str = num + "";
                holder.num.setVisibility(View.VISIBLE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff81bf6c);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(num_str + "份");
                spannableStringBuilder.setSpan(colorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.num.setText(spannableStringBuilder);
            } else {
                holder.num.setVisibility(View.GONE);
            }
            holder.layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A survey without viewurl does nothing. A URL not starting with http is
                    // treated as relative and prefixed with the user's survey base URL, so "/s/1"
                    // becomes the base followed by "/s/1".
                    String url = surveyInfo.getViewurl();
                    if (url == null) {
                        return;
                    }
                    if (!url.startsWith("http")){
                        url = mJyUser.getSurveyUrl() + url;
                    }
                    ssoLoigin(url);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set outside the try, so the delete dialog is offered even when the content could not be
        // parsed.
        holder.layoutMain.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                delHistoryDialog(message);
                return true;
            }
        });

        return convertView;
    }

    /**
     * Returns "" for an empty URL. Otherwise it appends u (the stored session id), userId and the
     * value from the last login response, joining with & when the URL already has a query and with
     * ? when it does not. For "a?x=1" the result starts "a?x=1&u=", and for "a" it starts "a?u=".
     */
    private String buildUrl(String url){
        return TextUtils.isEmpty(url) ? "" :
                url.contains("?") ? url + "&u=" + EyuPreference.I().getString("usessionid", "") + "&userId=" + mJyUser.getPersonid() + "&ticket=" + ticket
                : url + "?u=" + EyuPreference.I().getString("usessionid", "") + "&userId=" + mJyUser.getPersonid() + "&ticket=" + ticket;
    }

    /**
     * Requests a personal login value for the current user with personid and loginPlatformCode. On
     * result "000000" it stores that value and opens buildUrl(url) in X5BrowserActivity without a
     * title; for any other result it shows the server's desc as a toast. NEW_TASK lets
     * startActivity work from a context that is not an activity.
     */
    private void ssoLoigin(final String url) {
        final Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("personid", mJyUser.getPersonid());
        mapParams.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                ToastUtil.showToast(EyuApplication.context, error);
            }

            @Override
            public void OnEnd(String result) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    String returncode = jObject.getString("result");
                    if("000000".equals(returncode)){
                        ticket = jObject.getString("ticket");
                        Intent intent = new Intent(context, X5BrowserActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", buildUrl(url));
                        intent.putExtra("showTitle", false);
                        context.startActivity(intent);
                    }else{
                        String desc = jObject.getString("desc");
                        ToastUtil.showToast(EyuApplication.context, desc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        manager.startJsonLoad(HttpActions.GET_PERSON_TICKET, mapParams);
    }

    /**
     * Builds a dialog with a single delete action; tapping it closes the dialog and deletes the
     * message in the background. Title, message and divider are set to null so only the custom
     * view shows.
     */
    private void delHistoryDialog(final Message message) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
        View view = LayoutInflater.from(context).inflate(R.layout.msg_del_dialog_view, null);
        TextView del_tv = (TextView) view.findViewById(R.id.del_tv);
        del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                new DeleteTask().execute(message);
            }
        });

        dialogBuilder.setCustomView(view, context);
        dialogBuilder.withTitle(null)
                .withMessage(null)
                .withDividerColor(null)
                .show();
    }

    private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
        /**
         * Kept from doInBackground so onPostExecute knows which row to drop.
         */
        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {
            boolean success = false;
            if (params == null || params.length == 0) {
                return success;
            }
            message = params[0];
            DaoSession mDaoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = mDaoSession.getMessageDao();
            // Deletes by primary key, then syncs the history entry before reporting success.
            messageDao.deleteByKey(message.getId());

            updateHistoryTable(message);
            success = true;
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Removes the same object from the shared list, redraws the rows and posts the same
            // update bundle the activity uses.
            if (result) {
                if (messages != null && message != null) {
                    messages.remove(message);
                }
                notifyDataSetChanged();
                // 更新消息中心和会话界面
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
            }
        }
    }

    /**
     * Keeps the history entry in step after a deletion. It takes the content of the newest
     * remaining type-90 message (descending creation time, first row), then loads the first
     * type-90 history row. If no survey message remains, msg stays empty and that history row is
     * deleted; otherwise its content is replaced with the newest message's content. With no
     * history row, nothing changes.
     */
    private void updateHistoryTable(Message message) {
        if (message == null)
            return;
        EyuPreference.I().getUserType();
        DaoSession mDaoSession = EyuApplication.I.getDaoSession();
        MessageDao messageDao = mDaoSession.getMessageDao();
        QueryBuilder<Message> mQb = messageDao.queryBuilder();
        mQb.where(MessageDao.Properties.Type.eq(90));
        mQb.orderDesc(MessageDao.Properties.CreateTime);
        String msg = "";
        List<Message> tempList = mQb.list();
        if (tempList != null && tempList.size() > 0) {
            Message firstMsg = tempList.get(0);
            msg = firstMsg.getContent();
        }

        // 更新历史列表中对应的数据
        HistoryDao mHisdao = mDaoSession.getHistoryDao();
        QueryBuilder<Message> mHisQb = mHisdao.queryBuilder();
        mHisQb.where(MessageDao.Properties.Type.in(Integer.valueOf(90)));
        List<Message> historyMsg = mHisQb.list();
        if (historyMsg != null && historyMsg.size() > 0) {
            Message firstMsg = historyMsg.get(0);
            if (TextUtils.isEmpty(msg)) {
                mHisdao.delete(firstMsg);
            } else {
                firstMsg.setContent(msg);
                mHisdao.update(firstMsg);
            }
        }
    }

    private static final String REGEX_SCRIPT = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
    private static final String REGEX_STYLE = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
    private static final String REGEX_HTML = "<[^>]+>"; // 定义HTML标签的正则表达式
    private static final String REGEX_SPACE = "\\s*|\t|\r|\n";// 定义空格回车换行符

    /**
     * Holds a row's child views so getView looks them up once per inflated view.
     */
    class ViewHolder {
        public TextView time;
        public LinearLayout layoutMain;
        public TextView notifyContent;
        public TextView notifyTitle;
        public TextView status;
        public TextView num;
        public TextView tail;
    }

    /**
     * 获取图片显示参数配置
     */
    public static DisplayImageOptions displayOptions() {
        // Caches images in memory and on disk, applies EXIF orientation, and decodes to RGB_565,
        // which uses two bytes per pixel and has no alpha.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }
}
