package com.vivo.vcodeimpl.db.interf;

import java.util.List;

/**
 * A module's stored events. A row is "in flight" from updateList (its upload started) until
 * delete (the collector took it) or update (the upload failed and it waits for the next try).
 */
public interface DbDao<T extends BaseDbEntity> {
    /**
     * Opens the module's table; rows left in flight by an earlier process wait again.
     */
    void initDelegate(String moduleId);

    /**
     * Removes every row of the module, waiting and in flight alike; the table itself stays.
     */
    void deleteByModule(String moduleId);

    /**
     * The next batch of the module's waiting rows, or null.
     */
    List<T> queryByModule(String moduleId);

    /**
     * Stores one event; a positive result on success.
     */
    int insert(T entity);

    /**
     * Marks the rows in flight; returns how many were marked.
     */
    int updateList(String moduleId, List<T> entities);

    /**
     * Puts the row back to waiting, storing it first when it has no row yet.
     */
    void update(T entity);

    /**
     * Stores the events together; the shown implementation puts them all in the table of the first
     * event's module.
     */
    void insertAll(List<T> entities);

    void delete(T entity);

    /**
     * Counts every row of the module, waiting and in flight alike.
     */
    int countByModule(String moduleId);

    /**
     * Deletes the module's rows that are in flight.
     */
    void purge(String moduleId);

    /**
     * An upload of the module failed: the table is pruned so it does not grow without end.
     */
    void onUploadFailed(String moduleId);
}
