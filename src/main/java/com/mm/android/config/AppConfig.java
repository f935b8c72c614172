/*
 * Reports this build's menu source and whether menu items show a selected image, through one
 * eagerly created instance that getInstance returns.
 */
package com.mm.android.config;

import com.mm.android.direct.technaxxphoneplus.R;

/**
 * This build's configuration.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** The raw resource that lists the menu items. */
    public int getMenuXmlResId() {
        return R.raw.menu;
    }

    /** This build's menu items carry no selected image. */
    public boolean isSelectedImageEnabled() {
        return false;
    }
}
