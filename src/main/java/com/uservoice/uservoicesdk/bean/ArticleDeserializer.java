package com.uservoice.uservoicesdk.bean;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * De-serializer for "article" field in JSON string.
 * 
 * The reason this de-serializer class is needed is mainly due to that
 * the returned JSON string may be wrapped like "{ "article": {.....} }"
 * 
 */
public class ArticleDeserializer implements JsonDeserializer<Article> {
	
	@Override
	public Article deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setDateFormat("yyyy/MM/dd HH:mm:ss '+0000'");
		
		JsonObject jsonObject = json.getAsJsonObject();
        JsonElement articleJsonElement = jsonObject.get("article");
        
        return (articleJsonElement == null) ? gsonBuilder.create().fromJson(json, Article.class) : 
        				gsonBuilder.create().fromJson(articleJsonElement, Article.class);
	}
}
