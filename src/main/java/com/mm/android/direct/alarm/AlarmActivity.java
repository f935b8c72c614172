/*
 * refresh simply asks BaseActivity to re-create the fragment in the content area.
 */
package com.mm.android.direct.alarm;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * The alarm screen; its fragments ask it to refresh.
 */
public class AlarmActivity extends BaseActivity {
    public void refresh() {
        refreshContent();
    }
}
