package io.jaldafen.android.lib;

import io.jaldafen.android.lib.models.UserConversations;
import io.jaldafen.android.lib.network.responses.auth.AuthResponse;
import io.jaldafen.android.lib.network.responses.base.NetworkResponse;
import io.jaldafen.android.lib.network.responses.conversation.ConversationResponse;
import io.jaldafen.android.lib.network.responses.conversation.StartConversationResponse;
import io.jaldafen.android.lib.network.responses.messages.MessageResponse;
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse;
import io.jaldafen.android.lib.network.responses.messages.ReplyFileResponse;
import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The chat server's REST calls. Every call also carries the X-Api-Key and X-App-Id headers and,
 * once signed in, "Authorization: Bearer <token>" (see CarrotLib). Every answer is
 * {"meta": {"status": ..., "error": ...}, "data": ...}.
 */
public interface CarrotApi {

    /**
     * Signs a user in: an anonymous one without user_id, else the app's user, proven by user_hash
     * (HMAC-SHA256 of user_id with the user auth key, hex).
     */
    @FormUrlEncoded
    @POST("auth")
    Observable<AuthResponse> auth(@Field("app_id") String appId,
                                  @Field("user_id") String userId,
                                  @Field("user_hash") String userHash);

    /**
     * props is a JSON list of {"op", "key", "value"}.
     */
    @FormUrlEncoded
    @POST("users/{userId}/props")
    Observable<NetworkResponse> setProperties(@Path("userId") String userId, @Field("props") String props);

    @GET("users/{userId}/conversations")
    Observable<UserConversations> getConversations(@Path("userId") String userId);

    @GET("conversations/{conversationId}")
    Observable<ConversationResponse> getConversation(@Path("conversationId") String conversationId);

    @FormUrlEncoded
    @POST("users/{userId}/conversations")
    Observable<StartConversationResponse> startConversation(@Path("userId") String userId, @Field("body") String body);

    @Multipart
    @POST("users/{userId}/conversations")
    Observable<StartConversationResponse> startConversation(@Path("userId") String userId, @Part MultipartBody.Part file);

    /**
     * One page of messages, oldest first; after is the cursor of an older page (meta.next_after).
     */
    @GET("conversations/{conversationId}/parts")
    Observable<MessagesResponse> getMessages(@Path("conversationId") String conversationId, @Query("after") String after);

    @FormUrlEncoded
    @POST("conversations/{conversationId}/reply")
    Observable<MessageResponse> reply(@Path("conversationId") String conversationId,
                                      @Field("from_user") String fromUser,
                                      @Field("body") String body,
                                      @Field("random_id") String randomId);

    @Multipart
    @POST("conversations/{conversationId}/reply")
    Observable<ReplyFileResponse> replyFile(@Path("conversationId") String conversationId,
                                            @Part("from_user") RequestBody fromUser,
                                            @Part("created") RequestBody created,
                                            @Part MultipartBody.Part file);

    @POST("conversations/{conversationId}/markread")
    Observable<NetworkResponse> markRead(@Path("conversationId") String conversationId);

    @DELETE("conversations/{conversationId}/parts/{messageId}")
    Observable<NetworkResponse> removeMessage(@Path("conversationId") String conversationId,
                                              @Path("messageId") String messageId);
}
