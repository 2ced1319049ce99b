/*
 * Stand-in for the portal's two servers (not part of the app): README, "Stand-ins".
 * The knowledge base (the EKMApiConfig URLs: form POSTs answered with JSON under "DATA") and the
 * feedback REST API (UserVoiceZenUIApiConfig.API_URL: client config, articles, tickets, users,
 * forums, suggestions and comments). It answers from the articles, custom fields, forums,
 * suggestions and comments of stubs/server/portal.json and from what it is sent, on a free port of
 * 127.0.0.1. The app is pointed at it by the system property EKMApiConfig.SERVER_SETTING.
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=com.teltario.rcamera.server.PortalServer
 */
package com.teltario.rcamera.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uservoice.uservoicesdk.api.EKMApiConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An in-memory imitation of the portal's knowledge base and feedback API, served over HTTP on
 * loopback. Every request goes through handle, which picks the signing user from the Authorization
 * header and then sends the request to ekm or rest by path. Both read and change the parsed data
 * in mData and the logs and counters below. Tests read those through the synchronized getters. A
 * request that fails to resolve or throws is answered with 404 and a small JSON error.
 */
public class PortalServer {
    /**
     * One per process, created and started by the first call to shared().
     */
    private static PortalServer sShared;

    /**
     * Group 1 is the forum id, group 4 the suggestion id and group 5 "comments" or "watch". For
     * example, "/api/v1/forums/3/suggestions/12/comments.json" gives 3, 12 and "comments", while
     * "/api/v1/forums/3/suggestions.json" leaves groups 4 and 5 null.
     */
    private static final Pattern FORUM = Pattern.compile("/api/v1/forums/(\\d+)(/suggestions(/(\\d+)/(comments|watch))?)?\\.json");
    private static final Pattern ARTICLE = Pattern.compile("/api/v1/articles/(\\d+)\\.json");

    /**
     * The parsed data file. Posted suggestions and comments are appended to its arrays, and
     * subscriber_count and comments_count are written into its suggestion objects, so these
     * changes last as long as the server.
     */
    private final JsonObject mData;
    private final HttpServer mServer;
    /**
     * Detail fetches per KB number, counted in ekm and reported as "uses" by the article endpoint.
     */
    private final Map<String, Integer> mReads = new HashMap<String, Integer>();
    private final List<Map<String, String>> mRatings = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> mTickets = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> mEkmRequests = new ArrayList<Map<String, String>>();
    /**
     * Access token to display name, filled by find_or_create and read in handle.
     */
    private final Map<String, String> mUserNames = new HashMap<String, String>();
    /**
     * Set at the start of each request in handle and read by creator(); this works because handle
     * is synchronized.
     */
    private String mUser = "Anonymous";
    /**
     * One counter shared by ticket ids, request tokens, suggestions and comments, always
     * pre-incremented, so the first id handed out is 1001.
     */
    private int mNextId = 1000;

