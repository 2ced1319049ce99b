/*
 * Sends a support ticket, with its attachments and custom fields flattened into one map of form
 * keys. createTicket turns each attachment into three indexed keys and adds the custom fields from
 * the global UserVoice config, then those passed in. It then hands the map, with the email, name
 * and message, to the lazily built TicketApi.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.TicketApi;
import com.uservoice.uservoicesdk.bean.LocalAttachment;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.ErrorHandler;

public class TicketService extends BaseService {

    private TicketApi ticketApi;

    public TicketService(Context context) {
        super(context);
    }
    
    /**
     * The handler is set before any request, so the lazily created TicketApi picks it up on first
     * use.
     */
    public TicketService(Context context, ErrorHandler errorHandler) {
        super(context);
        setErrorHandler(errorHandler);
    }

    public void createTicket(String email, String name, String message,List<LocalAttachment> attachments, Map<String, String> customFields, Callback<JsonElement> callback){
        Map<String, String> data = new HashMap<String, String>();
        if (attachments != null) {
            // Each attachment i gets name, data and content_type keys; for example, the second
            // file yields ticket[attachments][1][name] and its two siblings. A null list adds
            // none.
            for (int i=0; i< attachments.size();i++){
                LocalAttachment attachment  = attachments.get(i);
                // Locale.US keeps the index in ASCII digits whatever the device's language.
                data.put(String.format(Locale.US, "ticket[attachments][%d][name]", i), attachment.getFileName());
                data.put(String.format(Locale.US, "ticket[attachments][%d][data]", i), attachment.getData());
                data.put(String.format(Locale.US, "ticket[attachments][%d][content_type]", i), attachment.getContentType());
            }
        }

        // Config fields go in first, so a call-specific field with the same key overwrites the
        // config value.
        putCustomFeildToPost(data);
        if(customFields != null) {
            for (Map.Entry<String, String> entry : customFields.entrySet())
            {
                data.put(String.format("ticket[custom_field_values][%s]", entry.getKey()), entry.getValue());
            }
        }
        getService().createTicket(email,name,message,data,callback);
    }

    private TicketApi getService() {
        if (ticketApi == null) {
            ticketApi = ServiceGenerator.createService(getContext(), false, TicketApi.class, getErrorHandler());
        }
        return ticketApi;
    }
    
    /**
     * Uses the same ticket[custom_field_values][key] form as createTicket, so both sources share
     * one key space. A null config map adds nothing.
     */
    private void putCustomFeildToPost( Map<String, String> data) {
        Map<String,String> customFieldv = UserVoice.getConfig().getCustomFields();
        if (customFieldv == null) {
            return;
        }
        for (Map.Entry<String, String> entry : customFieldv.entrySet())
        {
            data.put(String.format("ticket[custom_field_values][%s]", entry.getKey()), entry.getValue());
        }
    }
}
