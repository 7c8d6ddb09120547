/*
 * Reads stored test questions through the DAO that the base class builds for TestQuestion. It can
 * return every row, one row by id, or every question of one test.
 */
package com.elberex.attestation.data.providers.test;

import com.elberex.attestation.data.db.AttestationDaoProvider;
import com.elberex.attestation.data.db.tests.TestQuestion;
import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The stored questions of tests.
 */
@Singleton
public class TestQuestionProvider extends DaoExtender<Integer, TestQuestion> {

    @Inject
    public TestQuestionProvider(AttestationDaoProvider daoProvider) {
        // Passing TestQuestion.class is what makes getDao() serve question rows rather than
        // another table's rows.
        super(daoProvider, TestQuestion.class);
    }

    /** Every stored row. */
    @Override
    public List<TestQuestion> getList() throws SQLException {
        return super.getList();
    }

    /** The row of this id, or null. */
    @Override
    public TestQuestion getObject(Integer id) throws SQLException {
        return getDao().queryForId(id);
    }

    /**
     * Filters on the test id column only and sets no order, so the questions come back in the
     * order the database returns them.
     */
    public List<TestQuestion> getQuestionsByTestID(int testId) throws SQLException {
        return getDao().queryBuilder().where().eq(TestQuestion.TEST_ID, testId).query();
    }
}
