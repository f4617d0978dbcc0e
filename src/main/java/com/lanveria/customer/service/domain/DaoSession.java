/*
 * Holds one MessageDao per session. It is built from a copy of the master's config with the chosen
 * identity scope, then registered so the generic session methods can reach Message entities.
 */
package com.lanveria.customer.service.domain;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * A session on the local message store.
 */
public class DaoSession extends AbstractDaoSession {

    private final MessageDao messageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so that setting this session's identity scope leaves the master's shared config
        // unchanged for other sessions.
        DaoConfig messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);
        messageDao = new MessageDao(messageDaoConfig, this);
        registerDao(Message.class, messageDao);
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }
}
