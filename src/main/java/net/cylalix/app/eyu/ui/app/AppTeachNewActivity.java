/*
 * Shows the user's article categories as a grid, plus a trailing tile that opens the subscription
 * screen. The category list is fetched on create and again whenever the subscription screen
 * returns RESULT_OK for request CODE, and each fetch builds a new adapter. Tapping a regular tile
 * opens AppTeachListActivity in kind mode with the category's name and id.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.adapter.AppTeachGridAdapter;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppTeachArcticleListManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.RandomUtils;

public class AppTeachNewActivity extends BaseActivity {
    private GridView gridView;
    private ImageButton leftBtn;
    private TextView title;
    private JyUser jyUser;
    /**
     * Request code for the subscription screen; onActivityResult reloads the grid only when this
     * code comes back with RESULT_OK.
     */
    public static final int CODE = 0x1110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_teach_new_activity);
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        initTitle();
        initView();
        loadAppTeach();
    }

    private void initTitle() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        // User type "1" and "2" get their own titles; any other value keeps the layout's text.
        String type = jyUser.getUsertype();
        if (type.equals("1")) {
            title.setText("教师发展");
        } else if(type.equals("2")) {
            title.setText("教子有方");
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gridView1);
    }

    private void loadAppTeach() {
        AppTeachArcticleListManager manager = new AppTeachArcticleListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<ArticleType>>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void OnEnd(List<ArticleType> result) {
                dismissdialog();
                if (result != null) {
                    setupGridAdapter(result);
                }
            }
        });
        manager.loadArticleList();
    }

    private void setupGridAdapter(List<ArticleType> result) {
        // Copies the result so the extra tile is not appended to the manager's list.
        List<ArticleType> articleTypes = new ArrayList<ArticleType>();
        articleTypes.addAll(result);
        // trailing "add" tile that opens the subscription screen
        ArticleType articleType = new ArticleType();
        articleType.setIsAdd(true);
        articleTypes.add(articleType);
        // Seed is the count of real categories, excluding the add tile; with 7 categories the call
        // is getRandom(7, 3) under integer division.
        int seed = result.size();
        AppTeachGridAdapter adapter = new AppTeachGridAdapter(this,
                articleTypes, RandomUtils.getRandom(seed, seed / 2));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ArticleType articleType = (ArticleType) parent.getAdapter()
                        .getItem(position);
                if (articleType.getIsAdd()) {
                    Intent intent = new Intent(AppTeachNewActivity.this,
                            AppTeachSubscribeActivity.class);
                    startActivityForResult(intent, CODE);
                } else {
                    Intent intent = new Intent(AppTeachNewActivity.this,
                            AppTeachListActivity.class);
                    intent.putExtra("title_name",
                            articleType.getArticleTypeName());
                    // Only kindId is sent, so AppTeachListActivity finds no specialId and stays in
                    // kind mode.
                    intent.putExtra("kindId", articleType.getArticleTypeId());

                    startActivity(intent);

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && requestCode == CODE) {
            loadAppTeach();
        }
    }

}
