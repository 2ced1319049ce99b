package com.uservoice.uservoicesdk.bean;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * De-serializer for the "token" field, since the returned JSON may be wrapped like
 * "{ "token": {.....} }".
 */
public class TokenDeserializer implements JsonDeserializer<Token> {
	@Override
	public Token deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		return json.getAsJsonObject().has("token") ?
					new Gson().fromJson(json.getAsJsonObject().get("token"), Token.class) : new Gson().fromJson(json, Token.class);
	}
}
