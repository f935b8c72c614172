/*
 * Robolectric tests that build UniAboutActivity and check, by view id, its title, version text,
 * icon, which rows show, the back arrow and where each help or policy row leads. Two tests set the
 * default locale to choose which asset a row should open, and resetLocale restores it after every
 * test. assertOpens follows a row end to end: click, take the started intent, build
 * WebViewActivity from it, then check its title, loaded URL and that the asset exists.
 */
package com.mm.android.direct.gdmssphone.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mm.android.direct.more.WebViewActivity;
import com.mm.android.direct.technaxxphoneplus.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniAboutActivityTest {
    @After
    public void resetLocale() {
        // Locale.setDefault is JVM-wide, so without this a German, French or Chinese locale would
        // carry into later tests that expect English text such as "About".
        Locale.setDefault(Locale.US);
    }

    /**
     * setup() drives the activity through create, start and resume, so views are ready; each call
     * builds a new activity, which the version check after the preference change relies on.
     */
    private static UniAboutActivity open() {
        return Robolectric.buildActivity(UniAboutActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTitleVersionIconAndRows() {
        UniAboutActivity activity = open();
        assertEquals("About", text(activity, R.id.title_center));
        assertEquals("Version: 3.1", text(activity, R.id.version));
        assertEquals(R.drawable.about_icon_oversea_plus,
                shadowOf(activity.findViewById(R.id.log_enter).getBackground()).getCreatedFromResId());
        // isShown is true only if the row and every ancestor are visible and attached.
        for (int id : new int[] {R.id.impressum, R.id.declare, R.id.user_protect_guide, R.id.privacy_policy}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        for (int id : new int[] {R.id.user_experience, R.id.new_fun_introduction, R.id.registration_agreement,
                R.id.registration_agreement_line}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }

        // commit writes at once; the activity already built keeps its text, so only a new one
        // shows it: openLog unset gives "Version: 3.1", true gives "Version: V3.1".
        activity.getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit().putBoolean("openLog", true).commit();
        assertEquals("Version: V3.1", text(open(), R.id.version));
    }

    @Test
    public void backArrowClosesWithSlide() {
        UniAboutActivity activity = open();
        activity.findViewById(R.id.title_left_image).performClick();
        assertTrue(activity.isFinishing());
        // This is the enter animation last passed to overridePendingTransition, here by the finish
        // on back.
        assertEquals(R.anim.activity_right_back, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void helpRowsOpenGermanPagesForDeOnly() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        assertOpens(R.id.impressum, "help/html-de/help_impressum.html", R.string.about_impressum);
        // A French locale falls back to the html-en page, so only German gets html-de.
        Locale.setDefault(Locale.FRANCE);
        assertOpens(R.id.declare, "help/html-en/help_declare.html", R.string.help_declare);
    }

    @Test
    public void policyRowsOpenChinesePagesForZhOnly() throws Exception {
        Locale.setDefault(Locale.CHINA);
        assertOpens(R.id.user_protect_guide, "declare_easyview/Data_Protection_Guideline_CN.html", R.string.user_protect_guide);
        // Under US the privacy row opens the page without the _CN suffix.
        Locale.setDefault(Locale.US);
        assertOpens(R.id.privacy_policy, "declare_easyview/DMSS_Privacy_Policy.html", R.string.private_policy);
    }

    /** Clicks the row, then opens the started page screen as the system would. */
    private static void assertOpens(int row, String asset, int title) throws Exception {
        UniAboutActivity activity = open();
        activity.findViewById(row).performClick();
        // This takes the intent the click started off the shadow's queue.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(R.anim.activity_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        // Building from the intent hands WebViewActivity the same extras the system would.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(activity.getString(title), text(page, R.id.title_center));
        assertEquals("file:///android_asset/" + asset,
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // open throws if no such asset exists, so a URL pointing at a missing file fails the test.
        page.getAssets().open(asset).close();
    }
}
