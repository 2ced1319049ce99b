/*
 * Static helpers shared across the SDK: a single reused short toast, null-safe collection checks,
 * case-insensitive list lookup and removal, and splitting with trimming. They also check whether
 * an intent resolves to an activity and compare dotted version names segment by segment.
 */
package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommonUtils {
    private static final String TAG = "CommonUtils";    
    /**
     * One toast for the whole process. It keeps the Context from the first call, and later calls
     * only change its text and show it again, so rapid messages replace one another.
     */
    private static Toast mToast = null;

    public static void showShortToast(Context context, int msgId) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msgId, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            mToast.setText(msgId);
            mToast.show();
        }
    }

    public static void showShortToast(Context context, String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            mToast.setText(msg);
            mToast.show();
        }
    }

    public static boolean isCollectionEmpty(Collection<?> col) {
        return col == null || col.isEmpty();
    }

    /**
     * Stops at the first match. A null str never matches, while a null list or null element
     * throws.
     */
    public static boolean containsIgnoreCase(List<String> list, String str) {
        for (String s : list) {
            if (s.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    public static void removeIgnoreCase(List<String> list, String str) {
        // Matches are collected first and removed after the loop, because removing while iterating
        // the list would throw ConcurrentModificationException. removeAll then drops every element
        // equal to a collected one.
        List<String> removeItems = new ArrayList<String>();
        for (String s : list) {
            if (s.equalsIgnoreCase(str)) {
                removeItems.add(s);
            }
        }
        list.removeAll(removeItems);
    }

    /**
     * A null or empty source gives an empty list. String.split drops trailing empty strings but
     * keeps inner ones, so "a, b ,,c," split on "," gives a, b, an empty string, and c.
     */
    public static List<String> splitAndTrimString(String source, String regex) {
        List<String>result = new ArrayList<String>();
        if (!TextUtils.isEmpty(source)) {
            String[] values = source.split(regex);
            for (String value : values) {
                result.add(value.trim());
            }    
        }
        return result;
    }
    
    public static boolean isActivityFound(Context context,Intent intent){
        final PackageManager packageManager = context.getPackageManager();
        // Any matching activity counts; a null result is treated like an empty list.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,   PackageManager.GET_INTENT_FILTERS);
        return !isCollectionEmpty(list);
    }

    /**
     * compare two version names...<br>
     * example:
     *   {@code
     *     String oldver = "1.169.0";
     *     String newver = "1.211.0";
     *     int result =  CommonUtils.compareVersionNames(oldver,newver); //result ==-1 because 169 < 211 
     *  }
     *
     * @param oldVersionName
     * @param newVersionName    
     * @return  -1 (new version > old version <br>
     * .          0 (new version == old version) <br>
     * .          1 (new version < old version)
     *          
     *
     */
    public static int compareVersionNames(String oldVersionName, String newVersionName) {
        int res = 0;
        String[] oldNumbers = oldVersionName.split("\\.");
        String[] newNumbers = newVersionName.split("\\.");
        // Only the shared number of segments is compared in the loop; extra trailing segments are
        // settled after it.
        int minIndex = Math.min(oldNumbers.length, newNumbers.length);
        for(int i = 0; i< minIndex; i++) {
            try {
                int oldVersionPart = Integer.valueOf(oldNumbers[i]);
                int newVersionPart = Integer.valueOf(newNumbers[i]);

                if(oldVersionPart < newVersionPart) {
                    res = -1;
                    break;
                } else if(oldVersionPart > newVersionPart) {
                    res = 1;
                    break;
                }
            } catch (Exception e) {
                // A segment that isn't an integer, as in "1.a" against "1.2", makes the result 1
                // at once.
                LogUtils.w(TAG, "compareVersionNames() - failed for (", oldVersionName, ", ", newVersionName, ")");
                res = 1;
                return res;
            }
        }
        // If the common segments are equal, the version with more segments is the greater one
        if(res == 0 && oldNumbers.length != newNumbers.length) {
            // For example, "1.2" against "1.2.0": both common segments match and the new name is
            // longer, so the result is -1. Swapped, the result is 1.
            if(oldNumbers.length > newNumbers.length) {
                res = 1;
            } else {
                res = -1;
            }
        }
        return res;
    }

}
