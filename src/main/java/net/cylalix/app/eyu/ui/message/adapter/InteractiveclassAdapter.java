/*
 * Renders interactive-class messages as list rows, each with a timestamp, subject, title, teacher
 * name, thumbnail and a one-line summary of the child's class performance. getView binds each row
 * and attaches two listeners: a long-press handler that passes the row's on-screen rectangle to an
 * external listener, and a tap handler that goes through itemClick. parserContentDetail,
 * itemMoreVisible and itemClick each use Gson to parse the item's content field as a JSON list of
 * nested InteractiveClass entries. They treat entries with one particular type id as performance
 * data rather than viewable material. Until setList supplies a list, getCount reports zero rows.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassShowBean;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.message.InteractiveClassDetailActivity;
import net.cylalix.app.eyu.ui.message.OnClickPopStatusListener;
import net.cylalix.app.eyu.ui.message.OnItemLongClickPopListener;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveclassAdapter extends BaseAdapter {
    /**
     * Rows to show, held by the same reference passed to setList; null means no rows.
     */
    private List<InteractiveClass> list;
    private Context context;
    /**
     * Stays null until setClickPopListener is called; while it is null, long presses show nothing
     * and are left unconsumed.
     */
    private OnItemLongClickPopListener clickPopListener;

    /**
     * Caches the subviews of one inflated row, so a recycled row is bound without calling
     * findViewById again.
     */
    static class ViewHolder {
        // 时间
        TextView time;
        // 课程内容类型
        TextView typeName;
        ImageView pic;
        TextView title;
        TextView personName;
        ImageView img_pic_video;
        TextView text_content_detail;
        LinearLayout intet_linear;// 最外部布局
        RelativeLayout InCalass_RelativeLayout_img;// 图片局部布局
    }

    public InteractiveclassAdapter(Context context) {
        this.context = context;
    }

    public List<InteractiveClass> getList() {
        return list;
    }

    /**
     * notifyDataSetChanged makes the ListView query getCount again and rebind the visible rows
     * against the new list.
     */
    public void setList(List<InteractiveClass> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a row before setList has
        // been called.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @TargetApi(10)
    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder travels with the
        // view as its tag and is read back on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_interactiveclass, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.text_time);
            holder.typeName = (TextView) convertView
                    .findViewById(R.id.text_type);
            holder.title = (TextView) convertView.findViewById(R.id.text_title);
            holder.personName = (TextView) convertView
                    .findViewById(R.id.text_persionname);
            holder.pic = (ImageView) convertView.findViewById(R.id.img_pic);
            holder.img_pic_video = (ImageView) convertView
                    .findViewById(R.id.img_pic_video);
            holder.text_content_detail = (TextView) convertView
                    .findViewById(R.id.text_content_detail);
            holder.InCalass_RelativeLayout_img = (RelativeLayout) convertView
                    .findViewById(R.id.InCalass_RelativeLayout_img);
            holder.intet_linear = (LinearLayout) convertView
                    .findViewById(R.id.intet_linear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final InteractiveClass item = list.get(index);
        // Gap in milliseconds between this row's creation time and the previous row's; the first
        // row keeps 0, so it always shows its time.
        long differ = 0;
        if (index > 0) {
            differ = list.get(index).getCreateTime()
                    - list.get(index - 1).getCreateTime();
        }
        // A timestamp is hidden only when the previous message came less than a minute earlier.
        // Example: times 1,000,000 and 1,030,000 give differ 30,000, so it is hidden; a gap of 0
        // or a negative gap shows it again. Both branches set visibility because a recycled row
        // keeps its old state.
        if (differ < 60 * 1000 && differ > 0) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(DateUtil.getDateStr(item.getCreateTime()));
        }
        // The summary comes from the performance entry nested in the item's content; an empty
        // string hides the detail line.
        String coursePerformeance = parserContentDetail(item);
        if (!TextUtils.isEmpty(coursePerformeance)) {
            holder.text_content_detail.setVisibility(View.VISIBLE);
            holder.text_content_detail.setText(coursePerformeance);
        } else {
            holder.text_content_detail.setVisibility(View.GONE);
        }
        // The video overlay icon appears only for items whose type id equals this literal; the
        // else branch resets it on recycled rows.
        if (item.getTypeId().equals("55cc7dd17c1fe57839e201ac")) {
            holder.img_pic_video.setVisibility(View.VISIBLE);
        } else {
            holder.img_pic_video.setVisibility(View.GONE);
        }
        holder.typeName.setText(item.getSubject());
        holder.title.setText(item.getTitle());
        holder.personName.setText(item.getPersonName() + "老师");
        // The small-image field may hold several comma-separated urls, and only the first is
        // loaded; "a.jpg,b.jpg" shows a.jpg.
        if (!TextUtils.isEmpty(item.getSmallImage())) {
            holder.pic.setVisibility(View.VISIBLE);
            String thumbNailurl[] = item.getSmallImage().split(",");
            if (thumbNailurl != null && thumbNailurl.length > 0) {
                ImageLoader.getInstance().displayImage(thumbNailurl[0],
                        holder.pic, EyuApplication.defaultOptions());
            }
        } else {
            holder.pic.setVisibility(View.GONE);
        }
        // Both listeners are attached again on every bind so that their closures capture this
        // row's item rather than the item a recycled view showed before.
        holder.intet_linear
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (clickPopListener != null) {
                            // Converts the view's local drawing rectangle to screen coordinates.
                            // With no scroll, a 720x200 view placed at screen point (0,300) gives
                            // the rectangle (0,300,720,500).
                            Rect other = new Rect();
                            v.getDrawingRect(other);
                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            other.left = location[0];
                            other.top = location[1];
                            other.right += location[0];
                            other.bottom += location[1];
                            // The popup status callback passed here does nothing when the popup
                            // closes.
                            clickPopListener.onItemLongClickPopListener(item, v,
                                    other, 0, new OnClickPopStatusListener() {
                                        @Override
                                        public void onClosePopListener() {

                                        }
                                    });
                        }
                        // The long press is consumed when the popup is shown, so no click runs
                        // after it. Without a listener it stays unconsumed.
                        return clickPopListener != null;
                    }
                });
        // A tap is routed through itemClick, which chooses between the image viewer and the detail
        // screen.
        holder.intet_linear.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(item);
            }
        });
        return convertView;
    }

    /**
     * Builds key/value pairs from a JSON object, adding one entry for each of four fields that is
     * non-empty, in the order race answer, show, picked-to-answer, team. optString returns an
     * empty string for a missing key, so the emptiness test is what skips absent fields. Empty
     * content returns null. If the JSON is malformed, the constructor throws before anything is
     * added, so the result is an empty list.
     */
    private List<ClassShowBean> parsePerformanceContent(String content) {
        List<ClassShowBean> mlist;
        if (TextUtils.isEmpty(content)) {
            mlist = null;
        } else {
            mlist = new ArrayList<ClassShowBean>();
            JSONObject jo;
            try {
                jo = new JSONObject(content);
                if (jo.optString("raceanser") != null
                        && !"".equals(jo.optString("raceanser"))) {
                    ClassShowBean one = new ClassShowBean();
                    one.key = jo.optString("raceanser");
                    one.value = jo.optString("raceansertimes");
                    mlist.add(one);
                }
                if (jo.optString("show") != null
                        && !"".equals(jo.optString("show"))) {
                    ClassShowBean two = new ClassShowBean();
                    two.key = jo.optString("show");
                    two.value = jo.optString("showtimes");
                    mlist.add(two);
                }
                if (jo.optString("beatmetimes") != null
                        && !"".equals(jo.optString("beatmetimes"))) {
                    ClassShowBean three = new ClassShowBean();
                    // Unlike the other entries, this key is a fixed label rather than a value read
                    // from the JSON.
                    three.key = "回答问题";
                    three.value = jo.optString("beatmetimes");
                    mlist.add(three);
                }
                if (jo.optString("team") != null
                        && !"".equals(jo.optString("team"))) {
                    ClassShowBean four = new ClassShowBean();
                    four.key = jo.optString("team");
                    four.value = jo.optString("teampoint");
                    mlist.add(four);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mlist;
    }

    /**
     * Finds the first nested entry with the performance type id and parses its content as a JSON
     * object. From the counts there it builds a sentence naming the child of the stored user.
     * Example: raceansertimes "3" and beatmetimes "2" give name + "在课堂上抢答问题3次,被挑中回答问题2次". Both
     * counts "0" give "". No matching entry, or inner JSON that does not parse, also returns "".
     */
    private String parserContentDetail(InteractiveClass item) {
        String str = "";
        Type classType = new TypeToken<List<InteractiveClass>>() {
        }.getType();
        List<InteractiveClass> adapterList = new Gson().fromJson(
                item.getContent(), classType);
        Log.e("item.getContent()", item.getContent());
        for (InteractiveClass mint : adapterList) {
            if (mint.getTypeId().equalsIgnoreCase(
                    "55cc7dd17c1fe57839e201ad")) {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(mint.getContent());
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
                // The stored user is read only after a performance entry has been found and
                // parsed.
                JyUser jy = (JyUser) EyuApplication.I
                        .readObject("eyu.user");
                if (jo.optString("raceansertimes") != null
                        && !"0".equals(jo
                        .optString("raceansertimes"))) {
                    str = jy.getChildName() + "在课堂上抢答问题";
                    str += jo.optString("raceansertimes") + "次";
                    if (jo.optString("beatmetimes") != null
                            && !"0".equals(jo
                            .optString("beatmetimes"))) {
                        str += ",被挑中回答问题"
                                + jo.optString("beatmetimes")
                                + "次";
                    }
                } else {
                    // With no race-answer count, the sentence starts directly with the child's
                    // name and the picked-to-answer count.
                    if (jo.optString("beatmetimes") != null
                            && !"0".equals(jo
                            .optString("beatmetimes"))) {
                        str = jy.getChildName();
                        str += "被挑中回答问题"
                                + jo.optString("beatmetimes")
                                + "次";
                    }
                }
                // Only the first performance entry is used; any later ones are ignored.
                break;
            }
        }
        return str;
    }

    /**
     * Counts the nested entries that are not performance data. If at least one remains and the
     * item's big-image field holds exactly one url, it returns false; otherwise it returns true.
     * Example: two entries, one of them performance, with big image "x.jpg", gives false. An item
     * holding only performance entries gives true.
     */
    public boolean itemMoreVisible(InteractiveClass item) {
        boolean flag = true;
        Type classType = new TypeToken<List<InteractiveClass>>() {
        }.getType();
        List<InteractiveClass> adapterList = new Gson().fromJson(
                item.getContent(), classType);
        int size = adapterList.size();
        for (InteractiveClass mint : adapterList) {
            if (mint.getTypeId().equalsIgnoreCase(
                    "55cc7dd17c1fe57839e201ad"))
                size--;
        }
        if (size > 0) {
            String url[] = item.getBigImage().split(",");
            if (url != null && url.length == 1)
                flag = false;
        }
        return flag;
    }

    /**
     * Keeps the non-performance entries; when there are none, the tap does nothing. A single
     * remaining entry with either of the two listed type ids and exactly one big-image url opens
     * the image viewer at index 0. Every other case opens the detail activity.
     */
    public void itemClick(InteractiveClass item) {
        Type classType = new TypeToken<List<InteractiveClass>>() {
        }.getType();
        List<InteractiveClass> adapterList = new Gson().fromJson(
                item.getContent(), classType);
        List<InteractiveClass> mTempList = new ArrayList<InteractiveClass>();
        for (InteractiveClass mint : adapterList) {
            if (!mint.getTypeId().equalsIgnoreCase(
                    "55cc7dd17c1fe57839e201ad"))
                mTempList.add(mint);
        }
        if (mTempList.size() > 0) {
            if (mTempList.size() == 1) {
                InteractiveClass mint = mTempList.get(0);
                if (mint.getTypeId().equals("55cc7dd17c1fe57839e201ac")
                        || mint.getTypeId().equals("55cc7dd17c1fe57839e201a9")) {
                    String url[] = mint.getBigImage().split(",");
                    if (url != null && url.length == 1) {
                        ArrayList<String> images = new ArrayList<String>();
                        images.add(url[0]);
                        ImagePackage imagePackage = new ImagePackage();
                        imagePackage.setUrls(images);
                        WorkExtraUtil.openPic(context, imagePackage,
                                0);
                        // Returning here keeps the detail activity from also being started for the
                        // single-image case.
                        return;
                    }
                }
            }
            Intent intent = new Intent(context,
                    InteractiveClassDetailActivity.class);
            // The ArrayList is sent as a Serializable extra, so its elements must be serializable
            // for the intent to carry it.
            intent.putExtra("list", (Serializable) mTempList);
            intent.putExtra("title", item.getTitle());
            intent.putExtra("size", mTempList.size());
            context.startActivity(intent);
        }
    }

    /**
     * Takes effect from the next long press, because the listener field is read when the press
     * happens, not when the row is bound.
     */
    public void setClickPopListener(OnItemLongClickPopListener clickPopListener) {
        this.clickPopListener = clickPopListener;
    }

}
