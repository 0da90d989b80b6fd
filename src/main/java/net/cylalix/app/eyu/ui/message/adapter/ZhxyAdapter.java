/*
 * Binds a list of Zhxy notices to cards whose layout depends on whether an agent is set and on the
 * message type (oa, link or text), with the timestamp header hidden for items close in time to the
 * one above. Tapping a card or its detail link opens AppWebViewActivity on the message URL, with
 * the signed-in user's platform code and person id appended; long-pressing opens a delete dialog.
 * Confirming the dialog runs DeleteTask, which removes matching type-80 Message rows and refreshes
 * or drops the type-80 history entry. It then removes the item from the shown list and posts an
 * update Bundle on EventBus.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Zhxy;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class ZhxyAdapter extends BaseAdapter {

    private List<Zhxy> list;
    private Context context;
    private JyUser jyUser;
    /**
     * Kept as a field so DeleteTask can dismiss the dialog that started it.
     */
    private NiftyDialogBuilder dialogBuilder;

    public ZhxyAdapter(Context context) {
        super();
        this.context = context;
        // The user is read once, at construction, and supplies the query parameters that buildUrl
        // appends.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
    }

    /**
     * Replaces the list reference and redraws; DeleteTask later removes items from this same list
     * object.
     */
    public void setList(List<Zhxy> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    public int getCount() {
        return (list != null) ? list.size() : 0;
    }


    public Object getItem(int position) {
        return (list != null) ? list.get(position) : null;
    }


    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends the user's platform code and person id, using '&' when the URL already has a query
     * and '?' otherwise, so "page?x=1" becomes "page?x=1&platformCode=..&personId=..". Empty or
     * null input returns an empty string.
     */
    private String buildUrl(String baseUrl) {
        String murl = baseUrl;
        if (TextUtils.isEmpty(murl))
            return "";
        if (murl.contains("?"))
            murl += "&platformCode=" + jyUser.getPlatformCode() + "&personId=" + jyUser.getPersonid();
        else
            murl += "?platformCode=" + jyUser.getPlatformCode() + "&personId=" + jyUser.getPersonid();
        return murl;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // getView reads list directly, so it relies on getCount having returned a non-zero size
        // from a list that was set.
        final Zhxy zhxy = list.get(position);
        ViewHolderZHXY holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notify, null);
            holder = new ViewHolderZHXY();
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
            holder.formDetail = (LinearLayout) convertView.findViewById(R.id.layout_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderZHXY) convertView.getTag();
        }

        // Agent id 0 marks a notice without an app header: the icon, name and divider are hidden
        // and the card gets a 12dp right margin. Otherwise they show and the margin is 28dp. Both
        // branches set every view they toggle, because recycled rows carry the previous item's
        // state.
        if (zhxy.getAgentid()==0){
            holder.appIcon.setVisibility(View.GONE);
            holder.leftBlank.setVisibility(View.GONE);
            holder.divide.setVisibility(View.GONE);
            holder.appName.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DisplayUtil.dip2px(context, 12);
            holder.layoutMain.setLayoutParams(lp);
            holder.layoutMain.setBackgroundResource(R.drawable.selector_icon_notify_no_head_bg);
        }else {
            holder.appIcon.setVisibility(View.VISIBLE);
            holder.leftBlank.setVisibility(View.GONE);
            holder.divide.setVisibility(View.VISIBLE);
            holder.appName.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(zhxy.getAgentlogourl(), holder.appIcon, EyuApplication.defaultOptions(R.drawable.ico_user_default_small));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DisplayUtil.dip2px(context, 28);
            holder.layoutMain.setLayoutParams(lp);
            holder.layoutMain.setBackgroundResource(R.drawable.selector_icon_notify_bg);
        }

        ImageLoader.getInstance().displayImage(zhxy.getAgentlogourl(), holder.appIcon, EyuApplication.defaultOptions(R.drawable.ico_user_default_small));

        // The header time is hidden only when this item is later than the previous one by under a
        // minute: 10:00:00 then 10:00:30 gives 30000 ms, so it is hidden. Equal times (0), an
        // earlier time (negative) and position 0 always show it.
        long differ = 0;
        if (position > 0) {
            differ = list.get(position).getCreatetime() - list.get(position - 1).getCreatetime();
        }
        if (differ < 60*1000 && differ > 0) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(DateUtil.getDateStr(context, zhxy.getCreatetime()));
        }

        final String zhxyType = zhxy.getMsgtype();
        String appName = zhxy.getAgentname();
        String title = "";
        String contnet = "";
        String picUrl = "";
        List<Zhxy.OaBean.BodyBean.FormBean> formList = new ArrayList<>();
        // Only these three types fill the fields; oa also supplies form rows, and text puts its
        // content in the title and hides the detail link.
        if (zhxy.getMsgtype().equals("oa")) {
            title = zhxy.getOa().getBody().getTitle();
            contnet = zhxy.getOa().getBody().getContent();
            picUrl = zhxy.getOa().getBody().getImageurl();
            formList = zhxy.getOa().getBody().getForm();
            holder.lookdetail.setVisibility(View.VISIBLE);
        } else if (zhxy.getMsgtype().equals("link")) {
            Zhxy.LinkBean linkBean = zhxy.getLink();
            title = linkBean.getTitle();
            contnet = linkBean.getContent();
            picUrl = linkBean.getPicUrl();
            holder.lookdetail.setVisibility(View.VISIBLE);
        } else if (zhxy.getMsgtype().equals("text")) {
            title = zhxy.getText().getContent();
            holder.lookdetail.setVisibility(View.GONE);
        }

        holder.appName.setText(appName);
        holder.notifyTitle.setText(title);
        // An empty body or picture URL hides that view, so an oa or link item without one takes
        // less space. Text items always take these hidden branches, because their content and
        // picture stay empty.
        if (TextUtils.isEmpty(contnet)) {
            holder.notifyContent.setVisibility(View.GONE);
        } else {
            holder.notifyContent.setVisibility(View.VISIBLE);
            holder.notifyContent.setText(contnet);
        }
        if (!TextUtils.isEmpty(picUrl)) {
            holder.img.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(picUrl, holder.img, EyuApplication.defaultOptions(R.drawable.announcement_def));
        } else {
            holder.img.setVisibility(View.GONE);
        }

        String senderName = zhxy.getSendername();
        if (TextUtils.isEmpty(senderName)) {
            // Sender name, three spaces, then the creation time in WorkUtil.format3; with no
            // sender only the time shows.
            holder.tail.setText(WorkUtil.formatDate(zhxy.getCreatetime(), WorkUtil.format3));
        } else {
            holder.tail.setText(senderName + "   " + WorkUtil.formatDate(zhxy.getCreatetime(), WorkUtil.format3));
        }

        // Form rows are rebuilt on every bind, and a null or empty list hides the container.
        if (formList != null && formList.size() > 0) {
            holder.formDetail.setVisibility(View.VISIBLE);
            createFormLayout(formList, holder.formDetail);
        } else {
            holder.formDetail.setVisibility(View.GONE);
        }

        // Listeners are set on every bind, so the final zhxy they capture is the row's current
        // item rather than the one a recycled row last showed.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwordIntent(zhxyType, zhxy);
            }
        });
        holder.layoutMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delDialog(zhxy);
                return true;
            }
        });
        holder.lookdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwordIntent(zhxyType, zhxy);
            }
        });
        return convertView;
    }

    /**
     * Text messages return without opening anything. A type other than the three reaches the
     * activity with an empty title and, through buildUrl, an empty URL. An oa URL comes from the
     * message itself, a link URL from its link part.
     */
    private void forwordIntent(String zhxyType, Zhxy zhxy) {
        String title = "";
        String url = "";
        if (zhxyType.equals("oa")) {
            title = zhxy.getOa().getBody().getTitle();
            url = zhxy.getMessageUrl();
        } else if (zhxyType.equals("link")) {
            title = zhxy.getLink().getTitle();
            url = zhxy.getLink().getMessageUrl();
        } else if (zhxyType.equals("text")) {
            return;
        }
        Intent intent = new Intent(context, AppWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("isExciting", false);
        intent.putExtra("url", buildUrl(url));
        context.startActivity(intent);
    }

    /**
     * Each form entry becomes one inflated row with 10dp left, right and bottom margins and no top
     * margin. Existing children are removed first because the container comes from a recycled row.
     */
    private void createFormLayout(List<Zhxy.OaBean.BodyBean.FormBean> formList, LinearLayout resultScore) {
        int margin = DisplayUtil.dip2px(context, 10);
        LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLp.leftMargin = margin;
        linearLp.bottomMargin = margin;
        linearLp.rightMargin = margin;

        if (resultScore != null && resultScore.getChildCount() > 0)
            resultScore.removeAllViews();

        for (int k = 0; k < formList.size(); k++) {
            View view = createSingeFormView(formList.get(k));
            resultScore.addView(view, linearLp);
        }
    }

    private View createSingeFormView(Zhxy.OaBean.BodyBean.FormBean resultSubjec) {

        View scoreResultItem = LayoutInflater.from(context).inflate(R.layout.notify_socre_result_item, null);
        TextView subjectView = (TextView) scoreResultItem.findViewById(R.id.subject_title);

        TextView scoreView = (TextView) scoreResultItem.findViewById(R.id.subject_score);
        // The key goes in the subject column and the value in the score column, with a fixed text
        // colour.
        subjectView.setText(resultSubjec.getKey());
        scoreView.setText(resultSubjec.getValue());
        scoreView.setTextColor(0xFF212121);
        return scoreResultItem;
    }

    /**
     * Each long press fetches the builder again and wires its delete label to start a new
     * DeleteTask for this item. The dialog shows only the custom view, with no title, message or
     * divider colour.
     */
    private void delDialog(final Zhxy zhxy) {
        dialogBuilder = NiftyDialogBuilder.getInstance(context);
        View view = LayoutInflater.from(context).inflate(R.layout.msg_del_dialog_view, null);
        TextView del_tv = (TextView) view.findViewById(R.id.del_tv);
        del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteTask().execute(zhxy);
            }
        });
        dialogBuilder.setCustomView(view, context);
        dialogBuilder.withTitle(null)
                .withMessage(null)
                .withDividerColor(null)
                .show();
    }

    /**
     * Deletes a notice off the main thread, then updates the shown list on it; the field carries
     * the item from doInBackground to onPostExecute.
     */
    private class DeleteTask extends AsyncTask<Zhxy, Void, Boolean> {
        Zhxy zhxy = null;

        @Override
        protected Boolean doInBackground(Zhxy... params) {

            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            zhxy = params[0];
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            // Matches rows of type 80 whose MsgId equals the notice's msgid. All of them are
            // deleted in one transaction, and finding none is not an error.
            mQb.where(mQb.and(MessageDao.Properties.Type.eq(80), MessageDao.Properties.MsgId.eq(zhxy.getMsgid())));
            List<Message> messages = mQb.list();
            if (messages != null && messages.size() > 0) {
                messageDao.deleteInTx(messages);
            }
            updateHistoryTable(zhxy);
            // The result is always true, so onPostExecute always removes the item and dismisses
            // the dialog.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // Removes the item from the adapter's list by object equality, then refreshes. The
                // EventBus Bundle below is posted whatever the result, telling listeners the
                // history table changed.
                list.remove(zhxy);
                notifyDataSetChanged();
                if (dialogBuilder != null && dialogBuilder.isShowing()) dialogBuilder.dismiss();
            }
            Bundle bundle = new Bundle();
            bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
            bundle.putString("operate", "update");
            bundle.putString("table", "history");
            EventBus.getDefault().post(bundle);
        }

        /**
         * Looks up the newest remaining type-80 message by CreateTime and copies its content into
         * the first type-80 history row. When none remain, or the newest has empty content, that
         * history row is deleted instead. Deleting the only notice therefore leaves msg empty and
         * removes the history entry.
         */
        private void updateHistoryTable(Zhxy message) {

            if (message != null) {

                List<Integer> inValues = new ArrayList<>();
                inValues.clear();
                inValues.add(80);
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                QueryBuilder<Message> mQb = messageDao.queryBuilder();
                mQb.where(MessageDao.Properties.Type.in(inValues));
                mQb.orderDesc(MessageDao.Properties.CreateTime);
                List<Message> tempList = mQb.list();
                String msg = "";
                if (tempList != null && tempList.size() > 0) {
                    Message firstMsg = tempList.get(0);
                    msg = firstMsg.getContent();
                }

                HistoryDao historyDao = daoSession.getHistoryDao();
                QueryBuilder<Message> mHistoryQb = historyDao.queryBuilder();
                mHistoryQb.where(MessageDao.Properties.Type.in(80));
                List<Message> historyMsg = mHistoryQb.list();
                if (historyMsg != null && historyMsg.size() > 0) {
                    Message firstMsg = historyMsg.get(0);
                    if (TextUtils.isEmpty(msg)) {
                        historyDao.delete(firstMsg);
                    } else {
                        firstMsg.setContent(msg);
                        historyDao.update(firstMsg);
                    }
                }
            }
        }
    }


    class ViewHolderZHXY {
        public RoundedImageView appIcon;
        public TextView time;
        public TextView appName;
        public TextView notifyTitle;
        public ImageView img;
        public TextView notifyContent;
        public TextView attach;
        public LinearLayout layoutMain;
        public TextView tail;
        public LinearLayout lookdetail;
        public LinearLayout formDetail;
        public View divide;
        public View leftBlank;
    }
}
