/*
 * Fetches the list of teaching kinds from the server and shows them in a grid; tapping a cell
 * opens AppTeachListActivity for that kind. The fetch starts in onActivityCreated, after
 * onViewCreated has bound the grid, so OnEnd can fill it. The progress dialog helpers come from
 * BaseFragment.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.adapter.AppKindAdapter;
import net.cylalix.app.eyu.entity.TeachKind;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppTeachKindManger;
import net.cylalix.app.eyu.ui.BaseFragment;

public class FragmentTeachKind extends BaseFragment {
	private GridView gridView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadTeachKind();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.app_fragment_kind, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = (GridView) view.findViewById(R.id.gridView1);
	}

	private void loadTeachKind() {
		AppTeachKindManger manger = new AppTeachKindManger();
		manger.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<TeachKind>>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String str) {
				if (!TextUtils.isEmpty(str)) {
					dismissdialog();
					Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void OnEnd(List<TeachKind> t) {
				dismissdialog();
				// A null list leaves the grid without an adapter, so it stays empty.
				if (t != null) {
					setupView(t);
				}

			}

		});
		manger.getTeachKind();
	}

	private void setupView(List<TeachKind> t) {
		AppKindAdapter adapter = new AppKindAdapter(getActivity(), t);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid has no header, so position indexes the adapter directly.
				TeachKind teachKind = (TeachKind) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(getActivity(),
						AppTeachListActivity.class);
				// AppTeachListActivity receives the kind's name and id under "title_name" and
				// "kindId".
				intent.putExtra("title_name", teachKind.getTypeName());
				intent.putExtra("kindId", teachKind.getTypeId());
				startActivity(intent);
			}
		});
	}

}
