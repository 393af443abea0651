/*
 * Selects a saved account by username and type when run. A pair that findUser no longer matches
 * yields null, and selectUser then picks the first account.
 */
package com.netease.mpay;

class SelectUserRunnable implements Runnable {

    final UserItemClickListener listener;

    final String username;

    final int type;

    SelectUserRunnable(UserItemClickListener listener, String username, int type) {
        this.listener = listener;
        this.username = username;
        this.type = type;
    }

    public void run() {
        AccountRecord user = listener.delegate.findUser(username, type);
        listener.delegate.selectUser(user);
    }
}
