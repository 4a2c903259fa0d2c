/*
 * Forwards every DbDao call to a delegate that is created lazily from the subclass's
 * createDelegate. When no delegate exists yet, each method calls initDelegate with a module id
 * taken from its arguments and then calls itself again. After three failed creations it stops
 * retrying and returns a fallback value instead. The failure counter is shared by all methods of
 * one instance and is never reset, so the three attempts are spent once over the instance's
 * lifetime.
 */
package com.vivo.vcodeimpl.db.interf;

import android.text.TextUtils;

import com.vivo.vcodeimpl.util.CollectionUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class FallbackDbProxy<T extends BaseDbEntity> extends DbLibraryDetector implements DbDao<T> {
    private DbDao<T> delegate;
    /**
     * Counts failed delegate creations; the lazy retries in each method stop once it reaches 3.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * The base version returns null, so without an override every call ends in its fallback value.
     */
    protected DbDao<T> createDelegate() {
        return null;
    }

    @Override
    public synchronized void initDelegate(String moduleId) {
        delegate = createDelegate();
        if (delegate == null) {
            retryCount.getAndIncrement();
            return;
        }
        delegate.initDelegate(moduleId);
    }

    @Override
    public void deleteByModule(String moduleId) {
        if (delegate == null) {
            if (retryCount.get() < 3) {
                initDelegate(moduleId);
                deleteByModule(moduleId);
            }
            return;
        }
        delegate.deleteByModule(moduleId);
    }

    @Override
    public List<T> queryByModule(String moduleId) {
        if (delegate == null) {
            if (retryCount.get() < 3) {
                initDelegate(moduleId);
                return queryByModule(moduleId);
            }
            return null;
        }
        return delegate.queryByModule(moduleId);
    }

    /**
     * Worked case with a createDelegate that keeps failing: the counter goes from 0 to 1, the
     * recursive calls take it to 2 and then 3, and the fourth pass returns -1. A null entity, or
     * one with an empty moduleId, returns -1 at once because there is no module id to initialize
     * with.
     */
    @Override
    public int insert(T entity) {
        if (delegate == null) {
            if (retryCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                initDelegate(entity.moduleId);
                return insert(entity);
            }
            return -1;
        }
        return delegate.insert(entity);
    }

    @Override
    public int updateList(String uuid, List<T> entities) {
        if (delegate == null) {
            if (retryCount.get() < 3) {
                initDelegate(uuid);
                return updateList(uuid, entities);
            }
            return -1;
        }
        return delegate.updateList(uuid, entities);
    }

    @Override
    public void update(T entity) {
        if (delegate == null) {
            if (retryCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                initDelegate(entity.moduleId);
                update(entity);
            }
            return;
        }
        delegate.update(entity);
    }

    /**
     * The module id for initialization comes from the first entity. An empty list, or one whose
     * first entity has no module id, is dropped without any attempt.
     */
    @Override
    public void insertAll(List<T> entities) {
        if (delegate == null) {
            if (retryCount.get() < 3 && !CollectionUtil.isEmpty(entities) && !TextUtils.isEmpty(entities.get(0).getModuleId())) {
                initDelegate(entities.get(0).getModuleId());
                insertAll(entities);
            }
            return;
        }
        delegate.insertAll(entities);
    }

    @Override
    public void delete(T entity) {
        if (delegate == null) {
            if (retryCount.get() < 3 && entity != null && !TextUtils.isEmpty(entity.moduleId)) {
                initDelegate(entity.moduleId);
                delete(entity);
            }
            return;
        }
        delegate.delete(entity);
    }

    /**
     * Returns 0 once retries are spent, so callers cannot tell a missing delegate from an empty
     * module.
     */
    @Override
    public int countByModule(String uuid) {
        if (delegate == null) {
            if (retryCount.get() < 3) {
                initDelegate(uuid);
                return countByModule(uuid);
            }
            return 0;
        }
        return delegate.countByModule(uuid);
    }

    @Override
    public void purge(String uuid) {
        if (delegate == null) {
            if (retryCount.get() < 3) {
                initDelegate(uuid);
                purge(uuid);
            }
            return;
        }
        delegate.purge(uuid);
    }
}
