/*
 * Shows a layout with two tappable text entries and launches a different analysis or list screen
 * depending on a user type held in the fragment. The host is expected to call setUserType before
 * the fragment's activity is created, because that value hides or shows the second entry once, in
 * initUI, and is read again on every click to choose the target screen. The root view is cached in
 * onActivityCreated and used only for the view lookups.
 */
package com.cylalix.app.educloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylalix.app.educloud.studentsanalysis.StudentsAnalysisFirstActicity;
import com.cylalix.app.educloud.studentsanalysis.StudentsSubjectListActicity;
import com.cylalix.app.educloud.studentsanalysis.SubjectKnowledgePointAnalysisActicity;
import com.cylalix.eduCloud.R;

public class AnalysisFragment extends Fragment implements View.OnClickListener{

	 /**
	  * Takes no arguments; the user type is passed in separately through setUserType.
	  */
	 public static AnalysisFragment newInstance() {
		 return new AnalysisFragment();
	    }
	    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
                R.layout.fragment_analysis, container, false);
	}

	/**
	 * The view returned by onCreateView exists only from here on, so getView() and the lookups in
	 * initUI must run after super returns.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		root = getView();
		initUI();
	}
	
	public void initUI(){
		pointanalysis = (TextView)root.findViewById(R.id.pointanalysis);
		pointanalysis.setOnClickListener(this);
		
		mistakebooks = (TextView)root.findViewById(R.id.mistakebooks);
		mistakebooks.setOnClickListener(this);
		
	      // The visibility is decided only once, here; a later setUserType call leaves it
	      // unchanged. INVISIBLE keeps the entry's space in the layout, unlike GONE.
	      if(mUsertype == 1){
	        	mistakebooks.setVisibility(View.INVISIBLE);
	        }else{
	        	mistakebooks.setVisibility(View.VISIBLE);
	        }
	}
	
	/**
	 * Takes effect for visibility only if called before onActivityCreated, but onClick reads it
	 * fresh each time.
	 */
	public void setUserType(int usertype){
		mUsertype = usertype;
	}

	    @Override
	    public void onClick(View v) {	    	
	        // Type 1 opens StudentsAnalysisFirstActicity and any other value opens
	        // SubjectKnowledgePointAnalysisActicity; the mistakebooks entry always opens the
	        // subject list.
	        if(v.getId() == R.id.pointanalysis){
	        	if(mUsertype==1){
	        		pointanalysiss1();
	        	}else{
	        		pointanalysiss2();
	        	}
	        }else if(v.getId()==R.id.mistakebooks)
	        mistakebooks();
	    }

	    private void pointanalysiss1() {
	    	Intent intent = new Intent(getActivity(), StudentsAnalysisFirstActicity.class);
	        startActivity(intent);
		}
	    
	    private void pointanalysiss2() {
	    	Intent intent = new Intent(getActivity(), SubjectKnowledgePointAnalysisActicity.class);
	        startActivity(intent);
		}
	    
	    private void mistakebooks() {
	    	Intent intent = new Intent(getActivity(), StudentsSubjectListActicity.class);
	        startActivity(intent);
		}
	    /**
	     * Defaults to 0 when never set, which takes the non-1 branches.
	     */
	    private int mUsertype;
	    private View root;
	    private TextView pointanalysis;
	    private TextView mistakebooks;

}
