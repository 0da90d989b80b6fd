/*
 * Shows stored notification messages of types 8, 28, 9, 19 and 84 as list rows and opens their
 * detail screens on tap. getView parses each message's JSON content by type, through getKeyValue,
 * getSenderName and getResultList or, for type 84, through Gson into Zhxy. It then fills a
 * recycled ViewHolder with header, title, body, sender and date, picture and score rows. Taps
 * start a detail activity chosen by type, and most paths log an event through notifyStatistics. A
 * long press opens a delete dialog whose DeleteTask removes the message from the database,
 * rewrites the first type 16 history row, then drops it from the shared list and posts an update
 * Bundle on EventBus.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AppResultScore;
import net.cylalix.app.eyu.entity.AppResultSubjectList;
import net.cylalix.app.eyu.entity.Zhxy;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppClassDetailActivity;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.app.ClassNotifyDetailActivity;
import net.cylalix.app.eyu.ui.app.ResultDetailActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.ClassNotifyBoxDetailActivity;
import net.cylalix.app.eyu.ui.message.SchoolNofityActivity;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HTMLUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyCenterAdapter extends BaseAdapter {

    /**
     * Matches any single tag from < to the next >; delHTMLTag applies it only after script and
     * style blocks are already gone.
     */
    private static final String REGEX_HTML = "<[^>]+>"; // 定义HTML标签的正则表达式

    /**
     * The first alternative \s* also matches whole whitespace runs, so replaceAll with it strips
     * every space, tab and line break, and "a b" becomes "ab"; the later alternatives are already
     * covered by it.
     */
    private static final String REGEX_SPACE = "\\s*|\t|\r|\n";// 定义空格回车换行符

    /**
     * The match is lazy and [\s\S] spans line breaks, so each script element is removed up to its
     * own first closing tag; REGEX_STYLE does the same for style elements.
     */
    private static final String REGEX_SCRIPT = "<script[^>]*?>[\\s\\S]*?<\\/script>";
    private static final String REGEX_STYLE = "<style[^>]*?>[\\s\\S]*?<\\/style>";

    private Context context;
    /**
     * Holds the caller's list itself, not a copy made here; DeleteTask removes entries from it, so
     * the caller sees the removal too.
     */
    private List<Message> messages;

    /**
     * Scratch value written on every type 9 bind; getView copies it into the final local
     * scoreClick so each row's listeners keep the value from their own bind rather than from a
     * later row.
     */
    private boolean isScoreClick;


    public NotifyCenterAdapter(Context context, List<Message> msges) {
        this.context = context;
        this.messages = msges;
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
        // Row ids are the positions, so they shift after a delete removes an earlier row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Message message = (Message) getItem(position);
        // Rows are recycled: a null convertView is inflated once and its views cached in a
        // ViewHolder tag, otherwise the cached holder is reused, so each visibility and text below
        // is set on both branches to clear what a previous message left.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notify,
                    null);
            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout) convertView.findViewById(R.id.layout_main);
            holder.appIcon = (RoundedImageView) convertView.findViewById(R.id.img_appicon);
            holder.divide = convertView.findViewById(R.id.view_divide);
            holder.leftBlank = convertView.findViewById(R.id.view_leftblank);
            holder.time = (TextView) convertView.findViewById(R.id.text_time);
            holder.appName = (TextView) convertView.findViewById(R.id.text_appname);
            holder.notifyTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.img = (ImageView) convertView.findViewById(R.id.img_pic);
            holder.notifyContent = (TextView) convertView.findViewById(R.id.text_content);
            holder.attach = (TextView) convertView.findViewById(R.id.text_attach);
            holder.tail = (TextView) convertView.findViewById(R.id.text_tail);
            holder.lookdetail = (LinearLayout) convertView.findViewById(R.id.layout_lookdetail);
            holder.scoreDetail = (LinearLayout) convertView.findViewById(R.id.layout_score);
            holder.mWebContent = (WebView) convertView.findViewById(R.id.web_header_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final int type = message.getType();
        long createTime = message.getCreateTime();
        long readTime = message.getReadTime();
        long differ = message.getDifferTime();
        // Hides the time header when getDifferTime is positive and under 60 000 ms; e.g. 30 000
        // hides it, while 0 or 90 000 shows createTime formatted by DateUtil.
        if(differ < 60 * 1000 && differ > 0) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(DateUtil.getDateStr(context, createTime));
        }
        // Declared final without a value so it can be assigned once below and still be captured by
        // the click listeners.
        final String notifyId;
        final String content = message.getContent();
        String appName = "";
        String photoUri = "drawable://main_class_ico";

        String title = "";

        String des = "";
        String senderName = "";
        String picUrl = "";

        // Only type 9 fills it; getResultList returns an empty list rather than null when data is
        // missing.
        List<AppResultSubjectList> appResultSubjectLists = new ArrayList<>();
        switch(type) {
            // Types 8 and 28 are displayed alike; only their click targets differ further down.
            case 8:
            case 28:
                appName = "班级通知";
                photoUri = "drawable://main_class_ico";
                title = getKeyValue(content, "title");
                des = getKeyValue(content, "content");
                senderName = getKeyValue(content, "senderName");
                break;
            case 9:
                appName = "成绩通知";
                photoUri = "drawable://main_chengji_ico";
                title = getKeyValue(content, "title");
                // getSenderName performs the same lookup and fallbacks as getKeyValue.
                senderName = getSenderName(content, "senderName");
                // The newsubject array holds the per-subject scores that createScoreLayout draws
                // inline.
                appResultSubjectLists = getResultList(content, "newsubject");
                break;

            case 19:
                appName = "学校通知";
                photoUri = "drawable://ico_school_notify";
                title = getKeyValue(content, "title");
                des = getKeyValue(content, "content");
                senderName = getKeyValue(content, "senderName");
                break;
            case 84: {
                appName = "学校通知";
                photoUri = "drawable://ico_school_notify";
                // Type 84 content is parsed whole by Gson into Zhxy, and its notice supplies
                // title, body, publisher and picture, so the content must deserialize with a
                // notice object.
                Zhxy zhxy = new Gson().fromJson(content, Zhxy.class);
                title = zhxy.getNotice().getTitle();
                des = zhxy.getNotice().getContent();
                senderName = zhxy.getNotice().getPublisher();
                picUrl = zhxy.getNotice().getPicUrl();
                // noticeType relabels the row: "0" school, "1" class, "5" system message; any
                // other or empty value keeps the school defaults. Both the name and icon views are
                // hidden for type 84 by the branch below anyway.
                String noticeType = zhxy.getNotice().getNoticeType();
                if (!TextUtils.isEmpty(noticeType)) {
                    if ("0".equals(noticeType)) {
                        appName = "学校通知";
                        photoUri = "drawable://ico_school_notify";
                    } else if ("1".equals(noticeType)) {
                        appName = "班级通知";
                        photoUri = "drawable://main_class_ico";
                    } else if ("5".equals(noticeType)) {
                        appName = "系统消息";
                        photoUri = "drawable://main_sys_ico";
                    }
                }
                break;
            }
            default:
                break;
        }

        // Types 84 and 9 get a headless card: no icon, blank, divider or name, a 12dp right margin
        // and the no-head background; other types show the header with a 28dp margin.
        if(type == 84 || type == 9) {
            holder.appIcon.setVisibility(View.GONE);
            holder.leftBlank.setVisibility(View.GONE);
            holder.divide.setVisibility(View.GONE);
            holder.appName.setVisibility(View.GONE);

            // Margins are set on every bind because a recycled row may still carry the other
            // layout's margin and background.
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DisplayUtil.dip2px(context, 12);
            holder.layoutMain.setLayoutParams(lp);
            holder.layoutMain.setBackgroundResource(R.drawable.selector_icon_notify_no_head_bg);

        } else {
            holder.appIcon.setVisibility(View.VISIBLE);
            holder.leftBlank.setVisibility(View.GONE);
            holder.divide.setVisibility(View.VISIBLE);
            holder.appName.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DisplayUtil.dip2px(context, 28);
            holder.layoutMain.setLayoutParams(lp);
            holder.layoutMain.setBackgroundResource(R.drawable.selector_icon_notify_bg);
        }

        // HTMLUtil.rollbackReplaceTag is applied to name and title before display, as it is to
        // plain-text bodies below.
        String strappname = HTMLUtil.rollbackReplaceTag(appName);
        String strnotifyTitle = HTMLUtil.rollbackReplaceTag(title);
        holder.appName.setText(strappname);
        holder.notifyTitle.setText(strnotifyTitle);

        // An empty body hides both body views; otherwise contentIsHtml picks the WebView for
        // markup or the TextView for plain text, and each branch hides the other view so a
        // recycled row shows only one.
        if (TextUtils.isEmpty(des)){
            holder.notifyContent.setVisibility(View.GONE);
            holder.mWebContent.setVisibility(View.GONE);
        } else {
            holder.notifyContent.setVisibility(View.VISIBLE);
            if (contentIsHtml(des)){
                holder.notifyContent.setVisibility(View.GONE);
                holder.mWebContent.setVisibility(View.VISIBLE);
                // The body is loaded with no base URL and no history URL.
                holder.mWebContent.loadDataWithBaseURL(null, des, "text/html",  "charset=UTF-8", null);
            } else {
                holder.mWebContent.setVisibility(View.GONE);
                holder.notifyContent.setVisibility(View.VISIBLE);
                holder.notifyContent.setText(HTMLUtil.rollbackReplaceTag(des));
            }
        }

        // The tail reads sender, three spaces, then the date in WorkUtil.format3, or just the date
        // when no sender is known.
        if (TextUtils.isEmpty(senderName)) {
            holder.tail.setText(WorkUtil.formatDate(message.getCreateTime(), WorkUtil.format3));
        } else {
            holder.tail.setText(senderName + "   " + WorkUtil.formatDate(message.getCreateTime(), WorkUtil.format3));
        }


        // The header icon is loaded with displayOptions even for types 84 and 9, where its view is
        // hidden.
        ImageLoader.getInstance().displayImage(photoUri, holder.appIcon,
                displayOptions());

        // Only type 84 sets picUrl, so other types always hide the picture; announcement_def is
        // handed to the default options for this load.
        if (TextUtils.isEmpty(picUrl)) {
            holder.img.setVisibility(View.GONE);
        } else {
            holder.img.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(picUrl, holder.img, EyuApplication.defaultOptions(R.drawable.announcement_def));
        }

        // Type 9 rows never show the look-detail link. With subjects, scores are drawn inline and
        // scoreClick is false, so a tap does nothing; with none, the section hides and a tap opens
        // ResultDetailActivity. E.g. two subjects give two score rows.
        if (type == 9) {
            holder.lookdetail.setVisibility(View.GONE);
            if(appResultSubjectLists != null && appResultSubjectLists.size() > 0){
                holder.scoreDetail.setVisibility(View.VISIBLE);
                createScoreLayout(appResultSubjectLists, holder.scoreDetail);
                isScoreClick = false;
            } else {
                holder.scoreDetail.setVisibility(View.GONE);
                isScoreClick = true;
            }

        } else {
            holder.lookdetail.setVisibility(View.VISIBLE);
            holder.scoreDetail.setVisibility(View.GONE);
        }
        final boolean scoreClick = isScoreClick;


        // Read for every type from the raw content, though only types 8 and 28 pass it on; content
        // that is not JSON makes getKeyValue return the whole content here.
        notifyId = getKeyValue(content, "classnotificationid");

        // Chooses the target by type; types not listed, and type 9 rows with inline scores, do
        // nothing on tap.
        holder.layoutMain.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(type == 84) {

                    Zhxy zhxy = new Gson().fromJson(content,Zhxy.class);
                    String msgId = zhxy.getNotice().getNoticeMsgId();

                    Log.d("T9", " msgId = " + msgId);
                    // A non-empty noticeMsgId opens the message-box detail; otherwise the notice's
                    // appMessageUrl opens in AppWebViewActivity under the title 详情.
                    if (!TextUtils.isEmpty(msgId)) {

                        String self_sender = message.getSubTypeName();
                        Log.d("T9", " self = " + message.getSubTypeName());
                        Intent intent = new Intent(context, ClassNotifyBoxDetailActivity.class);
                        // msgId must be a decimal integer string; Integer.valueOf throws
                        // NumberFormatException otherwise.
                        intent.putExtra("id", Integer.valueOf(msgId));
                        // self_sender is true only when the subtype name is exactly "self"; null
                        // or empty gives false.
                        intent.putExtra("self_sender", TextUtils.isEmpty(self_sender) ? false : self_sender.equals("self") ? true : false );
                        intent.putExtra("from_into", 2);
                        context.startActivity(intent);
                        notifyStatistics("action_notice_new_class");
                    } else {
                        Intent intent = new Intent(context, AppWebViewActivity.class);
                        intent.putExtra("title", "详情");
                        intent.putExtra("isExciting",false);

                        intent.putExtra("url",zhxy.getNotice().getAppMessageUrl());
                        context.startActivity(intent);
                        notifyStatistics("action_notice_detail");
                    }

                } else if(type == 19) {
                    Intent intent = new Intent(context, SchoolNofityActivity.class);
                    // The whole Message goes in as an extra, which compiles only because Message
                    // is Serializable or Parcelable.
                    intent.putExtra("message", message);
                    context.startActivity(intent);
                    notifyStatistics("action_notice_school");

                } else if(type == 28) {
                    Intent intent = new Intent(context, ClassNotifyDetailActivity.class);
                    intent.putExtra("from_type", 0);
                    intent.putExtra("id", notifyId);
                    intent.putExtra("message",message);
                    context.startActivity(intent);
                    notifyStatistics("action_notice_class");

                } else if (type == 8) {
                   Intent intent = new Intent(context, AppClassDetailActivity.class);
                   // notifyId is the value of "classnotificationid", the id of the notice to load.
                   intent.putExtra("id", notifyId);
                   intent.putExtra("content", content);
                   context.startActivity(intent);
                   notifyStatistics("action_notice_class");
               } else if (type == 9 && scoreClick) {
                    // Reached only when the row has no inline scores; a fresh AppResultScore
                    // carries scoreid and title from the content to ResultDetailActivity.
                    AppResultScore item = new AppResultScore();
                    Intent intent = new Intent(context, ResultDetailActivity.class);
                   item.setScoreviewid(getKeyValue(content, "scoreid"));
                   item.setTitle(getKeyValue(content, "title"));
                   intent.putExtra("appResultScore", item);
                   context.startActivity(intent);
                   notifyStatistics("action_notice_score");
                }

            }
        });

        // Returning true consumes the long press so no click follows; deletion happens only if the
        // dialog's delete text is tapped.
        holder.layoutMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                delHistoryDialog(message);
                return true;
            }
        });

        // Repeats the row click logic for the look-detail link; the one difference is that its
        // type 84 message-box path records no statistic.
        holder.lookdetail.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type == 84) {
                    Zhxy zhxy = new Gson().fromJson(content,Zhxy.class);
                    String msgId = zhxy.getNotice().getNoticeMsgId();

                    Log.d("T9", " msgId = " + msgId);
                    if (!TextUtils.isEmpty(msgId)) {

                        String self_sender = message.getSubTypeName();
                        Log.d("T9", " self = " + message.getSubTypeName());
                        Intent intent = new Intent(context, ClassNotifyBoxDetailActivity.class);
                        intent.putExtra("id", Integer.valueOf(msgId));
                        intent.putExtra("self_sender", TextUtils.isEmpty(self_sender) ? false : self_sender.equals("self") ? true : false );
                        intent.putExtra("from_into", 2);
                        context.startActivity(intent);

                    } else {
                        Intent intent = new Intent(context, AppWebViewActivity.class);
                        intent.putExtra("title", "详情");
                        intent.putExtra("isExciting",false);

                        intent.putExtra("url",zhxy.getNotice().getAppMessageUrl());
                        context.startActivity(intent);
                        notifyStatistics("action_notice_detail");
                    }

                } else if(type == 19) {
                    Intent intent = new Intent(context, SchoolNofityActivity.class);
                    intent.putExtra("message", message);
                    context.startActivity(intent);
                    notifyStatistics("action_notice_school");

                } else if(type == 28) {
                    Intent intent = new Intent(context, ClassNotifyDetailActivity.class);
                    intent.putExtra("from_type", 0);
                    intent.putExtra("id", notifyId);
                    intent.putExtra("message",message);
                    context.startActivity(intent);
                    notifyStatistics("action_notice_class");

                } else if (type == 8) {
                    Intent intent = new Intent(context, AppClassDetailActivity.class);
                    intent.putExtra("id", notifyId);
                    intent.putExtra("content", content);
                    context.startActivity(intent);
                    notifyStatistics("action_notice_class");
                } else if (type == 9 && scoreClick) {
                    AppResultScore item = new AppResultScore();
                    Intent intent = new Intent(context, ResultDetailActivity.class);
                    item.setScoreviewid(getKeyValue(content, "scoreid"));
                    item.setTitle(getKeyValue(content, "title"));
                    intent.putExtra("appResultScore", item);
                    context.startActivity(intent);
                    notifyStatistics("action_notice_score");
                }

            }
        });
        return convertView;
    }

    /**
     * Each tap is logged as the action_notice event with the target kind under the type key, e.g.
     * action_notice_score for a score notice.
     */
    private void notifyStatistics(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        UmengEvent.addEvent(context, "action_notice", map);
    }

    /**
     * Clears old children first, since a recycled row may still hold another message's score
     * views, then adds one item per subject sharing a 10dp left, bottom and right margin. root
     * must be non-null.
     */
    private void createScoreLayout(List<AppResultSubjectList> scoreList, LinearLayout root) {
        int margin = DisplayUtil.dip2px(context, 10);
        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childLp.leftMargin = margin;
        childLp.bottomMargin = margin;
        childLp.rightMargin = margin;

        if (root != null && root.getChildCount() > 0) {
            root.removeAllViews();
        }
        for (int i = 0; i < scoreList.size(); i++) {
            root.addView(createSingeScoreView(scoreList.get(i)), childLp);
        }

    }

    private View createSingeScoreView( AppResultSubjectList resultSubjec) {
        // Inflates one subject and score pair; the score is drawn in a fixed opaque colour.
        View scoreResultItem = LayoutInflater.from(context).inflate(R.layout.notify_socre_result_item, null);
        TextView subjectView = (TextView)scoreResultItem.findViewById(R.id.subject_title);
        TextView scoreView = (TextView)scoreResultItem.findViewById(R.id.subject_score);
        subjectView.setText(resultSubjec.getName());
        scoreView.setText(resultSubjec.getScore());
        scoreView.setTextColor(0xFFFD9C9F);
        return scoreResultItem;
    }

    private void delHistoryDialog(final Message message) {
        // Builds a confirmation dialog from msg_del_dialog_view with title, message and divider
        // colour cleared; only tapping del_tv dismisses it and starts DeleteTask.
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
        View view = LayoutInflater.from(context).inflate(R.layout.msg_del_dialog_view,
                null);
        TextView del_tv = (TextView) view.findViewById(R.id.del_tv);

        del_tv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
                new DeleteTask().execute(message);
            }
        });

        dialogBuilder.setCustomView(view, context);

        dialogBuilder.withTitle(null)
                .withMessage(null).withDividerColor(null).show();
    }

    /**
     * doInBackground deletes the row by id and rewrites the history row off the UI thread;
     * onPostExecute then drops it from messages and refreshes the list. The message field carries
     * the argument from one step to the other.
     */
    private class DeleteTask extends AsyncTask<Message,Integer,Boolean>{
        Message message = null;
        @Override
        protected Boolean doInBackground(Message... params) {
            // With no argument the result is false, so onPostExecute changes nothing.
            if (params == null || params.length == 0) {
                return false;
            }
            message = params[0];
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            messageDao.deleteByKey(message.getId());
            // Runs after the delete so the newest remaining notice, not the deleted one, is chosen
            // for the history row.
            updateHistoryTable(message);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (messages != null && message != null) {
                    // Removed by the instance passed to execute, which came from getItem, so the
                    // same object is in the list.
                    messages.remove(message);
                }
                notifyDataSetChanged();
                // After the list is redrawn, this Bundle tells EventBus subscribers that the
                // history table was updated.
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
            }
        }
    }

    /**
     * Rewrites the first type 16 history row: its content becomes the newest remaining message of
     * types 8, 28, 9, 19 or 84, or, when none remain, a prompt that mentions scores only for
     * parent and student users.
     */
    private void updateHistoryTable(Message message) {
        if (message != null) {
            // currentUserType must be non-null, since equals is called on it in the fallback.
            String currentUserType = EyuPreference.I().getUserType();
            List<Integer> inValues = new ArrayList<>();
            inValues.clear();
            inValues.add(8);
            inValues.add(28);
            inValues.add(9);
            inValues.add(19);
            inValues.add(84);
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.Type.in(inValues));
            // Ordered newest first, so index 0 is the latest remaining notice.
            mQb.orderDesc(MessageDao.Properties.CreateTime);
            List<Message> tempList = mQb.list();
            String msg = "";
            if (tempList != null && tempList.size() > 0) {
                Message firstMsg = tempList.get(0);
                msg = firstMsg.getContent();
            } else {
                if (currentUserType.equals(UserType.PARENT.toString()) || currentUserType.equals(UserType.STUDENT.toString())) {
                    msg = "点击查看班级、成绩、学校等通知";
                }else{
                    msg = "点击查看班级、学校等通知";
                }
            }

            // msg is empty only when the newest message has empty content; then the history row is
            // left as it is.
            if (!TextUtils.isEmpty(msg)) {
                HistoryDao historyDao = daoSession.getHistoryDao();
                QueryBuilder<Message> mHistoryQb = historyDao.queryBuilder();
                // Only the first type 16 row is updated; with none, nothing is written.
                mHistoryQb.where(MessageDao.Properties.Type.in(16));
                List<Message> historyMsg = mHistoryQb.list();
                if (historyMsg != null && historyMsg.size() > 0) {
                    Message firstMsg = historyMsg.get(0);

                    firstMsg.setContent(msg);
                    // The subtype is set to "16" only for the two fixed prompt texts; a message's
                    // own content leaves the subtype unchanged.
                    if ((!TextUtils.isEmpty(msg) && msg.equals("点击查看消息内容")) || (!TextUtils.isEmpty(msg) && msg.equals("点击查看班级、成绩、学校等通知"))) {
                        firstMsg.setSubType("16");
                    }
                    historyDao.update(firstMsg);
                }
            }
        }
    }

    /**
     * Child views looked up once per inflated row and stored in its tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        public LinearLayout layoutMain;
        public View leftBlank;
        public RoundedImageView appIcon;
        public View divide;
        public TextView time;
        public TextView appName;
        public TextView notifyTitle;
        public ImageView img;
        public TextView notifyContent;
        public TextView attach;
        public TextView tail;
        public LinearLayout lookdetail;
        public LinearLayout scoreDetail;
        public WebView mWebContent;
    }

    /**
     * Options for the header icon: memory and disk caching, EXIF orientation honoured, and RGB_565
     * decoding, which uses 2 bytes per pixel instead of 4 and drops alpha.
     */
    public static DisplayImageOptions displayOptions() {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        return builder.build();
    }

    /**
     * Returns the string under key, or "" when missing or empty. Non-JSON content comes back
     * unchanged, and null or empty content is returned as is; e.g. {"title":"A"} with key
     * senderName gives "", while plain text gives that text.
     */
    private String getKeyValue(String params, String key) {
        String keyValue = params;

        if(TextUtils.isEmpty(params)) {
            return keyValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            if(jsonObject != null) {
                keyValue = jsonObject.optString(key);
                if (TextUtils.isEmpty(keyValue)) {
                    keyValue = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return keyValue;
    }

    /**
     * Returns the first element of the array under key as a string, or a single space when content
     * is empty, parsing fails, the key is absent or the array is empty.
     */
    private String getSubject(String params, String key) {
        String keyValue = " ";

        if(TextUtils.isEmpty(params)) {
            return keyValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            if(jsonObject != null) {


                JSONArray subject = jsonObject.optJSONArray(key);
                if(subject != null && subject.length() != 0) {
                    keyValue = subject.optString(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return keyValue;
    }

    /**
     * Same lookup and fallbacks as getKeyValue.
     */
    private String getSenderName(String params, String key) {
        String keyValue = params;

        if(TextUtils.isEmpty(params)) {
            return keyValue;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            if(jsonObject != null) {
                keyValue = jsonObject.optString(key);
                if (TextUtils.isEmpty(keyValue)) {
                    keyValue = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return keyValue;
    }

    /**
     * Builds one AppResultSubjectList per array element under key, reading name and score by
     * optString so missing fields become "". Each element must be a JSON object. Empty content, a
     * missing array or a parse error gives an empty list; e.g. [{"name":"Math","score":"90"}]
     * gives one entry Math/90.
     */
    private List<AppResultSubjectList> getResultList(String params, String key) {
        List<AppResultSubjectList> appResultSubjectLists = new ArrayList<>();

        if(TextUtils.isEmpty(params)) {
            return appResultSubjectLists;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            if(jsonObject != null) {
                JSONArray subjectArray = jsonObject.optJSONArray(key);
                if(subjectArray != null) {
                    for(int i = 0; i < subjectArray.length(); i ++) {
                        JSONObject jObject = subjectArray.optJSONObject(i);
                        AppResultSubjectList appResultSubjectList = new AppResultSubjectList();
                        appResultSubjectList.setName(jObject.optString("name"));
                        appResultSubjectList.setScore(jObject.optString("score"));
                        appResultSubjectLists.add(appResultSubjectList);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appResultSubjectLists;
    }


    /**
     * Treats text as HTML only if it has both "<" and "</"; e.g. "<p>x</p>" counts as HTML, while
     * "a < b" or a lone "<br/>" stays plain text.
     */
    public static boolean contentIsHtml(String string){
        if (!TextUtils.isEmpty(string) && string.contains("<") && string.contains("</")){
            return true;
        }
        return false;
    }
    /**
     * @param htmlStr
     * @return 删除Html标签
     */
    public static String delHTMLTag(String htmlStr) {
        // Order matters: script and style blocks go first with their contents, then the tag
        // pattern strips remaining tags, then all whitespace; e.g. "<p>a b</p><script>x</script>"
        // becomes "ab". Patterns are compiled anew on each call.
        Pattern p_script = Pattern.compile(REGEX_SCRIPT, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll(""); // 过滤script标签

        Pattern p_style = Pattern.compile(REGEX_STYLE, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll(""); // 过滤style标签

        Pattern p_html = Pattern.compile(REGEX_HTML, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); // 过滤html标签

        Pattern p_space = Pattern.compile(REGEX_SPACE, Pattern.CASE_INSENSITIVE);
        Matcher m_space = p_space.matcher(htmlStr);

        htmlStr = m_space.replaceAll(""); // 过滤空格回车标签
        return htmlStr.trim(); // 返回文本字符串
    }
}
