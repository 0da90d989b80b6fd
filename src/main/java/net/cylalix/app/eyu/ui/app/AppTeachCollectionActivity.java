/*
 * Shows the signed-in user's saved teaching articles in a list and lets them open or delete each
 * one. onCreate reads the stored user, sets up the title bar and calls loadCollection, which
 * fetches the list from the server unless the user is a student. Each result replaces the adapter
 * in setCollection, which also attaches the click and long-click handlers. A long click opens a
 * confirmation dialog; a confirmed delete calls the server and, when it returns "1", runs
 * loadCollection again so the list is rebuilt from fresh data.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppTeachCollection;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppTeachCollectionManager;
import net.cylalix.app.eyu.manager.AppTeachDeleteCollectionManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class AppTeachCollectionActivity extends SwipeBackActivity{
	private ImageButton leftBtn;
	private TextView title;
	private ListView listView;
	/**
	 * Read from application storage in onCreate and used by loadCollection and
	 * deleteAppTeachCollection, so it must be read before either runs.
	 */
	private JyUser jyUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.app_teach_collection);
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initTitle();
		listView = (ListView) findViewById(R.id.listView1);
		loadCollection();

	}
	
	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的收藏");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void loadCollection(){
		// Students never get a server request; only the empty view is attached, so the list stays
		// empty.
		if(jyUser.getUsertype().equals(UserType.STUDENT.toString())){
			listView.setEmptyView(findViewById(R.id.tv_empty));
		}else{
			AppTeachCollectionManager manager  = new AppTeachCollectionManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<AppTeachCollection>>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String info) {
					// The dialog is dismissed and the message shown only when the error text is
					// non-empty.
					if (!TextUtils.isEmpty(info)) {
						dismissdialog();
						Toast.makeText(AppTeachCollectionActivity.this.getBaseContext(), info, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void OnEnd(List<AppTeachCollection> result) {
					dismissdialog();
					// A null result leaves whatever list is already shown unchanged.
					if(result != null){
						setCollection(result);
					}
				}
			});
			// The list is fetched by the person id from preferences, while a delete sends the id
			// from the stored user object.
			manager.loadCol(EyuPreference.I().getPersonId());
		}
		
	}
	/**
	 * Called after every successful load, including the reload after a delete, so it builds a new
	 * adapter and sets the listeners again each time.
	 */
	private void setCollection(List<AppTeachCollection> appTeachCollections){
		CollectionAdapter adapter = new CollectionAdapter(this, appTeachCollections);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				
				// The item is read back from the adapter by position, so it always matches the row
				// that was tapped.
				AppTeachCollection appTeachCollection = (AppTeachCollection) adapter.getAdapter().getItem(position);
				
				Intent intent=new Intent(AppTeachCollectionActivity.this,AppTeachDetailActivity.class);
				intent.putExtra("id", appTeachCollection.getArticleId());
				intent.putExtra("img", appTeachCollection.getTitleImage());
				// Tells the detail screen it was opened from the collection list, along with the
				// article id and title image.
				intent.putExtra("isfrom", true);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
				AppTeachCollection appTeachCollection = (AppTeachCollection) adapter.getAdapter().getItem(position);
				deleteCollection(appTeachCollection);
				// Returning true consumes the long press, so the normal item click does not also
				// open the detail screen.
				return true;
			}
		});
		listView.setEmptyView(findViewById(R.id.tv_empty));
	}
	

	/**
	 * Binds one collection entry to a row of the app_collection_item layout. A layout resource id
	 * of 0 is passed to the super constructor because getView inflates its own rows.
	 */
	class CollectionAdapter extends ArrayAdapter<AppTeachCollection> {
		private LayoutInflater mLayoutInflater;
		
		public CollectionAdapter(Context context, List<AppTeachCollection> collection) {
			super(context, 0, collection);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			AppTeachCollection appTeachCollection = getItem(position);
			// A recycled row is reused as it is, and every field is set again below so it does not
			// show the previous entry's values.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.app_collection_item, null);
			}
			
			ImageView iv_logo = (ImageView) convertView.findViewById(R.id.iv_image);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			
			ImageLoader.getInstance().displayImage(appTeachCollection.getTitleImage(), iv_logo,
					EyuApplication.displayOptions(true, true));
			
			tv_title.setText(appTeachCollection.getTitle());
			
			String content = appTeachCollection.getContent();
			if (!TextUtils.isEmpty(content)) {
				tv_content.setText(Html.fromHtml(content));
			}
			// The content text is filled in, but the view is always hidden afterwards, so it is
			// never shown in this list.
			tv_content.setVisibility(View.GONE);
			tv_type.setText(appTeachCollection.getTypeName());
			
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// The create time must match the full year-month-day hour-minute-second pattern.
				// It is shown shortened to month-day hour:minute, and a string that cannot be
				// parsed only logs the exception.
				tv_time.setText(sdf.format(format.parse(appTeachCollection.getCreateTime())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Only asks for confirmation: the delete request is sent only when the del_tv text in the
	 * custom dialog view is tapped.
	 */
	private void deleteCollection(final AppTeachCollection appTeachCollection){
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);

		View view = LayoutInflater.from(this).inflate(R.layout.msg_del_dialog_view, null);

		TextView del_tv = (TextView) view.findViewById(R.id.del_tv);

		del_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the request starts, so the loading dialog from
				// OnStart is not stacked under it.
				dialogBuilder.dismiss();
				deleteAppTeachCollection(appTeachCollection);
			}
		});

		dialogBuilder.setCustomView(view, this);
		dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
	}
	
	private void deleteAppTeachCollection(AppTeachCollection appTeachCollection){
		AppTeachDeleteCollectionManager manager = new AppTeachDeleteCollectionManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String info) {
				if (!TextUtils.isEmpty(info)) {
					dismissdialog();
					Toast.makeText(AppTeachCollectionActivity.this.getBaseContext(), info, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				// The server replies with a string, and only the exact value "1" counts as
				// success. Any other value, including an empty one, shows the failure toast.
				if(!TextUtils.isEmpty(result) && "1".equals(result)){
					Toast.makeText(AppTeachCollectionActivity.this.getBaseContext(), "删除成功！", Toast.LENGTH_SHORT).show();
					// On success the whole list is fetched again instead of removing the row
					// locally.
					loadCollection();
				}else{
					Toast.makeText(AppTeachCollectionActivity.this.getBaseContext(), "删除失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.deleteAppCollection(jyUser.getPersonid(), appTeachCollection.getArticleId());
		
	}

	
}
