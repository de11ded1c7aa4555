/*
 * Checks tag and alias strings against one character-class regex and parses a comma-separated
 * string into an ordered set of tags. The parser de-duplicates the tags. If the input is empty, if
 * any piece fails the check, or if no piece remains, it shows an error toast and returns null.
 */
package com.solravan.sendmessage.util.notifi;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationUtil {

    public void setTag(Context context, String tag){
    }

    public void setAlias(Context context, String newAliasStr){
    }



    public static boolean isValidTagAndAlias(String s) {
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");
        Matcher m = p.matcher(s);
        return m.matches();
    }


    private Set<String> getInPutTags(Context context, String inputTags) {
        if (TextUtils.isEmpty(inputTags)) {
            return null;
        }
        // For "a,,b" the empty middle piece fails the regex and rejects the whole input.
        String[] strArray = inputTags.split(",");
        // Keeps first-seen order and drops repeats, so "b,a,b" becomes [b, a].
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String tagString : strArray) {
            if (!isValidTagAndAlias(tagString)) {
                Toast.makeText(context, "推送异常，设置标签失败，组别出错了，请联系后台", Toast.LENGTH_SHORT).show();
                return null;
            } else {
                tagSet.add(tagString);
            }
        }
        // Reached when split yields no pieces, as for the input ",".
        if (tagSet.isEmpty()) {
            Toast.makeText(context, "推送异常，设置标签失败，组别出错了，请联系后台", Toast.LENGTH_SHORT).show();
            return null;
        }
        return tagSet;
    }
}
