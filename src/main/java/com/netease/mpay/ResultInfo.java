/*
 * Carries one result from the URL command parser in one of two shapes. The six-argument
 * constructor fills title, message, url, error code and detail and sets detailed to true. The
 * two-argument constructor stores only a result code and sets detailed to false.
 */
package com.netease.mpay;

public class ResultInfo {

    public boolean detailed;

    public int resultCode;

    public String title;
    public String message;
    public String url;
    public int errorCode;
    public String detail;
    final UrlCommandParser owner;

    public ResultInfo(UrlCommandParser owner, String title, String message, String url, int errorCode, String detail) {
        this.owner = owner;
        detailed = true;
        this.title = title;
        this.message = message;
        this.url = url;
        this.errorCode = errorCode;
        this.detail = detail;
    }

    public ResultInfo(UrlCommandParser owner, int resultCode) {
        this.owner = owner;
        detailed = false;
        this.resultCode = resultCode;
    }
}
