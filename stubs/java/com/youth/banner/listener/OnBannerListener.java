package com.youth.banner.listener;

/**
 * Stand-in for the com.youth.banner library: told which picture of a Banner was tapped.
 */
public interface OnBannerListener {

    void OnBannerClick(int position);
}
