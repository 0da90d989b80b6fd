/*
 * Shows the classes and subjects a teacher teaches as a two-column list, with rows built from one
 * of two intent extras. If the "meteachesubjectlist" extra is non-empty, it is parsed into
 * per-class beans and flattened to one row per class and subject. Otherwise "teachesubjectlist" is
 * parsed into rows directly and duplicates are dropped. ClassSubjectAdapter then binds each row's
 * class and subject names.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.TeacheSubject;
import net.cylalix.app.eyu.manager.TeacheSubjectlistManager;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class ClassSubjectActivity extends SwipeBackActivity {
	private ImageButton leftBtn;
	private TextView title;
	private ListView listView;
	/**
	 * Holds the raw extra text, and is overwritten with the second extra when the first one is
	 * empty.
	 */
	private String teachesubjectlist;
	private ArrayList<ClassListBean> classbean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_class_subject_activity);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("班级/科目");

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listView1);
		// This extra takes priority, and the other extra is read only when this one is missing or
		// empty.
		teachesubjectlist = getIntent().getStringExtra("meteachesubjectlist");
		 if (!TextUtils.isEmpty(teachesubjectlist)) {
			List<ClassListBean> teacheSubjects =TeacheSubjectlistManager.pasersubjects(teachesubjectlist);
			List<TeacheSubject> tempTeacheSubjects = new ArrayList<TeacheSubject>();
			// When parsing gives null or no classes, no adapter is set and the list stays empty.
			if(teacheSubjects!=null&&teacheSubjects.size()>=1){
				for(int i=0;i<teacheSubjects.size();i++){
					ClassListBean teacheSubject =teacheSubjects.get(i);
					// A class with subjects [Math, English] becomes two rows that share the class
					// name. A class with a null or empty subject list still gets one row with an
					// empty subject, so no class is left out.
					if(teacheSubject.getSubjectList()!=null&&teacheSubject.getSubjectList().size()>0){
						for(int j=0;j<teacheSubject.getSubjectList().size();j++){
							TeacheSubject t = new TeacheSubject();
							t.setClassname(teacheSubject.getClassName());
							t.setSubjectname(teacheSubject.getSubjectList().get(j).getSubjectName());
							tempTeacheSubjects.add(t);
						}
					}else{
						TeacheSubject t = new TeacheSubject();
				        t.setClassname(teacheSubject.getClassName());
				        t.setSubjectname("");
						tempTeacheSubjects.add(t);
					}
					
				}
				listView.setAdapter(new ClassSubjectAdapter(
						getBaseContext(), tempTeacheSubjects));
			}
		}else {
			teachesubjectlist = getIntent().getStringExtra("teachesubjectlist");
			if (!TextUtils.isEmpty(teachesubjectlist)) {
				List<TeacheSubject> teacheSubjects =TeacheSubjectlistManager.paserTeachesubjects(teachesubjectlist);
				List<TeacheSubject> tempTeacheSubjects = new ArrayList<TeacheSubject>();
				for(int i=0;i<teacheSubjects.size();i++){
					TeacheSubject teacheSubject = teacheSubjects.get(i);
					// contains relies on TeacheSubject.equals, so what counts as a duplicate
					// depends on that method. The first occurrence keeps its position.
					if (!tempTeacheSubjects.contains(teacheSubject)) {
						tempTeacheSubjects.add(teacheSubject);
					}
				}
				listView.setAdapter(new ClassSubjectAdapter(
						getBaseContext(), tempTeacheSubjects));
			}
		}
	}

	class ClassSubjectAdapter extends ArrayAdapter<TeacheSubject> {

		private LayoutInflater mInflater;

		public ClassSubjectAdapter(Context context, List<TeacheSubject> objects) {
			// Resource id 0 is passed because getView inflates its own row layout instead of
			// letting ArrayAdapter do it.
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeacheSubject teacheSubject = getItem(position);

			// Recycled row views are reused as they are and only new ones are inflated. Both
			// labels are set on every call, so text from a previous row never carries over.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.class_subject_item,
						null);
			}

			TextView tv_class = (TextView) convertView
					.findViewById(R.id.tv_class);
			TextView tv_subject = (TextView) convertView
					.findViewById(R.id.tv_subject);

			tv_class.setText(teacheSubject.getClassname());
			tv_subject.setText(teacheSubject.getSubjectname());
			return convertView;
		}
	}
}
