/*
 * Holds a door-mode flag on the activity itself, false until a fragment sets it, and refreshes its
 * content fragment through BaseActivity.
 */
package com.mm.android.direct.door;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

/**
 * The door screen; it keeps the door mode its fragments set and read.
 */
public class DoorActivity extends BaseActivity {
    private boolean doorModeActive;

    public void refresh() {
        refreshContent();
    }

    public boolean isDoorModeActive() {
        return doorModeActive;
    }

    public void setDoorModeState(boolean state) {
        doorModeActive = state;
    }
}