    public PortalServer(File dataFile) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path is routed to handle, which does its own dispatch.
        mServer.createContext("/", this::handle);
    }

    /**
     * The server on the project's data file, started once and pointed to by the setting. It runs
     * until the process ends, as the app's config classes keep the address they first read.
     */
    public static synchronized PortalServer shared() throws IOException {
        if (sShared == null) {
            sShared = new PortalServer(new File("stubs/server/portal.json"));
            sShared.mServer.start();
        }
        // The property is set on every call, not only on the first start, so a test that cleared
        // it gets it back.
        System.setProperty(EKMApiConfig.SERVER_SETTING, sShared.address());
        return sShared;
    }

    public String address() {
        // The real port is read from the bound address because port 0 was requested.
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Portal server at " + shared().address());
    }

    /** The knowledge-base requests received, oldest first, as decoded form fields. */
    public synchronized List<Map<String, String>> ekmRequests() {
        // A copy of the list, so later requests do not change what the caller holds; the field
        // maps themselves are shared.
        return new ArrayList<Map<String, String>>(mEkmRequests);
    }

    public synchronized int reads(String kbNo) {
        Integer reads = mReads.get(kbNo);
        // An article never fetched in detail has 0 reads.
        return reads == null ? 0 : reads;
    }

    public synchronized List<Map<String, String>> ratings() {
        return new ArrayList<Map<String, String>>(mRatings);
    }

    /** How many suggestions or comments it holds, those it was sent included. */
    public synchronized int count(String list) {
        // The argument names an array in the data file, such as "suggestions" or "comments".
        return mData.getAsJsonArray(list).size();
    }

    public synchronized List<Map<String, String>> tickets() {
        return new ArrayList<Map<String, String>>(mTickets);
    }

    /**
     * Synchronized so that each request sees and changes the shared state and mUser alone.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The query string and the body are both parsed as form fields, whatever the method or
        // content type.
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher token = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(auth == null ? "" : auth);
        String user = token.find() ? mUserNames.get(URLDecoder.decode(token.group(1), "UTF-8")) : null;
        mUser = user == null ? "Anonymous" : user;
        JsonElement answer;
        try {
            // Any path containing /api/v1/ belongs to the feedback API; every other path is
            // treated as a knowledge-base call.
            answer = path.contains("/api/v1/") ? rest(exchange.getRequestMethod(), path, query, body) : ekm(path, body);
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] bytes = (answer == null ? "{\"error\":\"not found\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ----- knowledge base -----

    private JsonElement ekm(String path, Map<String, String> form) {
        // Every knowledge-base request is logged, including ones with an unknown name, which then
        // get 404.
        mEkmRequests.add(form);
        JsonObject answer = new JsonObject();
        // The last path segment picks the operation; ".../kb_getlist" gives "kb_getlist".
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("kb_getlist")) {
            answer.add("DATA", page(matching(form), form));
        } else if (name.equals("kb_getdetail")) {
            JsonObject article = article(form.get("KB_NO"), form.get("Language"));
            if (article == null) {
                return null;
            }
            // Reads are counted only for a detail fetch that found its article.
            mReads.put(form.get("KB_NO"), reads(form.get("KB_NO")) + 1);
            answer.add("DATA", article);
        } else if (name.equals("kb_rating")) {
            // Passing a null language accepts the number in any language.
            if (article(form.get("KB_NO"), null) == null) {
                answer.addProperty("DATA", "Failed");
            } else {
                mRatings.add(form);
                answer.addProperty("DATA", "Success");
            }
        } else if (name.equals("KB_QueryLanguageCode")) {
            // The distinct FLanguage values of all articles, unfiltered because the form passed is
            // null.
            JsonArray codes = new JsonArray();
            // Lower case, as the app's own list of language codes has them.
            for (String code : distinct("FLanguage", null)) {
                codes.add(code.toLowerCase(Locale.ROOT));
            }
            JsonObject languages = new JsonObject();
            languages.add("LanguageCode", codes);
            answer.add("DATA", languages);
        } else if (name.equals("kb_getkeywordlist")) {
            JsonArray words = new JsonArray();
            // The distinct titles of the articles that pass the same filters as kb_getlist.
            for (String title : distinct("FName", form)) {
                words.add(title);
            }
            answer.add("DATA", words);
        } else {
            return null;
        }
        return answer;
    }

    private List<JsonObject> articles() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : mData.getAsJsonArray("articles")) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static String text(JsonObject object, String key) {
        // A missing key reads as "", so a filter on it fails instead of throwing.
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static boolean given(Map<String, String> form, String key) {
        // A null form, an absent key and an empty value all count as not given.
        return form != null && form.get(key) != null && !form.get(key).isEmpty();
    }

    /** Articles of the catalog, language, status, display and query text asked for, by priority. */
    private List<JsonObject> matching(Map<String, String> form) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject article : articles()) {
            if (given(form, "App_Catalog") && !text(article, "FAppCatalog").equalsIgnoreCase(form.get("App_Catalog"))) {
                continue;
            }
            if (given(form, "Language") && !text(article, "FLanguage").equalsIgnoreCase(form.get("Language"))) {
                continue;
            }
            // Unless Status is "all", only articles whose FStatus is "published" pass.
            if (!"all".equals(form.get("Status")) && !text(article, "FStatus").equals("published")) {
                continue;
            }
            // Because && binds tighter than ||, News drops articles whose FPriority02 is 0 and
            // TopFAQ drops those whose FPriority03 is 0. Any other Display value filters nothing
            // here.
            if ("News".equals(form.get("Display")) && article.get("FPriority02").getAsInt() == 0
                    || "TopFAQ".equals(form.get("Display")) && article.get("FPriority03").getAsInt() == 0) {
                continue;
            }
            // The query is matched case-insensitively as a substring of either the title or the
            // content.
            if (given(form, "Query")) {
                String query = form.get("Query").toLowerCase(Locale.ROOT);
                if (!text(article, "FName").toLowerCase(Locale.ROOT).contains(query)
                        && !text(article, "FContent").toLowerCase(Locale.ROOT).contains(query)) {
                    continue;
                }
            }
            list.add(article);
        }
        // Ascending FPriority01. List.sort is stable, so ties keep file order.
        list.sort((a, b) -> Integer.compare(a.get("FPriority01").getAsInt(), b.get("FPriority01").getAsInt()));
        return list;
    }

    private static JsonArray page(List<JsonObject> list, Map<String, String> form) {
        // Page defaults to 1 and Per_Page to the whole list. With 7 matches, Page=2 and
        // Per_Page=3, indexes 3 to 5 are returned. Page=0 starts at -3, which stops the loop at
        // once and gives an empty array, and so does Per_Page=0.
        int page = given(form, "Page") ? Integer.parseInt(form.get("Page")) : 1;
        int perPage = given(form, "Per_Page") ? Integer.parseInt(form.get("Per_Page")) : list.size();
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < list.size() && i < page * perPage; i++) {
            array.add(list.get(i));
        }
        return array;
    }

    /** One article by number, in the language asked for if it has one. */
    private JsonObject article(String kbNo, String language) {
        // The first article with the number is kept. A later one replaces it only if its language
        // matches, so a language match wins over the first, and among several matches the last
        // wins. A null language matches none, so the first is kept.
        JsonObject found = null;
        for (JsonObject article : articles()) {
            if (text(article, "UAsusKbNo").equals(kbNo)
                    && (found == null || text(article, "FLanguage").equalsIgnoreCase(language))) {
                found = article;
            }
        }
        return found;
    }

    private List<String> distinct(String key, Map<String, String> form) {
        LinkedHashSet<String> values = new LinkedHashSet<String>();
        // LinkedHashSet drops repeats and keeps first-seen order.
        for (JsonObject article : form == null ? articles() : matching(form)) {
            values.add(text(article, key));
        }
        return new ArrayList<String>(values);
    }

    // ----- feedback REST API -----

    private JsonElement rest(String method, String path, Map<String, String> query, Map<String, String> form) {
        JsonObject answer = new JsonObject();
        Matcher forum = FORUM.matcher(path);
        Matcher article = ARTICLE.matcher(path);
        if (path.equals("/api/v1/client.json")) {
            JsonObject config = new JsonObject();
            config.add("custom_fields", mData.get("custom_fields"));
            answer.add("client_config", config);
        } else if (article.matches()) {
            // Articles are served in en-US when they have it. "uses" reports the knowledge-base
            // detail reads.
            JsonObject found = article(article.group(1), "en-US");
            if (found == null) {
                return null;
            }
            JsonObject out = new JsonObject();
            out.addProperty("id", text(found, "UAsusKbNo"));
            out.addProperty("title", text(found, "FName"));
            out.addProperty("answer_html", text(found, "FContent"));
            out.addProperty("uses", reads(text(found, "UAsusKbNo")));
            answer.add("article", out);
        } else if (path.equals("/api/v1/tickets.json") && method.equals("POST")) {
            // A ticket needs an email containing "@"; otherwise the answer is 404.
            if (!given(form, "email") || !form.get("email").contains("@")) {
                return null;
            }
            // The decoded form itself is stored with its new id and echoed back.
            form.put("id", String.valueOf(++mNextId));
            mTickets.add(form);
            answer.add("ticket", new Gson().toJsonTree(form));
        } else if (path.equals("/api/v1/oauth/request_token.json")) {
            // Request tokens are unique through the counter, but none is remembered.
            answer.add("token", token("request-" + (++mNextId)));
        } else if (path.equals("/api/v1/users/find_or_create.json")) {
            // The access token is "access-" plus the email. Its display name is stored so that
            // later signed posts get that creator name.
            mUserNames.put("access-" + form.get("user[email]"), form.get("user[display_name]"));
            answer.add("token", token("access-" + form.get("user[email]")));
        } else if (forum.matches()) {
            // Groups 4 and 5 are null for the forum and suggestion-list paths, which the null
            // checks in forum rely on.
            return forum(method, Integer.parseInt(forum.group(1)), forum.group(4), forum.group(5), query, form);
        } else {
            return null;
        }
        return answer;
    }

    private static JsonObject token(String token) {
        JsonObject object = new JsonObject();
        object.addProperty("oauth_token", token);
        object.addProperty("oauth_token_secret", token + "-secret");
        return object;
    }

    private JsonElement forum(String method, int forumId, String suggestionId, String what,
            Map<String, String> query, Map<String, String> form) {
        JsonObject answer = new JsonObject();
        JsonObject forum = null;
        // If two forums share the id, the last one wins.
        for (JsonElement element : mData.getAsJsonArray("forums")) {
            if (element.getAsJsonObject().get("id").getAsInt() == forumId) {
                forum = element.getAsJsonObject();
            }
        }
        if (forum == null) {
            return null;
        }
        // With no suggestion id, a GET without page returns the forum, a GET with page lists its
        // suggestions, and any other method creates one. With a suggestion id, "comments" lists on
        // GET and creates otherwise, and "watch" changes the subscriber count.
        if (suggestionId == null && method.equals("GET") && !query.containsKey("page")) {
            answer.add("forum", forum);
        } else if (suggestionId == null && method.equals("GET")) {
            answer = listed("suggestions", "forum_id", forumId, query);
        } else if (suggestionId == null) {
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("id", ++mNextId);
            suggestion.addProperty("forum_id", forumId);
            suggestion.addProperty("title", form.get("suggestion[title]"));
            suggestion.addProperty("text", form.get("suggestion[text]"));
            suggestion.addProperty("category_id", form.get("suggestion[category_id]"));
            suggestion.addProperty("created_at", now());
            suggestion.add("creator", creator());
            mData.getAsJsonArray("suggestions").add(suggestion);
            answer.add("suggestion", suggestion);
        } else if (what.equals("comments") && method.equals("GET")) {
            answer = listed("comments", "suggestion_id", Integer.parseInt(suggestionId), query);
        } else if (what.equals("comments")) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", ++mNextId);
            comment.addProperty("suggestion_id", Integer.parseInt(suggestionId));
            comment.addProperty("text", form.get("comment[text]"));
            comment.addProperty("created_at", now());
            comment.add("creator", creator());
            mData.getAsJsonArray("comments").add(comment);
            answer.add("comment", comment);
        } else {
            JsonObject suggestion = find("suggestions", Integer.parseInt(suggestionId));
            int subscribers = suggestion.has("subscriber_count") ? suggestion.get("subscriber_count").getAsInt() : 0;
            // subscribe="true" adds 1, and any other value or none subtracts 1, so the count can
            // go below zero.
            suggestion.addProperty("subscriber_count", subscribers + ("true".equals(form.get("subscribe")) ? 1 : -1));
            // counted also writes comments_count into the stored suggestion.
            answer.add("suggestion", counted(suggestion));
        }
        return answer;
    }

    /** The user who signed the request. */
    private JsonObject creator() {
        JsonObject creator = new JsonObject();
        creator.addProperty("name", mUser);
        return creator;
    }

    private JsonObject find(String list, int id) {
        for (JsonElement element : mData.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        // Thrown on an unknown id; handle turns it into a 404.
        throw new IllegalArgumentException("no " + list + " " + id);
    }

    /** A page of the items whose owner key has the id, with the page info the app reads. */
    private JsonObject listed(String list, String ownerKey, int ownerId, Map<String, String> query) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement element : mData.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(ownerKey).getAsInt() == ownerId) {
                // Suggestions get a fresh comments_count each time they are listed.
                items.add(list.equals("suggestions") ? counted(element.getAsJsonObject()) : element.getAsJsonObject());
            }
        }
        // The REST query's page and per_page are renamed to the knowledge base's Page and Per_Page
        // so that page() can be reused.
        Map<String, String> paging = new HashMap<String, String>();
        paging.put("Page", query.get("page"));
        paging.put("Per_Page", query.get("per_page"));
        JsonObject pageInfo = new JsonObject();
        // total_records counts all matching items before paging; page defaults to 1 as in page().
        pageInfo.addProperty("page", given(query, "page") ? Integer.parseInt(query.get("page")) : 1);
        pageInfo.addProperty("total_records", items.size());
        JsonObject answer = new JsonObject();
        answer.add(list, page(items, paging));
        answer.add("response_data", pageInfo);
        return answer;
    }

    /** The suggestion with the count of the comments it holds. */
    private JsonObject counted(JsonObject suggestion) {
        int comments = 0;
        for (JsonElement element : mData.getAsJsonArray("comments")) {
            // Counts the comments whose suggestion_id equals this suggestion's id.
            comments += element.getAsJsonObject().get("suggestion_id").getAsInt() == suggestion.get("id").getAsInt() ? 1 : 0;
        }
        suggestion.addProperty("comments_count", comments);
        return suggestion;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss '+0000'", Locale.ROOT);
        // The time is formatted in UTC, which makes the literal +0000 in the pattern true.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    // ----- plumbing -----

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream (-1), with any number of chunks.
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Fields of a form body or query string, URL-decoded. */
    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // A request without a query gives a null raw query; it yields an empty map, as an empty
        // body does.
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        // A pair without "=" gets the value "". A repeated key keeps its last value, and
        // URLDecoder turns "+" into a space.
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }
}
