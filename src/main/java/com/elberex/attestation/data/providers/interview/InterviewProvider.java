/*
 * Singleton, injected access to the stored Interview rows; lookups go straight to the DAO that
 * DaoExtender obtains from AttestationDaoProvider.
 */
package com.elberex.attestation.data.providers.interview;

import com.elberex.attestation.data.db.AttestationDaoProvider;
import com.elberex.attestation.data.db.interviews.Interview;
import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The stored interviews.
 */
@Singleton
public class InterviewProvider extends DaoExtender<Integer, Interview> {

    @Inject
    public InterviewProvider(AttestationDaoProvider daoProvider) {
        super(daoProvider, Interview.class);
    }

    /** Every stored row. */
    @Override
    public List<Interview> getList() throws SQLException {
        return super.getList();
    }

    /** The row of this id, or null. */
    @Override
    public Interview getObject(Integer id) throws SQLException {
        // queryForId gives null when no interview has this id, so callers must handle a missing
        // row.
        return getDao().queryForId(id);
    }
}
