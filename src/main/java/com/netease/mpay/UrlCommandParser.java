package com.netease.mpay;

import android.support.v4.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class UrlCommandParser {
    private ActivityResultHelper navigator;
    private boolean goBackEnabled;
    private boolean redirectPending;

    public UrlCommandParser(FragmentActivity activity) {
        this.navigator = new ActivityResultHelper(activity);
        this.goBackEnabled = false;
        this.redirectPending = false;
    }

    public boolean hasPrefix(String prefix, String url) {
        // Returns false, rather than throwing, when either argument is null.
        return url != null && prefix != null?url.startsWith(prefix):false;
    }

    // Splits "<prefix>category/action[/subAction][?query]" into its parts
    public ParsedUrl parseCommand(String prefix, String url) {
        ParsedUrl parsedUrl = null;
        if(!this.hasPrefix(prefix, url)) {
            return null;
        } else {
            String tail = url.substring(prefix.length());
            String[] uh = tail.split("/");
            ParsedUrl commandParser = new ParsedUrl(this);
            if(uh.length == 2) {
                // The query is taken from the last segment only. Text after a second "?" is not
                // kept, since only tokens[1] becomes the query.
                String[] tokens = uh[1].split("\\?");
                commandParser.action = tokens[0];
                commandParser.subAction = null;
                String query = null;
                if(tokens.length > 1) {
                    query = tokens[1];
                }

                commandParser.params = this.parseQuery(query);
            } else {
                if(uh.length != 3) {
                    // parsedUrl is still null here, so any other segment count yields null.
                    return parsedUrl;
                }

                commandParser.action = uh[1];
                String[] subTokens = uh[2].split("\\?");
                commandParser.subAction = subTokens[0];
                String subQuery = null;
                if(subTokens.length > 1) {
                    subQuery = subTokens[1];
                }

                commandParser.params = this.parseQuery(subQuery);
            }

            commandParser.category = uh[0];
            return commandParser;
        }
    }

    /**
     * Returns null for a null query, for any pair without "=", or when decoding fails, so one bad
     * pair discards the whole map. Later duplicate keys overwrite earlier ones: "a=1&b" gives null
     * and "a=1&a=2" gives {a=2}. A URL ending in a bare "?" arrives here as a null query.
     */
    private HashMap parseQuery(String remainder) {
        if(remainder != null) {
            HashMap pos = new HashMap();
            String[] pairs = remainder.split("&");
            int count = pairs.length;

            for(int index = 0; index < count; ++index) {
                String param = pairs[index];
                int pos1 = param.indexOf("=");
                if(pos1 < 0) {
                    return null;
                }

                try {
                    // URLDecoder turns "+" into a space and decodes "%xx" escapes as UTF-8. A
                    // malformed escape throws IllegalArgumentException.
                    String key = URLDecoder.decode(param.substring(0, pos1), "UTF-8");
                    String value = URLDecoder.decode(param.substring(pos1 + 1), "UTF-8");
                    pos.put(key, value);
                } catch (UnsupportedEncodingException | IllegalArgumentException decodeError) {
                    ErrorLogger.logMessage("parse query string for url-js-command failed.");
                    return null;
                }
            }

            return pos;
        } else {
            return null;
        }
    }

    private ParsedUrl parseJsCommand(String url) {
        return url != null && isJsCommand(url)?this.parseCommand("mpayjs://", url):null;
    }

    public static boolean isJsCommand(String url) {
        return url != null && url.startsWith("mpayjs://");
    }

    /**
     * success must have no sub-action and no query at all. failure and unknown need a numeric
     * redirect param, passed to finishWithCode and cancelWithCode respectively. For example,
     * "pay/failure?redirect=3" finishes with state 3.
     */
    private boolean handlePayCommand(ParsedUrl command) {
        if(command.action == null) {
            return false;
        } else if(command.subAction == null && command.params == null && command.action.equals("success")) {
            this.onPaySuccess();
            return true;
        } else if(command.params != null && command.action.equals("failure")) {
            int code;
            try {
                // A missing redirect key passes null to parseInt, which also throws
                // NumberFormatException, so the command is declined.
                code = Integer.parseInt((String)command.params.get("redirect"));
            } catch (NumberFormatException parseError) {
                return false;
            }

            this.finishWithCode(code);
            return true;
        } else if(command.params != null && command.action.equals("unknown")) {
            int code1;
            try {
                code1 = Integer.parseInt((String)command.params.get("redirect"));
            } catch (NumberFormatException parseError) {
                return false;
            }

            this.cancelWithCode(code1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires id, token, display_username and a numeric login_type. bind_user_id is optional and
     * may be null in the result.
     */
    private ResultInfo parseOauthSuccess(HashMap params) {
        if(params == null) {
            return null;
        } else {
            String uid = (String)params.get("id");
            String token = (String)params.get("token");
            String cn = (String)params.get("display_username");
            String accType = (String)params.get("login_type");
            String parentId = (String)params.get("bind_user_id");
            if(uid != null && token != null && cn != null && accType != null) {
                try {
                    return new ResultInfo(this, uid, token, cn, Integer.valueOf(accType).intValue(), parentId);
                } catch (NumberFormatException parseError) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Needs a numeric code param. A missing or non-numeric code yields null.
     */
    private ResultInfo parseOauthFailure(HashMap params) {
        if(params == null) {
            return null;
        } else {
            String errorCode = (String)params.get("code");
            if(errorCode == null) {
                return null;
            } else {
                try {
                    return new ResultInfo(this, Integer.valueOf(errorCode).intValue());
                } catch (NumberFormatException parseError) {
                    return null;
                }
            }
        }
    }

    private boolean handleErrorCommand(ParsedUrl command) {
        if(command.action != null && command.action.equals("error_id_token")) {
            this.onError();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only go_back with enable exactly "true" or "false" is accepted. Any other value leaves the
     * flag unchanged and returns false.
     */
    private boolean handleNavCommand(ParsedUrl command) {
        if(command.action == null) {
            return false;
        } else if(command.action.equals("go_back") && command.params != null) {
            String enable = (String)command.params.get("enable");
            if(enable == null) {
                return false;
            } else {
                if(enable.equals("true")) {
                    this.setGoBackEnabled(true);
                } else {
                    if(!enable.equals("false")) {
                        return false;
                    }

                    this.setGoBackEnabled(false);
                }

                return true;
            }
        } else {
            return false;
        }
    }

    public void onError() {
        this.navigator.finishWithError();
    }

    public void onPaySuccess() {
        this.navigator.finishWithPaySuccess();
    }

    /**
     * pay/failure reaches ActivityResultHelper.finishWithState through this method, while
     * pay/unknown goes to finishWithResultCode through cancelWithCode.
     */
    public void finishWithCode(int resultCode) {
        this.navigator.finishWithState(resultCode);
    }

    public void cancelWithCode(int resultCode) {
        this.navigator.finishWithResultCode(resultCode);
    }

    public void setGoBackEnabled(boolean value) {
        if(value) {
            this.goBackEnabled = true;
        } else {
            this.goBackEnabled = false;
        }

    }

    // Any recognised category counts as handled, whatever its handler returns
    public boolean handleUrl(String url) {
        ParsedUrl command = this.parseJsCommand(url);
        if(command != null && command.category != null) {
            if(command.category.equals("errors")) {
                this.handleErrorCommand(command);
            } else if(command.category.equals("pay")) {
                this.handlePayCommand(command);
            } else if(command.category.equals("nav")) {
                this.handleNavCommand(command);
            } else {
                // Unrecognised categories, oauth among them, report false.
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    public ResultInfo parseOauthResult(String url) {
        ParsedUrl command = this.parseJsCommand(url);
        if(command != null && command.category != null && command.action != null) {
            if(!command.category.equals("oauth")) {
                return null;
            } else if(command.action.equals("failure")) {
                return this.parseOauthFailure(command.params);
            } else if(!command.action.equals("weibo") && !command.action.equals("urs")) {
                return null;
            } else if(command.subAction == null) {
                return null;
            } else if(command.subAction.equals("failure")) {
                return this.parseOauthFailure(command.params);
            } else {
                return command.subAction.equals("success")?this.parseOauthSuccess(command.params):null;
            }
        } else {
            return null;
        }
    }

    public boolean isGoBackEnabled() {
        return this.goBackEnabled;
    }

    public boolean isRedirectPending() {
        return this.redirectPending;
    }

    /**
     * True only for pay/verify with success exactly "true".
     */
    public boolean isPaySuccessUrl(String url) {
        ParsedUrl command = this.parseJsCommand(url);
        if(command != null && command.category != null && command.action != null && command.params != null) {
            if(command.category.equals("pay") && command.action.equals("verify")) {
                String s = (String)command.params.get("success");
                return s != null && s.equals("true");
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True only for pay/verify with success="false" and redirect="epay" together.
     */
    public boolean isEpayRedirect(String url) {
        ParsedUrl command = this.parseJsCommand(url);
        if(command != null && command.category != null && command.action != null && command.params != null) {
            if(command.category.equals("pay") && command.action.equals("verify")) {
                String s = (String)command.params.get("success");
                String r = (String)command.params.get("redirect");
                return s != null && r != null && s.equals("false") && r.equals("epay");
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isLoginFailedUrl(String url) {
        return url != null && isMpayUrl(url)?url.substring("mpay://".length()).startsWith("login-failed"):false;
    }

    public String parseLoginFailedToken(String url) {
        try {
            int queryStart = url.indexOf("?");
            return queryStart < 0?url.substring("mpay://".length() + "login-failed".length() + 1):url.substring("mpay://".length() + "login-failed".length() + 1, queryStart);
        } catch (IndexOutOfBoundsException outOfBounds) {
            return null;
        }
    }

    public String getQueryString(String url) {
        String command = url.substring("mpay://".length());
        int pos = command.indexOf("?");
        return pos < 0?null:command.substring(pos + 1);
    }

    public static boolean isMpayUrl(String url) {
        return url != null && url.startsWith("mpay://");
    }
}
