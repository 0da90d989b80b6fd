package net.cylalix.app.eyu.ui.archives.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.ui.archives.ArchivesDetailActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * The class-circle feed: one row per post with publisher, time, text, pictures, praise and
 * comment counts; a row opens the post. "v" lays rows out for the class and school feed, "h" for
 * one person's growth record. The list passed in stays the backing list until setValue.
 */
public class Archives_NewAdapter extends ArchivesAutoLoadAdapter<ArchivesShow> {

    /**
     * At most this many pictures are shown per row, even if the layout has more image slots.
     */
    private static final int MAX_PICTURES = 3;

    private final LayoutInflater mInflater;
    private final String mOrientation;
    private final Activity mHost;
    private List<ArchivesShow> mShows;

    public Archives_NewAdapter(Context context, List<ArchivesShow> shows, String orientation, Activity host) {
        super(context, shows);
        mInflater = LayoutInflater.from(context);
        mShows = shows;
        mOrientation = orientation;
        mHost = host;
    }

    public void setValue(List<ArchivesShow> shows) {
        // Replaces the backing list; clear() then empties this new list, which the caller may
        // still hold.
        mShows = shows;
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // Clearing empties the caller's list itself, not a copy.
        if (mShows != null) {
            mShows.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShows == null ? 0 : mShows.size();
    }

    @Override
    public ArchivesShow getItem(int position) {
        return mShows.get(position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArchivesShow show = getItem(position);
        View view = convertView;
        if (view == null) {
            // The layout is chosen only when inflating; a recycled view keeps the layout it was
            // made with.
            view = mInflater.inflate("h".equals(mOrientation)
                    ? R.layout.archives_item_picture_h : R.layout.archives_item_picture_v_new, null);
        }
        ImageView ivUser = ViewHolder.get(view, R.id.iv_user_icon);
        TextView tvName = ViewHolder.get(view, R.id.tv_name);
        TextView tvDate = ViewHolder.get(view, R.id.tv_date);
        TextView tvClass = ViewHolder.get(view, R.id.tv_class);
        TextView tvLog = ViewHolder.get(view, R.id.tv_log);
        LinearLayout layoutPictures = ViewHolder.get(view, R.id.layout_picture);
        TextView tvPraise = ViewHolder.get(view, R.id.tv_praise_count);
        TextView tvComment = ViewHolder.get(view, R.id.tv_comment);

        // The avatar url is the head query address with the publisher id appended.
        ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + show.getPublisherId(), ivUser);
        // The publisher name may be a JSON array; only the first name is shown.
        tvName.setText(firstOf(show.getPublisherName()));
        tvDate.setText(show.getPublishDate() == null ? "" : DateUtil.getArchivesDateStr(getContext(), show.getPublishDate()));
        List<String> classes = listOf(show.getClassName());
        // Several classes are joined with "、"; with none, the school name is shown instead.
        tvClass.setText(classes == null || classes.isEmpty() ? show.getSchoolName() : TextUtils.join("、", classes));
        tvLog.setText(show.getPublishContent());
        tvLog.setVisibility(TextUtils.isEmpty(show.getPublishContent()) ? View.GONE : View.VISIBLE);

        // Small pictures are preferred; when that field is empty the full pictures are shown as
        // thumbnails.
        List<String> pictures = listOf(TextUtils.isEmpty(show.getSmallPicUrl()) ? show.getPicUrl() : show.getSmallPicUrl());
        for (int i = 0; i < layoutPictures.getChildCount(); i++) {
            ImageView picture = (ImageView) layoutPictures.getChildAt(i);
            // Every slot is set either way, because a recycled row may still show pictures of
            // another post.
            if (pictures != null && i < pictures.size() && i < MAX_PICTURES) {
                picture.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(pictures.get(i), picture);
            } else {
                picture.setVisibility(View.GONE);
            }
        }
        layoutPictures.setVisibility(pictures == null || pictures.isEmpty() ? View.GONE : View.VISIBLE);

        Integer praiseCount = show.getPraiseCount();
        tvPraise.setText(String.valueOf(praiseCount == null ? 0 : praiseCount));
        // The count is the size of the comment list carried with the post, 0 when there is none.
        tvComment.setText(String.valueOf(show.getArchivesComments() == null ? 0 : show.getArchivesComments().size()));

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArchivesGroupUpActivity.launch(getContext(), show);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ArchivesDetailActivity.class);
                intent.putExtra(ArchivesShow.class.getSimpleName(), show);
                // With a host activity the switch animation is applied; otherwise the adapter
                // context starts the detail plainly.
                if (mHost != null) {
                    mHost.startActivity(intent);
                    mHost.overridePendingTransition(R.anim.activity_switch_style01_open_enter,
                            R.anim.activity_switch_style01_close_enter);
                } else {
                    getContext().startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Parses a JSON array of strings; returns null for an empty value or text that does not parse.
     */
    private static List<String> listOf(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Type type = new TypeToken<List<String>>() {
        }.getType();
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String firstOf(String json) {
        List<String> names = listOf(json);
        // Text that is not a JSON array is shown as it is.
        return names == null || names.isEmpty() ? json : names.get(0);
    }
}
