package com.uservoice.uservoicesdk.bean;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * De-serializer for "forum" field in JSON string.
 * 
 * The reason this de-serializer class is needed is mainly due to that
 * the returned JSON string may be wrapped like "{ "forum": {.....} }"
 * 
 */
public class ForumDeserializer implements JsonDeserializer<Forum> {
	
	@Override
	public Forum deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		
		return json.getAsJsonObject().has("forum") ? 
					new Gson().fromJson(json.getAsJsonObject().get("forum"), Forum.class) : new Gson().fromJson(json, Forum.class);
	}
}
