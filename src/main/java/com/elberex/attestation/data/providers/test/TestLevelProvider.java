package com.elberex.attestation.data.providers.test;

import com.elberex.attestation.data.db.AttestationDaoProvider;
import com.elberex.attestation.data.db.tests.TestLevel;
import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The stored test levels.
 */
@Singleton
public class TestLevelProvider extends DaoExtender<Integer, TestLevel> {

    @Inject
    public TestLevelProvider(AttestationDaoProvider daoProvider) {
        super(daoProvider, TestLevel.class);
    }

    /** Every stored row. */
    @Override
    public List<TestLevel> getList() throws SQLException {
        return super.getList();
    }

    /** The row of this id, or null. */
    @Override
    public TestLevel getObject(Integer id) throws SQLException {
        return getDao().queryForId(id);
    }

    /** The levels in their display order. */
    public List<TestLevel> getListOrdered() throws SQLException {
        return getDao().queryBuilder().orderBy(TestLevel.ORDER, true).query();
    }
}
