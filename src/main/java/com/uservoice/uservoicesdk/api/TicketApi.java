/*
 * Retrofit declaration that posts a support ticket as a form: the sender's email and display name,
 * the message, and extra entries merged in from the map, with the reply delivered as raw JSON to
 * the callback.
 */
package com.uservoice.uservoicesdk.api;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface TicketApi {
    /** data holds the attachments' and custom fields' "ticket[...]" entries. */
    @FormUrlEncoded
    @POST("/api/v1/tickets.json")
    void createTicket(@Field("email") String email, @Field("display_name") String name,
            @Field("ticket[message]") String message, @FieldMap Map<String, String> data,
            Callback<JsonElement> callback);
}
