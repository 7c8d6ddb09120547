/*
 * Singleton, injected access to the stored InterviewQuestion rows, adding queries keyed by the
 * owning interview: read its questions in order or delete them all.
 */
package com.elberex.attestation.data.providers.interview;

import com.elberex.attestation.data.db.AttestationDaoProvider;
import com.elberex.attestation.data.db.interviews.InterviewQuestion;
import com.elberex.objectstore.DaoExtender;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The stored questions of interviews.
 */
@Singleton
public class InterviewQuestionProvider extends DaoExtender<Integer, InterviewQuestion> {

    @Inject
    public InterviewQuestionProvider(AttestationDaoProvider daoProvider) {
        super(daoProvider, InterviewQuestion.class);
    }

    /** Every stored row. */
    @Override
    public List<InterviewQuestion> getList() throws SQLException {
        return super.getList();
    }

    /** The row of this id, or null. */
    @Override
    public InterviewQuestion getObject(Integer id) throws SQLException {
        return getDao().queryForId(id);
    }

    /** The questions of this interview in their order. */
    public List<InterviewQuestion> getQuestionsByInterviewID(int interviewId) throws SQLException {
        // Filters on INTERVIEW_ID and sorts ascending by ORDER; an interview with no stored
        // questions gives an empty list.
        return getDao().queryBuilder().orderBy(InterviewQuestion.ORDER, true).where().eq(InterviewQuestion.INTERVIEW_ID, interviewId).query();
    }

    /**
     * Removes every question row of this interview in one DELETE statement; if none are stored
     * nothing changes. Rows of other interviews are untouched.
     */
    public void deleteAllByInterviewId(int interviewId) throws SQLException {
        com.j256.ormlite.stmt.DeleteBuilder<InterviewQuestion, Integer> builder = getDao().deleteBuilder();
        builder.where().eq(InterviewQuestion.INTERVIEW_ID, interviewId);
        builder.delete();
    }
}
