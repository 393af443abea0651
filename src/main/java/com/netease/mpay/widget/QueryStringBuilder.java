/*
 * Joins the pairs in list order with '&' before every pair but the first; a null value becomes an
 * empty one, so ("a", null) gives "a=", and an empty list gives "".
 */
package com.netease.mpay.widget;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds a query string "a=b&c=d" from name-value pairs, each name and value URL-encoded as UTF-8.
 */
public class QueryStringBuilder {

    public static String build(List<? extends NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder does form encoding, so a space becomes '+'.
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
