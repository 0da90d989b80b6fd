/*
 * Sends one archive post to the server in the background and then syncs the local record of that
 * post with the result. Each start command copies the fields of the intent's "archive" bundle into
 * fields and calls sendArchives. sendArchives sends either a picture post or a log post through
 * ArchivesPublishManager, then attaches a listener. The listener finds the local ArchivesShow rows
 * with the same id and isFromNet false. On failure it marks them unsent and broadcasts the failure
 * intent with the id. On success it marks them sent, deletes them, broadcasts success and passes
 * the image paths to CompressImage.delfile.
 */
package net.cylalix.app.eyu.ui.archives;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesPublishManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.utils.ToastUtil;

//发送档案盒动态
public class ArchivesPublishService extends Service {
    /**
     * Both intents are reused for every send; the success intent carries no extras, while the
     * failure intent's "id" extra is overwritten on each failure.
     */
    private Intent send_archives_success_intent = new Intent("net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_SUCCESS_RECEIVER");
    private Intent send_archives_failure_intent = new Intent("net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_FAILURE_RECEIVER");

    private JyUser jyUser;

    private ArrayList<String> photos;
    /**
     * Paths that are uploaded in the picture branch and handed to CompressImage.delfile after a
     * successful send.
     */
    private ArrayList<String> tempImagesPath;
    private int contentType;
    private String id;
    private String groupShowType_;
    private String groupShowName_;
    private String classVo_;
    private String classId, className;
    private String schoolId;
    private String schoolName;
    private String gradeSectionId;
    private String publisherName;
    private String publisherId;
    private String publishContent;
    private String publishType;
    private String userType;
    private String journeyTemplate;

