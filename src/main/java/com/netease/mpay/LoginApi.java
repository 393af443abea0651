/*
 * Turns each server operation into one blocking HTTP POST and its JSON answer into the plain data
 * classes of this package. Every public call hands alternating name/value strings to post, which
 * adds the game id, form-encodes the values, sends them to Constants.serverBaseUrl plus a path,
 * parses the reply and throws unless code is 0; the caller then copies members out with text,
 * optInt or optBoolean. validateToken and queryEcardBalance turn certain failures into false or
 * null instead of throwing. The two sign-in page methods only build addresses and send nothing. An
 * instance holds only the context and the game id, so one can serve many calls.
 */
package com.netease.mpay;

import android.content.Context;

import com.netease.mpay.widget.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The client of the login and billing server at Constants.serverBaseUrl. Each call is one
 * form-encoded POST carrying the game id; the JSON answer has "code" (0 = success) and, on
 * failure, "message", which becomes a LoginException with that code. A request that cannot reach
 * the server becomes a LoginException with ERROR_NETWORK. Calls block: run them off the UI thread.
 */
public class LoginApi {
    /**
     * Order states returned by queryOrderStatus.
     */
    public static final int ORDER_PAID = 4;
    public static final int ORDER_UNPAID = 1;

    /**
     * Used only to look up the localized network error message in post.
     */
    private final Context context;
    /**
     * Sent as game_id first in every request body and in the sign-in page addresses; a null id is
     * encoded as an empty value.
     */
    private final String gameId;

    public LoginApi(Context context, String gameId) {
        this.context = context;
        this.gameId = gameId;
    }

    /**
     * Numbers are sent as their decimal text; a null argument is left out of the body rather than
     * sent empty, and a member missing from the answer leaves that ticket field null.
     */
    public DeviceLoginTicket registerDevice(int versionCode, String uniqueId, String model, int sdkVersion,
            String screenSize, String imei) throws LoginException {
        JSONObject answer = post("/api/device/register", "version_code", String.valueOf(versionCode),
                "unique_id", uniqueId, "model", model, "sdk_version", String.valueOf(sdkVersion),
                "screen", screenSize, "imei", imei);
        DeviceLoginTicket ticket = new DeviceLoginTicket();
        ticket.deviceId = text(answer, "device_id");
        ticket.deviceKey = text(answer, "device_key");
        ticket.deviceSecret = text(answer, "device_secret");
        return ticket;
    }

    /**
     * True when the server accepts the token, false when it refuses it as invalid or expired.
     * Any other failure is thrown.
     */
    public boolean validateToken(String userId, String deviceId, String token, String username, int loginType)
            throws LoginException {
        // Only codes 102 and 103 count as a refusal; a network failure (-1), an unreadable answer
        // (-2) or any other server code still propagates, so false never means the server was
        // unreachable.
        try {
            post("/api/token/validate", "user_id", userId, "device_id", deviceId, "token", token,
                    "username", username, "login_type", String.valueOf(loginType));
            return true;
        } catch (LoginException e) {
            if (e.isTokenInvalid() || e.isTokenExpired()) {
                return false;
            }
            throw e;
        }
    }

    /**
     * Guest login. A null loginToken makes a new guest account.
     */
    public LoginData login(String deviceId, String deviceKey, String loginToken) throws LoginException {
        // A null loginToken is dropped from the body by post, so the request then carries no
        // login_token member at all; the answer's login_token is the value a later call passes
        // back.
        JSONObject answer = post("/api/login/guest", "device_id", deviceId, "device_key", deviceKey,
                "login_token", loginToken);
        LoginData data = new LoginData();
        data.userId = text(answer, "user_id");
        data.username = text(answer, "username");
        data.token = text(answer, "token");
        // optInt gives 0 when login_type is missing or not a number.
        data.type = answer.optInt("login_type");
        data.loginToken = text(answer, "login_token");
        return data;
    }

    /**
     * URS login with the password's hash.
     */
    public LoginResponse login(String deviceId, String deviceKey, String username, String passwordHash,
            String imei, String encodedPassword) throws LoginException {
        return toLoginResponse(post("/api/login/urs", "device_id", deviceId, "device_key", deviceKey,
                "username", username, "password_hash", passwordHash, "imei", imei,
                "password", encodedPassword));
    }

    /**
     * URS login that binds the signed-in guest account (guestUserId, guestToken) to the URS
     * account.
     */
    public LoginResponse login(String deviceId, String deviceKey, String username, String passwordHash,
            String imei, String encodedPassword, String guestUserId, String guestToken) throws LoginException {
        // A null guestUserId or guestToken is left out of the body, not sent empty; the answer is
        // mapped by toLoginResponse exactly as for the plain URS login.
        return toLoginResponse(post("/api/login/bind", "device_id", deviceId, "device_key", deviceKey,
                "username", username, "password_hash", passwordHash, "imei", imei,
                "password", encodedPassword, "guest_user_id", guestUserId, "guest_token", guestToken));
    }

