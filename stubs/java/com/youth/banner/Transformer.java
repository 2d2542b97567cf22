package com.youth.banner;

/**
 * Stand-in for the com.youth.banner library: the page change animations a Banner can use. Only
 * Default (the ViewPager's plain slide) is called by the app.
 */
public enum Transformer {
    Default
}