    private boolean isSendSuccess;
    private boolean isFromNet;
    /**
     * The callbacks rely on this DAO being set in onStartCommand before sendArchives runs.
     */
    private ArchivesShowDao mArchivesShowDao;
    private QueryBuilder<ArchivesShow> qb;
    /**
     * Only the value 1 has an effect: a toast after a successful send.
     */
    private int publishRangeType = 0;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The user, DAO and query builder are set again on every start command. The result
        // callbacks build their own queries from the DAO.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        DaoSession daoSession = EyuApplication.I.getDaoSession();
        mArchivesShowDao = daoSession.getArchivesShowDao();
        qb = mArchivesShowDao.queryBuilder();
        // With a null intent nothing is read or sent, but the user and DAO fields above are still
        // set.
        if( intent != null ){
            // Callers must put an "archive" bundle in the intent; a missing bundle makes the next
            // line throw a NullPointerException.
            Bundle b = intent.getBundleExtra("archive");
            photos = b.getStringArrayList("photos");
            tempImagesPath = b.getStringArrayList("tempImagesPath");
            contentType = b.getInt("contentType");
            id = b.getString("id");
            groupShowType_ = b.getString("groupShowType_");
            groupShowName_ = b.getString("groupShowName_");
            classVo_ = b.getString("classVo_");
            classId = b.getString("classId");
            className = b.getString("className");
            schoolId = b.getString("schoolId");
            schoolName = b.getString("schoolName");
            gradeSectionId = b.getString("gradeSectionId");
            publisherName = b.getString("publisherName");
            publisherId = b.getString("publisherId");
            publishContent = b.getString("publishContent");
            publishType = b.getString("publishType");
            userType = b.getString("userType");
            journeyTemplate = b.getString("journeyTemplate");
            isFromNet = b.getBoolean("isFromNet");
            isSendSuccess = b.getBoolean("isSendSuccess");
            // When the key is absent this falls back to 0, so no toast is shown on success.
            publishRangeType = b.getInt("publishRangeType", 0);
            sendArchives(tempImagesPath,contentType, id,groupShowType_,groupShowName_,classVo_,schoolId,schoolName,gradeSectionId,
                                publisherName,publisherId,publishContent,publishType,userType,journeyTemplate);
        }
        // The service does not stop itself here, so it keeps running after the send finishes.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start commands.
        return null;
    }

    private void sendArchives(final ArrayList<String> tempImagesPath, int contentType, final String id, String groupShowType_,
                              String groupShowName_, String classVo_, String schoolId, String schoolName, String gradeSectionId, String publisherName,
                              String publisherId, String publishContent, String publishType, String userType, String journeyTemplate){
        ArchivesPublishManager publishCircleManager = new ArchivesPublishManager();
        // A non-empty list such as ["/a.jpg"] goes to the picture upload with the count argument
        // "1". An empty list prints as "[]" and takes the second branch. A null list takes the
        // last branch, which makes the same log call.
        if( ( tempImagesPath != null && tempImagesPath.size() != 0) && (!"[]".equals(tempImagesPath.toString())) ){
            //图片
            publishCircleManager.publishArchivesPic(id,groupShowType_,groupShowName_,classVo_,schoolId,schoolName,
                                               gradeSectionId,toListStr(publisherName),toListStr(publisherId),
                                               publishContent,publishType,userType,""+1,tempImagesPath);
        }else if( tempImagesPath != null && "[]".equals(tempImagesPath.toString()) ){
            // Parent and student users send "3", every other user type sends "2".
            int aLong = UserType.PARENT.toString().equals(userType) || UserType.STUDENT.toString().equals(userType)
                    ? 3 : 2;
            publishCircleManager.publishArchivesLog(id,groupShowType_,groupShowName_,classVo_,schoolId,schoolName,
                                               gradeSectionId,toListStr(publisherName),toListStr(publisherId),publishContent,publishType,
                                               userType,""+aLong,journeyTemplate);
        }else{
            int aLong = UserType.PARENT.toString().equals(userType) || UserType.STUDENT.toString().equals(userType)
                    ? 3 : 2;
            publishCircleManager.publishArchivesLog(id,groupShowType_,groupShowName_,classVo_,schoolId,schoolName,
                    gradeSectionId,toListStr(publisherName),toListStr(publisherId),publishContent,publishType,
                    userType,""+aLong,journeyTemplate);
        }
        // A single listener handles both outcomes, and every path that ends in failure sends the
        // same id broadcast.
        publishCircleManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                // A null or empty error message changes no rows and sends no broadcast.
                if (!TextUtils.isEmpty(error)) {
                   // Each callback builds its own query from the DAO, so clauses from other calls
                   // are not kept.
                   QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder().where(ArchivesShowDao.Properties.Id.eq(id),ArchivesShowDao.Properties.isFromNet.eq(false));
                    // Only rows that were created locally (isFromNet false) are changed, and
                    // insertOrReplace writes the changed flag back under the same key.
                    List<ArchivesShow> archivesShowsFailure = qb.list();
                    for(ArchivesShow entity: archivesShowsFailure){
                        entity.setIsSendSuccess(false);
                        mArchivesShowDao.insertOrReplace(entity);
                    }
                    send_archives_failure_intent.putExtra("id",id);
                    sendBroadcast(send_archives_failure_intent);
                }
            }

            @Override
            public void OnEnd(ArchivesResponse result) {
                // Only the result code "1111" counts as success; a null response or any other code
                // goes to the failure branch.
                if (result != null && "1111".equals(result.getResult())) {
                    QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder().where(ArchivesShowDao.Properties.Id.eq(id),ArchivesShowDao.Properties.isFromNet.eq(false));
                    List<ArchivesShow> archivesShows = qb.list();
                    // The flag is set before the delete, and the delete leaves these entity
                    // objects attached to the session, so cached copies still read as sent.
                    for(ArchivesShow entity: archivesShows){
                        entity.setIsSendSuccess(true);
                        mArchivesShowDao.insertOrReplace(entity);
                    }
                    if(archivesShows != null && archivesShows.size() > 0){
                        // The delete reuses this query's where clause, so it removes exactly the
                        // rows just updated.
                        DeleteQuery<ArchivesShow> dq = qb.buildDelete();
                        dq.executeDeleteWithoutDetachingEntities();
                    }
                    // Success is broadcast even when no matching local rows were found.
                    sendBroadcast(send_archives_success_intent);
                    if (publishRangeType == 1) {
                        ToastUtil.showToast(EyuApplication.context, "已保存到个人圈子中");
                    }
                    // This also runs after log posts, passing an empty or null list.
                    CompressImage.delfile(tempImagesPath);
                } else {
                    QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder().where(ArchivesShowDao.Properties.Id.eq(id),ArchivesShowDao.Properties.isFromNet.eq(false));
                    List<ArchivesShow> archivesShowsFailure = qb.list();
                    for(ArchivesShow entity: archivesShowsFailure){
                        entity.setIsSendSuccess(false);
                        mArchivesShowDao.insertOrReplace(entity);
                    }
                    send_archives_failure_intent.putExtra("id",id);
                    sendBroadcast(send_archives_failure_intent);
                }
            }
        });
    }

    /**
     * Wraps a single value in a JSON array, e.g. "Lee" becomes ["Lee"], so the manager receives a
     * one-element list string. A null value gives [null].
     */
    private String toListStr(String str){
        List<String> list = new ArrayList<>();
        list.add(str);
        return new Gson().toJson(list);
    }
}
