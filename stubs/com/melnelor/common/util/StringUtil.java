// 替身：代替公共库的同名类
package com.melnelor.common.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
