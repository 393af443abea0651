/*
 * A checked exception carrying an int code beside its message; the predicates sort codes into
 * groups that decide how a failure is handled.
 */
package com.netease.mpay;

/**
 * A failed call to the login server: the server's error code and message, or ERROR_NETWORK when
 * the server could not be reached. The codes are the ones the server answers with.
 */
public class LoginException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Negative codes come from the client side: -1 from LoginApi for I/O failures, -2 for
     * unreadable answers and for answers without a code.
     */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_UNKNOWN = -2;
    public static final int DEVICE_INVALID = 101;
    public static final int TOKEN_INVALID = 102;
    public static final int TOKEN_EXPIRED = 103;
    public static final int LOGIN_EXPIRED = 104;
    public static final int WRONG_PASSWORD = 201;
    public static final int NO_SUCH_ACCOUNT = 202;
    public static final int ORDER_NOT_FOUND = 301;
    public static final int PAY_REFUSED = 302;
    public static final int BAD_REQUEST = 400;
    public static final int SERVER_ERROR = 500;

    private final int code;

    public LoginException(String message) {
        this(ERROR_UNKNOWN, message);
    }

    public LoginException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Same text as getMessage; it may be null when the server sent no message.
     */
    public String getErrorMessage() {
        return getMessage();
    }

    public boolean isDeviceInvalid() {
        return code == DEVICE_INVALID;
    }

    public boolean isTokenInvalid() {
        return code == TOKEN_INVALID;
    }

    public boolean isTokenExpired() {
        return code == TOKEN_EXPIRED;
    }

    public boolean isLoginExpired() {
        return code == LOGIN_EXPIRED;
    }

    public boolean isNetworkError() {
        return code == ERROR_NETWORK;
    }

    /**
     * An answer the server gives in normal use (a refused device, token or password, an unknown
     * order), as against a network failure, a bad request or a server fault.
     */
    public boolean isExpected() {
        // Example: 201 and 301 are expected; -1, -2, 400, 500 and any other code of 400 or more
        // are not.
        return code > 0 && code < BAD_REQUEST;
    }

    /**
     * The session cannot be used any more: signing in again is needed.
     */
    public boolean isFatal() {
        // True for codes 101 to 104 only, all of which also count as expected.
        return isDeviceInvalid() || isTokenInvalid() || isTokenExpired() || isLoginExpired();
    }

    public boolean shouldShow() {
        // So a wrong password (201) is shown, but an expired token (103) is not.
        return !isFatal();
    }
}
