package com.elberex.attestation.data.providers.test_statistic;

import com.elberex.attestation.data.db.AttestationDaoProvider;
import com.elberex.attestation.data.db.test_statistic.TestStatistic;
import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's statistics of tests.
 */
@Singleton
public class TestStatisticProvider extends DaoExtender<Integer, TestStatistic> {

    @Inject
    public TestStatisticProvider(AttestationDaoProvider daoProvider) {
        super(daoProvider, TestStatistic.class);
    }

    /** Every stored row. */
    @Override
    public List<TestStatistic> getList() throws SQLException {
        return super.getList();
    }

    /** The row of this id, or null. */
    @Override
    public TestStatistic getObject(Integer id) throws SQLException {
        return getDao().queryForId(id);
    }

    /** The statistic of this test; a new, unsaved one when there is none yet. */
    public TestStatistic getOrCreate(int id) throws SQLException {
        TestStatistic statistic = getObject(id);
        return statistic != null ? statistic : new TestStatistic(id);
    }

    /** The statistics of attempts not yet sent. */
    public List<TestStatistic> getChanged() throws SQLException {
        return getDao().queryBuilder().where().eq(TestStatistic.CHANGED_COLUMN_NAME, true).query();
    }
}