    public void revokeToken(String deviceId, String deviceKey, String token, String userId) throws LoginException {
        // Nothing is read from the answer: returning means the server accepted the call, and any
        // refusal is thrown by post.
        post("/api/token/revoke", "device_id", deviceId, "device_key", deviceKey, "token", token,
                "user_id", userId);
    }

    /**
     * The game's login configuration.
     */
    public LoginConfigResponse queryUserInfo() throws LoginException {
        JSONObject config = post("/api/config").optJSONObject("config");
        LoginConfigResponse response = new LoginConfigResponse();
        // optJSONObject gives null both when config is missing and when it is not an object;
        // either case is reported as unreadable.
        if (config == null) {
            throw unreadableAnswer();
        }
        // Each field takes the member of the same name; a missing member leaves the default.
        for (Field field : LoginConfigResponse.class.getFields()) {
            String name = field.getName();
            // has is true even for a member holding JSON null, which then reaches the typed
            // getters below: a primitive field fails, a String field gets null.
            if (!config.has(name)) {
                continue;
            }
            try {
                // Chosen by the field's Java type: getBoolean also accepts the strings "true" and
                // "false", getInt and getLong accept numeric strings and truncate decimals (3600.9
                // gives 3600), and anything else throws JSONException.
                if (field.getType() == boolean.class) {
                    field.setBoolean(response, config.getBoolean(name));
                } else if (field.getType() == int.class) {
                    field.setInt(response, config.getInt(name));
                } else if (field.getType() == long.class) {
                    field.setLong(response, config.getLong(name));
                } else {
                    // Every other field type is set from the member's text, so a String field
                    // receives numbers and booleans as text, e.g. 42 becomes "42".
                    field.set(response, text(config, name));
                }
            } catch (JSONException e) {
                throw unreadableAnswer();
            } catch (IllegalAccessException e) {
                throw unreadableAnswer();
            }
        }
        return response;
    }

    public LevelInfo getLevelInfo(String userId, String deviceId, String token, String username, int loginType)
            throws LoginException {
        // Same identifying parameters as validateToken; the score is kept as text, so a numeric
        // score arrives as its decimal string.
        JSONObject answer = post("/api/points/level", "user_id", userId, "device_id", deviceId, "token", token,
                "username", username, "login_type", String.valueOf(loginType));
        LevelInfo info = new LevelInfo();
        info.score = text(answer, "score");
        info.vipIconUrl = text(answer, "vip_icon_url");
        return info;
    }

    /**
     * The address of a game center page (module) signed in for the user; query is added to it.
     */
    public String getSessionUrl(String userId, String deviceId, String token, String module, String query)
            throws LoginException {
        // module and query travel as form fields URL-encoded by post, and a null query is left
        // out; a success answer without url returns null rather than throwing.
        return text(post("/api/session", "user_id", userId, "device_id", deviceId, "token", token,
                "module", module, "query", query), "url");
    }

    /**
     * The user's ecard balance, or null when it cannot be had.
     */
    public Integer queryEcardBalance(String userId, String token, String deviceId) {
        // Every LoginException, a network failure as much as a server refusal, becomes null, so
        // callers cannot tell why no balance came back.
        try {
            JSONObject answer = post("/api/ecard/balance", "user_id", userId, "token", token, "device_id", deviceId);
            // A balance that is present but not a number, or is JSON null, still counts as present
            // and gives 0 through optInt rather than null.
            return answer.has("balance") ? Integer.valueOf(answer.optInt("balance")) : null;
        } catch (LoginException e) {
            return null;
        }
    }

