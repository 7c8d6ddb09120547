package com.elberex.attestation.data.providers.competencies;

import com.elberex.attestation.data.db.AttestationDaoProvider;
import com.elberex.attestation.data.db.competencies.CompetenciesTestStatistic;
import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's statistics of competency tests.
 */
@Singleton
public class CompetenciesTestStatisticProvider extends DaoExtender<Integer, CompetenciesTestStatistic> {

    @Inject
    public CompetenciesTestStatisticProvider(AttestationDaoProvider daoProvider) {
        super(daoProvider, CompetenciesTestStatistic.class);
    }

    /** Every stored row. */
    @Override
    public List<CompetenciesTestStatistic> getList() throws SQLException {
        return super.getList();
    }

    /** The row of this id, or null. */
    @Override
    public CompetenciesTestStatistic getObject(Integer id) throws SQLException {
        return getDao().queryForId(id);
    }

    /** The statistic of this test; a new, unsaved one when there is none yet. */
    public CompetenciesTestStatistic getOrCreate(int id) throws SQLException {
        CompetenciesTestStatistic statistic = getObject(id);
        return statistic != null ? statistic : new CompetenciesTestStatistic(id);
    }

    /** The statistics of attempts not yet sent. */
    public List<CompetenciesTestStatistic> getChanged() throws SQLException {
        return getDao().queryBuilder().where().eq(CompetenciesTestStatistic.CHANGED, true).query();
    }
}
