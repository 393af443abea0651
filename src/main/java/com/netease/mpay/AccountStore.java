/*
 * Every read parses the stored JSON again. Every account change loads the whole list, edits it in
 * memory and writes the entire list back, so returned records are detached copies whose edits
 * persist only through the save methods. Single items go through read and write, which map objects
 * to JSON and back by reflection over their public fields. The last used account is kept as a
 * username and type pair under separate keys and is matched against the list by find.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Keeps the device state the screens use in the app's SharedPreferences, each item as a JSON
 * string of its public fields: the device credentials, the kept accounts (the last used first, and
 * which one that is), the guest login token, the login configuration, the prompt flags, the saved
 * card and the Alipay payment totals. Every change is written at once, so a new instance sees it.
 */
public class AccountStore {
    /**
     * All keys live in one preferences file; renaming a key leaves any data stored under the old
     * name unread.
     */
    private static final String PREFS_NAME = "netease_mpay";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_LAST_USERNAME = "last_username";
    private static final String KEY_LAST_TYPE = "last_type";
    private static final String KEY_TOKEN_RECORD = "token_record";
    private static final String KEY_LOGIN_CONFIG = "login_config";
    private static final String KEY_USER_FLAGS = "user_flags";
    private static final String KEY_CARD = "card";
    private static final String KEY_PAY_LIMIT = "pay_limit";

    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null until the device has registered.
     */
    public AccountInfo getAccountInfo() {
        return read(KEY_DEVICE, AccountInfo.class);
    }

    public void saveDevice(String id, String key, String token, String imei) {
        AccountInfo info = new AccountInfo();
        info.id = id;
        info.key = key;
        info.token = token;
        info.imei = imei;
        // This replaces any earlier credentials as a whole. A null argument is left out of the
        // JSON and reads back as null.
        write(KEY_DEVICE, info);
    }

    public void clearDevice() {
        // write with null removes the key, after which getAccountInfo returns null again.
        write(KEY_DEVICE, null);
    }

    /**
     * The kept accounts of one login type, the last used first.
     */
    public ArrayList<AccountRecord> getAccounts(int loginType) {
        ArrayList<AccountRecord> result = new ArrayList<AccountRecord>();
        // Filtering keeps the stored order, so the result stays last used first within the type.
        for (AccountRecord record : loadRecords()) {
            if (record.loginType == loginType) {
                result.add(record);
            }
        }
        return result;
    }

