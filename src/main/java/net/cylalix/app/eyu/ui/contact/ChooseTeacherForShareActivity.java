package net.cylalix.app.eyu.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.ContactDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.entity.ContactAll;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.im.task.ZhxyMsgTask;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares one netdisk resource ("resourceBean" extra) with teachers chosen from the local contacts
 * (loaded from the server first when none are stored):
 * a file message (type 82) to all of them, then the optional note as a text message, both also
 * kept in the local message table.
 */
public class ChooseTeacherForShareActivity extends BaseActivity {

    private ResourcesBean mResourceBean;
    private final List<Contact> mTeachers = new ArrayList<Contact>();
    private ListView mListView;
    private EditText mNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_teacher_for_share_view);
        mResourceBean = (ResourcesBean) getIntent().getSerializableExtra("resourceBean");

        ((TextView) findViewById(R.id.title)).setText("选择老师");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNote = (EditText) findViewById(R.id.et_content);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        showTeachers();
        if (mTeachers.isEmpty()) {
            loadNetContact();
        }

        Button okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Contact> chosen = getChosen();
                if (chosen.isEmpty()) {
                    Toast.makeText(ChooseTeacherForShareActivity.this, "请选择老师", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendShareMessage(chosen, mNote.getText().toString().trim());
                Toast.makeText(ChooseTeacherForShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void showTeachers() {
        loadTeachers();
        List<String> names = new ArrayList<String>();
        for (Contact contact : mTeachers) {
            names.add(contact.getName());
        }
        mListView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.empty_layout).setVisibility(mTeachers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Loads the contacts from the server and stores them, as ChooseEducatorFragment does when none are stored. */
    private void loadNetContact() {
        AjaxParams params = new AjaxParams();
        params.put("personId", EyuPreference.I().getPersonId());
        params.put("type", UserType.PARENT.toString().equals(EyuPreference.I().getRealType()) ? "2" : "4");
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (user != null) {
            params.put("userType", user.getUsertype());
        }
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(60000);
        finalHttp.post(HttpActions.USER_CONTACTS, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (!TextUtils.isEmpty(t)) {
                    new ContactDbTask().execute(t);
                }
            }
        });
    }

    private class ContactDbTask extends AsyncTask<String, Integer, Long> {

        @Override
        protected Long doInBackground(String... params) {
            ContactAll.parseJson(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            showTeachers();
        }
    }

    private void loadTeachers() {
        mTeachers.clear();
        ContactDao contactDao = EyuApplication.I.getDaoSession().getContactDao();
        QueryBuilder<Contact> qb = contactDao.queryBuilder();
        qb.whereOr(ContactDao.Properties.Type.eq("teacher"), ContactDao.Properties.Type.eq("schoolTeacher"));
        qb.orderAsc(ContactDao.Properties.PinYin);
        String self = EyuPreference.I().getPersonId();
        Map<String, Contact> byPerson = new LinkedHashMap<String, Contact>();
        for (Contact contact : qb.list()) {
            String personId = contact.getPersonId();
            if (!TextUtils.isEmpty(personId) && !personId.equals(self) && !byPerson.containsKey(personId)) {
                byPerson.put(personId, contact);
            }
        }
        mTeachers.addAll(byPerson.values());
    }

    private List<Contact> getChosen() {
        List<Contact> chosen = new ArrayList<Contact>();
        for (int i = 0; i < mTeachers.size(); i++) {
            if (mListView.isItemChecked(i)) {
                chosen.add(mTeachers.get(i));
            }
        }
        return chosen;
    }

    private String fileJson(String viewUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fileName", mResourceBean.title);
            jsonObject.put("fileSize", mResourceBean.fileLength);
            jsonObject.put("fileViewUrl", viewUrl);
            jsonObject.put("fileDownUrl", HttpActions.NETDISK_FILEDOWNLOAD_URL + mResourceBean.resId);
            jsonObject.put("fileType", mResourceBean.fileExt);
            jsonObject.put("reSourceId", mResourceBean.resId);
            jsonObject.put("fileFid", mResourceBean.fid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private Message newSentMessage(int type, String toId, String content, long cmsgId) {
        Message message = new Message();
        message.setMsgId(String.valueOf(cmsgId));
        message.setType(type);
        message.setToId(toId);
        message.setToName(EyuPreference.I().getRealName());
        message.setFromId(EyuPreference.I().getPersonId());
        message.setFromName(EyuPreference.I().getRealName());
        message.setUserType(EyuPreference.I().getUserType());
        message.setIsGroup(0);
        message.setContent(content);
        message.setFromOrTo(Constant.MsgWay.SEND);
        long relativeTime = EyuPreference.I().getLong("Relative_time", 0);
        message.setCreateTime(System.currentTimeMillis() - relativeTime);
        message.setTopTime(System.currentTimeMillis() - relativeTime);
        message.setState(0);
        message.setReadTime(System.currentTimeMillis() - relativeTime);
        message.setLatitude(0d);
        message.setLongitude(0d);
        message.setMetaData(0L);
        return message;
    }

    private void sendShareMessage(List<Contact> chosen, String leaveMessage) {
        StringBuilder fileTo = new StringBuilder();
        StringBuilder textTo = new StringBuilder();
        for (Contact contact : chosen) {
            if (fileTo.length() > 0) {
                fileTo.append("|");
                textTo.append(",");
            }
            fileTo.append(contact.getPersonId());
            textTo.append(contact.getPersonId());
        }
        long cmsgId = MessageIdHelper.getMe().getLongId();
        new ZhxyMsgTask(this, newSentMessage(82, fileTo.toString(), fileJson(mResourceBean.html4Path), cmsgId), cmsgId)
                .postMsg();
        if (!TextUtils.isEmpty(leaveMessage)) {
            long noteId = MessageIdHelper.getMe().getLongId();
            IMConnectorManager.getInstance().send(
                    new UserMsgTask(this, newSentMessage(0, textTo.toString(), leaveMessage, noteId), noteId).packageMsg());
        }
        saveMsgToDB(chosen, leaveMessage);
    }

    private void saveMsgToDB(List<Contact> chosen, String leaveMessage) {
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        String content = fileJson(mResourceBean.html4Path);
        Set<Message> messages = new HashSet<Message>();
        for (Contact contact : chosen) {
            messages.add(storedMessage(user, contact, 82, content));
            if (!TextUtils.isEmpty(leaveMessage)) {
                messages.add(storedMessage(user, contact, 0, leaveMessage));
            }
        }
        EyuApplication.I.getDaoSession().getMessageDao().insertOrReplaceInTx(messages);
    }

    private Message storedMessage(JyUser user, Contact contact, int type, String content) {
        Message message = new Message();
        message.setMsgId(MessageIdHelper.getMe().getStringId());
        message.setFromId(user.getPersonid());
        message.setFromName(user.getName());
        message.setToId(contact.getPersonId());
        message.setToName(contact.getName());
        message.setUserType(contact.getUserType());
        message.setType(type);
        message.setFromOrTo(Constant.MsgWay.SEND);
        message.setContent(content);
        message.setCreateTime(System.currentTimeMillis());
        message.setTopTime(System.currentTimeMillis());
        message.setState(1);
        message.setReadTime(0L);
        return message;
    }
}
