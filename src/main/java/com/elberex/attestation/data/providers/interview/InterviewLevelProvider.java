/*
 * Singleton, injected access to the stored InterviewLevel rows through DaoExtender, with one extra
 * query that returns them sorted for display.
 */
package com.elberex.attestation.data.providers.interview;

import com.elberex.attestation.data.db.AttestationDaoProvider;
import com.elberex.core.data.attestation.InterviewLevel;
import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The stored interview levels.
 */
@Singleton
public class InterviewLevelProvider extends DaoExtender<Integer, InterviewLevel> {

    @Inject
    public InterviewLevelProvider(AttestationDaoProvider daoProvider) {
        super(daoProvider, InterviewLevel.class);
    }

    /** Every stored row. */
    @Override
    public List<InterviewLevel> getList() throws SQLException {
        return super.getList();
    }

    /** The row of this id, or null. */
    @Override
    public InterviewLevel getObject(Integer id) throws SQLException {
        // queryForId gives null when no level has this id.
        return getDao().queryForId(id);
    }

    /** The levels in their display order. */
    public List<InterviewLevel> getListOrdered() throws SQLException {
        // Sorts ascending by the literal order column; levels with equal order come in whatever
        // order the database returns.
        return getDao().queryBuilder().orderBy("order", true).query();
    }
}
