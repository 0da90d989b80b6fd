/*
 * Shows a completion screen with a title bar and a two-button radio group. The group swaps the
 * content container between a submission fragment and a correcting-situation fragment. onCreate
 * copies the "homeworkId" intent extra into a public static field and then builds the UI. Each tab
 * change commits a fresh fragment instance through the support FragmentManager.
 */
package com.cylalix.app.educloud.jobreports;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylalix.app.educloud.jobreports.fragment.CorrectingSituationFragment;
import com.cylalix.app.educloud.jobreports.fragment.SubmissionFragment;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.eduCloud.R;

public class CompletionHapActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private TextView mTtile;
	private ImageButton mBack;
	private ImageButton mRigthB;
	private RadioGroup mRadioGroup;
	private RadioButton mTijiao;
	private RadioButton mPigai;
	private FragmentManager mFramgemtManager;
	private FragmentTransaction mTrans;
	private SubmissionFragment mSubmissionFragment;
	private CorrectingSituationFragment mCorrectingSituationFragment;

	/**
	 * This field is static, so it is shared across all instances. Each onCreate overwrites it, and
	 * it keeps its value after the activity finishes. If the intent has no "homeworkId" extra,
	 * getStringExtra returns null, which replaces the initial "".
	 */
	public static String homeworkId="";
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_completion_hap);
		homeworkId=getIntent().getStringExtra("homeworkId");
		initUI();
	}

	private void initUI() {

		mTtile = (TextView) findViewById(R.id.title);
		mTtile.setText("完成情况");
		mRigthB = (ImageButton) findViewById(R.id.rightBtn);
		mRigthB.setVisibility(View.INVISIBLE);
		mBack = (ImageButton) findViewById(R.id.leftBtn);
		mBack.setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.rb_group);
		// The listener is registered before the buttons are checked below. If rb_tijiao is not
		// already checked in the layout, setChecked(true) runs onCheckedChanged, which commits its
		// own SubmissionFragment before the transaction at the end of this method.
		mRadioGroup.setOnCheckedChangeListener(this);
		mTijiao = (RadioButton) findViewById(R.id.rb_tijiao);
		mPigai = (RadioButton) findViewById(R.id.rb_pigai);
		mTijiao.setChecked(true);
		mPigai.setChecked(false);
		mSubmissionFragment = new SubmissionFragment();
		mCorrectingSituationFragment = new CorrectingSituationFragment();
		mFramgemtManager = this.getSupportFragmentManager();
		mTrans = mFramgemtManager.beginTransaction();
		mTrans.replace(R.id.fly_container, mSubmissionFragment);
		mTrans.commit();

	}

	@Override
	public void onClick(View v) {
		// Only the left button is wired to this listener. Finishing here closes the screen without
		// passing any result back.
		if (v.getId() == R.id.leftBtn) {
			this.finish();
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_tijiao) {

			mTrans = mFramgemtManager.beginTransaction();
			mSubmissionFragment = new SubmissionFragment();
			mTrans.replace(R.id.fly_container, mSubmissionFragment);
			mTrans.commit();
		} else if (checkedId == R.id.rb_pigai) {
			mTrans = mFramgemtManager.beginTransaction();
			mCorrectingSituationFragment = new CorrectingSituationFragment();
			mTrans.replace(R.id.fly_container, mCorrectingSituationFragment);
			mTrans.commit();
		}

	}

}
