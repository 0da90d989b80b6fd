/*
 * Shows the list of article types the user can subscribe to, and lets each one be subscribed,
 * unsubscribed or opened. onCreate starts a web load, and its OnEnd callback builds the adapter.
 * The adapter's subscribe and unsubscribe callbacks send one request per tap. A confirmed request
 * flips the item's flag, redraws its row and sets isChange. The back button and the back key both
 * end in exit(), which reports RESULT_OK to the caller only if at least one change succeeded
 * during this visit.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.adapter.AppTeachSubscribeAdapter;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppTeachSubManager;
import net.cylalix.app.eyu.manager.AppTeachSubscribeManager;
import net.cylalix.app.eyu.manager.AppTeachUnSubManager;
import net.cylalix.app.eyu.ui.BaseActivity;

public class AppTeachSubscribeActivity extends BaseActivity {
	private ListView listview;
	private ImageButton leftBtn;
	private TextView title;
	private AppTeachSubscribeAdapter adapter;
	private JyUser jyUser;
	/**
	 * Set to true only after the server confirms a subscribe or unsubscribe, and never reset, so
	 * one confirmed change is enough to make exit() report RESULT_OK.
	 */
	private boolean isChange=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_teach_subscribe);
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initTitle();
		listview = (ListView) findViewById(R.id.listView1);
		// listview has to be assigned before the load starts, because setSubscribe uses it when
		// the result arrives.
		loadSubscribe();
	}

	private void initTitle(){
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title=(TextView) findViewById(R.id.title);
		jyUser.getUsertype();
			title.setText("订阅中心");
			leftBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					exit();
				}
			});
	}

	/**
	 * Fetches the article types. The progress dialog opens in OnStart and closes in OnEnd, and a
	 * null result leaves the list without an adapter.
	 */
	private void loadSubscribe(){
		AppTeachSubscribeManager sManger = new AppTeachSubscribeManager();
		sManger.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<ArticleType>>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String msg) {
				if(!TextUtils.isEmpty(msg)){
					dismissdialog();
					Toast.makeText(AppTeachSubscribeActivity.this.getBaseContext(), msg,Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(List<ArticleType> result) {
				dismissdialog();
				if(result!=null){
					setSubscribe(result);
				}
			}
		});
		sManger.loadSubscribeList();
	}

	private void setSubscribe(List<ArticleType> result) {
		// Each successful load replaces this field, and the subscribe callbacks redraw rows
		// through whichever adapter is current.
		adapter= new AppTeachSubscribeAdapter(getBaseContext(), result);
		listview.setAdapter(adapter);
		adapter.setOnSubscribeListener(new AppTeachSubscribeAdapter.OnSubscribeListener(){

			@Override
			public void onUnSubscribe(ArticleType ArticleTyp) {
				unSubscribe(ArticleTyp);
			}

			@Override
			public void onSubscribe(ArticleType ArticleTyp) {
				subscribe(ArticleTyp);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from the list's own adapter, so it matches the tapped position.
				ArticleType template = (ArticleType) parent.getAdapter().getItem(position);
				Intent intent = new Intent(AppTeachSubscribeActivity.this, AppTeachListActivity.class);
				// The tapped type's name and id go to AppTeachListActivity under the keys
				// "title_name" and "kindId".
				intent.putExtra("title_name", template.getArticleTypeName());
				intent.putExtra("kindId", template.getArticleTypeId());
				startActivity(intent);
			}
		});
	}

	/**
	 * type is final because the callback changes it after the request finishes.
	 */
	private void subscribe(final ArticleType type){
		AppTeachSubManager manager = new AppTeachSubManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String msg) {
				if(!TextUtils.isEmpty(msg)){
					dismissdialog();
					Toast.makeText(AppTeachSubscribeActivity.this.getBaseContext(), msg,Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				// Only the exact string "000000" counts as success. Null, empty or any other reply
				// shows the failure toast and leaves the item unchanged.
				if(!TextUtils.isEmpty(result)&&"000000".equals(result)){
					Toast.makeText(AppTeachSubscribeActivity.this.getBaseContext(), R.string.app_teach_sub_successed,Toast.LENGTH_SHORT).show();
					// The local flag changes only after the server confirms, so the row never
					// shows a subscription the server rejected.
					type.setIsSubscribe(true);
					isChange=true;
					adapter.updateArticle(type);
				}else{
					Toast.makeText(AppTeachSubscribeActivity.this.getBaseContext(), R.string.app_teach_sub_fail,Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.subscribe(type.getArticleTypeId());
	}

	/**
	 * Mirror of subscribe(): the same success code, but it clears the flag and uses the
	 * unsubscribe messages.
	 */
	private void unSubscribe(final ArticleType type){
		AppTeachUnSubManager unSubManager = new AppTeachUnSubManager();
		unSubManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String msg) {
				if(!TextUtils.isEmpty(msg)){
					dismissdialog();
					Toast.makeText(AppTeachSubscribeActivity.this.getBaseContext(), msg,Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if(!TextUtils.isEmpty(result)&&"000000".equals(result)){
					Toast.makeText(AppTeachSubscribeActivity.this.getBaseContext(), R.string.app_teach_unsub_successed,Toast.LENGTH_SHORT).show();
					type.setIsSubscribe(false);
					isChange=true;
					adapter.updateArticle(type);
				}else{
					Toast.makeText(AppTeachSubscribeActivity.this.getBaseContext(), R.string.app_teach_unsub_fail,Toast.LENGTH_SHORT).show();
				}
			}
		});
		unSubManager.unSubscribe(type.getArticleTypeId());
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * With no change, no result is set, so the caller receives Android's default RESULT_CANCELED.
	 */
	private void exit(){
		if(isChange){
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

}