    /**
     * The channels an order can be paid in, one PayOrderInfo each.
     */
    public ArrayList<PayOrderInfo> getPayChannels(String orderId, String token) throws LoginException {
        // optJSONArray is null both for a missing member and for one that is not an array; either
        // fails the call.
        JSONArray channels = post("/api/order/channels", "order_id", orderId, "token", token).optJSONArray("channels");
        if (channels == null) {
            throw unreadableAnswer();
        }
        ArrayList<PayOrderInfo> list = new ArrayList<PayOrderInfo>();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.optJSONObject(i);
            // A single non-object entry fails the whole list instead of being skipped; an empty
            // array yields an empty list.
            if (channel == null) {
                throw unreadableAnswer();
            }
            PayOrderInfo info = new PayOrderInfo();
            info.id = text(channel, "id");
            info.url = text(channel, "url");
            info.type = text(channel, "type");
            // Missing flags become false and missing counts 0, while amount and the other strings
            // stay text and are null when missing.
            info.hot = channel.optBoolean("hot");
            info.enabled = channel.optBoolean("enabled");
            info.tip = text(channel, "tip");
            info.name = text(channel, "name");
            info.desc = text(channel, "desc");
            info.amount = text(channel, "amount");
            info.minCount = channel.optInt("min_count");
            info.minAmount = channel.optInt("min_amount");
            list.add(info);
        }
        return list;
    }

    /**
     * The order string the Alipay client pays with.
     */
    public String fetchPayParams(String orderId, String token, String payId) throws LoginException {
        // A success answer without params returns null.
        return text(post("/api/order/alipay", "order_id", orderId, "token", token, "pay_id", payId), "params");
    }

    /**
     * Pays the order with a prepaid card; a refused card is thrown.
     */
    public void payByMcard(String orderId, String token, String payId, String denomination, String cardNum1,
            String cardNum2, String payMethod) throws LoginException {
        // Nothing is read from the answer: returning means the server accepted the card, and a
        // refusal such as PAY_REFUSED (302) arrives as a LoginException.
        post("/api/order/mcard", "order_id", orderId, "token", token, "pay_id", payId,
                "denomination", denomination, "card_num1", cardNum1, "card_num2", cardNum2, "pay_method", payMethod);
    }

    /**
     * ORDER_PAID or ORDER_UNPAID.
     */
    public int queryOrderStatus(String orderId, String token, String payId) throws LoginException {
        JSONObject answer = post("/api/order/status", "order_id", orderId, "token", token, "pay_id", payId);
        // A missing status is unreadable; a present one is returned as optInt reads it, so a
        // non-numeric value gives 0.
        if (!answer.has("status")) {
            throw unreadableAnswer();
        }
        return answer.optInt("status");
    }

    /**
     * The Weibo sign-in page. It ends by loading mpayjs://oauth/weibo/success?... (or
     * .../failure?code=...), which UrlCommandParser.parseOauthResult reads.
     */
    public String getWeiboLoginUrl() {
        // Built locally with no request, so it does not block; serverBaseUrl is read at the time
        // of the call.
        return Constants.serverBaseUrl + "/oauth/weibo?game_id=" + encode(gameId);
    }

    /**
     * The URS web sign-in page. It ends by loading mpayjs://oauth/urs/success?... (or
     * .../failure?code=...).
     */
    public String getUrsLoginUrl() {
        return Constants.serverBaseUrl + "/oauth/urs?game_id=" + encode(gameId);
    }

    /**
     * Sends the game id and the given name/value pairs (a null value is left out) and returns the
     * answer of a successful call.
     */
    private JSONObject post(String path, String... params) throws LoginException {
        // Example: gameId "g 1" with pairs ("token", "a&b", "imei", null) gives
        // game_id=g+1&token=a%26b; names are appended unencoded, so they must contain no reserved
        // characters.
        StringBuilder body = new StringBuilder("game_id=").append(encode(gameId));
        // Stepping by two while i + 1 < length drops a trailing name that has no value.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                body.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
            }
        }
        String text;
        try {
            // serverBaseUrl is read on each call; a malformed address raises
            // MalformedURLException, an IOException, so it too is reported as a network error.
            HttpURLConnection connection = (HttpURLConnection) new URL(Constants.serverBaseUrl + path).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                // The body must be written and closed before getResponseCode, which completes the
                // request and waits for the reply.
                out.close();
                // A status of 400 or more reads the error stream, so the server's JSON code and
                // message still surface; if that stream is null, read gives an empty string, which
                // fails parsing below and is reported as unreadable.
                text = read(connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream());
            } finally {
                // Runs on every path, releasing the connection even when writing or reading fails.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Every I/O failure, timeouts and refused connections included, maps to ERROR_NETWORK
            // with the retry message from resources.
            throw new LoginException(LoginException.ERROR_NETWORK,
                    context.getString(R.string.netease_mpay__network_err_retriable));
        }
        JSONObject answer;
        try {
            answer = new JSONObject(text);
        } catch (JSONException e) {
            throw unreadableAnswer();
        }
        // An answer without code, or with a non-numeric one, counts as ERROR_UNKNOWN (-2) and is
        // thrown.
        int code = answer.optInt("code", LoginException.ERROR_UNKNOWN);
        if (code != 0) {
            // The message is null when the answer has none, so getMessage on the thrown exception
            // may return null.
            throw new LoginException(code, text(answer, "message"));
        }
        return answer;
    }

    /**
     * Missing strings stay null and a missing login_type gives 0.
     */
    private LoginResponse toLoginResponse(JSONObject answer) {
        LoginResponse response = new LoginResponse();
        response.userId = text(answer, "user_id");
        response.token = text(answer, "token");
        response.loginType = answer.optInt("login_type");
        response.bindUserId = text(answer, "bind_user_id");
        return response;
    }

    private LoginException unreadableAnswer() {
        // Used for malformed JSON and for missing or wrongly typed members; its code is
        // ERROR_UNKNOWN, so isExpected and isFatal are both false for it.
        return new LoginException(LoginException.ERROR_UNKNOWN, "服务器返回异常，请稍后重试");
    }

    /**
     * The member as a string, null when it is missing or null.
     */
    private static String text(JSONObject json, String name) {
        // isNull is true for a missing member and for JSON null alike, so neither becomes the
        // string "null"; other values go through optString, which turns numbers and booleans into
        // text.
        return json.isNull(name) ? null : json.optString(name);
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null, for example for an error reply that has no body.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads to end of stream in 4096-byte chunks and decodes the whole buffer at once, so
            // a multi-byte UTF-8 character split across two chunks still decodes correctly.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }

    private static String encode(String value) {
        try {
            // A null becomes an empty value; URLEncoder turns a space into + and & into %26,
            // matching the form content type.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
