/*
 * Lets the user pick a subject, then an edition, then a volume, each from a list dialog, and
 * returns the picks to the caller. Each list is loaded once through its manager and cached.
 * Loading shows a progress dialog, and the result opens the chooser. Later steps use ids stored by
 * earlier ones, and a new choice at one step clears everything after it. The done button checks
 * the chain, saves the picks as a teaching record for the current account, and finishes with
 * RESULT_OK and the picks as extras.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.EditionEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PeriodEntity;
import net.cylalix.app.eyu.entity.SerializableMap;
import net.cylalix.app.eyu.entity.TeacherTeachEntity;
import net.cylalix.app.eyu.entity.TeacherTeachRecords;
import net.cylalix.app.eyu.entity.VolumeEntity;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.EditionManager;
import net.cylalix.app.eyu.manager.PeriodManager;
import net.cylalix.app.eyu.manager.VolumeManager;
import net.cylalix.app.eyu.ui.BaseActivity;

public class FilterActivity extends BaseActivity implements View.OnClickListener {
	private View layout_xd,layout_xk,layout_ver,layout_class;
	private TextView tv_xd,tv_xk,tv_ver,tv_class,title;
	/**
	 * Cached lists from the three loaders. Null means not loaded yet, or cleared by a change at an
	 * earlier step.
	 */
	private List<PeriodEntity> xdEntities;
	private List<EditionEntity> edEntities;
	private List<VolumeEntity> vlEntities;
	/**
	 * Ids taken from the chosen entries: xd_* from the subject, ed_* from the edition, vl_* from
	 * the volume. loadEdtion and loadVl pass them to their managers.
	 */
	private String info ,ed_period,ed_subject,ed_edition,vl_id,vl_grade ,xd_period,xd_subject;
	/**
	 * Collects the chosen entities; it is returned with the result and added to the saved records.
	 */
	private TeacherTeachEntity teachEntity;
	private JyUser jyUser;
	private Button rightBtn;
	private ImageButton leftBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_filter_activity);
		// Read here because the done handler builds the records key from this user's account.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initTitle();
		teachEntity = new TeacherTeachEntity();
		layout_xd = findViewById(R.id.layout_xd);
		layout_xk = findViewById(R.id.layout_xk);
		layout_ver = findViewById(R.id.layout_ver);
		layout_class = findViewById(R.id.layout_class);
		tv_xd = (TextView) findViewById(R.id.tv_xd);
		tv_xk = (TextView) findViewById(R.id.tv_xk);
		tv_ver = (TextView) findViewById(R.id.tv_ver);
		tv_class = (TextView) findViewById(R.id.tv_class);
		layout_xd.setOnClickListener(this);
		layout_xk.setOnClickListener(this);
		layout_ver.setOnClickListener(this);
		layout_class.setOnClickListener(this);
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText("同步课堂");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("完成");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in chain order, so the toast names the first missing step.
				if (TextUtils.isEmpty(xd_subject)) {
					Toast.makeText(getBaseContext(), "请选择学科", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(ed_edition)) {
					Toast.makeText(getBaseContext(), "请选择版本", Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(vl_id) && !TextUtils.isEmpty(vl_grade)){
					Map<String, String> map = new HashMap<String, String>();
					map.put("subjectId", xd_subject);
					map.put("editionId", ed_edition);
					map.put("gradeId", vl_grade);
					// Concatenates the edition, grade and volume ids with no separator; for
					// example "3", "7" and "1" give "371".
					map.put("gradeVolumn", ed_edition + vl_grade + vl_id);
					Intent intent = new Intent();
					intent.putExtra("map",new SerializableMap(map));
					intent.putExtra("teacherTeachEntity",teachEntity);
					// A readable summary of the three labels, joined by commas.
					intent.putExtra("info", tv_xk.getText().toString()+","+tv_ver.getText().toString()+","+tv_class.getText().toString());
					//保存教学记录
					final TeacherTeachRecords teacherTeachRecords;
					// Records are stored per account under the key
					// "<account>-TeacherTeachRecords", and a new container is created when none is
					// stored yet.
					Serializable serializable = EyuApplication.I.readObject(jyUser.getAccount()+"-"+TeacherTeachRecords.class.getSimpleName());
					if(serializable==null){
						teacherTeachRecords = new TeacherTeachRecords();
						teacherTeachRecords.addTeacherTeach(teachEntity);
					}else{
						teacherTeachRecords = (TeacherTeachRecords) serializable;
						teacherTeachRecords.addTeacherTeach(teachEntity);
					}
					// Writes the updated container back under the same key before returning the
					// result.
					EyuApplication.I.saveObject(teacherTeachRecords, jyUser.getAccount()+"-"+TeacherTeachRecords.class.getSimpleName());

					setResult(RESULT_OK, intent);
					finish();
				}else{
					Toast.makeText(getBaseContext(), "请选择年级学段", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The subject list is loaded on the first tap and reused after that.
		case R.id.layout_xk:
			if (xdEntities != null) {
				showXd(xdEntities);
			}else {
				loadXdEntity ();
			}
			break;
		case R.id.layout_ver:
			// An edition tap does nothing until the subject list has been loaded.
			if (xdEntities != null) {
				if (edEntities != null) {
					setEd(edEntities);
				}else {
					loadEdtion();
				}
			}
			break;
		case R.id.layout_class:
			// A volume tap does nothing until an edition list exists, and picking a new subject
			// resets that list to null.
			if (edEntities != null) {
				if (vlEntities != null) {
					setVl(vlEntities);
				}else {
					loadVl();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void loadXdEntity() {
		PeriodManager manager = new PeriodManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<PeriodEntity>>() {
			
			@Override
			public void OnStart() {
				showDialog();
			}
			
			@Override
			public void OnError(String e) {
				if (!TextUtils.isEmpty(e)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), e, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void OnEnd(List<PeriodEntity> t) {
				dismissdialog();
				// A null result leaves the cache null, so the next tap loads again.
				if (t != null) {
					xdEntities = t;
					showXd(xdEntities);
				}
			}
		});
		manager.xd();
	}
	
	private void showXd(final List<PeriodEntity> xdEntities) {
			new AlertDialog.Builder(FilterActivity.this)
						.setAdapter(new ArrayAdapter<PeriodEntity>(this, R.layout.simple_list_item,xdEntities), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the tapped row's index in the same list that the
								// adapter shows.
								PeriodEntity xdEntity = xdEntities.get(which);
								xd_period = xdEntity.getPeriodId();
								xd_subject = xdEntity.getSubjectId();
								tv_xk.setText(xdEntity.getName());
								// Changing subject invalidates the edition and volume choices. The
								// labels, lists and ids are cleared.
								teachEntity.setPeriodEntity(xdEntity);	
								tv_ver.setText("");
								tv_class.setText("");
								edEntities = null;
								vlEntities = null;
								ed_period = ed_subject = ed_edition = vl_id = vl_grade = null;
							}
						}).create().show();
	}
	
	private void loadEdtion() {
		EditionManager manager = new EditionManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<EditionEntity>>() {
			@Override
			public void OnStart() {
				showDialog();
			}
			@Override
			public void OnError(String e) {
				if (!TextUtils.isEmpty(e)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), e, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void OnEnd(List<EditionEntity> t) {
				dismissdialog();
				if (t != null) {
					edEntities = t;
					setEd(edEntities);
				}
			}
		});
		// Uses the period and subject ids stored when the subject was chosen.
		manager.xk(xd_period, xd_subject);
	}
	
	private void setEd(final List<EditionEntity> edEntities) {
		new AlertDialog.Builder(FilterActivity.this)
		.setAdapter(new ArrayAdapter<EditionEntity>(this, R.layout.simple_list_item,edEntities), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditionEntity editionEntity = edEntities.get(which);
				ed_period = editionEntity.getPeriodId();
				ed_subject = editionEntity.getSubjectId();
				ed_edition = editionEntity.getEditionId();
				tv_ver.setText(editionEntity.getName());
				// A new edition clears the volume choice, because the volume list depends on the
				// edition ids.
				teachEntity.setEditionEntity(editionEntity);
				tv_class.setText("");
				vlEntities = null;
				vl_id = vl_grade = null;
			}
		}).create().show();
	}

	private void loadVl() {
		VolumeManager manager = new VolumeManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<VolumeEntity>>() {

			@Override
			public void OnStart() {
				showDialog();
			}
			@Override
			public void OnError(String e) {
				if (!TextUtils.isEmpty(e)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), e, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void OnEnd(List<VolumeEntity> t) {
				dismissdialog();
				if (t != null) {
					vlEntities = t;
					setVl(vlEntities);
				}
			}
		});
		// Uses the three ids stored when the edition was chosen.
		manager.ver(ed_period, ed_subject, ed_edition);
	}
	
	private void setVl(final List<VolumeEntity> vlEntities) {
		new AlertDialog.Builder(FilterActivity.this)
		.setAdapter(new ArrayAdapter<VolumeEntity>(this, R.layout.simple_list_item,vlEntities), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				VolumeEntity volumeEntity = vlEntities.get(which);
				vl_grade = volumeEntity.getGradeId();
				vl_id = volumeEntity.getVolumeId();
				tv_class.setText(volumeEntity.getName());
				// Last step of the chain, so there is nothing downstream to clear.
				teachEntity.setVolumeEntity(volumeEntity);
			}
		}).create().show();
	}
}
