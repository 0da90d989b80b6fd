/*
 * Shows the teacher contacts in an alphabetical list with pinned headers and an index bar, plus a
 * principals section at the top. At startup, ContactTask reads a cached ContactEducator off the
 * main thread and displays it at once. It then calls loadNetContact if there is no cache or the
 * cache is too old. A successful network response goes through setupUI again and rebuilds the list
 * from scratch. The EmptyView shows load failures and lets the user retry the network load.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedHeaderAdapter;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class TeacherActivity extends BaseActivity {
    private PinnedSectionListView sectionlistview;
    private PinnedHeaderAdapter contactAdapter;
    private EmptyView empty_view;
    /**
     * Rows handed to the adapter, including header rows. It is shared by the cached and network
     * renders, which is why setupUI clears it.
     */
    private List<Contact> newContact = new ArrayList<>();
    private TextView title;
    private ImageButton leftBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_contact_view);
        initUI();
    }

    private void initUI() {
        // The progress dialog shown here is dismissed only in setupUI or onFailure.
        showDialog();
        findViewById(R.id.contact_ti_parent).setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText("教师");

        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
        sectionlistview = (PinnedSectionListView) findViewById(R.id.pinsectionlistview);
        sectionlistview.setShadowVisible(false);

        sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are Contact objects too, so the cast holds for any position.
                Contact contactItem = (Contact)parent.getAdapter().getItem(position);
                String personId = contactItem.getPersonId();
                if (!TextUtils.isEmpty(personId)) {
                    if (personId.equals(EyuPreference.I().getPersonId())) {
                        Intent intent = new Intent(TeacherActivity.this, UserInfoActivity.class);
                        startActivity(intent);

                    } else {
                        User contact = new User();
                        contact.setPersonId(contactItem.getPersonId());
                        contact.setName(contactItem.getName());
                        contact.setMobnum(contactItem.getMobnum());
                        contact.setUserType(contactItem.getUserType());
                        Intent intent = new Intent(TeacherActivity.this, OtherUserInfoActivity.class);
                        intent.putExtra("user", contact);
                        startActivity(intent);

                    }
                }
            }
        });

        empty_view = (EmptyView) findViewById(R.id.empty_view);
        // Tapping refresh on the empty view retries only the network load, not the cache.
        empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadNetContact();
            }
        });

        new ContactTask().execute();
    }

    private void loadNetContact() {
        AjaxParams params = new AjaxParams();
        params.put("personId", EyuPreference.I().getPersonId());
        // Type "3" is sent as-is; userType is added only when a cached JyUser exists.
        params.put("type", "3");
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");

        if (user != null) {
            params.put("userType", user.getUsertype());

        }
        FinalHttp http = new FinalHttp();
        http.configTimeout(60 * 1000);
        http.post(HttpActions.USER_CONTACTS, params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String t) {
                Log.d(t);
                if (!TextUtils.isEmpty(t)) {
                    ContactEducator ce = ContactEducator.parseJson(t);
                    if (ce != null) {
                        setupUI(ce);
                    }
                }
                // If setupUI found rows, it has already hidden the empty view; if it is still
                // visible, the response was empty, unparsable or had no contacts, and it shows the
                // failure text.
                if (empty_view != null && empty_view.getVisibility() == View.VISIBLE) {
                    empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dismissdialog();
                empty_view.setVisibility(View.VISIBLE);
                empty_view.setRefreshVisiblity(View.VISIBLE);
                empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");

            }
        });
    }

    /**
     * Merges "other" contacts into the teacher list, sorts them with ContactEducator.comparator,
     * and builds newContact plus the header positions in sectionPos. The adapter and the index bar
     * both rely on these.
     */
    private void setupUI(ContactEducator ce) {
        dismissdialog();
        List<Contact> principalList = ce.getmPrincipalList();//校长
        List<Contact> teacherList = ce.getmTeacherList();
        List<Contact> ohterList = ce.getmOtherList();

        teacherList.addAll(ohterList);
        Collections.sort(teacherList,ContactEducator.comparator);
        List<Integer> sectionPos = new ArrayList<Integer>();
        // rebuilt from scratch: this runs for the cached data and again after the network load
        newContact.clear();
        // pre tracks the letter of the current section. If there are no principals it stays a
        // blank Contact with a null letter, so the first teacher always opens a section.
        Contact pre = new Contact();
        // The principal header is a made-up Contact with letter "#". A teacher whose letter is "#"
        // therefore joins the principal section instead of opening its own.
        if (principalList != null && principalList.size() > 0) {
            pre.setZimu("#");
            pre.setName("校长");
            newContact.add(pre);
            sectionPos.add(newContact.indexOf(pre));
            newContact.addAll(principalList);
        }
        // Example: principal p, teachers A1, A2, B1 give [hdr, p, A1, A1, A2, B1, B1] with
        // sectionPos [0, 2, 5].
        for (Contact t: teacherList) {
            if (pre != null && pre.getZimu() != null && pre.getZimu().equals(t.getZimu())) {
                newContact.add(t);
                continue;
            } else {
                // first contact of a new letter: add it once as the section header, then as an item
                newContact.add(t);
                sectionPos.add(newContact.indexOf(t));
                newContact.add(t);
                pre = t;
            }
        }

        contactAdapter = new PinnedHeaderAdapter(this, newContact, sectionPos,false);
        sectionlistview.setAdapter(contactAdapter);
        // The count includes header rows, so the "no contacts" state appears only when both the
        // principal and teacher lists are empty.
        if (contactAdapter.getCount() > 0) {
            empty_view.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.VISIBLE);
            empty_view.stopAnimation();
            empty_view.setRefreshVisiblity(View.GONE);
            empty_view.setTip("暂无联系人");
        }
        IndexBarView indexbarView = (IndexBarView) findViewById(R.id.indexbar);
        // The index bar gets the same list and header positions, so tapping a letter can jump to
        // its section.
        indexbarView.setData(sectionlistview, newContact, sectionPos);

        sectionlistview.setIndexbarView(indexbarView);
    }

    private class ContactTask extends AsyncTask<Void, Integer, ContactEducator> {

        @Override
        protected ContactEducator doInBackground(Void... params) {
            return (ContactEducator) EyuApplication.I.readObject(ContactEducator.key);
        }

        @Override
        protected void onPostExecute(ContactEducator result) {
            if (result != null) {
                setupUI(result);
            }
            // Three hours in milliseconds: 1000 × 60 × 60 × 3 = 10,800,000.
            final long cacheEffectTime = 1000 * 60 * 60 * 3;
            // A fresh cache skips the network entirely; a stale cache is shown first and then
            // replaced by the network result.
            if (result == null || !EyuApplication.I.isExistDataCache(ContactEducator.key, cacheEffectTime)) {
                loadNetContact();
            }
        }

    }
}
