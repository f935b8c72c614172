/*
 * Static helpers for the app's Android screens, covering click throttling, dp conversion,
 * build-flavor switches, snapshot storage, recursive deletion, fragment-to-activity calls, dimming
 * animations and the XML-driven menu. Every flavor check compares a literal against the fixed
 * string "EasyViewerPlus", so only the EasyViewerPlus branches take effect. The alarm channel list
 * from getAlarmChannelIds decides which entries loadItemsFromXml keeps. prepareSnapshotDirs also
 * calls initOemConfig, so it sets up the shared OEMMoudle singleton as well as the folders.
 * Mutable static fields hold the click timestamps, edition and channel list, and no call here
 * locks them.
 */
package com.mm.android.direct.commonmodule.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.config.AppConfig;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.technaxxphoneplus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils
{
  /**
   * Time of the last click accepted by isFastClick; isFastClickLogged keeps its own separate
   * timestamp.
   */
  private static long lastClickTime;
  private static long lastLoggedClickTime;
  public static String usernameParam = "username=";
  private static String edition = null;
  private static String[] alarmChannelIds = null;
  private static Toast toast = null;

  /**
   * Treats a click as fast when it comes within 500 ms of the last accepted click, and only
   * accepted clicks move the timestamp. For clicks at 0, 300 and 600 ms, the one at 300 is fast
   * and the one at 600 is accepted because 600 - 0 >= 500.
   */
  public static boolean isFastClick()
  {
    long now = System.currentTimeMillis();
    if (now - lastClickTime < 500L) return true;
    lastClickTime = now;
    return false;
  }

  public static String getUsernameParam()
  {
    return usernameParam;
  }

  /**
   * Adds 0.5 before the int cast so positive values round to nearest, so 10 dp at density 2.0
   * gives 20.5 and returns 20. A null context returns 0.
   */
  public static int dip2px(Context context, float dpValue)
  {
    if (context == null)
      return 0;
    return (int)(0.5F + dpValue * context.getResources().getDisplayMetrics().density);
  }

  // The build flavor is fixed at compile time to "EasyViewerPlus".
  public static String getEdition(Context context)
  {
    if (("Plus".equals("EasyViewerPlus")) || ("EasyViewerPlus".equals("EasyViewerPlus")) || ("Pad".equals("EasyViewerPlus")))
      edition = "plus";
    else if (("Lite".equals("EasyViewerPlus")) || ("EasyViewerLite".equals("EasyViewerPlus")) || ("PadLite".equals("EasyViewerPlus")))
      edition = "lite";
    return edition;
  }

  /**
   * With the fixed flavor this returns R.string.EasyViewerPro; the initial 0 is returned only if
   * no branch matches.
   */
  public static int getAppNameResId(Context context)
  {
    int appName = 0;
    if ("Lite".equals("EasyViewerPlus"))
      appName = R.string.gDMSSLite;
    else if ("Plus".equals("EasyViewerPlus"))
      appName = R.string.gDMSSPlus;
    else if ("EasyViewerLite".equals("EasyViewerPlus"))
      appName = R.string.EasyviewerLite;
    else if ("EasyViewerPlus".equals("EasyViewerPlus"))
      appName = R.string.EasyViewerPro;
    else if ("Pad".equals("EasyViewerPlus"))
      appName = R.string.gDMSSHD;
    else if ("PadLite".equals("EasyViewerPlus"))
      appName = R.string.gDMSSHDLite;

    return appName;
  }

  /**
   * Stores the result in the static alarmChannelIds field and returns it, so it stays null if no
   * branch matches. With the fixed flavor the first branch runs, and enabling door alarms drops
   * "10" from the list. loadItemsFromXml matches menu item ids against these strings.
   */
  public static String[] getAlarmChannelIds(Context context)
  {
    if (("Plus".equals("EasyViewerPlus")) || ("EasyViewerPlus".equals("EasyViewerPlus")) || ("Pad".equals("EasyViewerPlus")) || ("PadLite".equals("EasyViewerPlus")))
    {
      if (OEMMoudle.instance().isEnableDoorAlarm())
      {
        alarmChannelIds = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "101" ,"102","103"};
      }
      else
      {
        alarmChannelIds = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "101","102","103" };
      }
    }
    else if (("Lite".equals("EasyViewerPlus")) || ("EasyViewerLite".equals("EasyViewerPlus")))
    {
      if (OEMMoudle.instance().isEnableDoorAlarm())
      {
        alarmChannelIds = new String[] { "1", "2", "3", "4", "6", "8", "9", "101","102","103" };
      }
      else
      {
        alarmChannelIds = new String[] { "1", "2", "3", "4", "6", "8", "9", "10","101","102","103" };
      }
    }
    return alarmChannelIds;
  }

  /**
   * Both branches build the same comma-separated list, with no trailing comma after the last
   * feature.
   */
  public static String getFeatureList()
  {
    StringBuilder featureList = new StringBuilder();
    if (("Plus".equals("EasyViewerPlus")) || ("EasyViewerPlus".equals("EasyViewerPlus")) || ("Pad".equals("EasyViewerPlus")) || ("PadLite".equals("EasyViewerPlus")))
    {
      featureList.append("SmartTrack,")
                 .append("PTZ,")
                 .append("Zoom,")
                 .append("Focus,")
                 .append("Rotate,")
                 .append("Playback,")
                 .append("FishEye,")
                 .append("ColorSetting,")
                 .append("AlarmOut,")
                 .append("NetAdapt,")
                 .append("Wiper,")
                 .append("LightSound");
    }
    else if (("Lite".equals("EasyViewerPlus")) || ("EasyViewerLite".equals("EasyViewerPlus")))
    {
      featureList.append("SmartTrack,")
                 .append("PTZ,")
                 .append("Zoom,")
                 .append("Focus,")
                 .append("Rotate,")
                 .append("Playback,")
                 .append("FishEye,")
                 .append("ColorSetting,")
                 .append("AlarmOut,")
                 .append("NetAdapt,")
                 .append("Wiper,")
                 .append("LightSound");
    }
    return featureList.toString();
  }

  /**
   * Creates one path segment per call and recurses on the rest. For "/a/b/" the leading slash is
   * stripped, "a" is made under base and the call recurses with "b/". A segment with no slash
   * after it is not created, so "a/b" makes only "a", and a plain "a" returns false. The result of
   * the recursive call is not checked.
   */
  public static boolean createDirectories(File base, String directory)
  {
    int index = directory.indexOf("/");
    if (index == -1)
    {
      return false;
    }
    // A leading slash is dropped so the first segment is never empty, and the index is recomputed
    // on the shortened string.
    if (index == 0)
    {
      directory = directory.substring(index + 1, directory.length());
      index = directory.indexOf("/");
    }
    String directoryName = directory.substring(0, index);
    // A null base resolves the first segment as given, so an absolute path from the caller works
    // only because its leading slash was stripped above.
    File cur = base == null ? new File(directoryName) : new File(base.getPath() + "/" + directoryName);
    if (!cur.exists())
    {
      if (!cur.mkdir())
      {
        return false;
      }
    }
    // Recurses only when characters remain after the slash, which stops the recursion on a
    // trailing slash.
    if (index < directory.length() - 1)
    {
      String subDirectory = directory.substring(index + 1, directory.length());
      createDirectories(cur, subDirectory);
    }
    return true;
  }

  /**
   * Writes the bitmap as a JPEG at quality 100 and returns true only on success. It returns false
   * at once when external storage is not mounted, and any partial file is deleted on failure.
   */
  public static boolean saveBitmap(Bitmap bitmap, String fullPath)
  {
    boolean success = false;
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state))
    {
      FileOutputStream fos = null;
      File file = null;
      try
      {
        // Keeps the trailing slash so createDirectories builds every parent folder, including the
        // last one.
        String directory = fullPath.substring(0, fullPath.lastIndexOf('/') + 1);
        createDirectories(null, directory);
        file = new File(fullPath);
        fos = new FileOutputStream(file);
        // A null bitmap or a failed compress still leaves an empty file created by the stream, so
        // it is deleted here.
        if ((bitmap != null) && (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)))
        {
          success = true;
        }
        else
        {
          if (file != null)
            file.delete();
        }
      }
      catch (FileNotFoundException e)
      {
        if (file != null)
          file.delete();
        e.printStackTrace();
      }
      catch (Exception e)
      {
        if (file != null)
          file.delete();
        e.printStackTrace();
      }
      finally
      {
        // The stream is closed whether or not compress succeeded.
        if (fos != null)
          try
          {
            fos.close();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
      }

    }

    return success;
  }

  /**
   * Rejects a name containing any one character from the class, which lists ASCII and full-width
   * punctuation. find() needs only a single match anywhere in the name.
   */
  public static boolean isValidFileName(String name)
  {
    String pattern = "[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
    Pattern p = Pattern.compile(pattern);
    Matcher m = p.matcher(name);
    return !m.find();
  }

  /**
   * Besides creating the snapshot video folder, this sets up the OEM flags, so callers depend on
   * it for both.
   */
  public static void prepareSnapshotDirs(Context context)
  {
    String cameradir = Environment.getExternalStorageDirectory().getPath() + "/snapshot/video/";

    createDirectories(null, cameradir);

    initOemConfig(context);
  }

  /**
   * Returns false when nothing exists at the path; otherwise it picks file or recursive directory
   * deletion.
   */
  public static boolean deletePath(String path)
  {
    File file = new File(path);
    if (file.exists())
    {
      if (file.isFile())
        return deleteFile(path);
      else
        return deleteDirectory(path);
    }
    return false;
  }

  public static boolean deleteFile(String path)
  {
    boolean success = false;
    File file = new File(path);
    if ((file.isFile()) && (file.exists()))
    {
      if (file.delete())
        success = true;
    }
    return success;
  }

  /**
   * Deletes the directory's contents but not the directory itself, recursing through
   * deleteDirectory for subfolders. It stops at the first failure, leaving the remaining entries
   * in place. An empty directory returns true, and a path that is missing or not a directory
   * returns false.
   */
  public static boolean clearDirectory(String path)
  {
    boolean success = false;

    if (!path.endsWith(File.separator))
      path = path + File.separator;
    File dir = new File(path);
    if ((dir.exists()) && (dir.isDirectory()))
    {
      File[] files = dir.listFiles();
      boolean deleted = true;
      // listFiles returns null on an I/O error, and then the loop is skipped and the call still
      // counts as success.
      if (files != null)
      {
        for (int i = 0; i < files.length; i++)
        {
          if (files[i].isFile())
          {
            deleted = deleteFile(files[i].getAbsolutePath());
            if (!deleted)
              break;
          }
          else
          {
            deleted = deleteDirectory(files[i].getAbsolutePath());
            if (!deleted) {
              break;
            }
          }
        }
      }
      if (deleted)
        success = true;
    }
    return success;
  }

  /**
   * Works with clearDirectory by mutual recursion: it empties the directory first, because
   * File.delete fails on a non-empty directory, and then removes it.
   */
  private static boolean deleteDirectory(String path)
  {
    boolean success = false;

    if (!path.endsWith(File.separator))
      path = path + File.separator;
    File dirFile = new File(path);
    if (!clearDirectory(path)) {
      return success;
    }
    if (dirFile.delete()) {
      success = true;
    }
    return success;
  }

  /**
   * Threshold is 30 MiB of free space on external storage; with 4096-byte blocks, more than 7680
   * available blocks are needed.
   */
  public static boolean hasEnoughStorage() {
    StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
    long blockSizeInByte = statFs.getBlockSize();
    long availableBlocks = statFs.getAvailableBlocks();
    return (availableBlocks * blockSizeInByte > 30L * 1024L * 1024L);
  }

  /**
   * Sets the singleton OEMMoudle flags from the flavor and the country code. The last three calls
   * set the custom version flag and then leave cloud account and cloud storage false, whatever the
   * earlier branches chose.
   */
  public static void initOemConfig(Context context)
  {
    if ("Lite".equals("EasyViewerPlus"))
    {
      OEMMoudle.instance().setIsOSVersion("false");
    }
    else if ("Plus".equals("EasyViewerPlus"))
    {
      OEMMoudle.instance().setIsOSVersion("false");
    }
    else if ("Pad".equals("EasyViewerPlus"))
    {
      OEMMoudle.instance().setIsOSVersion("false");
    }
    else if ("PadLite".equals("EasyViewerPlus"))
    {
      OEMMoudle.instance().setIsOSVersion("false");
    }
    else if ("EasyViewerLite".equals("EasyViewerPlus"))
    {
      OEMMoudle.instance().setIsOSVersion("true");
    }
    else if ("EasyViewerPlus".equals("EasyViewerPlus"))
    {
      OEMMoudle.instance().setIsOSVersion("true");
    }

    if (("EasyViewerPlus".equals("EasyViewerPlus")) || ("EasyViewerLite".equals("EasyViewerPlus")) || ("Lite".equals("EasyViewerPlus")))
    {
      OEMMoudle.instance().setNeedCloudAccount(false);
    }
    else
    {
      OEMMoudle.instance().setNeedCloudAccount(true);
    }

    String area = RegionUtils.getCountryCode(context);

    // Cloud storage is first enabled for an unknown region or any country other than CA and US,
    // and disabled for those two.
    if ((area == null) || ((!area.equals("CA")) && (!area.equals("US"))))
    {
      OEMMoudle.instance().setNeedCloudStorage(true);
    }
    else
    {
      OEMMoudle.instance().setNeedCloudStorage(false);
    }
    OEMMoudle.instance().setCustomVersion(true);
    OEMMoudle.instance().setNeedCloudAccount(false);
    OEMMoudle.instance().setNeedCloudStorage(false);
  }

  /**
   * Calls refresh on the hosting activity when it is CCTVMainActivity or DoorActivity; any other
   * host is ignored.
   */
  public static void handleFragmentRefresh(Fragment fragment)
  {
    FragmentActivity activity = fragment.getActivity();
    if ((activity instanceof CCTVMainActivity))
    {
      CCTVMainActivity CCTVActivity = (CCTVMainActivity)activity;
      CCTVActivity.refresh();
    }
    else if ((activity instanceof DoorActivity))
    {
      DoorActivity doorActivity = (DoorActivity)activity;
      doorActivity.refresh();
    }
  }

  public static boolean isDoorModeActive(Fragment fragment)
  {
    FragmentActivity activity = fragment.getActivity();
    if ((activity instanceof DoorActivity))
    {
      DoorActivity doorActivity = (DoorActivity)activity;
      return doorActivity.isDoorModeActive();
    }

    return false;
  }

  /**
   * The cast assumes the fragment is hosted by DoorActivity, and any other host throws
   * ClassCastException.
   */
  public static void setDoorActivityState(Fragment fragment, boolean state)
  {
    DoorActivity doorActivity = (DoorActivity)fragment.getActivity();
    doorActivity.setDoorModeState(state);
  }

  /**
   * Fades to half opacity over 100 ms, and fill-after keeps the view dimmed once the animation
   * ends.
   */
  public static Animation createFadeOutAnimation()
  {
    Animation anim = new AlphaAnimation(1.0F, 0.5F);
    anim.setDuration(100L);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    anim.setFillEnabled(true);
    anim.setFillAfter(true);
    return anim;
  }

  /**
   * Disabling applies a zero-length half-opacity animation so the view dims at once. Enabling
   * clears that animation, which restores full opacity.
   */
  public static void setViewEnabledWithFade(View v, boolean enabled)
  {
    if (enabled)
    {
      v.setEnabled(enabled);
      v.clearAnimation();
    }
    else
    {
      Animation anim = new AlphaAnimation(1.0F, 0.5F);
      anim.setDuration(0L);
      anim.setInterpolator(new AccelerateDecelerateInterpolator());
      anim.setFillEnabled(true);
      anim.setFillAfter(true);
      v.startAnimation(anim);
      v.setEnabled(enabled);
    }
  }

  /**
   * Unlike isFastClick, this moves the timestamp on every call and logs each result. Clicks at 0,
   * 300 and 600 ms therefore make both 300 and 600 fast.
   */
  public static boolean isFastClickLogged()
  {
    long now = System.currentTimeMillis();
    if (now - lastLoggedClickTime < 500L)
    {
      lastLoggedClickTime = now;
      LogHelper.d("fast", "快速点击", null);
      return true;
    }
    LogHelper.d("fast", "正常点击", null);
    lastLoggedClickTime = now;
    return false;
  }

  /**
   * Returns the first child of the window's content frame, which is the root view set by
   * setContentView.
   */
  public static View getContentView(Activity activity)
  {
    ViewGroup group = activity.findViewById(android.R.id.content);
    return group.getChildAt(0);
  }

  public static void refreshAlarmActivity(Fragment fragment)
  {
    FragmentActivity activity = fragment.getActivity();
    if ((activity instanceof AlarmActivity))
    {
      AlarmActivity alarmActivity = (AlarmActivity)activity;
      alarmActivity.refresh();
    }
  }

  /**
   * Reads the "app_name" meta-data entry from the manifest; if the package lookup fails it returns
   * an empty string.
   */
  public static String getAppName(Context context)
  {
    String appName;
    try
    {
      // Without GET_META_DATA, metaData is not filled in.
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      appName = info.metaData.getString("app_name");
    }
    catch (PackageManager.NameNotFoundException e)
    {
      appName = "";
      e.printStackTrace();
    }
    return appName;
  }

  /**
   * Parses the raw menu XML chosen by AppConfig into maps with image, title, id and, when enabled,
   * selectedimg keys. It keeps only items whose id is in getAlarmChannelIds. Parse and I/O errors
   * are rethrown as RuntimeException.
   */
  public static List<Map<String, Object>> loadItemsFromXml(final Context context)
  {
    final List<Map<String, Object>> items = new ArrayList<>();

    // One map is reused for every item and copied when the item ends, so a key missing from a
    // later item keeps the value from the one before it.
    final Map<String, Object> item = new HashMap<>();

    final String[] ids = getAlarmChannelIds(context.getApplicationContext());

    RootElement root = new RootElement("items");
    Element itemElement = root.getChild("item");
    itemElement.setEndElementListener(new EndElementListener()
    {
      public void end()
      {
        boolean isVisible = true;
        // A null channel list shows every item; otherwise the numeric id is compared by its string
        // form, so id 10 is kept only when the list contains "10".
        if (ids != null) {
          isVisible = false;
          for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(item.get("id").toString())) {
              isVisible = true;
              break;
            }
          }
        }
        if (isVisible)
          items.add(new HashMap<>(item));
      }
    });
    itemElement.getChild("image").setEndTextElementListener(new EndTextElementListener()
    {
      public void end(String body)
      {
        // Turns the resource name in the text into a resource id; getIdentifier returns 0 when no
        // resource matches.
        int resId = context.getResources().getIdentifier(body, null, context.getPackageName());

        item.put("image", resId);
      }

    });
    itemElement.getChild("title").setEndTextElementListener(new EndTextElementListener()
    {
      public void end(String body)
      {
        int resId = context.getResources().getIdentifier(body, null, context.getPackageName());

        String text = context.getString(resId);
        item.put("title", text);
      } } );
    itemElement.getChild("id").setEndTextElementListener(new EndTextElementListener()
    {
      public void end(String body)
      {
        item.put("id", Integer.parseInt(body));
      }
    });
    try
    {
      int xmlId = AppConfig.getInstance().getMenuXmlResId();
      // The listener is registered before parsing starts, as it must be, or selectedimg elements
      // would be skipped.
      if (AppConfig.getInstance().isSelectedImageEnabled()) {
        itemElement.getChild("selectedimg").setEndTextElementListener(new EndTextElementListener()
        {
          public void end(String body)
          {
            int resId = context.getResources().getIdentifier(body, null, context.getPackageName());

            item.put("selectedimg", resId);
          }
        });
      }
      // try-with-resources closes the raw stream even when parsing throws.
      try (InputStream in = context.getResources().openRawResource(xmlId))
      {
        Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }

    return items;
  }

  /**
   * Returns the hard-coded default when the package info lookup fails.
   */
  public static String getVersionName(Context context)
  {
    String versionName = "2.60";
    try
    {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return versionName;
  }
}
