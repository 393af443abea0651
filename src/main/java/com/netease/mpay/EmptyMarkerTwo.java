/*
 * Another empty package-private class, with no state and no behaviour.
 */
package com.netease.mpay;

class EmptyMarkerTwo {
}
