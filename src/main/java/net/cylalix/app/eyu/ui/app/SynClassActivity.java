/*
 * Shows a synchronized-class list of teaching plans, fetched by TeachPlanManager using the query
 * parameters held in the shared map field. For a user whose type is "1", those parameters come
 * from one of three sources: a TeacherTeachEntity saved under "teach", a pick from the popup of
 * saved records, or FilterActivity's result. Other users load with the map still empty. Each
 * entity passed to loadSynClassByTeach is saved back under "teach" and fills the three header
 * labels before loadSyn runs. When the list arrives, setupView scrolls to the plan whose week
 * matches the "week" extra.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.adapter.FilterAdapter;
import net.cylalix.app.eyu.adapter.TeachPlanAdapter;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.SerializableMap;
import net.cylalix.app.eyu.entity.TeachPlan;
import net.cylalix.app.eyu.entity.TeacherTeachEntity;
import net.cylalix.app.eyu.entity.TeacherTeachRecords;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.TeachPlanManager;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class SynClassActivity extends SwipeBackActivity implements OnClickListener{

	private TextView tv_class, tv_ver, tv_info;
	private JyUser jyUser;
	private ImageButton leftBtn,rightBtn,btn_expand;
	private ListView listView,expandListView;
	private int week;
	private TextView title;
	private View teachView;
	/**
	 * Query parameters for TeachPlanManager.teachPlan; filled key by key in loadSynClassByTeach,
	 * or replaced as a whole by the map that FilterActivity returns.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	private PopupWindow mPopupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_teach_plan);
		// A value of 0 means no target week, so setupView leaves the list at its top.
		week = getIntent().getIntExtra("week", 0);
		// Must be read before initTitle, because that method and the usertype checks below
		// dereference jyUser.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initTitle();
		teachView=findViewById(R.id.layout_teach);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_ver = (TextView) findViewById(R.id.tv_ver);
		tv_info = (TextView) findViewById(R.id.tv_info);
		listView = (ListView) findViewById(R.id.list);
		btn_expand=(ImageButton) findViewById(R.id.btn_expand);
		btn_expand.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showExpand();
				
			}
		});
		// Must come after btn_expand is assigned, since getFilterData inside initMenu sets that
		// button's visibility.
		initMenu();
		if("1".equals(jyUser.getUsertype())){
			teachView.setVisibility(View.VISIBLE);
			Serializable teach = EyuApplication.I.readObject("teach");
			if(teach!=null){
				TeacherTeachEntity teacherTeachEntity=(TeacherTeachEntity) teach;
				loadSynClassByTeach(teacherTeachEntity);
			}else{
				// With no saved selection, a teacher must pick one first; if that pick is not
				// returned OK and nothing is saved under "teach", onActivityResult closes this
				// screen.
				Intent intent = new Intent(this, FilterActivity.class);
				startActivityForResult(intent,0);
			}
		}else{
			teachView.setVisibility(View.GONE);
			loadSyn();
		}
	}
	
	/**
	 * Saves the entity so the next visit can reload it, shows its period, edition and volume
	 * names, then rebuilds the query keys from it.
	 */
	private void loadSynClassByTeach(TeacherTeachEntity teacherTeachEntity) {
		EyuApplication.I.saveObject(teacherTeachEntity, "teach");
		tv_class.setText(teacherTeachEntity.getPeriodEntity().getName());
		tv_ver.setText(teacherTeachEntity.getEditionEntity().getName());
		tv_info.setText(teacherTeachEntity.getVolumeEntity().getName());
		map.put("subjectId", teacherTeachEntity.getPeriodEntity().getSubjectId());
		map.put("editionId", teacherTeachEntity.getEditionEntity().getEditionId());
		map.put("gradeId", teacherTeachEntity.getVolumeEntity().getGradeId());
		// Plain concatenation with no separator; for example, editionId "3", gradeId "7" and
		// volumeId "1" give "371".
		map.put("gradeVolumn", teacherTeachEntity.getEditionEntity().getEditionId()+teacherTeachEntity.getVolumeEntity().getGradeId()+teacherTeachEntity.getVolumeEntity().getVolumeId());
		loadSyn();
	}
	private  void initTitle(){
		title=(TextView) findViewById(R.id.title);
		title.setText("同步课堂");
		title.setOnClickListener(this);
		leftBtn=(ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn=(ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.btn_filter_selector);
		// Only type "1" users get the filter button that reopens FilterActivity.
		if("1".equals(jyUser.getUsertype())){
			rightBtn.setVisibility(View.VISIBLE);
		}else{
			rightBtn.setVisibility(View.GONE);
		}
		leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SynClassActivity.this, FilterActivity.class);
				startActivityForResult(intent,0);
				
			}
		});
	}
	
	private void initMenu(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View menuView = inflater.inflate(R.layout.app_syn_panel, null);
		
		expandListView=(ListView) menuView.findViewById(R.id.listView1);
		
		// Fills expandListView, so it must follow the lookup of that list just above.
		getFilterData();
		mPopupWindow = new PopupWindow(menuView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		menuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On the first MENU key press while the popup is shown, it is dismissed; both
				// branches return false, so the key event is never consumed here.
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN)
						&& (mPopupWindow != null) && (mPopupWindow.isShowing())) {
					mPopupWindow.dismiss();
					return false;
				}
				return false;
			}
		});
		mPopupWindow.setTouchable(true);
		
		mPopupWindow.setFocusable(true);
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//主要是为了获取里面view的位置的，不影响页面的显示
				View rectView = menuView.findViewById(R.id.app_sys);

				// The touch coordinates are relative to menuView, while getHitRect gives the
				// bounds of app_sys in its parent's coordinates.
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				rectView.getHitRect(rect);
				// Only a release outside app_sys dismisses the popup; returning true consumes
				// every touch that reaches the panel itself.
				if (event.getAction() == MotionEvent.ACTION_UP){
					if(!rect.contains(x, y)){
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
				}
				return true;
			}
		});
		// Together with setFocusable above, this lets a touch outside the popup window close it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();
	}
	
	private void getFilterData(){
		// Saved records are keyed by account plus "-TeacherTeachRecords", so each account keeps
		// its own list; with no record, the expand button is hidden and no adapter is set.
		Serializable obj=EyuApplication.I.readObject(jyUser.getAccount()+"-"+TeacherTeachRecords.class.getSimpleName());
		if(obj==null){
			btn_expand.setVisibility(View.GONE);
		}else{
			btn_expand.setVisibility(View.VISIBLE);
			TeacherTeachRecords teachRecords=(TeacherTeachRecords)obj;
			List<TeacherTeachEntity> list=teachRecords.getTeachEntities();
			final FilterAdapter adapter=new FilterAdapter(SynClassActivity.this, list);
			expandListView.setAdapter(adapter);
			
			expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					// Taken from the adapter, then saved as the current selection and reloaded
					// through loadSynClassByTeach.
					TeacherTeachEntity teacherTeachEntity= (TeacherTeachEntity) parent.getAdapter().getItem(position);
					loadSynClassByTeach(teacherTeachEntity);
				}
			});
		}
	}
	
	private void showExpand(){
		// Reads the stored records again on every open, so the popup shows what is saved at that
		// moment.
		getFilterData();
		View rectView = findViewById(R.id.layout_teach);
		
		int[] location = new int[2]; // 获取坐标
		rectView.getLocationOnScreen(location);
		mPopupWindow.showAsDropDown(rectView);
	}
	
	private void loadSyn() {
		TeachPlanManager manager = new TeachPlanManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<TeachPlan>>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				// Only a non-empty error message dismisses the progress dialog and shows the
				// toast.
				if(!TextUtils.isEmpty(error))
				{
					dismissdialog();
					Toast.makeText(getBaseContext(), error,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(List<TeachPlan> result) {
				dismissdialog();
				// A null result keeps whatever adapter the list already has.
				if(result!=null)
				{
					setupView(result);
				}
			}
		});
		manager.teachPlan(map);
	}

	private void setupView(List<TeachPlan> list) {
		listView.setAdapter(new TeachPlanAdapter(SynClassActivity.this, list));
		// Selects the first plan whose getPeriodWeek equals week; for example, week 3 with plans
		// for weeks 1, 2, 3 selects index 2. With no match, the list stays at its top.
		if (week != 0) {
			for (int i = 0; i < list.size(); i++) {
				TeachPlan plan = list.get(i);
				if (week == plan.getPeriodWeek()) {
					listView.setSelection(i);
					return;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Registered only on the title view, so tapping the title opens EduPlayer.
		startActivity(new Intent(this, EduPlayer.class));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// Request code 0 is used by both FilterActivity launches, from onCreate and from the
			// filter button.
			if(requestCode==0){
				// The entity only updates the labels here and is not saved under "teach"; only a
				// non-null map extra replaces the query parameters and triggers a reload.
				Serializable serializableExtra = data.getSerializableExtra("map");
				TeacherTeachEntity teacherTeachEntity= (TeacherTeachEntity) data.getSerializableExtra("teacherTeachEntity");
				tv_class.setText(teacherTeachEntity.getPeriodEntity().getName());
				tv_ver.setText(teacherTeachEntity.getEditionEntity().getName());
				tv_info.setText(teacherTeachEntity.getVolumeEntity().getName());
				if(serializableExtra!=null){
					btn_expand.setVisibility(View.VISIBLE);
					SerializableMap serializableMap=(SerializableMap)serializableExtra;     
					map=serializableMap.getMap();
					loadSyn();
				}
				
			}
		}else{
			// A result that is not OK finishes the activity when no selection was ever saved,
			// since there is nothing to load.
			Serializable teach = EyuApplication.I.readObject("teach");
			if(teach==null){
				finish();
			}
		}
	}
}
