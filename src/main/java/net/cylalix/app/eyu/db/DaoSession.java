package net.cylalix.app.eyu.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import net.cylalix.app.eyu.entity.ArticleType;


/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig articleTypeDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig archivesShowDaoConfig;
    private final DaoConfig archivesCommentDaoConfig;
    private final DaoConfig archivesPraiseDaoConfig;
    private final DaoConfig subnumberDaoConfig;

    private final ArticleTypeDao articleTypeDao;
    private final MessageDao messageDao;
    private final HistoryDao historyDao;
    private final UserDao userDao;
    private final ContactDao contactDao;
    private final GroupDao groupDao;
    private final ArchivesShowDao archivesShowDao;
    private final ArchivesCommentDao archivesCommentDao;
    private final ArchivesPraiseDao archivesPraiseDao;
    private final SubnumberDao subnumberDao;

    /**
     * type sets the identity scope for every DAO in this session.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so each session gets its own identity scope. Sharing the master's
        // copy would share cached entities across sessions. A class missing from daoConfigMap
        // gives null here, and the clone call then throws NullPointerException.
        articleTypeDaoConfig = daoConfigMap.get(ArticleTypeDao.class).clone();
        articleTypeDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        archivesShowDaoConfig = daoConfigMap.get(ArchivesShowDao.class).clone();
        archivesShowDaoConfig.initIdentityScope(type);

        archivesCommentDaoConfig = daoConfigMap.get(ArchivesCommentDao.class).clone();
        archivesCommentDaoConfig.initIdentityScope(type);

        archivesPraiseDaoConfig = daoConfigMap.get(ArchivesPraiseDao.class).clone();
        archivesPraiseDaoConfig.initIdentityScope(type);

        subnumberDaoConfig = daoConfigMap.get(SubnumberDao.class).clone();
        subnumberDaoConfig.initIdentityScope(type);

        // DAOs are built only after their configs hold a scope, since each DAO takes its scope
        // from the config passed in.
        articleTypeDao = new ArticleTypeDao(articleTypeDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        archivesShowDao = new ArchivesShowDao(archivesShowDaoConfig, this);
        archivesCommentDao = new ArchivesCommentDao(archivesCommentDaoConfig, this);
        archivesPraiseDao = new ArchivesPraiseDao(archivesPraiseDaoConfig, this);
        subnumberDao = new SubnumberDao(subnumberDaoConfig, this);

        // Registration maps an entity class to its DAO. The session's generic methods that take an
        // entity find the DAO through this map.
        registerDao(ArticleType.class, articleTypeDao);
        registerDao(Message.class, messageDao);
        registerDao(User.class, userDao);
        registerDao(Contact.class, contactDao);
        registerDao(Group.class, groupDao);
        registerDao(ArchivesShow.class, archivesShowDao);
        registerDao(ArchivesComment.class, archivesCommentDao);
        registerDao(ArchivesPraise.class, archivesPraiseDao);
        registerDao(Subnumber.class, subnumberDao);
    }

    /**
     * Empties only the in-memory caches; database rows are untouched. Later loads build fresh
     * instances, and objects handed out earlier are no longer the ones the session returns.
     */
    public void clear() {
        articleTypeDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
        historyDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        groupDaoConfig.getIdentityScope().clear();
        archivesShowDaoConfig.getIdentityScope().clear();
        archivesCommentDaoConfig.getIdentityScope().clear();
        archivesPraiseDaoConfig.getIdentityScope().clear();
        subnumberDaoConfig.getIdentityScope().clear();
    }

    public ArticleTypeDao getArticleTypeDao() {
        return articleTypeDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public ArchivesShowDao getArchivesShowDao() {
        return archivesShowDao;
    }

    public ArchivesCommentDao getArchivesCommentDao() {
        return archivesCommentDao;
    }

    public ArchivesPraiseDao getArchivesPraiseDao() {
        return archivesPraiseDao;
    }

    public SubnumberDao getSubnumberDao() {
        return subnumberDao;
    }

}
