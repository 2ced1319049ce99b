/*
 * Builds query parameters for a knowledge-base content service and runs each request
 * asynchronously through AsyncTaskUtil, delivering results to the caller's callback; two methods
 * instead fetch a single article through Retrofit ArticleApi services. Most calls first pass the
 * requested language through assertLanguage, which maps it onto the supported language list, and
 * list calls add a default article status through checkArticleStatusQueryParameter. When the
 * resolved language is not en-US, list and keyword requests wrap the callback in an interceptor
 * that reissues the same query in en-US if the result is empty. The News catalog is routed to a
 * separate request that sends an empty catalog and a news display flag.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;
import android.os.Build;

import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.api.ArticleApi;
import com.uservoice.uservoicesdk.api.EKMApiConfig;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.UserVoiceZenCareApiConfig;
import com.uservoice.uservoicesdk.api.UserVoiceZenUIApiConfig;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.AppCatalog;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.EKMApiCallbackInterceptor;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKBDetail;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKBList;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKeywords;
import com.uservoice.uservoicesdk.ekm.EKMApiGetLanguages;
import com.uservoice.uservoicesdk.ekm.EKMApiRateKB;
import com.uservoice.uservoicesdk.ekm.GetKeywordsQueryParameters;
import com.uservoice.uservoicesdk.ekm.GetLanguagesQueryParameters;
import com.uservoice.uservoicesdk.ekm.KBDetailQueryParameters;
import com.uservoice.uservoicesdk.ekm.KBListQueryParameters;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.ekm.RateKBQueryParameters;
import com.uservoice.uservoicesdk.ekm.SupportedLanguages;
import com.uservoice.uservoicesdk.util.AsyncTaskUtil;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;

/**
 * ArticleService with EKM Content Management System.
 */
public class ArticleService extends BaseService {

    private static final String TAG = "ArticleService";
    /**
     * Fallback language for assertLanguage and for the empty-result retries; requests already in
     * this language, compared ignoring case, skip the interceptor and are sent only once.
     */
    private static final String DEFAULT_LANGUAGE = "en-US";

    public ArticleService(Context context) {
        super(context);
    }

