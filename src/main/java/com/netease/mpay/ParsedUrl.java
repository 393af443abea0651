package com.netease.mpay;

import java.util.HashMap;

/**
 * A command address "<prefix>category/action[/subAction][?query]" split by
 * UrlCommandParser.parseCommand; params is null when there is no query.
 */
class ParsedUrl {
    final UrlCommandParser parser;
    String category;
    String action;
    String subAction;
    HashMap<String, String> params;

    ParsedUrl(UrlCommandParser parser) {
        this.parser = parser;
    }
}
