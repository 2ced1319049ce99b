/*
 * Retrofit declarations for a forum's requests: reading the forum, reading pages of its
 * suggestions and their comments, posting suggestions and comments, and setting a watch on a
 * suggestion. Each method returns nothing and reports the parsed result or the error through its
 * callback. The POST methods send form-encoded fields named in the server's bracket style, such as
 * suggestion[title].
 */
package com.uservoice.uservoicesdk.api;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.ListSuggestions;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/** A forum, its suggestions and their comments. A null query value is left out. */
public interface ForumApi {
    @GET("/api/v1/forums/{forum_id}.json")
    void getForum(@Path("forum_id") int forumId, Callback<Forum> callback);

    /**
     * page and perPage are primitive ints, so they are always sent, while sort and filter drop out
     * when null.
     */
    @GET("/api/v1/forums/{forum_id}/suggestions.json")
    void getForumSuggestions(@Query("page") int page, @Query("per_page") int perPage,
            @Query("sort") String sort, @Query("filter") String filter,
            @Path("forum_id") int forumId, Callback<ListSuggestions> callback);

    /**
     * Both overloads post to the same URL; this one adds a category id field, and the other sends
     * no category field at all.
     */
    @FormUrlEncoded
    @POST("/api/v1/forums/{forum_id}/suggestions.json")
    void newSuggestion(@Path("forum_id") int forumId, @Field("suggestion[category_id]") int categoryId,
            @Field("suggestion[title]") String title, @Field("suggestion[text]") String text,
            Callback<JsonElement> callback);

    @FormUrlEncoded
    @POST("/api/v1/forums/{forum_id}/suggestions.json")
    void newSuggestion(@Path("forum_id") int forumId, @Field("suggestion[title]") String title,
            @Field("suggestion[text]") String text, Callback<JsonElement> callback);

    /**
     * Here perPage is an Integer, so passing null leaves per_page out of the query, unlike page,
     * which is always sent.
     */
    @GET("/api/v1/forums/{forum_id}/suggestions/{suggestion_id}/comments.json")
    void getComment(@Query("page") int page, @Query("per_page") Integer perPage,
            @Query("sort") String sort, @Path("forum_id") int forumId,
            @Path("suggestion_id") int suggestionId, Callback<ListComments> callback);

    @FormUrlEncoded
    @POST("/api/v1/forums/{forum_id}/suggestions/{suggestion_id}/comments.json")
    void createComment(@Path("forum_id") int forumId, @Path("suggestion_id") int suggestionId,
            @Field("comment[text]") String text, Callback<JsonElement> callback);

    /**
     * The boolean goes into the subscribe form field as the text true or false.
     */
    @FormUrlEncoded
    @POST("/api/v1/forums/{forum_id}/suggestions/{suggestion_id}/watch.json")
    void subscribeSuggestion(@Path("forum_id") int forumId, @Path("suggestion_id") int suggestionId,
            @Field("subscribe") boolean subscribe, Callback<JsonElement> callback);
}