    public ArrayList<AccountRecord> getAccountsByUserId(String userId) {
        ArrayList<AccountRecord> result = new ArrayList<AccountRecord>();
        for (AccountRecord record : loadRecords()) {
            // Records without a userId never match, and a null userId argument matches nothing.
            if (record.userId != null && record.userId.equals(userId)) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * The username matches case-insensitively. Null when no such account is kept.
     */
    public AccountRecord getAccount(String username, int loginType) {
        return find(loadRecords(), username, loginType);
    }

    /**
     * The last used account, or null when there is none or it has been removed. Whether it is
     * signed in is its loggedIn flag.
     */
    public AccountRecord getCurrentAccount() {
        String lastUsername = prefs.getString(KEY_LAST_USERNAME, null);
        // The type defaults to 0 if its key is missing, which matches no record saved with a type
        // from 1 to 3.
        if (lastUsername == null) {
            return null;
        }
        // The record is looked up again, so after removeAccount this returns null even though the
        // last used keys remain.
        return getAccount(lastUsername, prefs.getInt(KEY_LAST_TYPE, 0));
    }

    public LoginInfoList getAccountList() {
        LoginInfoList list = new LoginInfoList();
        // The list is freshly parsed, so editing it does not change the store.
        list.accounts = loadRecords();
        list.lastUsername = prefs.getString(KEY_LAST_USERNAME, null);
        list.lastType = prefs.getInt(KEY_LAST_TYPE, 0);
        return list;
    }

    /**
     * Saves the account (a kept one of the same username and type is updated) and makes it the
     * last used one.
     */
    public void saveLogin(String userId, String username, String token, int loginType, String bindUserId,
            boolean valid, boolean loggedIn) {
        saveLogin(userId, username, token, loginType, bindUserId, valid, loggedIn, true);
    }

    /**
     * With last false the account is only saved: the order and the last used account stay.
     */
    public void saveLogin(String userId, String username, String token, int loginType, String bindUserId,
            boolean valid, boolean loggedIn, boolean last) {
        ArrayList<AccountRecord> records = loadRecords();
        // Example: saving "Alice" with type 1 while "alice" with type 1 is kept updates that
        // record, and its stored username becomes "Alice".
        AccountRecord record = find(records, username, loginType);
        if (record == null) {
            record = new AccountRecord();
            records.add(record);
        }
        record.userId = userId;
        record.username = username;
        record.token = token;
        record.loginType = loginType;
        record.bindUserId = bindUserId;
        record.valid = valid;
        record.loggedIn = loggedIn;
        SharedPreferences.Editor editor = prefs.edit();
        if (last) {
            // The record is removed first so that one found above is not listed twice; inserting
            // it at index 0 keeps the list last used first.
            records.remove(record);
            records.add(0, record);
            editor.putString(KEY_LAST_USERNAME, username).putInt(KEY_LAST_TYPE, loginType);
        }
        // The list and the last used keys go through one editor, so they are applied together.
        editor.putString(KEY_ACCOUNTS, toJson(records)).apply();
    }

    /**
     * Drops the token of the account, which is then no longer signed in, if it still holds token
     * (a newer token saved meanwhile is kept).
     */
    public void removeToken(String username, int loginType, String token) {
        ArrayList<AccountRecord> records = loadRecords();
        AccountRecord record = find(records, username, loginType);
        // sameToken drops only the token the caller knew, so a newer token saved since then
        // survives. Two nulls also count as equal.
        if (record != null && sameToken(record.token, token)) {
            record.token = null;
            record.loggedIn = false;
            saveRecords(records);
        }
    }

    /**
     * removeToken for every account of the user that still holds token.
     */
    public void removeTokenByUserId(String userId, String token) {
        ArrayList<AccountRecord> records = loadRecords();
        for (AccountRecord record : records) {
            if (record.userId != null && record.userId.equals(userId) && sameToken(record.token, token)) {
                record.token = null;
                record.loggedIn = false;
            }
        }
        // The list is saved even when nothing matched, which just writes the same content back.
        saveRecords(records);
    }

    public void removeAccount(String username, int loginType) {
        ArrayList<AccountRecord> records = loadRecords();
        AccountRecord record = find(records, username, loginType);
        if (record != null) {
            // The last used keys stay, so getCurrentAccount returns null for a removed account.
            records.remove(record);
            saveRecords(records);
        }
    }

    public void removeAccountsOfUser(String userId) {
        ArrayList<AccountRecord> records = loadRecords();
        ArrayList<AccountRecord> kept = new ArrayList<AccountRecord>();
        for (AccountRecord record : records) {
            // Records with no userId are always kept.
            if (record.userId == null || !record.userId.equals(userId)) {
                kept.add(record);
            }
        }
        saveRecords(kept);
    }

    /**
     * The account stays kept with its token but is no longer signed in.
     */
    public void logoutAccount(String username, int loginType) {
        ArrayList<AccountRecord> records = loadRecords();
        AccountRecord record = find(records, username, loginType);
        if (record != null) {
            // token and valid stay unchanged, unlike in removeToken.
            record.loggedIn = false;
            saveRecords(records);
        }
    }

    /**
     * The server found token expired: the user's accounts that hold it turn invalid and lose it.
     */
    public void invalidateAccountRecord(String userId, String token) {
        ArrayList<AccountRecord> records = loadRecords();
        for (AccountRecord record : records) {
            if (record.userId != null && record.userId.equals(userId) && sameToken(record.token, token)) {
                // loggedIn is left as it is here, unlike in removeTokenByUserId.
                record.valid = false;
                record.token = null;
            }
        }
        saveRecords(records);
    }

    /**
     * Removes every kept account and which one was used last.
     */
    public void clearAccounts() {
        // The device credentials, token record, configuration, flags, card and pay totals are not
        // touched.
        prefs.edit().remove(KEY_ACCOUNTS).remove(KEY_LAST_USERNAME).remove(KEY_LAST_TYPE).apply();
    }

    /**
     * Null when no guest login token is kept.
     */
    public TokenRecord getTokenRecord() {
        return read(KEY_TOKEN_RECORD, TokenRecord.class);
    }

    public void saveTokenRecord(TokenRecord tokenRecord) {
        write(KEY_TOKEN_RECORD, tokenRecord);
    }

    public void clearTokenRecord() {
        write(KEY_TOKEN_RECORD, null);
    }

    /**
     * An empty configuration (everything off, no urls) until one is saved.
     */
    public LoginConfig getLoginConfig() {
        LoginConfig config = read(KEY_LOGIN_CONFIG, LoginConfig.class);
        // Callers always get a non-null object, but the default is not stored until
        // saveLoginConfig is called.
        return config != null ? config : new LoginConfig();
    }

    public void saveLoginConfig(LoginConfig config) {
        write(KEY_LOGIN_CONFIG, config);
    }

    /**
     * Empty flags (all off, version 0) until some are saved.
     */
    public UserFlags getUserFlags() {
        UserFlags flags = read(KEY_USER_FLAGS, UserFlags.class);
        return flags != null ? flags : new UserFlags();
    }

    public void saveUserFlags(UserFlags flags) {
        write(KEY_USER_FLAGS, flags);
    }

    /**
     * Null when no card was saved.
     */
    public SavedCard loadCard() {
        return read(KEY_CARD, SavedCard.class);
    }

    public void saveCard(SavedCard card) {
        write(KEY_CARD, card);
    }

    /**
     * Count 0 and amount 0 until a payment was counted.
     */
    public PayLimit loadPayLimit() {
        PayLimit limit = read(KEY_PAY_LIMIT, PayLimit.class);
        // As with the configuration, the empty default is not stored until savePayLimit is called.
        return limit != null ? limit : new PayLimit();
    }

    public void savePayLimit(PayLimit limit) {
        write(KEY_PAY_LIMIT, limit);
    }

    private static AccountRecord find(ArrayList<AccountRecord> records, String username, int loginType) {
        for (AccountRecord record : records) {
            // The first match wins. saveLogin always updates a match rather than adding a record,
            // so at most one record exists per username, ignoring case, and type.
            if (record.loginType == loginType && record.username != null && record.username.equalsIgnoreCase(username)) {
                return record;
            }
        }
        return null;
    }

    private static boolean sameToken(String a, String b) {
        // Null-safe equality: two nulls are equal, and a null and a value are not.
        return a == null ? b == null : a.equals(b);
    }

    private ArrayList<AccountRecord> loadRecords() {
        ArrayList<AccountRecord> records = new ArrayList<AccountRecord>();
        String json = prefs.getString(KEY_ACCOUNTS, null);
        // With no stored list the result is empty, never null.
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    records.add(fromJson(array.getJSONObject(i), AccountRecord.class));
                }
            } catch (JSONException e) {
                // Unreadable records count as none.
                records.clear();
            }
        }
        return records;
    }

    private void saveRecords(ArrayList<AccountRecord> records) {
        // This leaves the last used keys alone, unlike saveLogin.
        prefs.edit().putString(KEY_ACCOUNTS, toJson(records)).apply();
    }

    /**
     * Null when nothing (or nothing readable) is stored under key.
     */
    private <T> T read(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // A value that is not a JSON object, or that has a field of the wrong JSON type, reads
            // as null, as if nothing were stored.
            return fromJson(new JSONObject(json), type);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null value removes the key.
     */
    private void write(String key, Object value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, toJsonObject(value).toString()).apply();
        }
    }

    private static String toJson(ArrayList<AccountRecord> records) {
        JSONArray array = new JSONArray();
        for (AccountRecord record : records) {
            array.put(toJsonObject(record));
        }
        return array.toString();
    }

    /**
     * The public instance fields (String, boolean, int, long or double) by name; null strings are
     * left out.
     */
    private static JSONObject toJsonObject(Object value) {
        JSONObject json = new JSONObject();
        try {
            // getFields lists public fields, inherited ones included, and static ones are skipped
            // below.
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Primitives are boxed by Field.get and stored as JSON numbers or booleans.
                    // Putting a null value removes the name, which is why null strings end up
                    // absent.
                    json.put(field.getName(), field.get(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static <T> T fromJson(JSONObject json, Class<T> type) throws JSONException {
        try {
            // The type needs an accessible no-argument constructor, otherwise an
            // IllegalStateException is thrown.
            T value = type.newInstance();
            for (Field field : type.getFields()) {
                String name = field.getName();
                // A name missing from the JSON keeps the field's default from the constructor, so
                // stored JSON that lacks a field still reads.
                if (Modifier.isStatic(field.getModifiers()) || !json.has(name)) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                if (fieldType == boolean.class) {
                    field.setBoolean(value, json.getBoolean(name));
                } else if (fieldType == int.class) {
                    field.setInt(value, json.getInt(name));
                } else if (fieldType == long.class) {
                    field.setLong(value, json.getLong(name));
                } else if (fieldType == double.class) {
                    field.setDouble(value, json.getDouble(name));
                } else {
                    // Every field type other than the four primitives is filled from a string, so
                    // only String fields round-trip besides them.
                    field.set(value, json.getString(name));
                }
            }
            return value;
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
