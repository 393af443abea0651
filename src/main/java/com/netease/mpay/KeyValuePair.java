/*
 * Holds a mutable key and value string pair, along with the LoginDelegate given as its owner.
 */
package com.netease.mpay;

class KeyValuePair {

    public String key;

    public String value;

    final LoginDelegate owner;

    public KeyValuePair(LoginDelegate owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }
}
