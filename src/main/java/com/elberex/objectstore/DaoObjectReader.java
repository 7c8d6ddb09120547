package com.elberex.objectstore;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * The reads of {@link DaoExtender}: every row, and one row by its id. They are Java so that a caller reads the
 * rows as getList() or as the property list, and the row of an id keeps the platform type (a provider may return it
 * as nullable or not, and a caller may use it either way).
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
