/*
 * Shows message-box entries in one of two modes picked by the constructor's type: 1 is the
 * received box, any other value is the sent box. Each row's body is read from the "text" field of
 * the entry's JSON content and, when it looks like HTML, stripped of tags before display. Received
 * rows show an unread red point, the sender and a confirmation state. Sent rows show the
 * recipients and a delete button whose confirm dialog calls MessageBoxManager and then removes the
 * entry from the list. Tapping any row opens ClassNotifyBoxDetailActivity with the mode, an entry
 * flag and the bean.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.MessageBoxBean;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.ClassNotifyBoxDetailActivity;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HTMLUtil;
import net.cylalix.app.eyu.widget.AutoScaleTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBoxAdapter extends ArchivesAutoLoadAdapter<MessageBoxBean.DataBean>{

    private Context mContext;
    private List<MessageBoxBean.DataBean> mList;
    private LayoutInflater mLayoutInflater;
    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
     */
    private static final long EXPIRED_TIME = 2 * 60 * 60 * 1000;
    private int boxType;

    /**
     * Script and style blocks are removed with their contents, before the generic tag pattern
     * runs. Otherwise that pattern would strip only the tags and leave the inner code as text.
     */
    private static final String REGEX_SCRIPT = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
    private static final String REGEX_STYLE = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
    private static final String REGEX_HTML = "<[^>]+>"; // 定义HTML标签的正则表达式
    /**
     * Because the first alternative \s* also matches the empty string, replaceAll with this
     * pattern removes every whitespace character, including spaces between words; for example, "a
     * b" becomes "ab".
     */
    private static final String REGEX_SPACE = "\\s*|\t|\r|\n";// 定义空格回车换行符

    public MessageBoxAdapter(Context context, List<MessageBoxBean.DataBean> list, int type){

        super(context, list);

        this.mContext = context;
        this.mList = list;
        this.boxType = type;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference and redraws. Later deletes remove from whichever list was set
     * last.
     */
    public void setData(List<MessageBoxBean.DataBean> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public MessageBoxBean.DataBean getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.message_box_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_name);
            holder.receive_name = (TextView) convertView.findViewById(R.id.send_tv_name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.sendName = (TextView) convertView.findViewById(R.id.send_name);
            holder.sendName2 = (TextView) convertView.findViewById(R.id.send_name2);
            holder.isDone = (TextView) convertView.findViewById(R.id.done);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.del = (TextView) convertView.findViewById(R.id.del);
            holder.redpoint = (AutoScaleTextView) convertView.findViewById(R.id.red_point);
            holder.root = (LinearLayout) convertView.findViewById(R.id.layout_root);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The entry is read after the holder is resolved, so recycled rows are fully rebound to
        // this position.
        MessageBoxBean.DataBean dataBean = mList.get(position);

        // Content is a JSON object whose "text" field holds the body. If parsing fails or the
        // field is missing, the exception is swallowed and the content view keeps whatever text it
        // already had.
        try {
            JSONObject jsonObject = new JSONObject(dataBean.getContent());
            String desc = jsonObject.getString("text");
            // Text that passes contentIsHtml is stripped with delHTMLTag, then run through
            // Html.fromHtml so entities left in the text are decoded.
            if(contentIsHtml(desc)){
                holder.content.setText(Html.fromHtml(delHTMLTag(desc)));
            }else{
                holder.content.setText(desc);
            }
        } catch (Exception e) {
        }
        // publishDate is in seconds. Multiplying by the long 1000L turns it into milliseconds
        // without int overflow.
        holder.time.setText(DateUtil.getDateStr(mContext,dataBean.getPublishDate() * 1000L));
        if(boxType == 1){  // 收

            int isRead = dataBean.getIsRead();
            // Unread (0) shows the red point and puts the title in the title view. Any other value
            // hides both and shows the title in receive_name instead, so the two views swap roles
            // by read state.
            if(isRead == 0){
                holder.redpoint.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(HTMLUtil.rollbackReplaceTag(dataBean.getTitle()));
                holder.receive_name.setVisibility(View.GONE);
            }else{
                holder.redpoint.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                holder.receive_name.setText(HTMLUtil.rollbackReplaceTag(dataBean.getTitle()));
                holder.receive_name.setVisibility(View.VISIBLE);
            }
            holder.del.setVisibility(View.GONE);
            holder.sendName.setVisibility(View.VISIBLE);
            holder.sendName.setText("发送人：");
            holder.sendName2.setText(dataBean.getPublisherName());
            // The confirmation label is shown only when confirmation is required. isConfirm 0
            // gives a red "待确认" (pending) and 1 a grey "已确认" (confirmed). Other values leave the
            // label's earlier text and colour in place.
            if(dataBean.getNeedConfirm() == 1){
                holder.isDone.setVisibility(View.VISIBLE);
                int readStatus = dataBean.getIsConfirm();
                if(readStatus == 0){
                    holder.isDone.setText("待确认");
                    holder.isDone.setTextColor(Color.RED);
                }else if(readStatus == 1){
                    holder.isDone.setText("已确认");
                    holder.isDone.setTextColor(Color.GRAY);
                }
            }else{
                holder.isDone.setVisibility(View.GONE);
            }
        }else{  // 发
            holder.redpoint.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);

            holder.receive_name.setVisibility(View.VISIBLE);
            // In sent mode, the title is set as it is, without the rollbackReplaceTag pass used in
            // received mode.
            holder.receive_name.setText(dataBean.getTitle());
            holder.del.setVisibility(View.VISIBLE);
            holder.isDone.setVisibility(View.GONE);
            String receiveName = dataBean.getSendeeDesc();
            // The recipient label pair is hidden when sendeeDesc is null or empty, and shown with
            // "接收人：" (recipient) otherwise.
            if(TextUtils.isEmpty(receiveName)){
                holder.sendName.setVisibility(View.GONE);
                holder.sendName2.setVisibility(View.GONE);
            }else{
                holder.sendName.setVisibility(View.VISIBLE);
                holder.sendName2.setVisibility(View.VISIBLE);
                holder.sendName.setText("接收人：");
                holder.sendName2.setText(receiveName);
            }
        }

        // The delete listener is attached in both modes, but the button is visible only in sent
        // mode.
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageDelDialog(dataBean);
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ClassNotifyBoxDetailActivity.class);
                // The detail screen gets type 1 for the received box and 2 otherwise, along with
                // from_into=1 and the bean itself as an extra.
                if(boxType == 1){
                    intent.putExtra("type",1);
                }else{
                    intent.putExtra("type",2);
                }
                intent.putExtra("from_into",1);
                intent.putExtra("boxBean",dataBean);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * 去除html代码中含有的标签
     */
    public static String delHTMLTag(String htmlStr) {
        // 过滤script标签
        Pattern p_script = Pattern.compile(REGEX_SCRIPT, Pattern.CASE_INSENSITIVE);
        // Runs four replaceAll passes in order: script blocks, style blocks, any remaining tags,
        // then all whitespace. The result is trimmed. For example, "<p>Hi <b>all</b></p>" becomes
        // "Hiall".
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll("");

        // 过滤style标签
        Pattern p_style = Pattern.compile(REGEX_STYLE, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll("");

        // 过滤html标签
        Pattern p_html = Pattern.compile(REGEX_HTML, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll("");

        // 过滤空格回车标签
        Pattern p_space = Pattern.compile(REGEX_SPACE, Pattern.CASE_INSENSITIVE);
        Matcher m_space = p_space.matcher(htmlStr);
        htmlStr = m_space.replaceAll("");
        return htmlStr.trim();
    }


    /**
     * 判断内容是否为html内容
     */
    public static boolean contentIsHtml(String content){
        // Treated as HTML only if the text contains both "<" and "</". So "<p>x</p>" qualifies,
        // while "a<b" and a lone "<br>" do not.
        return !TextUtils.isEmpty(content) && content.contains("<") && content.contains("</");
    }

    /**
     * Joins the names of the "class" array with "、" when that array is non-empty, otherwise the
     * names of the "person" array. For example, {"class":[{"name":"A"},{"name":"B"}]} gives "A、B".
     * Empty input, neither key, or any JSON error returns "".
     */
    private String buildReceiveName(String data){
        String descreptin = "";
        if(TextUtils.isEmpty(data)){
            return descreptin;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.has("class")){
                JSONArray classData = jsonObject.getJSONArray("class");
                if(classData.length() > 0){
                    StringBuffer stringBuffer = new StringBuffer();
                    for(int i = 0; i < classData.length(); i++){
                        JSONObject jsonObject1 = classData.getJSONObject(i);
                        String name = jsonObject1.getString("name");
                        stringBuffer.append(name);
                        if(i != classData.length() - 1){
                            stringBuffer.append("、");
                        }
                    }
                    Log.d("T9"," class name = " + stringBuffer.toString());
                    return stringBuffer.toString();
                }
            }

            if(jsonObject.has("person")){
                JSONArray personData = jsonObject.getJSONArray("person");
                StringBuffer stringBuffer = new StringBuffer();
                for(int i = 0; i < personData.length(); i++){
                    JSONObject jsonObject1 = personData.getJSONObject(i);
                    String name = jsonObject1.getString("name");
                    stringBuffer.append(name);
                    if(i != personData.length() - 1){
                        stringBuffer.append("、");
                    }
                }
                Log.d("T9"," person name = " + stringBuffer.toString());
                return stringBuffer.toString();
            }



        } catch (Exception e) {

        }
        return descreptin;
    }

    /**
     * Asks for confirmation with cancel and confirm buttons. setCancelable(false) means only these
     * buttons close the dialog.
     */
    private void sendMessageDelDialog(final MessageBoxBean.DataBean dataBean) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mContext);
        dialogBuilder.withTitle("确认删除通知吗").withMessage(null);
        dialogBuilder.withDividerColor(null).withButtonLeftText("取消").withButtonRightText("确认")
                .setButtonLeftClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                }).setButtonRightClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                // Sends the delete request with the message ID and publisher ID, then removes the
                // bean from the local list and redraws without waiting for any result.
                MessageBoxManager boxManager = new MessageBoxManager();
                boxManager.delMessage(dataBean.getId(),dataBean.getPublisherId());
                mList.remove(dataBean);
                MessageBoxAdapter.this.notifyDataSetChanged();
            }
        }).show();

        dialogBuilder.setCancelable(false);



    }

    /**
     * Holds a row's child views so findViewById runs only when a row is inflated, not on every
     * bind.
     */
    private static class ViewHolder{

        TextView title;
        TextView time;
        TextView receive_name;
        TextView del;
        TextView content;
        TextView isDone; // title后面的是否已完成或者待完成的标识
        TextView doneDes; // 下面底部的待完成语句
        TextView sendName;
        TextView sendName2;
        AutoScaleTextView redpoint;
        LinearLayout root;
        View view_line;
    }
}
