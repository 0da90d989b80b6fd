/*
 * Lists the user's saved templates of one kind, chosen by the "type" extra ("0" or "1"), which
 * sets the title, the add label, the server query and the item labels. Tapping a row returns that
 * template to the calling activity with RESULT_OK and closes. A long press opens a dialog to
 * delete or edit the template. Adding and editing both start AppAddTemplateActivity with request
 * code 0, and an OK result reloads the list. A confirmed delete reloads it too. Each row shows the
 * content in collapsed form, with an expand/collapse toggle that appears only for longer text.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppTemplate;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppDeleteTemplateManager;
import net.cylalix.app.eyu.manager.AppQueryTemplateManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.app.views.TextViewMultilineEllipse;
import net.cylalix.app.eyu.utils.DisplayUtil;

public class AppTemplateListActivity extends BaseActivity implements View.OnClickListener {
	private View addTemplate;
	private ImageButton leftBtn;
	private TextView tv_add_name;
	private TextView title;
	private ListView listView;
	/**
	 * Read once in onCreate and passed on to the add and edit screens. A value other than "0" or
	 * "1" leaves the layout's default title and label text unchanged.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_template_list_activity);
		type = getIntent().getStringExtra("type");
		initTitle();
		initView();
		loadTemplates();
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		if ("0".equals(type)) {
			title.setText("作业模版");
		} else if ("1".equals(type)) {
			title.setText("通知模版");
		}
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}

	private void initView() {
		addTemplate = findViewById(R.id.layout_add_template);
		listView = (ListView) findViewById(R.id.listView1);
		tv_add_name = (TextView) findViewById(R.id.tv_add_name);
		addTemplate.setOnClickListener(this);
		if ("0".equals(type)) {
			tv_add_name.setText("新建作业模板");
		} else if ("1".equals(type)) {
			tv_add_name.setText("新建通知模版");
		}

	}

	/**
	 * Runs on create, after a confirmed delete and after an add or edit returns OK. Each run
	 * builds a new adapter in setupView, replacing the old list contents.
	 */
	private void loadTemplates() {
		AppQueryTemplateManager manager = new AppQueryTemplateManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<AppTemplate>>() {
			@Override
			public void OnError(String msg) {
				if (!TextUtils.isEmpty(msg)) {
					dismissdialog();
					Toast.makeText(AppTemplateListActivity.this.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(List<AppTemplate> result) {
				dismissdialog();
				if (result != null) {
					setupView(result);
				}
			}

			@Override
			public void OnStart() {
				showDialog();
			}
		});
		manager.queryTemplates(type);
	}

	private void setupView(List<AppTemplate> templates) {
		TemplateAdapter adapter = new TemplateAdapter(this, templates);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppTemplate template = (AppTemplate) parent.getAdapter().getItem(position);

				Intent intent = new Intent();
				// The template is stored under the simple class name of AppTemplate, so the caller
				// must read it with that same key.
				intent.putExtra(AppTemplate.class.getSimpleName(), template);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				AppTemplate template = (AppTemplate) parent.getAdapter().getItem(position);
				delAppTemplateDialog(template);
				// Returning true consumes the long press, so the row's click listener does not
				// also fire and close the screen.
				return true;
			}
		});
	}

	private void delAppTemplateDialog(final AppTemplate template) {
		// The content view is set only after show(), because an AlertDialog installs its own
		// layout when first shown, and that layout would replace content set earlier.
		final AlertDialog delDialog = new AlertDialog.Builder(this).create();
		delDialog.show();
		final Window window = delDialog.getWindow();
		window.setContentView(R.layout.app_del_template_dialog_view);
		View delBt = window.findViewById(R.id.del_btn);
		delBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
				deleteAppTemplate(template);
			}
		});
		View modifyBt = window.findViewById(R.id.modify_btn);
		modifyBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
				modifyAppTemplate(template);
			}
		});
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = delDialog.getWindow().getAttributes();
		// The dialog takes 90% of the display width, so a 1080-pixel-wide display gives (int)(1080
		// × 0.9) = 972 pixels.
		layoutParams.width = (int) (d.getWidth() * 0.9);
		delDialog.getWindow().setAttributes(layoutParams);
	}

	private void modifyAppTemplate(AppTemplate template) {
		Intent intent = new Intent(this, AppAddTemplateActivity.class);
		intent.putExtra(AppTemplate.class.getSimpleName(), template);
		intent.putExtra("type", type);
		startActivityForResult(intent, 0);
	}

	/**
	 * Here success is the exact reply "1". On success the list is reloaded from the server rather
	 * than the row being removed locally.
	 */
	private void deleteAppTemplate(AppTemplate template) {
		AppDeleteTemplateManager deleteManager = new AppDeleteTemplateManager();
		deleteManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String msg) {
				if(!TextUtils.isEmpty(msg)){
					dismissdialog();
					Toast.makeText(AppTemplateListActivity.this.getBaseContext(), msg,Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if(!TextUtils.isEmpty(result)&&"1".equals(result)){
					Toast.makeText(AppTemplateListActivity.this.getBaseContext(), "删除成功！",Toast.LENGTH_SHORT).show();
					loadTemplates();
				}else{
					Toast.makeText(AppTemplateListActivity.this.getBaseContext(), "删除失败！",Toast.LENGTH_SHORT).show();
				}
			}
		});
		deleteManager.deleteTemplate(template.getId());
	}

	/**
	 * Passes 0 as the layout resource because getView inflates app_template_item itself.
	 */
	class TemplateAdapter extends ArrayAdapter<AppTemplate> {
		private LayoutInflater mInflater;

		public TemplateAdapter(Context context, List<AppTemplate> objects) {
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppTemplate template = getItem(position);
			// Recycled rows are reused, so every text and listener below is set again on each call
			// to show the current item.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_template_item, null);
			}
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			final TextViewMultilineEllipse tv_content = (TextViewMultilineEllipse) convertView.findViewById(R.id.tv_content);
			final TextView tv_content_expand = (TextView) convertView.findViewById(R.id.tv_content_expand);
			final TextView tv_content_collapsed = (TextView) convertView.findViewById(R.id.tv_content_collapsed);
			final TextView tv_expand = (TextView) convertView.findViewById(R.id.btn_expand);
			if (type.equals("0")) {
				tv_title.setText("标签:" + template.getTitle());
			} else if (type.equals("1")) {
				tv_title.setText("主题:" + template.getTitle());
			}
			final String content = "内容:" + template.getContent();
			// The text size is given as 15 sp converted to pixels through DisplayUtil.
			tv_content.setTextSize(DisplayUtil.sp2px(getBaseContext(), 15.0F));
			// tv_content uses the colour resource named transparent. Its role here is to report
			// its line count through onLines, which decides whether the toggle button appears. The
			// two sibling views show the text.
			tv_content.setTextColor(getResources().getColor(R.color.transparent));
			tv_content.setText(content);
			tv_content.setMaxLines(4);
			tv_content.setEllipsisMore("");
			tv_content_expand.setText(content);
			tv_content_collapsed.setText(content);
			tv_content.setOnLineListener(new TextViewMultilineEllipse.OnLineListener() {
				@Override
				public void onLines(TextViewMultilineEllipse text, int lines) {
					// A reported count of 4 or more shows the button labelled 展开, and 3 or fewer
					// hides it.
					if (lines > 3) {
						tv_expand.setVisibility(View.VISIBLE);
						tv_expand.setText("展开");
					} else {
						tv_expand.setVisibility(View.GONE);
					}

				}
			});
			tv_expand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's current label is the only expand/collapse state, so any change
					// to either label string must be made in all three places that compare or set
					// it.
					if("展开".equals(tv_expand.getText().toString())){
						tv_content_expand.setText(content);
						tv_content_collapsed.setVisibility(View.GONE);
						tv_content_expand.setVisibility(View.VISIBLE);
						tv_expand.setText("收起");
					}else{
						tv_content_collapsed.setText(content);
						tv_content_collapsed.setVisibility(View.VISIBLE);
						tv_content_expand.setVisibility(View.GONE);
						tv_expand.setText("展开");
					}
				}
			});
			// The post runs after layout, so getHitRect returns real bounds. The hit area grows by
			// 50 pixels at the top, bottom and left and by 100 at the right. For example, a rect
			// of (0,0,60,40) becomes (-50,-50,160,90). A parent keeps only one TouchDelegate, so
			// this replaces any earlier one.
			convertView.post(new Runnable() {
				public void run() {
					Rect delegateArea = new Rect();
					TextView delegate = tv_expand;
					delegate.getHitRect(delegateArea);
					delegateArea.top -= 50;
					delegateArea.bottom += 50;
					delegateArea.left -= 50;
					delegateArea.right += 100;
					TouchDelegate expandedArea = new TouchDelegate(delegateArea, tv_expand);
					if (View.class.isInstance(delegate.getParent())) {
						((View) delegate.getParent()).setTouchDelegate(expandedArea);
					}
				}
			});
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the add-template row is handled, and other view ids do nothing.
		switch (v.getId()) {
		case R.id.layout_add_template:
			addTemplate();
			break;
		}
	}

	private void addTemplate() {
		Intent intent = new Intent(this, AppAddTemplateActivity.class);
		intent.putExtra("type", type);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Add and edit both use request code 0, so an OK from either one reloads the list.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			loadTemplates();
		}
	}

}
