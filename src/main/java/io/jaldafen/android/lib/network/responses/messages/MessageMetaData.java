/*
 * Holds a message's meta_data object as Gson reads it. Every field is a boxed type, so any key
 * missing from the JSON leaves its field null. Callers must tell null apart from false or a value
 * before using it.
 */
package io.jaldafen.android.lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Extra state of a message: the user's vote, whether it was answered, whether it is loading, and
 * the chosen answer of a bot question.
 */
public class MessageMetaData {
    /**
     * Unboxing a null vote into an int throws NullPointerException, so check it first.
     */
    @SerializedName("vote")
    private Integer vote;
    @SerializedName("replied")
    private Boolean replied;
    @SerializedName("loading")
    private Boolean loading;
    @SerializedName("answer_body")
    private String answerBody;
    @SerializedName("answer_action_id")
    private String answerActionId;

    public MessageMetaData() {}

    public Integer getVote() {
        return vote;
    }

    public void setVote(Integer vote) {
        this.vote = vote;
    }

    /**
     * Boolean.TRUE.equals(getReplied()) reads a missing value as false without unboxing null. The
     * same holds for getLoading.
     */
    public Boolean getReplied() {
        return replied;
    }

    public void setReplied(Boolean replied) {
        this.replied = replied;
    }

    public Boolean getLoading() {
        return loading;
    }

    public void setLoading(Boolean loading) {
        this.loading = loading;
    }

    public String getAnswerBody() {
        return answerBody;
    }

    public void setAnswerBody(String answerBody) {
        this.answerBody = answerBody;
    }

    public String getAnswerActionId() {
        return answerActionId;
    }

    public void setAnswerActionId(String answerActionId) {
        this.answerActionId = answerActionId;
    }
}
