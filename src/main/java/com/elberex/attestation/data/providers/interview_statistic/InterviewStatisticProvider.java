package com.elberex.attestation.data.providers.interview_statistic;

import com.elberex.attestation.data.db.AttestationDaoProvider;
import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic;
import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The user's statistics of interviews.
 */
@Singleton
public class InterviewStatisticProvider extends DaoExtender<Integer, InterviewStatistic> {

    @Inject
    public InterviewStatisticProvider(AttestationDaoProvider daoProvider) {
        super(daoProvider, InterviewStatistic.class);
    }

    /** Every stored row. */
    @Override
    public List<InterviewStatistic> getList() throws SQLException {
        return super.getList();
    }

    /** The row of this id, or null. */
    @Override
    public InterviewStatistic getObject(Integer id) throws SQLException {
        return getDao().queryForId(id);
    }

    /** The statistic of this interview; a new, unsaved one when there is none yet. */
    public InterviewStatistic getOrCreate(int id) throws SQLException {
        InterviewStatistic statistic = getObject(id);
        return statistic != null ? statistic : new InterviewStatistic(id);
    }

    /** The statistics of answers not yet sent. */
    public List<InterviewStatistic> getChanged() throws SQLException {
        return getDao().queryBuilder().where().eq(InterviewStatistic.CHANGED, true).query();
    }
}
