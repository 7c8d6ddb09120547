package com.elberex.objectstore;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * The reads of {@link DaoExtender}: every row, and one row by its id.
 */
public abstract class DaoObjectReader<K, T> {

    /** The DAO the row is read with. */
    protected abstract Dao<T, K> objectDao();

    /** Every row of the table. */
    public List<T> getList() throws SQLException {
        return objectDao().queryForAll();
    }

    /** The row of the id; null when there is none. */
    public T getObject(K id) throws SQLException {
        return objectDao().queryForId(id);
    }
}
