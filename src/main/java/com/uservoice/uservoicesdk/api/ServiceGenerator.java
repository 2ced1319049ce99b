package com.uservoice.uservoicesdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ArticleDeserializer;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.ClientConfigDeserializer;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ForumDeserializer;
import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.bean.TokenDeserializer;
import com.uservoice.uservoicesdk.rest.RetrofitHttpOAuthConsumer;
import com.uservoice.uservoicesdk.rest.SignedOkClient;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * A retrofit API generator for API manipulation.
 * <p>
 * The API can be generated in specific forum/site that returns configuration settings/data specifically to that forum. </br>
 * Or, it generates the API that returns default configuration settings/data.
 * */
public final class ServiceGenerator {

	/** define log level for debug purpose */
	private static RestAdapter.LogLevel sLogLevel = RestAdapter.LogLevel.NONE;

	/** Private constructor */
	private ServiceGenerator() {
		super();
	}

	/**
	 * Generate retrofit API given by parameters.
	 * 
	 * @param context
	 *            Context
	 * @param forumName
	 *            Site URL used as the API endpoint
	 * @param accessTokenStr
	 *            OAuth Access token
	 * @param accessTokenSecretStr
	 *            OAuth Access token secret
	 * @param retrieveHttpDataFromCacheOnly
	 *            If true, only try getting data from cache, without requesting data from network
	 * @param apiInterfaceClass
	 *            Interface class for retrofit API
	 * @param errorHandler
	 *            Error handler
	 * 
	 * @return Retrofit API object
	 */
	public static <S> S createService(final Context context, final String forumName, final String accessTokenStr, final String accessTokenSecretStr,
									  final boolean retrieveHttpDataFromCacheOnly, final Class<S> apiInterfaceClass, final ErrorHandler errorHandler) {
		
		return createService(context, retrieveHttpDataFromCacheOnly, apiInterfaceClass, forumName, new Token(accessTokenStr, accessTokenSecretStr), null,
							 errorHandler);
	}

	/**
	 * Generate retrofit API for default site with the given error handler.
	 * 
	 * @param context
	 * @param useCachedClient
	 *            Force the http client to use its cache
	 * @param apiInterface
	 * @param errorHandler
	 * @return Interface representing REST API with a concrete implementation
	 */
	public static <S> S createService(final Context context, final boolean useCachedClient, final Class<S> apiInterface, final ErrorHandler errorHandler) {
		return createService(context, useCachedClient, apiInterface, UserVoiceZenUIApiConfig.API_URL, UserVoiceZenUIApiConfig.TOKEN, null, errorHandler);
	}

	/**
	 * Generate retrofit API for default site with user's specified access token.
	 * 
	 * @param context
	 * @param useCachedClient
	 * @param apiInterface
	 * @return
	 */
	public static <S> S createService(final Context context, final boolean useCachedClient, final Class<S> apiInterface, final Token userToken,
									  final ErrorHandler errorHandler) {
		
		return createService(context, useCachedClient, apiInterface, UserVoiceZenUIApiConfig.API_URL, UserVoiceZenUIApiConfig.TOKEN, userToken, errorHandler);
	}

	/**
	 * Generate retrofit API for default site.
	 * 
	 * @param context
	 * @param useCachedClient
	 * @param apiInterface
	 * @return
	 */
	public static <S> S createService(final Context context, final boolean useCachedClient, final Class<S> apiInterface) {
		return createService(context, useCachedClient, apiInterface, UserVoiceZenUIApiConfig.API_URL, UserVoiceZenUIApiConfig.TOKEN, null, null);
	}

	/**
	 * Generate retrofit API for default site with user's specified access token.
	 * 
	 * @param context
	 * @param useCachedClient
	 * @param apiInterface
	 * @return
	 */
	public static <S> S createService(final Context context, final boolean useCachedClient, final Class<S> apiInterface, final Token userToken) {
		return createService(context, useCachedClient, apiInterface, UserVoiceZenUIApiConfig.API_URL, UserVoiceZenUIApiConfig.TOKEN, userToken, null);
	}

	/**
	 * Generate retrofit API
	 * 
	 * @param context
	 * @param useCachedClient
	 * @param apiInterface
	 * @param siteUrl
	 * @param accessToken
	 * @param userToken
	 * @param errorHandler
	 * @return
	 */
	public static <S> S createService(final Context context, final boolean useCachedClient, final Class<S> apiInterface, final String siteUrl,
									  final Token accessToken, final Token userToken, final ErrorHandler errorHandler) {
		
		return createService(context, useCachedClient, apiInterface, siteUrl, accessToken, userToken, errorHandler, true);
	}

	/**
	 * Generate retrofit API
	 * 
	 * @param context
	 * @param useCachedClient
	 * @param apiInterface
	 * @param siteUrl
	 * @param accessToken
	 * @param userToken
	 * @param errorHandler
	 * @param saveResponse
	 *            Currently unused
	 * @return
	 */
	public static <S> S createService(final Context context, final boolean useCachedClient, final Class<S> apiInterface, final String siteUrl,
									  final Token accessToken, final Token userToken, final ErrorHandler errorHandler, final boolean saveResponse) {
		
		// define request interceptor for retrofit API
		RequestInterceptor requestInterceptor = new RequestInterceptor() {
			@Override
			public void intercept(final RequestFacade request) {
				// identify the client and its version
				request.addHeader("API-Client", String.format("uservoice-android-%s", UserVoice.getVersion()));
			}
		};

		// constructs a new gson object
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Forum.class, new ForumDeserializer());
		gsonBuilder.registerTypeAdapter(Article.class, new ArticleDeserializer());
		gsonBuilder.registerTypeAdapter(Token.class, new TokenDeserializer());
		gsonBuilder.registerTypeAdapter(ClientConfig.class, new ClientConfigDeserializer());
		gsonBuilder.setDateFormat("yyyy/MM/dd HH:mm:ss '+0000'");

		// create OK client
		SignedOkClient okClient = new SignedOkClient();
		okClient.setForceCache(useCachedClient);

		// construct an OK client with access token if OAuth key/secret is found
		String oauthToken = accessToken == null ? null : accessToken.getOauthToken();
		String oauthTokenSecret = accessToken == null ? null : accessToken.getOauthTokenSecret();
		if (accessToken != null && !TextUtils.isEmpty(oauthToken) && !TextUtils.isEmpty(oauthTokenSecret)) {
			RetrofitHttpOAuthConsumer consumer = new RetrofitHttpOAuthConsumer(oauthToken, oauthTokenSecret);
			okClient = new SignedOkClient(consumer);
			okClient.setForceCache(useCachedClient);
			if (userToken != null && !TextUtils.isEmpty(userToken.getOauthToken()) && !TextUtils.isEmpty(userToken.getOauthTokenSecret())) {
				okClient.setTokenWithSecret(userToken.getOauthToken(), userToken.getOauthTokenSecret());
			}
		}

		if (apiInterface.getName().equals(ClientConfigApi.class.getName())) {
			okClient.enableCache();
		}

		// define rest API builder
		RestAdapter.Builder restBuilder = new RestAdapter.Builder().setRequestInterceptor(requestInterceptor).setConverter(new GsonConverter(gsonBuilder.create())).setLogLevel(
			sLogLevel).setClient(okClient).setEndpoint(siteUrl);

		if (errorHandler != null) {
			restBuilder.setErrorHandler(errorHandler);
		}

		return restBuilder.build().create(apiInterface);
	}
}
