/*
 * Shows the teacher messages for one person, whose id arrives as the "personId" extra. The list is
 * fetched again from the server on every onResume, so returning from the publish screen shows new
 * entries. Each load replaces the adapter with page 1. Tapping a row opens the detail screen with
 * that ArchivesShow. Teachers also see an edit button that opens the publish screen for the same
 * person.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesWordManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesWordAdapter;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;

public class ArchivesWordActivity extends BaseActivity {
    private ImageButton leftBtn;
    private ImageButton rightBtn;
    private TextView title;
    private PullToRefreshAutoLoadListView pullToRefreshAutoListView;

    /**
     * Never changed in this class, so every load requests page 1 with the adapter's per-page
     * count.
     */
    private int page = 1;
    private String personId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.archives_word_activity);

        // getStringExtra returns null when the extra is absent, which replaces the "" default. The
        // id is passed as is to the request, the adapter and the publish screen.
        personId = getIntent().getStringExtra("personId");

        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list whenever the screen comes back
        // to the foreground, for example after publishing.
        loadWord();
    }

    private void initTitle() {
        title = (TextView) this.findViewById(R.id.title);
        title.setText("教师寄语");

        leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);

        rightBtn = (ImageButton) this.findViewById(R.id.rightBtn);
        // The button is made visible only for teachers. For other user types it keeps the layout's
        // visibility, though its icon and click handler are still set.
        if (EyuPreference.I().getUserType().equals(UserType.TEACHER.toString())) {
            rightBtn.setVisibility(View.VISIBLE);
        }
        rightBtn.setImageResource(R.drawable.icon_a_edit);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArchivesWordActivity.this, ArchivesPublishWordActivity.class);
                intent.putExtra("personId", personId);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        pullToRefreshAutoListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listView1);
    }

    /**
     * 获取寄语列表
     */
    private void loadWord() {
        ArchivesWordManager archivesWordManager = new ArchivesWordManager();
        archivesWordManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesShowList>() {
            @Override
            public void OnStart() {
                // The dialog appears when the manager reports start, and OnError and OnEnd both
                // dismiss it.
                showDialog();
            }

            @Override
            public void OnError(String errorMsg) {
                dismissdialog();
                // An empty error text shows no toast; only the dialog is dismissed.
                if (!TextUtils.isEmpty(errorMsg)) {
                    Toast.makeText(getBaseContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(ArchivesShowList result) {
                dismissdialog();
                if (result != null) {
                    setWordList(result);
                }
            }
        });
        archivesWordManager.findWordShow(personId, page, AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE);
    }

    /**
     * Returns without touching the list if the map or its data list is null. Otherwise it sets a
     * new adapter, so results replace the old rows rather than being added to them.
     */
    private void setWordList(ArchivesShowList result) {
        ArchivesShowMap map;
        map = result.getShowMap();
        if (map == null) {
            return;
        }

        List<ArchivesShow> showList = map.getDatas();
        if (showList == null) {
            return;
        }

        ArchivesWordAdapter adapter = new ArchivesWordAdapter(ArchivesWordActivity.this, showList, personId);
        pullToRefreshAutoListView.setAdapter(adapter);
        pullToRefreshAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the list's own adapter and passed on under the simple class
                // name "ArchivesShow".
                ArchivesShow obj = (ArchivesShow) parent.getAdapter().getItem(position);
                Intent intent = new Intent(ArchivesWordActivity.this, ArchivesWordDetailActivity.class);
                intent.putExtra(ArchivesShow.class.getSimpleName(), obj);
                startActivity(intent);
            }
        });
    }
}
