/*
 * Gson deserializer that accepts the client settings either bare or wrapped in one outer object.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * De-serializer for the "client_config" field, since the returned JSON may be wrapped like
 * "{ "client_config": {.....} }".
 */
public class ClientConfigDeserializer implements JsonDeserializer<ClientConfig> {
	@Override
	public ClientConfig deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// The JSON must be an object, or getAsJsonObject throws; a fresh Gson with no custom
		// adapters parses it, so this deserializer is not entered again for the inner object.
		return json.getAsJsonObject().has("client_config") ?
					new Gson().fromJson(json.getAsJsonObject().get("client_config"), ClientConfig.class) : new Gson().fromJson(json, ClientConfig.class);
	}
}
