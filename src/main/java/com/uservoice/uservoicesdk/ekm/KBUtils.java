package com.uservoice.uservoicesdk.ekm;

import android.text.TextUtils;

import com.uservoice.uservoicesdk.bean.Article;

import java.util.Formatter;
import java.util.Locale;

/**
 * This class can handle some special cases
 * for KB
 */
public class KBUtils {

    /**
     * Get the URL for the article based on language code.
     * @param article - The article will be parsed. it may be null
     * @return String - The URL of this KB, or an empty string if the article is null.
     */
    public static String getKbUrl(Article article) {
        // Stays empty when the article is null.
        String returnUrl = "";
        String targetLanguageCode = "";
        String URL_PATTERN_GENERAL = "www.vendor.example/%s/support/faq/%s";
        String URL_PATTERN_US = "www.vendor.example/support/faq/%s";
        String URL_PATTERN_CN = "cn.vendor.example/support/faq/%s";

        if (article != null) {
            String articleLanguage = article.getLanguageCode();
            // Only the part after the first dash picks the site, e.g. "zh-tw" gives "tw". A code
            // without a dash, or with nothing after it such as "en-", falls back to the US
            // pattern.
            if (!TextUtils.isEmpty(articleLanguage) && articleLanguage.contains("-")) {
                String[] splitLanguageString = articleLanguage.split("-");
                try {
                    targetLanguageCode = splitLanguageString[1];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // no country part after the dash; keep the default
                }
            }

            StringBuilder sb = new StringBuilder();
            Formatter formatter = new Formatter(sb, Locale.US);
            if (TextUtils.isEmpty(targetLanguageCode) || targetLanguageCode.equalsIgnoreCase("us")) {
                returnUrl = formatter.format(URL_PATTERN_US, article.getId()).toString();
            } else if (targetLanguageCode.equalsIgnoreCase("cn")) {
                returnUrl = formatter.format(URL_PATTERN_CN, article.getId()).toString();
            } else {
                // Other regions put the lower-cased country part into the path, e.g. "fr-FR"
                // inserts "fr".
                returnUrl = formatter.format(URL_PATTERN_GENERAL, targetLanguageCode.toLowerCase(), article.getId()).toString();
            }
            formatter.close();
        }

        return returnUrl;
    }

}
