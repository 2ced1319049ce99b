/*
 * Holds the JSON key names of the knowledge-base API and turns response objects into app data.
 * extractArticleFields walks the ArticleFields enum, reads each matching key from one article
 * object and copies it into an Article, converting dates and priorities on the way;
 * extractSupportedLanguages copies the LanguageCode array into a String array. The EKMApi response
 * handlers pass the object found under DATA to these methods, so the top level of a response is
 * never read here.
 */
package com.uservoice.uservoicesdk.ekm;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KBFields {

    private static final String TAG = KBFields.class.getSimpleName();

    // Response data
    public static final String DATA = "DATA";
    public static final String IS_CACHED_DATA = "CachedData";

    // Fields that are extracted into an Article
    public enum ArticleFields{
        /**
         * extractArticleFields reads only the keys named by these constants, one loop pass each in
         * this order; other key constants in this class, such as END_DATE or STATUS, are not read
         * there.
         */
        ASUS_KB_NO,
        APP_CATALOG,
        NAME,
        START_DATE,
        UPDATE_TIME,
        CONTENT,
        LANGUAGE,
        PRIORITY01,
        PRIORITY02,
        PRIORITY03
    };

    // Fields of knowledge based article

    public static final String ID = "FId";
    public static final String ASUS_KB_NO = "UAsusKbNo";
    public static final String NAME = "FName";
    public static final String START_DATE = "FStartDate";
    public static final String END_DATE = "FEndDate";
    public static final String APP_CATALOG = "FAppCatalog";
    public static final String PRIORITY01 = "FPriority01";
    public static final String PRIORITY02 = "FPriority02";
    public static final String PRIORITY03 = "FPriority03";
    public static final String LANGUAGE = "FLanguage";
    public static final String PROBLEM = "FProblem";
    public static final String STATUS = "FStatus";
    public static final String PUBLIC_TO_APP = "FPublicToApp";
    public static final String CREATE_TIME = "FCreateTime";
    public static final String UPDATE_TIME = "FUpdateTime";
    public static final String CONTENT = "FContent";

    public static final String DISPLAY_IN_NEWS = "FDisplayInNews";
    public static final String DISPLAY_IN_TOP_FAQ = "FDisplayInTopFAQ";

    // supported languages. Ex: zh-tw, en-us, ....
    public static final String LANGUAGE_CODES = "LanguageCode";

    /**
     * Will retrieve ArticleFields only
     * @param jsonObj the JSON object of one article
     * @param tData the article to fill, or null to create a new one
     * @return the filled article
     */
    public static Article extractArticleFields(JSONObject jsonObj, Article tData){
        // Formats of the start date and the update time
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // This pattern expects a fractional-seconds part after the seconds, unlike the start-date
        // pattern; an update time without it throws ParseException, and setUpdatedAt is skipped.
        SimpleDateFormat updateTimeDateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");

        // A non-null tData is filled in place and returned, so fields that fail to parse keep
        // whatever value it already had.
        Article iData = tData;
        if(iData == null) {
            iData = new Article();
        }

        for (ArticleFields i: ArticleFields.values()){
            String iValue;
            // The try sits inside the loop, so a missing key or a bad value skips only that one
            // field and the rest are still read.
            try {
                switch (i) {
                    case ASUS_KB_NO:
                        iValue = jsonObj.getString(ASUS_KB_NO);
                        iData.setId(iValue);
                        break;
                    case APP_CATALOG:

                        iValue = jsonObj.getString(APP_CATALOG);

                        // A new Topic is made on every call, replacing any topic tData held, with
                        // the catalog string as its name.
                        Topic topic= new Topic();
                        topic.setName(iValue);
                        iData.setTopic(topic);
                        break;
                    case NAME:

                        iValue = jsonObj.getString(NAME);
                        iData.setTitle(iValue);
                        break;
                    case START_DATE:
                        iValue = jsonObj.getString(START_DATE);

                        // SimpleDateFormat.parse(String) need not consume the whole string, so a
                        // start date followed by fractional seconds still parses here and the
                        // fraction is ignored.
                        Date startDate=simpleDateFormat.parse(iValue);
                        java.sql.Date sqlStartDate=new java.sql.Date(startDate.getTime());
                        iData.setCreatedAt(sqlStartDate);
                        break;

                    case UPDATE_TIME:
                        iValue = jsonObj.getString(UPDATE_TIME);
                        Date createTime = updateTimeDateFormat.parse(iValue);
                        java.sql.Date sqlStartDate1=new java.sql.Date(createTime.getTime());
                        iData.setUpdatedAt(sqlStartDate1);
                        break;

                    case CONTENT:
                        iValue = jsonObj.getString(CONTENT);
                        // The same raw string is stored both as the HTML answer and as the plain
                        // answer; no tags are stripped here.
                        iData.setAnswerHTML(iValue);
                        iData.setAnswer(iValue);
                        break;

                    case LANGUAGE:
                        iValue = jsonObj.getString(LANGUAGE);
                        iData.setLanguageCode(iValue);
                        break;

                    case PRIORITY01:
                        // getInt throws JSONException for a value it cannot read as a number,
                        // which skips this priority; the int passes through a string and back
                        // unchanged, so 3 stays 3.
                        iValue = String.valueOf(jsonObj.getInt(PRIORITY01));
                        iData.setCatalogPriority(Integer.parseInt(iValue));
                        break;
                    case PRIORITY02:
                        iValue = String.valueOf(jsonObj.getInt(PRIORITY02));
                        iData.setNewsPriority(Integer.parseInt(iValue));
                        break;
                    case PRIORITY03:
                        iValue = String.valueOf(jsonObj.getInt(PRIORITY03));
                        iData.setTopFAQPriority(Integer.parseInt(iValue));
                        break;

                    default:
                        break;
                }

            } catch (JSONException | ParseException e){
                // Missing or malformed fields are skipped
            }
        }

        return iData;
    }

    /**
     * Copies the LanguageCode array in order. A missing or non-array key, or an empty array,
     * yields an empty array rather than null; jsonObj must be non-null, since only JSONException
     * is caught.
     */
    public static String[] extractSupportedLanguages(JSONObject jsonObj) {
        String[] iData;

        try {
            JSONArray iJsonLanguageCodes = jsonObj.getJSONArray(LANGUAGE_CODES);

            iData = null;

            if (iJsonLanguageCodes.length() > 0) {
                iData = new String[iJsonLanguageCodes.length()];
                for (int i = 0; i < iJsonLanguageCodes.length(); i++) {
                    String iLanguageCode = iJsonLanguageCodes.getString(i);
                    iData[i] = iLanguageCode;
                }
            } else {
                iData = new String[0];
                LogUtils.d(TAG, "Empty language codes!");
            }
        } catch (JSONException ex){
            iData = new String[0];
            LogUtils.w(TAG, ex.toString());
        }

        return iData;
    }

}
