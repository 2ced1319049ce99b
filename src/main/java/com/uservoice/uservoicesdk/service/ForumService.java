/*
 * Wraps the forum REST calls: it reads forums, suggestion counts, suggestions and comments, and
 * posts suggestions, comments and subscription changes for a user identified by email and name.
 * Write actions and the filtered suggestion listing first run login. Login reuses a stored token
 * when the stored email and name match; otherwise it fetches a request token and then finds or
 * creates the user. Either path ends by running the queued Runnable. A successful login replaces
 * the shared forumApi with one built from the token. Without a login, getForumApiService lazily
 * builds one with the error handler.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.api.ForumApi;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.UserApi;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.util.UserAccountUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForumService extends BaseService {
    /**
     * Shared by every request method: null until first use or login, and overwritten on each
     * successful login.
     */
    private ForumApi forumApi;
    private ForumApi cacheForumApi;
    private UserApi userApi;

    public ForumService(Context context) {
        super(context);
    }
    public void login(final String email, final String inputName, final Runnable callback){
        String stringcontext = "";
        if(inputName != null) {
            stringcontext = inputName;
        }
        final String name = stringcontext;
        final Token token = UserAccountUtils.getCacheToken(getContext(),email, name);
        if (token != null) {
            LoginSuccess(email, name, token);
            callback.run();
        } else {
            if(!TextUtils.isEmpty(email)) {
                // The email and name are stored before the network login, so LoginFromCache can
                // reuse them even if the token requests fail.
                UserAccountUtils.saveEmailAndName(getContext(), email, name);
                LoginFromWeb(email, name, callback);
            }else {
                callback.run();
            }

        }
    }
    
    /**
     * Makes two chained requests: a request token first, then findOrCreateUser with that token's
     * oauth value. Only the second success stores the returned token. Any failure still runs
     * callback, so the queued action goes on with whatever forumApi exists at that moment.
     */
    private void LoginFromWeb(final String email, final String name, final Runnable callback) {
        Callback<Token> requestTokenCallback = new Callback<Token>() {
            @Override
            public void failure(RetrofitError error) {
                // during failure, nothing we can do
                callback.run();
            }

            @Override
            public void success(Token requestToken, Response response) {
                getUserApiService().findOrCreateUser(email,name, requestToken.getOauthToken(), new Callback<Token>() {
                    @Override
                    public void failure(RetrofitError error) {
                        callback.run();
                    }

                    @Override
                    public void success(Token token, Response response) {
                        LoginSuccess(email, name, token);
                        callback.run();
                    }
                });
            }
        };
        getUserApiService().getRequestToken(requestTokenCallback);
    }

    /**
     * Logs in again as the user last saved by saveEmailAndName or saveToken. When nothing is
     * stored, getEMail returns EMPTY and login just runs callback.
     */
    private void LoginFromCache(final Runnable callback) {
        String email = UserAccountUtils.getEMail(getContext());
        String name = UserAccountUtils.getName(getContext());
        login(email, name, callback);
    }
    
    /**
     * Persists the identity together with the token, then swaps forumApi for one created with the
     * token, so later forum calls carry it.
     */
    private void LoginSuccess(String email,String name,Token token) {
        UserAccountUtils.saveToken(getContext(), email, name, token);
        forumApi = ServiceGenerator.createService(getContext(), false, ForumApi.class, token);
    }

    public void getForum(int forumId,Callback<Forum> callback){
        getForumApiService().getForum(forumId,callback);
    }
    /**
     * Fetches page 1 with one item per page only to read the total from the page info. For
     * example, a forum with 57 suggestions returns one suggestion with total_records 57, and 57 is
     * passed to callback with the same response.
     */
    public void getForumSuggestionCounter(int forumid,final Callback<Integer> callback)
    {
        Callback<ListSuggestions> _callback = new Callback<ListSuggestions>() {
            @Override
            public void success(ListSuggestions listSuggestions, Response response) {
                int count = listSuggestions.getPageInfo().getTotal_records();
                callback.success(count,response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        };
        getForumApiService().getForumSuggestions(1,1,null,null,forumid,_callback);
    }
    /**
     * Logs in as the stored user first, so the listing uses that user's token when a matching one
     * is cached or fetched.
     */
    public void getForumSuggestions(final int page,final int per_page,final String sort, final String filter,final int forumId,final Callback<ListSuggestions> callback){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getForumApiService().getForumSuggestions(page, per_page, sort, filter, forumId, callback);
            }
        };
        LoginFromCache(runnable);
    }
    public void getForumSuggestions(int page,int per_page, String sort, int forumId,Callback<ListSuggestions> callback) {
        getForumSuggestions(page, per_page,sort,null,forumId,callback);
    }    
    /**
     * Logs in as the given user before posting; the post is still sent from the login callback
     * when login fails.
     */
    public void createSuggestion(String email, String name, final int fourmId, final Topic.Category category, final String title, final String text, final Callback<JsonElement> callback){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The category id is sent only when a category is given; a null category uses the
                // overload without it.
                if (category != null ){
                    getForumApiService().newSuggestion(fourmId, category.getId(), title, text, callback);
                } else {
                    getForumApiService().newSuggestion(fourmId, title, text, callback);
                }
            }
        };
        login(email, name, runnable);

    }

    /**
     * Passes null for both per-page and sort to the full overload.
     */
    public void getSuggestionComments(int pageNum,int forumId,int suggestionId, Callback<ListComments> callback){
        getSuggestionComments(pageNum, null, null, forumId, suggestionId, callback);
    }

    public void getSuggestionComments(int pageNum,int perPage,int forumId,int suggestionId, Callback<ListComments> callback){
        // Boxes perPage so this overload can share the nullable full version.
        getSuggestionComments(pageNum, Integer.valueOf(perPage), null, forumId, suggestionId, callback);
    }
    public void getSuggestionComments(int pageNum,Integer perPage , String sort, int forumId, int suggestionId, Callback<ListComments> callback){
        getForumApiService().getComment(pageNum,perPage,sort,forumId,suggestionId, callback);
    }
    public void createComment(String email, String name, final int forumId, final int suggestionId, final String text, final Callback<Comment> callback){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getForumApiService().createComment(forumId, suggestionId, text, new Callback<JsonElement>() {
                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }

                    @Override
                    public void success(JsonElement jsonElement, Response response) {
                        // Only the object under the "comment" key of the reply becomes a Comment.
                        // Dates must follow this pattern, with "+0000" matched as literal text.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss '+0000'").create();
                        Comment comment = gson.fromJson(jsonElement.getAsJsonObject().get("comment"), Comment.class);
                        callback.success(comment,response);
                    }
                });
            }

        };
        login(email,name,runnable);
    }

    public void subscribeSuggestion(String email, String name, final int forumId, final int suggestionId, final boolean subscribe, final Callback<JsonElement> callback){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getForumApiService().subscribeSuggestion(forumId, suggestionId, subscribe, callback);
            }
        };
        login(email,name,runnable);
    }

    /**
     * Unsubscribes and discards the outcome, because both callback methods are empty.
     */
    public void CancelSubscribeSuggestion(String email, String name, int forumId, int suggestionId) {
        subscribeSuggestion(email, name, forumId, suggestionId, false, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
            }
            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    /**
     * Builds an API with the error handler only when no login has set forumApi yet. Once created
     * it is kept until a login replaces it.
     */
    private ForumApi getForumApiService() {
        if (forumApi == null) {
            forumApi = ServiceGenerator.createService(getContext(), false, ForumApi.class, getErrorHandler());
        }
        return forumApi;
    }

    private UserApi getUserApiService() {
        if (userApi == null) {
            userApi = ServiceGenerator.createService(getContext(), false, UserApi.class, getErrorHandler());
        }
        return userApi;
    }
}