    /**
     * EKM: KB List API for Feature: News/TopFAQ/Articles of Category list.
     */
    public void getArticlesList(String app_catalog, String returnFields, String language, Map<String, Object> options, final EKMApiCallback<ListArticles> callback) {

        // Language is resolved before the en-US comparison below, so that check sees the resolved
        // value rather than the caller's raw input.
        language = assertLanguage(getContext(), language);
        // A null map is replaced by a new one; otherwise the caller's own map is changed in place
        // and gains a STATUS entry.
        options = checkArticleStatusQueryParameter(options);

        // A News catalog name, matched ignoring case, is handed to getNewsArticlesList, which
        // drops the catalog and sets the news display and sort; the fields and prepared options
        // pass through.
        if (AppCatalog.getAppCatalogName(AppCatalog.ZenUI.News).equalsIgnoreCase(app_catalog)) {
            getNewsArticlesList(returnFields, language, options, callback);
        }
        else {
            KBListQueryParameters queryParameters = new KBListQueryParameters();
            queryParameters.setParameter(QueryParameters.APP_CATALOG, app_catalog);
            queryParameters.setParameter(QueryParameters.FIELD, returnFields);
            queryParameters.setParameter(QueryParameters.LANGUAGE, language);
            queryParameters.setParameter(QueryParameters.SORT, QueryParameters.ARTICLES_SORT_PRIORITY);
            queryParameters.setParameters(options);

            // For any other language the callback is wrapped so that an empty list triggers one
            // more request in en-US; see generateEmptyKBListChecker.
            if (DEFAULT_LANGUAGE.equalsIgnoreCase(language)) {
                AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, queryParameters, callback), true);
            }
            else {
                EKMApiCallbackInterceptor<ListArticles> callbackInterceptor = generateEmptyKBListChecker(callback, queryParameters);
                AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, queryParameters, callbackInterceptor), true);
            }
        }
    }

    /**
     * EKM: KB List API for Search Feature.
     */
    public void searchArticles(String app_catalog, String returnFields, String language, String query, Map<String, Object> options, final EKMApiCallback<ListArticles> callback) {

        language = assertLanguage(getContext(), language);
        options = checkArticleStatusQueryParameter(options);
        // The query is written into the options map, so it reaches the request through
        // setParameters, including on the News branch where getNewsArticlesList receives the same
        // map.
        options.put(QueryParameters.QUERY, query);

        if (AppCatalog.getAppCatalogName(AppCatalog.ZenUI.News).equalsIgnoreCase(app_catalog)) {
            getNewsArticlesList(returnFields, language, options, callback);
        }
        else {
            KBListQueryParameters queryParameters = new KBListQueryParameters();
            queryParameters.setParameter(QueryParameters.APP_CATALOG, app_catalog);
            queryParameters.setParameter(QueryParameters.FIELD, returnFields);
            queryParameters.setParameter(QueryParameters.LANGUAGE, language);
            queryParameters.setParameters(options);

            // Unlike the other list calls, search sets no sort, has no en-US fallback for empty
            // results, and passes false as the last executeInParallel argument.
            AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, queryParameters, callback), false);
        }
    }

    /**
     * EKM: KB List API for News.
     */
    public void getNewsArticlesList(String returnFields, String language, Map<String, Object> options, final EKMApiCallback<ListArticles> callback) {

        // Running assertLanguage and the status check again is harmless when reached from
        // getArticlesList or searchArticles: a supported tag maps to itself and an existing STATUS
        // entry is kept.
        language = assertLanguage(getContext(), language);
        options = checkArticleStatusQueryParameter(options);
        // DISPLAY and SORT are written into the options map itself, replacing any values the
        // caller put there under those keys.
        options.put(QueryParameters.DISPLAY, QueryParameters.DISPLAY_NEWS);
        options.put(QueryParameters.SORT, QueryParameters.ARTICLES_SORT_PRIORITY);

        //No APP_Catalog
        String app_catalog = "";

        KBListQueryParameters queryParameters = new KBListQueryParameters();
        queryParameters.setParameter(QueryParameters.APP_CATALOG, app_catalog);
        queryParameters.setParameter(QueryParameters.FIELD, returnFields);
        queryParameters.setParameter(QueryParameters.LANGUAGE, language);
        queryParameters.setParameters(options);

        if (DEFAULT_LANGUAGE.equalsIgnoreCase(language)) {
            AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, queryParameters, callback), true);
        }
        else {
            EKMApiCallbackInterceptor<ListArticles> callbackInterceptor = generateEmptyKBListChecker(callback, queryParameters);
            AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, queryParameters, callbackInterceptor), true);
        }
    }

    /**
    * EKM: KB List API for Top FAQ.
     */
    public void getZenUITopFAQArticleList(String returnFields, String language, Map<String, Object> options, final EKMApiCallback<ListArticles> callback) {

        // Passes a fixed catalog prefix as app_catalog; language, fields and options flow
        // unchanged to getTopFAQArticlesList.
        getTopFAQArticlesList(QueryParameters.ARTICLE_CATALOG_ZENUI_PREFIX, returnFields, language, options, callback);
    }
    public void getCSCTopFAQArticleList(String returnFields, String language, Map<String, Object> options, final EKMApiCallback<ListArticles> callback) {

        getTopFAQArticlesList(QueryParameters.ARTICLE_CATALOG_CSC_PREFIX, returnFields, language, options, callback);
    }
    public void getTopFAQArticlesList(String app_catalog, String returnFields, String language, Map<String, Object> options, final EKMApiCallback<ListArticles> callback) {

        language = assertLanguage(getContext(), language);
        options = checkArticleStatusQueryParameter(options);
        // As on the news path, DISPLAY and SORT are forced into options and replace any caller
        // values for those keys.
        options.put(QueryParameters.DISPLAY, QueryParameters.DISPLAY_TOPFAQ);
        options.put(QueryParameters.SORT, QueryParameters.ARTICLES_SORT_PRIORITY);

        KBListQueryParameters queryParameters = new KBListQueryParameters();
        queryParameters.setParameter(QueryParameters.APP_CATALOG, app_catalog);
        queryParameters.setParameter(QueryParameters.FIELD, returnFields);
        queryParameters.setParameter(QueryParameters.LANGUAGE, language);
        queryParameters.setParameters(options);

        if (DEFAULT_LANGUAGE.equalsIgnoreCase(language)) {
            AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, queryParameters, callback), true);
        }
        else {
            EKMApiCallbackInterceptor<ListArticles> callbackInterceptor = generateEmptyKBListChecker(callback, queryParameters);
            AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(), EKMApiConfig.GET_KB_LIST_API_URL, queryParameters, callbackInterceptor), true);
        }
    }

    /**
     * EKM: KB Detail API for News / TopFAQ / ListDetail detail
     */
    public void reportArticleRead(Object articleId, String language, final EKMApiCallback<Article> callback) {

        // Always requests only the KB_NO field.
        getArticleAndReportRead(articleId, QueryParameters.ARTICLE_FIELDS_KB_NO, language, callback);
    }

    /**
     * EKM: KB Detail API for News / TopFAQ / ListDetail detail
     */
    public void getArticleAndReportRead(Object articleId, String returnFields, String language, final EKMApiCallback<Article> callback) {

        // String.valueOf turns any id into its text form; a null id becomes the text "null" rather
        // than failing here.
        language = assertLanguage(getContext(), language);
        String stringArticleId = String.valueOf(articleId);

        KBDetailQueryParameters queryParameters = new KBDetailQueryParameters();
        queryParameters.setParameter(QueryParameters.KB_NO, stringArticleId);
        queryParameters.setParameter(QueryParameters.FIELD, returnFields);
        queryParameters.setParameter(QueryParameters.LANGUAGE, language);
        // Besides the article number and resolved language, the detail request carries device
        // brand, model, default-locale country and serial number from android.os.Build.
        queryParameters.setParameter(QueryParameters.DEVICE_BRAND, Build.BRAND);
        queryParameters.setParameter(QueryParameters.DEVICE_MODEL, Build.MODEL);
        queryParameters.setParameter(QueryParameters.COUNTRY, Locale.getDefault().getCountry());
        queryParameters.setParameter(QueryParameters.SERIAL_NUMBER, Build.SERIAL);

        // There is no en-US retry here; the callback receives whatever the detail request
        // produces.
        AsyncTaskUtil.executeInParallel(new EKMApiGetKBDetail(getContext(), EKMApiConfig.GET_KB_DETAIL_API_URL, queryParameters, callback), true);
    }


    /**
     * Get article from UV service.
     */
    public void getUVZenUIArticle(Object articleId, Callback<Article> callback) {

        // An Integer id is used directly; anything else is parsed from toString(), and text that
        // is not a whole number leaves articleID at 0, so the request is still sent. For example
        // "42" gives 42 and "abc" gives 0.
        int articleID = 0;
        if (articleId instanceof Integer) {
            articleID = (Integer) articleId;
        }
        else {
            try {
                articleID = Integer.parseInt(articleId.toString());
            }
            catch (NumberFormatException ne ) {

            }
        }

        // A new Retrofit service is built on each call from the ZenUI URL and token, using the
        // error handler set on this service at call time, which is null if setErrorHandler was
        // never called.
        ArticleApi articleApi = ServiceGenerator.createService(getContext(), false, ArticleApi.class, UserVoiceZenUIApiConfig.API_URL, UserVoiceZenUIApiConfig.TOKEN, null, getErrorHandler());
        articleApi.getArticle(articleID, callback);
    }

    /**
     * Get article from UV service.
     */
    public void getUVZenCareArticle(Object articleId, Callback<Article> callback) {

        // Same id conversion as getUVZenUIArticle: "17" becomes 17, while "17a" fails to parse and
        // leaves 0.
        int articleID = 0;
        if (articleId instanceof Integer) {
            articleID = (Integer) articleId;
        }
        else {
            try {
                articleID = Integer.parseInt(articleId.toString());
            }
            catch (NumberFormatException ne ) {

            }
        }

        // Differs from getUVZenUIArticle only in using the ZenCare URL and token.
        ArticleApi articleApi = ServiceGenerator.createService(getContext(), false, ArticleApi.class, UserVoiceZenCareApiConfig.API_URL, UserVoiceZenCareApiConfig.TOKEN, null, getErrorHandler());
        articleApi.getArticle(articleID, callback);
    }

    /**
     * EKM: Rate KB API.
     */
    public void rateArticle(String articleId, String language, int score, final EKMApiCallback<Boolean> callback) {

        language = assertLanguage(getContext(), language);

        RateKBQueryParameters queryParameters = new RateKBQueryParameters();
        queryParameters.setParameter(QueryParameters.KB_NO, articleId);
        // The score is passed as given; no range is checked here.
        queryParameters.setParameter(QueryParameters.SCORE, score);
        queryParameters.setParameter(QueryParameters.LANGUAGE, language);
        queryParameters.setParameter(QueryParameters.DEVICE_BRAND, Build.BRAND);
        queryParameters.setParameter(QueryParameters.DEVICE_MODEL, Build.MODEL);
        queryParameters.setParameter(QueryParameters.COUNTRY, Locale.getDefault().getCountry());
        queryParameters.setParameter(QueryParameters.SERIAL_NUMBER, Build.SERIAL);

        AsyncTaskUtil.executeInParallel(new EKMApiRateKB(getContext(), EKMApiConfig.RATE_KB_API_URL, queryParameters, callback), true);

    }

    /*
     * EKM: Get Supported Languages API.
     */
    public void getSupportedLanguages(final EKMApiCallback<String> callback) {

        // No language or options are set, and assertLanguage is not called; the request goes out
        // with a fresh GetLanguagesQueryParameters.
        GetLanguagesQueryParameters queryParameters = new GetLanguagesQueryParameters();
        AsyncTaskUtil.executeInParallel(new EKMApiGetLanguages(getContext(), EKMApiConfig.GET_LANGUAGES_API_URL, queryParameters, callback), true);
    }

    /**
     * The method to verify a language whether a supported language.
     */
    public static String assertLanguage(Context context, String language) {

        // Resolution order: the given value, then the stored preferred article language, then the
        // current language tag if the value lacks a hyphen, then an exact case-insensitive match
        // in the supported list, then two fixed mappings, then a match on the device locale's
        // language code, and finally en-US.
        LogUtils.d(TAG, "assertLanguage", language);

        if (language == null) {
            language = UserVoice.getPreferredArticleLanguage(context);
        }

        // A tag without a hyphen, such as "fr", is never looked up; it is replaced by the current
        // language tag first.
        if (language == null || !language.contains("-")) {
            LogUtils.w(TAG, "Invalid language argument!", language);
            language = Utils.getCurrentLanguageTag(context);
        }

        String[] supportedLanguages = SupportedLanguages.getInstance(context).getSupportedLanguages();
        for (String supportedLanguage : supportedLanguages) {

            // Returns the list's own entry, so an input in different casing comes back in the
            // casing the supported list uses.
            if (supportedLanguage.equalsIgnoreCase(language)) {
                return supportedLanguage;
            }
        }

        // The contains check is case-sensitive and needs the lowercase entry "id-id" in the list;
        // when present, input "in-id" in any casing becomes "id-id".
        if (Arrays.asList(supportedLanguages).contains("id-id") && "in-id".equalsIgnoreCase(language)) {
            language = "id-id";
            return language;
        }
        else if (language.equalsIgnoreCase("zh-hk")) {

            // zh-hk maps to zh-tw without checking that zh-tw is in the supported list.
            LogUtils.d(TAG, "Choose a close language", "zh-tw");
            language = "zh-tw";
            return language;
        }

        // This fallback ignores the requested tag and compares the device locale's language code
        // with the first two characters of each supported tag. For example, requested "fr-ca" is
        // unsupported, the device locale code is "fr", and a list containing "fr-fr" yields
        // "fr-fr".
        String systemLanguageCode = context.getResources().getConfiguration().locale.getLanguage();
        for (String supportedLanguage : supportedLanguages) {

            try {
                // An entry shorter than two characters makes subSequence throw; the catch skips
                // that entry and the loop goes on.
                String supportedLanguageCode = supportedLanguage.subSequence(0, 2).toString();
                if (supportedLanguageCode.equalsIgnoreCase(systemLanguageCode)) {
                    LogUtils.d(TAG, "Choose a close language", supportedLanguage);
                    language = supportedLanguage;
                    return language;
                }
            }
            catch (Exception exception) {

            }
        }

        // Reached when nothing matched, including a device locale whose code matches no supported
        // tag.
        language = DEFAULT_LANGUAGE;
        LogUtils.d(TAG, "Reset language to", language);
        return language;
    }

    /**
     * Supplies a STATUS value only when the key is absent, so a caller's explicit status always
     * wins; the default depends on whether draft articles are to be shown.
     */
    private Map<String, Object> checkArticleStatusQueryParameter(Map<String, Object> optionalParam) {

        if (optionalParam == null) {
            optionalParam = new HashMap<>();
        }
        if (!optionalParam.containsKey(QueryParameters.STATUS)) {

            if (UserVoice.areDraftKbShowed()) {
                optionalParam.put(QueryParameters.STATUS, QueryParameters.ARTICLE_STATUS_QUERY_ALL);
            }
            else {
                optionalParam.put(QueryParameters.STATUS, QueryParameters.ARTICLE_STATUS_QUERY_PUBLISHED);
            }
        }

        return optionalParam;
    }

    /**
     * The interceptor forwards a non-empty list to the original callback. On an empty list it
     * copies the query, sets LANGUAGE to en-US and sends it again with the original callback
     * rather than the interceptor. So at most one retry happens, and its result is passed on
     * whether empty or not.
     */
    public EKMApiCallbackInterceptor<ListArticles> generateEmptyKBListChecker(final EKMApiCallback<ListArticles> originalEKMApiCallback, final KBListQueryParameters queryParameters) {

        return new EKMApiCallbackInterceptor<ListArticles>(originalEKMApiCallback) {
            @Override
            public void interceptOnSuccess(ListArticles listArticles) {

                if (listArticles.getArticles().size() > 0) {

                    LogUtils.v(TAG, "Articles count > 0, callback directly.");
                    super.interceptOnSuccess(listArticles);
                }
                else {
                    LogUtils.v(TAG, "Articles count = 0, start a new request...");
                    // Language is changed on a clone rather than on queryParameters itself.
                    KBListQueryParameters englishQueryParameters = (KBListQueryParameters) queryParameters.clone();
                    englishQueryParameters.setParameter(QueryParameters.LANGUAGE, DEFAULT_LANGUAGE);
                    AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(ArticleService.this.getContext(), EKMApiConfig.GET_KB_LIST_API_URL, englishQueryParameters, originalEKMApiCallback), true);
                }
            };
        };
    }

    /**
     * EKM: GetKeyword API.
     */
    public void getKeywords(String app_catalog, String language, Map<String, Object> options, final EKMApiCallback<String[]> callback) {

        // app_catalog is optional here; a null value leaves the parameter unset instead of sending
        // it.
        GetKeywordsQueryParameters queryParameters = new GetKeywordsQueryParameters();
        if (app_catalog != null) {
            queryParameters.setParameter(QueryParameters.APP_CATALOG, app_catalog);
        }

        // Unlike the list calls, no STATUS default is added to the options here.
        language = assertLanguage(getContext(), language);
        queryParameters.setParameter(QueryParameters.LANGUAGE, language);
        queryParameters.setParameters(options);

        // Same en-US shortcut as the list calls; any other language goes through
        // generateEmptyKeywordsChecker.
        if (DEFAULT_LANGUAGE.equalsIgnoreCase(language)) {
            AsyncTaskUtil.executeInParallel(new EKMApiGetKeywords(getContext(), EKMApiConfig.GET_KEYWORDS_API_URL, queryParameters, callback), true);
        }
        else {
            EKMApiCallbackInterceptor<String[]> callbackInterceptor = generateEmptyKeywordsChecker(callback, queryParameters);
            AsyncTaskUtil.executeInParallel(new EKMApiGetKeywords(getContext(), EKMApiConfig.GET_KEYWORDS_API_URL, queryParameters, callbackInterceptor), true);
        }

    }

    /**
     * Same retry pattern as generateEmptyKBListChecker, but a null keyword array counts as empty
     * along with a zero-length one. The retry goes to the original callback, so there is only one
     * en-US attempt.
     */
    public EKMApiCallbackInterceptor<String[]> generateEmptyKeywordsChecker(final EKMApiCallback<String[]> originalEKMApiCallback, final GetKeywordsQueryParameters queryParameters) {

        return new EKMApiCallbackInterceptor<String[]>(originalEKMApiCallback) {
            @Override
            public void interceptOnSuccess(String[] keywords) {

                if ((keywords != null) && (keywords.length > 0)) {

                    LogUtils.v(TAG, "Keywords count > 0, callback directly.");
                    super.interceptOnSuccess(keywords);
                }
                else {
                    LogUtils.v(TAG, "Empty keyword, start a new request...");
                    GetKeywordsQueryParameters englishQueryParameters = (GetKeywordsQueryParameters) queryParameters.clone();
                    englishQueryParameters.setParameter(QueryParameters.LANGUAGE, DEFAULT_LANGUAGE);
                    AsyncTaskUtil.executeInParallel(new EKMApiGetKeywords(ArticleService.this.getContext(), EKMApiConfig.GET_KEYWORDS_API_URL, englishQueryParameters, originalEKMApiCallback), true);
                }
            };
        };
    }

}
