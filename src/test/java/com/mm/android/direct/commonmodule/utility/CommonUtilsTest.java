/*
 * Checks the CommonUtils helpers under Robolectric: tap throttling, build facts, menu loading,
 * file and storage helpers, OEM start-up, fragment refresh through the host screens and view
 * helpers. Host screens are built by show, which puts a Page in the content area, so a refresh
 * shows up as a new view object. File tests work in a temporary folder that JUnit removes after
 * each test.
 */
package com.mm.android.direct.commonmodule.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.setting.UniAboutActivity;
import com.mm.android.direct.technaxxphoneplus.R;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A fragment shown in a host screen's content area; each view it makes is new. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // A new View on every call lets assertNotSame prove that a refresh re-created the
            // view.
            return new View(getActivity());
        }
    }

    private static Page show(Class<? extends BaseActivity> screen) {
        BaseActivity activity = Robolectric.buildActivity(screen).setup().get();
        Page page = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // The commit is asynchronous; idling the main looper runs it so the page has a view on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void quickTapsAreRejectedUntilHalfASecondAfterTheLastAcceptedOrLastTap() throws Exception {
        // Half a second of quiet first, so an earlier tap in this JVM cannot reject the first one
        // here.
        Thread.sleep(500);
        boolean[] plain = new boolean[3];
        boolean[] logged = new boolean[3];
        // Taps fall at about 0, 350 and 700 ms. The plain check accepts 700 because 700 ms passed
        // since the accepted tap at 0; the logged check rejects it because only 350 ms passed
        // since the tap at 350. Both accept the first tap of a back-to-back pair, so each keeps
        // its own time.
        for (int i = 0; i < 3; i++) {
            plain[i] = CommonUtils.isFastClick();
            logged[i] = CommonUtils.isFastClickLogged();
            Thread.sleep(350);
        }
        assertArrayEquals(new boolean[] {false, true, false}, plain);
        assertArrayEquals(new boolean[] {false, true, true}, logged);
    }

    @Test
    public void buildFlavourFacts() {
        assertEquals("plus", CommonUtils.getEdition(context));
        assertEquals(R.string.EasyViewerPro, CommonUtils.getAppNameResId(context));
        assertEquals("SmartTrack,PTZ,Zoom,Focus,Rotate,Playback,FishEye,ColorSetting,AlarmOut,NetAdapt,Wiper,LightSound",
                CommonUtils.getFeatureList());
        assertEquals(13, CommonUtils.getAlarmChannelIds(context).length);
    }

    @Test
    public void menuItemsAreResolvedAndFilteredByAlarmChannel() {
        // Each item is a map with an Integer id, resolved title text and a drawable ID; only ids 1
        // and 10 remain after filtering.
        List<Map<String, Object>> items = CommonUtils.loadItemsFromXml(context);
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).get("id"));
        assertEquals("Live Preview", items.get(0).get("title"));
        assertEquals(R.drawable.about_icon_base_plus, items.get(0).get("image"));
        assertEquals(10, items.get(1).get("id"));
        assertEquals("Door", items.get(1).get("title"));
    }

    @Test
    public void createDirectoriesMakesOnlySlashEndedSegments() throws Exception {
        File base = temp.getRoot();
        // Only segments followed by a slash become folders: "/a/b/c" makes a and a/b, while c
        // counts as a file name; a path with no slash returns false.
        assertTrue(CommonUtils.createDirectories(base, "/a/b/c"));
        assertTrue(new File(base, "a/b").isDirectory());
        assertFalse(new File(base, "a/b/c").exists());
        assertFalse(CommonUtils.createDirectories(base, "plain"));
    }

    @Test
    public void clearAndDeleteWorkOnNestedFoldersAndFailOnMissingPaths() throws Exception {
        File dir = temp.newFolder("dir");
        new File(dir, "sub").mkdir();
        new File(dir, "sub/file.jpg").createNewFile();
        File single = new File(dir, "single.jpg");
        single.createNewFile();
        // After deleteFile removes the file, clearDirectory fails on that missing path, then
        // empties dir, nested sub included, while keeping dir itself.
        assertTrue(CommonUtils.deleteFile(single.getPath()));
        assertFalse(CommonUtils.clearDirectory(single.getPath()));
        assertTrue(CommonUtils.clearDirectory(dir.getPath()));
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
        // sub is made again so deletePath removes a non-empty tree; a second call on the gone path
        // gives false.
        new File(dir, "sub").mkdir();
        assertTrue(CommonUtils.deletePath(dir.getPath()));
        assertFalse(dir.exists());
        assertFalse(CommonUtils.deletePath(dir.getPath()));
    }

    @Test
    public void fileNamesWithPunctuationAreInvalid() {
        // Letters, digits, underscore, hyphen, space and dot pass, as does the empty name; "?"
        // fails, and so does the CJK name with full-width brackets.
        assertTrue(CommonUtils.isValidFileName("clip_01-a b.mp4"));
        assertTrue(CommonUtils.isValidFileName(""));
        assertFalse(CommonUtils.isValidFileName("a?b"));
        assertFalse(CommonUtils.isValidFileName("报告（1）"));
    }

    @Test
    public void saveBitmapWritesOnlyWhileMounted() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File file = new File(temp.getRoot(), "x/y/p.jpg");
        // Unmounted storage fails before writing; a null bitmap fails without creating the file;
        // then a real save also makes the missing x/y folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(CommonUtils.saveBitmap(bitmap, file.getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertFalse(CommonUtils.saveBitmap(null, file.getPath()));
        assertFalse(file.exists());
        assertTrue(CommonUtils.saveBitmap(bitmap, file.getPath()));
        assertTrue(file.length() > 0);
    }

    @Test
    public void storageIsEnoughAbove30MiB() {
        String path = Environment.getExternalStorageDirectory().getPath();
        // Robolectric's StatFs blocks are 4096 bytes: 7680 blocks is exactly 30 MiB and fails,
        // 7681 is 4 KiB more and passes. Free and available counts are equal, so either may be the
        // one read.
        ShadowStatFs.registerStats(path, 100000, 7681, 7681);
        assertTrue(CommonUtils.hasEnoughStorage());
        ShadowStatFs.registerStats(path, 100000, 7680, 7680);
        assertFalse(CommonUtils.hasEnoughStorage());
    }

    @Test
    public void prepareSnapshotDirsMakesTheFolderAndSetsTheOemFlags() {
        // Besides the snapshot/video folder, this sets the OEM flags, with the OS-version flag
        // stored as the text "true".
        CommonUtils.prepareSnapshotDirs(context);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "snapshot/video").isDirectory());
        OEMMoudle oem = OEMMoudle.instance();
        assertEquals("true", oem.getIsOSVersion());
        assertFalse(oem.isNeedCloudAccount());
        assertFalse(oem.isNeedCloudStorage());
        assertTrue(oem.isCustomVersion());
    }

    @Test
    public void hostScreensRecreateTheFragmentOnRefresh() {
        for (Class<? extends BaseActivity> screen : new Class[] {CCTVMainActivity.class, DoorActivity.class, AlarmActivity.class}) {
            Page page = show(screen);
            View before = page.getView();
            // refreshContent commits asynchronously, so the view compared below is read only after
            // the looper idles; the alarm screen gets both calls before that.
            if (screen == AlarmActivity.class) {
                CommonUtils.handleFragmentRefresh(page);
                assertSame(before, page.getView());
                CommonUtils.refreshAlarmActivity(page);
            } else {
                CommonUtils.handleFragmentRefresh(page);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The message names the screen, so a failure shows which host kept its old view.
            assertNotSame(screen.getSimpleName(), before, page.getView());
            assertTrue(page.getView().isShown());
        }
    }

    @Test
    public void doorModeIsKeptByTheDoorScreenOnly() {
        Page door = show(DoorActivity.class);
        assertFalse(CommonUtils.isDoorModeActive(door));
        // The flag lives on the DoorActivity hosting the page; a page on the alarm screen reads
        // false.
        CommonUtils.setDoorActivityState(door, true);
        assertTrue(CommonUtils.isDoorModeActive(door));
        assertFalse(CommonUtils.isDoorModeActive(show(AlarmActivity.class)));
    }

    @Test
    public void viewHelpers() {
        // Robolectric's default density is 1, so 10.6 dp giving 11 shows the value is rounded, not
        // truncated to 10; a null context gives 0.
        assertEquals(11, CommonUtils.dip2px(context, 10.6F));
        assertEquals(0, CommonUtils.dip2px(null, 10F));
        UniAboutActivity activity = Robolectric.buildActivity(UniAboutActivity.class).setup().get();
        assertEquals(R.id.log_enter, ((ViewGroup) CommonUtils.getContentView(activity)).getChildAt(1).getId());
        assertTrue(CommonUtils.createFadeOutAnimation().getFillAfter());

        View version = activity.findViewById(R.id.version);
        // Disabling attaches a fade that keeps its end state; enabling again clears the animation.
        CommonUtils.setViewEnabledWithFade(version, false);
        Animation fade = version.getAnimation();
        assertFalse(version.isEnabled());
        assertTrue(fade.getFillAfter());
        CommonUtils.setViewEnabledWithFade(version, true);
        assertTrue(version.isEnabled());
        assertNull(version.getAnimation());
    }

    @Test
    public void appFactsComeFromTheManifest() {
        // Name and version are read from the installed package's manifest.
        assertEquals("EasyViewer Pro", CommonUtils.getAppName(context));
        assertEquals("3.1", CommonUtils.getVersionName(context));
    }
}
