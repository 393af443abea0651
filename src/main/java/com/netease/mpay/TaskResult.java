/*
 * Carries a background task's outcome: withData marks success with a payload, withError marks
 * failure with a message, and both return the same instance for chaining.
 */
package com.netease.mpay;

public final class TaskResult {
    public boolean success;
    public Object data;
    public String errorMessage;

    public TaskResult withData(Object obj) {
        success = true;
        data = obj;
        return this;
    }

    public TaskResult withError(String msg) {
        success = false;
        errorMessage = msg;
        return this;
    }
}
