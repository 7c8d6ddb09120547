/*
 * Reads stored tests through the DAO that the base class builds for Test from the injected DAO
 * provider. It can return every row, one row by id, or the tests of one level in their set order.
 */
package com.elberex.attestation.data.providers.test;

import com.elberex.attestation.data.db.AttestationDaoProvider;
import com.elberex.attestation.data.db.tests.Test;
import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The stored tests.
 */
@Singleton
public class TestProvider extends DaoExtender<Integer, Test> {

    @Inject
    public TestProvider(AttestationDaoProvider daoProvider) {
        // Passing Test.class is what makes getDao() serve rows of the tests table.
        super(daoProvider, Test.class);
    }

    /** Every stored row. */
    @Override
    public List<Test> getList() throws SQLException {
        return super.getList();
    }

    /** The row of this id, or null. */
    @Override
    public Test getObject(Integer id) throws SQLException {
        return getDao().queryForId(id);
    }

    /**
     * Keeps rows whose level column equals levelId and sorts them ascending by the "order" column.
     */
    public List<Test> getListByLevelId(int levelId) throws SQLException {
        return getDao().queryBuilder().orderBy("order", true).where().eq(Test.LEVEL_ID, levelId).query();
    }
}
