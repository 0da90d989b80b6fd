/*
 * Supplies a paged list of one person's published word entries to a list view. computeUrl gives
 * the endpoint, and getMap builds each page request from the fixed personId. loadMoreItem turns a
 * response body into a list of ArchivesShow entries. getView then binds each entry to a row
 * showing date, first publisher name, an optional voice icon, the template background and the
 * content text.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.manager.ArchivesPaserManager;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesTemplate;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringUtil;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesWordAdapter extends AbstractAutoLoadAdapter<ArchivesShow> {

	/**
	 * Sent as the personId parameter of every page request and fixed for the adapter's lifetime.
	 */
	private String personId;
	private LayoutInflater mInflater;

	public ArchivesWordAdapter(Context context,
			List<ArchivesShow> appListBeans, String personId) {
		super(context, appListBeans);
		this.personId = personId;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * pageIndex is used as an item offset and divided by APP_COUNT_PER_PAGE to get a 1-based page
	 * number. With a page size of 10, offsets 0 to 9 request page 1 and offset 20 requests page 3.
	 */
	@Override
	protected Map<String, String> getMap(int pageIndex) {
		Map<String, String> params = new HashMap<String, String>();

		int page = pageIndex / APP_COUNT_PER_PAGE + 1;

		params.put("personId", personId);
		List<String> showTypes = new ArrayList<String>();
		showTypes.add("4");
		// groupShowType goes out as a JSON array string, here the one-element array ["4"].
		params.put("groupShowType", new Gson().toJson(showTypes));
		params.put("page", "" + page);
		params.put("pagesize", "" + APP_COUNT_PER_PAGE);

		return params;
	}

	@Override
	public String computeUrl() {
		return HttpActions.ARCHIVES_FINDSENDWORDLIST;
	}

	/**
	 * Every view field is set or cleared on each call, because a recycled row still holds the
	 * previous entry's text, icon, background and listener.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArchivesShow archivesShow = getItem(position);
		View view = convertView;

		if (view == null) {
			view = mInflater.inflate(R.layout.archives_item_word, null);
		}

		TextView tv_date = ViewHolder.get(view, R.id.tv_date);
		TextView tv_name = ViewHolder.get(view, R.id.tv_name);
		View layout_template = ViewHolder.get(view, R.id.layout_template);
		TextView tv_tag = ViewHolder.get(view, R.id.tv_tag);
		TextView tv_log = ViewHolder.get(view, R.id.tv_log);
		TextView tv_comment = ViewHolder.get(view, R.id.tv_comment);
		TextView tv_more = ViewHolder.get(view, R.id.tv_more);

		String g_date = DateUtil.getArchivesDateStr(getContext(),
				archivesShow.getPublishDate());

		tv_date.setText(g_date);
		String pub_name = archivesShow.getPublisherName();

		// The publisher name arrives as a JSON string array; only the first name is shown, and an
		// empty or null array shows no name.
		tv_name.setText("");
		if (!TextUtils.isEmpty(pub_name)) {
			Type type = new TypeToken<List<String>>() {
			}.getType();
			Gson gson = new Gson();
			List<String> names = gson.fromJson(pub_name, type);
			if (names != null && names.size() != 0) {
				tv_name.setText(names.get(0));
			}
		}

		String url = archivesShow.getPicUrl();
		// A picture URL marks the row with the voice icon; rows without one clear any icon
		// left by a recycled view.
		if (!StringUtil.isNullOrWhitespaces(url)) {
			tv_name.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getContext().getResources().getDrawable(
							R.drawable.icon_a_voice), null);
		} else {
			tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		}

		String journeyTemplate = archivesShow.getJourneyTemplate();
		// ArchivesTemplate maps the entry's template string to a drawable resource id, which
		// becomes the row background.
		int template = ArchivesTemplate.getItemTemplate(journeyTemplate);
		layout_template.setBackgroundResource(template);

		// Tags are hidden for every row of this list, whatever the entry holds.
		tv_tag.setVisibility(View.GONE);
		tv_log.setText(archivesShow.getPublishContent());

		// A new listener is attached on each bind, so a tap on the name opens the group page for
		// the entry now in this row rather than one bound earlier.
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArchivesGroupUpActivity.launch(getContext(), archivesShow);
			}
		});

		// hide comment
		tv_comment.setVisibility(View.GONE);
		tv_more.setVisibility(View.GONE);

		return view;
	}

	/**
	 * This method never returns null. An empty body, a JSON error, a null parse result and a null
	 * data list each yield an empty list.
	 */
	@Override
	public List<ArchivesShow> loadMoreItem(String response) {
		if (TextUtils.isEmpty(response)) {
			return new ArrayList<ArchivesShow>();
		}

		ArchivesShowMap showMap;
		try {
			JSONObject jsonObject = new JSONObject(response);
			showMap = ArchivesPaserManager.paserShowMap(jsonObject);
			if (showMap != null) {
				List<ArchivesShow> list = showMap.getDatas();
				if (list != null) {
					return list;
				}
			}

		} catch (JSONException e) {
			// A malformed body is only logged, and control falls through to the empty list below.
			e.printStackTrace();
		}

		return new ArrayList<ArchivesShow>();
	}

}
