/*
 * Gives every screen one way to rebuild the fragment in its content area.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * The base of every activity of the app.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Re-creates the fragment shown in the content area, so it redraws from current state.
     */
    protected void refreshContent() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            // Detach then attach in one transaction destroys and re-creates the fragment's view
            // but keeps the instance; the commit runs later on the main looper.
            getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }
}
