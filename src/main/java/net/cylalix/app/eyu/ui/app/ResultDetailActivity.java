/*
 * Shows the details of one exam result on a swipe-back screen. onCreate reads the "resultItem" and
 * "appResultScore" extras, and loadNewResultDetail requests the detail by appResultScore's
 * score-view id; a reply coded "000000" fills the teacher, publish time, title and per-subject
 * rows drawn by MyNewResultListAdapter. A second path through ResultDetailManager, keyed by
 * resultItem's score id, builds rows either from "subject#score" strings or by reflecting over
 * ResultDetail fields listed in subject_map. When the activity is destroyed it marks
 * appResultScore as confirmed and posts it on EventBus.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppResultDetail;
import net.cylalix.app.eyu.entity.AppResultScore;
import net.cylalix.app.eyu.entity.AppResultSubjectList;
import net.cylalix.app.eyu.entity.ResultDetail;
import net.cylalix.app.eyu.entity.ResultDetailEntity;
import net.cylalix.app.eyu.entity.ResultItem;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppResultDetailManager;
import net.cylalix.app.eyu.manager.ResultDetailManager;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class ResultDetailActivity extends SwipeBackActivity {
	private ListView listView;
	private TextView title;
	private ImageButton leftBtn;
	private TextView subject;
	private TextView sendName;
	private TextView sendTime;

	/**
	 * resultItem is read only by loadResultDetail; appResultScore must be non-null, since both
	 * loadNewResultDetail and sendEvent dereference it.
	 */
	private ResultItem resultItem;
	private AppResultScore appResultScore;

	private void initTitle()

	{
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_result_detail);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishActivity();

			}
		});
		subject = (TextView) findViewById(R.id.subject);
		sendName = (TextView) findViewById(R.id.sendName);
		sendTime = (TextView) findViewById(R.id.sendTime);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_result_detail);
		resultItem = (ResultItem) getIntent().getSerializableExtra("resultItem");
		appResultScore = (AppResultScore)getIntent().getSerializableExtra("appResultScore");
		// Runs after setContentView, because initTitle looks its views up in that layout.
		initTitle();
		listView = (ListView) findViewById(R.id.listview);
		loadNewResultDetail();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Records the analytics event with an empty attribute map.
		UmengEvent.addEvent(this, "action_result", hashMap);
		
	}
	@Override protected void onDestroy() {
		// Running this in onDestroy means every exit (back key, title button or a finish from
		// elsewhere) posts the confirmation before the superclass tears down.
		sendEvent();
		super.onDestroy();
	}

	

	@Override
	public void onBackPressed() {
		// The back key and the title's back button both go through finishActivity.
		finishActivity();
	}

	private void finishActivity() {
		finish();
	}

	private void loadNewResultDetail(){
		AppResultDetailManager manager = new AppResultDetailManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResultDetail>() {
			
			@Override
			public void OnStart() {
				showDialog();
			}
			
			@Override
			public void OnError(String message) {
				if (!TextUtils.isEmpty(message)) {
					dismissdialog();
				}
			}
			
			@Override
			public void OnEnd(AppResultDetail data) {
				dismissdialog();
				if(data!=null){
					// Only the "000000" code fills the screen; a null reply or any other code
					// closes the dialog and leaves the views empty.
					if("000000".equals(data.getCode())){
						setupResultDetail(data);
					}
				}
			}
		});
		manager.loadResult(appResultScore.getScoreviewid());
	}
	
	private void setupResultDetail(AppResultDetail result){
		sendName.setText(result.getTeachername());
		// publishtime is in seconds; multiplying by 1000L keeps the arithmetic in long, because
		// 1,500,000,000 seconds times 1000 is far beyond the int range.
		sendTime.setText(DateUtil.getDateStr(this, result.getPublishtime() * 1000L));
		List<String> subjects = result.getSubject();
		StringBuffer sb = new StringBuffer();
		// The subject names are joined with commas and no trailing separator: [A, B, C] gives
		// "A,B,C".
		if(subjects!=null && subjects.size()!=0){
			for (int i = 0; i < subjects.size(); i++) {
				String s = subjects.get(i);
				sb.append(s);
				if(i!=subjects.size()-1){
					sb.append(",");
				}
				
			}
			subject.setText(sb.toString());
		}
		subject.setText(result.getTitle());
		List<AppResultSubjectList> appResultSubjectLists = result.getLsit();
		// With no subject list no adapter is set and the list stays empty.
		if(appResultSubjectLists!=null){
			listView.setAdapter(new MyNewResultListAdapter(getBaseContext(),
					 appResultSubjectLists));
		}
	}
	
	private void loadResultDetail() {
		ResultDetailManager manager = new ResultDetailManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ResultDetailEntity>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String message) {
				if (!TextUtils.isEmpty(message)) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(ResultDetailEntity data) {
				dismissdialog();
				if (data != null) {
					buildNewResult(data);
				}
			}
		});
		// Requires resultItem to be non-null; the detail is keyed by its score id.
		manager.loadDetail(resultItem.getScoreId());

	}

	private void buildNewResult(ResultDetailEntity data) {
		sendName.setText(data.getTeacherName());
		List<String> results = data.getName();
		List<String> newResult = new ArrayList<String>();
		// Null and empty entries are dropped; the list from getName itself must be non-null.
		for (int i = 0; i < results.size(); i++) {
			String info = results.get(i);
			if (!TextUtils.isEmpty(info)) {
				newResult.add(info);
			}
		}
		listView.setAdapter(new MyNewListAdapter(getBaseContext(), newResult));
	}
	
	private void buildResult(ResultDetailEntity data) {
		sendName.setText(data.getTeacherName());
		ResultDetail stdResultDetail = null;
		ResultDetail maxResultDetail = null;
		ResultDetail minResultDetail = null;
		ResultDetail aveResultDetail = null;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<ResultDetail> details = data.getResultDetail();
		if (details == null) {
			details = new ArrayList<ResultDetail>();
		}
		// Rows are sorted by studentname: the three label rows give the max, min and average, and
		// any other row is taken as the student's, the last one winning if there are several.
		for (int i = 0; i < details.size(); i++) {
			ResultDetail resultDetail = details.get(i);
			String stdName = resultDetail.getStudentname();
			if ("最高分".equals(stdName)) {
				maxResultDetail = resultDetail;
			} else if("最低分".equals(stdName)){
				minResultDetail = resultDetail;
			}else if("平均分".equals(stdName)){
				aveResultDetail = resultDetail;
			}else{
				stdResultDetail = resultDetail;
			}
		}
		// All four rows are needed; if any is missing, the method returns without setting an
		// adapter.
		if(stdResultDetail == null || maxResultDetail ==null ||minResultDetail==null || aveResultDetail ==null){
			return ;
		}
		try {
			Class<?> resultCla = stdResultDetail.getClass();
			Field[] stdFields = resultCla.getDeclaredFields();

			
			Class<?> max_resultCla = maxResultDetail.getClass();
			Field[] max_fs = max_resultCla.getDeclaredFields();

			Class<?> min_resultCla = minResultDetail.getClass();
			Field[] min_fs = min_resultCla.getDeclaredFields();
			
			Class<?> ave_resultCla = aveResultDetail.getClass();
			Field[] ave_fs = ave_resultCla.getDeclaredFields();
			// All four objects are ResultDetail, so the Field at index i of any of these arrays
			// names the same declared field. Reading that one field from each object gives the
			// student's score and the matching max, min and average for one subject.
			for (int i = 0; i < stdFields.length; i++) {
				Field field = stdFields[i];
				field.setAccessible(true); // 设置些属性是可以访问的
				String name = field.getName();
				Object val = field.get(stdResultDetail);// 得到此属性的值
				// Only fields named in subject_map with a non-empty value become rows: a field
				// "shuxue" holding "95" gives subjectname "数学" and score "95".
				if (subject_map.containsKey(name) && val !=null && !TextUtils.isEmpty(val.toString())) {
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("subjectname", subject_map.get(name));
					map.put("score", val);
					Field maxField = max_fs[i];
					maxField.setAccessible(true);
					Field minField = max_fs[i];
					minField.setAccessible(true);
					Field aveField = max_fs[i];
					aveField.setAccessible(true);
					map.put("max_score", maxField.get(maxResultDetail));
					map.put("min_score", minField.get(minResultDetail));
					map.put("avg_score", aveField.get(aveResultDetail));
					list.add(map);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		listView.setAdapter(new MyListAdapter(this, list));
	}

	/**
	 * Maps ResultDetail field names to the subject labels shown; it is static and shared by every
	 * instance.
	 */
	static Map<String, String> subject_map = new HashMap<String, String>();
	static {
		subject_map.put("dili", "地理");
		subject_map.put("disheng", "地生");
		subject_map.put("huaxue", "化学");
		subject_map.put("kexue", "科学");
		subject_map.put("lishi", "历史");
		subject_map.put("lizong", "理综");
		subject_map.put("meishu", "美术");
		subject_map.put("pinshe", "品社");
		subject_map.put("shengwu", "生物");
		subject_map.put("shuxue", "数学");
		subject_map.put("wenzong", "文综");
		subject_map.put("wuli", "物理");
		subject_map.put("wusheng", "物生");
		subject_map.put("xinxi", "信息");
		subject_map.put("yingyu", "英语");
		subject_map.put("yinyue", "音乐");
		subject_map.put("yuwen", "语文");
		subject_map.put("zhengzhi", "政治");
	}

	/**
	 * Each map must hold all five keys with non-null values, since getView calls toString on each
	 * of them.
	 */
	class MyListAdapter extends ArrayAdapter<Map<String, Object>> {
		private Context mContext;

		public MyListAdapter(Context context, List<Map<String, Object>> list) {
			super(context, 0, list);
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(this.mContext).inflate(
						R.layout.app_result_detail_item, null);
			}

			Map<String, Object> map = getItem(position);
			TextView subjectname = (TextView) ViewHolder.get(convertView,
					R.id.subjectname);
			TextView score = (TextView) ViewHolder.get(convertView, R.id.score);
			TextView max_score = (TextView) ViewHolder.get(convertView, R.id.max_score);
			TextView min_score = (TextView) ViewHolder.get(convertView, R.id.min_score);
			TextView avg_score = (TextView) ViewHolder.get(convertView, R.id.avg_score);

			subjectname.setText(map.get("subjectname").toString());
			score.setText(map.get("score").toString());
			max_score.setText("最高分："+map.get("max_score").toString());
			min_score.setText("最低分："+map.get("min_score").toString());
			avg_score.setText("平均分："+map.get("avg_score").toString());

			return convertView;
		}

	}
	class MyNewListAdapter extends ArrayAdapter<String> {
		private Context mContext;

		public MyNewListAdapter(Context context, List<String> list) {
			super(context, 0, list);
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(this.mContext).inflate(
						R.layout.app_result_new_item, null);
			}

			String result = getItem(position);
			TextView subjectname = (TextView) ViewHolder.get(convertView,
					R.id.subjectname);
			TextView score = (TextView) ViewHolder.get(convertView, R.id.score);

			// A string such as "数学#95" splits into name and score. A row without "#" leaves both
			// views untouched, so a recycled view keeps the text of its earlier row.
			if(result.contains("#")){
				String[] temp = result.split("#");
				subjectname.setText(temp[0]);
				score.setText(temp[1]);
			}

			return convertView;
		}

	}
	
	
	/**
	 * 新的成绩列表
	 *
	 */
	class MyNewResultListAdapter extends ArrayAdapter<AppResultSubjectList> {
		private Context mContext;

		public MyNewResultListAdapter(Context context, List<AppResultSubjectList> list) {
			super(context, 0, list);
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(this.mContext).inflate(
						R.layout.app_result_new_detail_item, null);
			}

			AppResultSubjectList result = getItem(position);
			 ImageView iv_score = (ImageView) ViewHolder.get(convertView,
			 R.id.imageView1);
			TextView subjectname = (TextView) ViewHolder.get(convertView,
					R.id.subjectname);
			TextView score = (TextView) ViewHolder.get(convertView, R.id.score);

			 // The subject icon loads asynchronously from the URL returned by getIco into the
			 // row's ImageView.
			 ImageLoader.getInstance().displayImage(result.getIco(), iv_score,EyuApplication.defaultOptions());
			 subjectname.setText(result.getName());
			 score.setText(result.getScore());

			return convertView;
		}

	}

	/**
	 * Wraps the confirmed score in a Bundle whose "broadcast" entry names the result-notice
	 * action, then posts it to the default EventBus. setIsconfirm("1") changes the activity's own
	 * deserialized copy, which is the object that gets posted.
	 */
	private void sendEvent(){
		Bundle bundle = new Bundle();
		bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.NoticeResult");
		appResultScore.setIsconfirm("1");
		bundle.putSerializable("resultItem", appResultScore);
		EventBus.getDefault().post(bundle);
	}
}
