package net.cylalix.app.eyu.ui.archives;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.entity.ArchivesGood;
import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesGroupUpShowManager;
import net.cylalix.app.eyu.ui.archives.adapter.Archives_NewAdapter;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

/**
 * The user's growth posts of an earlier section (the ArchivesGood extra), fetched from the server.
 */
public class ArchivesPublishHistoryActivity extends SwipeBackActivity {

    /**
     * Only the first page of this size is requested; later pages are never fetched.
     */
    private static final int PAGE_SIZE = 20;

    private final List<ArchivesShow> mShows = new ArrayList<ArchivesShow>();
    private Archives_NewAdapter mAdapter;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_publish_history);
        ArchivesGood archivesGood = (ArchivesGood) getIntent().getSerializableExtra(ArchivesGood.class.getSimpleName());

        ((TextView) findViewById(R.id.title)).setText(archivesGood == null ? "" : archivesGood.getGrade());
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEmptyView = findViewById(R.id.empty_layout);
        ListView listView = (ListView) findViewById(R.id.listview);
        // The adapter shares mShows, so adding to the list and calling setValue refreshes the
        // rows.
        mAdapter = new Archives_NewAdapter(this, mShows, "h", this);
        listView.setAdapter(mAdapter);
        // Without the extra the title stays empty and nothing is fetched.
        if (archivesGood != null) {
            load(archivesGood.getGrade());
        }
    }

    private void load(String sectionId) {
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        ArchivesGroupUpShowManager manager = new ArchivesGroupUpShowManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesShowList>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                ToastUtil.showToast(ArchivesPublishHistoryActivity.this, error);
                // A failed request shows the empty view only when nothing was loaded before.
                mEmptyView.setVisibility(mShows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void OnEnd(ArchivesShowList result) {
                dismissdialog();
                // Any missing level of the response leaves the list as it was.
                if (result != null && result.getShowMap() != null && result.getShowMap().getDatas() != null) {
                    mShows.addAll(result.getShowMap().getDatas());
                }
                mAdapter.setValue(mShows);
                mEmptyView.setVisibility(mShows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        // With no stored user the area and platform codes are sent as empty strings.
        manager.findGroupUpShow(EyuPreference.I().getPersonId(), sectionId, EyuPreference.I().getUserType(), "",
                1, PAGE_SIZE, jyUser == null ? "" : jyUser.getAreaCode(), jyUser == null ? "" : jyUser.getPlatformCode());
    }
}
