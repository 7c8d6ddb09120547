/*
 * Singleton, injected access to the stored CompetenciesTest rows through the DaoExtender base,
 * which gets its DAO from AttestationDaoProvider for the class passed in.
 */
package com.elberex.attestation.data.providers.competencies;

import com.elberex.attestation.data.db.AttestationDaoProvider;
import com.elberex.attestation.data.db.competencies.CompetenciesTest;
import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The stored competency tests.
 */
@Singleton
public class CompetenciesProvider extends DaoExtender<Integer, CompetenciesTest> {

    @Inject
    public CompetenciesProvider(AttestationDaoProvider daoProvider) {
        super(daoProvider, CompetenciesTest.class);
    }

    /** Every stored row. */
    @Override
    public List<CompetenciesTest> getList() throws SQLException {
        // Delegates unchanged to the base class.
        return super.getList();
    }

    /** The row of this id, or null. */
    @Override
    public CompetenciesTest getObject(Integer id) throws SQLException {
        // ORMLite's queryForId gives null when no row has this id.
        return getDao().queryForId(id);
    }
}
