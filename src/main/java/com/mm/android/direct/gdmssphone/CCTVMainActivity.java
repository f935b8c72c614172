/*
 * refresh accepts any flags but always re-creates the content fragment the same way.
 */
package com.mm.android.direct.gdmssphone;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * The main screen; its fragments ask it to refresh.
 */
public class CCTVMainActivity extends BaseActivity {
    public void refresh(boolean... flags) {
        refreshContent();
    }
}
