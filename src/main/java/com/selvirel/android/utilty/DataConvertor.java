/*
 * A singleton that joins a list of ids into one comma-separated string and splits such a string
 * back into a list.
 */
package com.selvirel.android.utilty;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps a list of file ids as one comma-separated string.
 */
public class DataConvertor {

    private static DataConvertor mInstance;

    public static synchronized DataConvertor getInstance() {
        if (mInstance == null) {
            mInstance = new DataConvertor();
        }
        return mInstance;
    }

    public String list2String(ArrayList<String> list) {
        // An empty list gives "". An id that contains a comma comes back as two ids.
        return TextUtils.join(",", list);
    }

    public ArrayList<String> String2List(String string) {
        // Null or "" gives an empty list rather than one empty id. split drops trailing empty
        // parts, so "a,b," gives [a, b].
        if (TextUtils.isEmpty(string)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(string.split(",")));
    }
}
