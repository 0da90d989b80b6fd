/*
 * Shows one page of a grid of operation tiles. newInstance stores the page index in the arguments.
 * initWidget reads that index, copies this page's slice of OptConfig.optTypes into mDatas, and
 * hands it to an OptAdapter on the GridView. The random, vie, ppt and lock methods and their End
 * counterparts forward to the adapter. They do nothing until initWidget has created the adapter.
 */
package com.cylalix.eschoolbag.teachercontroller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.OptAdapter;
import com.cylalix.eschoolbag.teachercontroller.globle.OptConfig;
import com.cylalix.eschoolbag.teachercontroller.globle.OptType;

import java.util.ArrayList;
import java.util.List;

public class OptFragment extends JFragment {
	
	private GridView gridView;
	
	private List<OptType> mDatas = new ArrayList<OptType>();
	
	public int index;
	
	public Context mContext;
	
	private OptAdapter optAdapter;
	
	/**
	 * The index goes into the arguments Bundle under "Index", so it comes back when the framework
	 * recreates the fragment.
	 */
	public static OptFragment newInstance(int index) {
		OptFragment fragment = new OptFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("Index", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int initRootView() {
		return R.layout.fragment_optlayout;
	}

	@Override
	public void bindWidget(View parentView) {
		gridView = (GridView) parentView.findViewById(R.id.gv_opt);
	}

	@Override
	public void initWidget() {
		
		Bundle arguments = getArguments();
		// With no arguments, index keeps its default of 0, so the first page is shown.
		if (arguments != null) {
			index = arguments.getInt("Index");
		}
		
		optAdapter = new OptAdapter(getActivity());
		// first is a fixed offset of 0 within the page, so each page starts exactly at index *
		// pageSize.
		int first = 0;
		// this page's slice of OptConfig.optTypes: a full page, or the remainder on the last page
		int size = OptConfig.optTypes.size() > (index+1) * OptConfig.pageSize ?
				OptConfig.pageSize : OptConfig.optTypes.size() - index * OptConfig.pageSize;
		Log.d(TAG, "initWidget: index=" + index + " first="+ (index * OptConfig.pageSize + first) + " len=" + (index * OptConfig.pageSize + size ) + " size=" + size);
		// Example with 10 types and pageSize 8: page 0 takes indexes 0 to 7, and page 1 computes
		// size 10 - 8 = 2 and takes 8 and 9.
		for (int i = index * OptConfig.pageSize + first , len1 = index * OptConfig.pageSize + size; i < len1; i++) {
			mDatas.add(OptConfig.optTypes.get(i));
		}
		
		optAdapter.setDatas(mDatas);
		gridView.setAdapter(optAdapter);
	}

	@Override
	public void initData() {

	}
	
	public void setDatas(List<OptType> datas) {
		// mDatas is refilled with copies of the references, but the adapter is given the caller's
		// list itself, not mDatas.
		mDatas.clear();
		mDatas.addAll(datas);
		if (optAdapter != null) {
			optAdapter.setDatas(datas);
		}
	}

	/**
	 * This and the forwarding methods below are silently ignored if called before initWidget has
	 * built the adapter.
	 */
	public void random() {
		if (optAdapter != null) {
			optAdapter.random();
		}		
	}

	public void randomEnd() {
		if (optAdapter != null) {
			optAdapter.randomEnd();
		}
	}

	public void vie() {
		if (optAdapter != null) {
			optAdapter.vie();
		}
	}

	public void vieEnd() {
		if (optAdapter != null) {
			optAdapter.vieEnd();
		}
	}

	public void ppt() {
		if (optAdapter != null) {
			optAdapter.ppt();
		}
	}

	public void pptEnd() {
		if (optAdapter != null) {
			optAdapter.pptEnd();
		}
	}

	public void lock() {
		if (optAdapter != null) {
			optAdapter.lock();
		}
	}

	public void lockEnd() {
		if (optAdapter != null) {
			optAdapter.lockEnd();
		}else {
			// Only lockEnd logs when it is called before the adapter exists.
			Log.d(TAG, "lockEnd: optAdapter is null");
		}
	}

}
