/*
 * Small string checks and a dp-to-px conversion.
 */
package com.solravan.sendmessage.util;

import android.content.Context;

/**
 * 字符串工具
 */
public class StringUtils {

    /*null 或长度为 0*/
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /*null、空串或只有空白字符*/
    public static boolean isBlank(String str) {
        // Unlike isEmpty, this treats "  " as blank, since trim removes the spaces.
        return str == null || str.trim().length() == 0;
    }

    /*dp 转 px*/
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 15 dp at density 2.625 is 39.375 + 0.5, which gives 39 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
