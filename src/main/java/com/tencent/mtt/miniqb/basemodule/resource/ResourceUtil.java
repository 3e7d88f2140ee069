/*
 * Resolves Android resources by name within a themed package. init builds a ThemeContext from the
 * host context and keeps its Resources and the screen density. Each lookup then turns a name plus
 * a type into an id through getResId, which memoizes ids in idCache. Most getters call checkInit
 * first, so init must run before them. Drawables are decoded from bitmaps, wrapped as nine-patch
 * or plain bitmap drawables, and shared through a cache of weak ConstantState references keyed by
 * id.
 */
package com.tencent.mtt.miniqb.basemodule.resource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/***
 * 用来管理资源的类
 *
 */
public class ResourceUtil {
  /**
   * Built by init from the host context and theme name; getResId looks ids up in its package.
   */
  private static ThemeContext themedContext;

  /**
   * Null until init runs; checkInit treats null here as not initialized.
   */
  private static Resources resources;
  /**
   * Maps keys like "dimen/title_height" to the resolved id, so getIdentifier runs at most once per
   * successfully resolved name.
   */
  private static Map<String, Integer> idCache = new HashMap<String, Integer>();

  /**
   * Stays -1 until init reads the display density.
   */
  public static float density = -1;
  private static Context hostContext;
  private static String themeName = "";
  /**
   * Keys are resource ids. Values are weak, so a ConstantState can be collected once no drawable
   * uses it, after which getCachedDrawable deletes the entry.
   */
  @SuppressLint("NewApi")
  private final static LongSparseArray<WeakReference<Drawable.ConstantState>> drawableCache = new LongSparseArray<WeakReference<Drawable.ConstantState>>();

  /**
   * Replaces the top byte with alpha and keeps RGB, using only alpha's low eight bits; e.g. color
   * 0xFF112233 with alpha 0x80 gives 0x80112233.
   */
  public static int withAlpha(int color, int alpha) {
    return (alpha & 0xff) << 24 | (color & 0x00ffffff);
  }

  /**
   * getResId throws NullPointerException for an unknown name, which this catch does not handle, so
   * it reaches the caller.
   */
  public static int getDimenPixelOffset(String dimenKey) {
    checkInit();
    try {
      return resources.getDimensionPixelOffset(getResId(dimenKey, "dimen"));
    } catch (Resources.NotFoundException e) {
      reportError(e, true);
      return 0;
    }
  }

  /**
   * When getIdentifier returns 0, this throws NullPointerException carrying the name, and nothing
   * is cached, so an unknown name fails again on every call.
   */
  public static int getResId(String resourceName, String defType) {
    checkInit();
    String keyname = defType + "/" +resourceName;

    int resid = 0;
    if (idCache.containsKey(keyname)) {
      resid = idCache.get(keyname);
    } else {
      resid = resources.getIdentifier(resourceName, defType, themedContext.getPackageName());
      if (resid == 0) {
        throw new NullPointerException(resourceName);
      }
      idCache.put(keyname, (Integer)resid);
    }
    return resid;
  }

  /**
   * The ThemeContext uses the theme name stored by init, not a theme from the passed context;
   * themeKey names a style resource applied on top through ContextThemeWrapper.
   */
  public static Context createThemedContext(Context context, String themeKey) {
    ThemeContext ctx = new ThemeContext(context, themeName);
    int themeID = getResId(themeKey, "style");
    return new ContextThemeWrapper(ctx, themeID);
  }

  public static Resources getResources() {
    checkInit();
    return resources;
  }

  public static Bitmap decodeBitmap(String resourceName, BitmapFactory.Options options) {
    checkInit();

    Bitmap bitmap = null;
    int resid = getResId(resourceName, "drawable");
    bitmap = BitmapFactory.decodeResource(resources, resid, options);
    // The id resolved but decoding gave no bitmap; this counts as fatal.
    if (bitmap == null) {
        reportError(new Exception("decodeResource:" + resourceName), true);
    }
    return bitmap;
  }

  private static Drawable createDrawable(Bitmap bitmap, byte[] chunk, Rect padding, String rsName) {
    Drawable result = null;

    // A non-null chunk marks a nine-patch; getDrawable passes null for plain bitmaps.
    if (chunk != null) {
      result = new NinePatchDrawable(resources, bitmap, chunk, padding, rsName);
    } else {
      result = new BitmapDrawable(resources, bitmap);
    }
    return result;
  }

  @SuppressLint("NewApi")
  private static Drawable getCachedDrawable(LongSparseArray<WeakReference<Drawable.ConstantState>> cache, long key) {
    // Each hit returns a new Drawable built from the cached state with the current resources.
    synchronized (cache) {
      WeakReference<Drawable.ConstantState> ref = cache.get(key);
      if (ref != null) {
        Drawable.ConstantState cs = ref.get();
        if (cs != null) {
          return cs.newDrawable(resources);
        } else {
          cache.delete(key);
        }
      }
    }
    return null;
  }

  public static String formatString(String stringName, Object...args) {
    checkInit();
    return String.format(getString(stringName), args);
  }

  /**
   * With isFatal true the process exits with status -1, so the fallback values the getters return
   * after a fatal report are not reached in practice.
   */
  private static void reportError(Throwable tr, boolean isFatal) {
    StringWriter sw = new StringWriter();
    tr.printStackTrace(new PrintWriter(sw));
    if (isFatal) {
      System.exit(-1);
    }
  }

  /**
   * Blends each channel by color's alpha and always returns full opacity, ignoring mainColor's
   * alpha; e.g. main 0xFFFFFFFF with color 0x80000000 gives weight 128 and each channel (255*127 +
   * 0*128)/255 = 127, so 0xFF7F7F7F.
   */
  public static int blendColors(int mainColor, int color) {
    int with = (color >> 24) & 0x000000FF;
      return (0xFF << 24)
              | ((((((mainColor >> 16) & 0x000000FF) * (255 - with)
              + ((color >> 16) & 0x000000FF) * with) / 255) << 16))
              | ((((((mainColor >> 8) & 0x000000FF) * (255 - with)
              + (((color >> 8) & 0x000000FF) * with)) / 255) << 8))
              | ((((((mainColor) & 0x000000FF) * (255 - with)
              + ((color) & 0x000000FF) * with) / 255)));
  }

  public static int getDimenPixelSize(String dimenKey) {
    checkInit();
    try {
      return resources.getDimensionPixelSize(getResId(dimenKey, "dimen"));
    } catch (Resources.NotFoundException e) {
      reportError(e, true);
      return 0;
    }
  }

  public static Context getContext() {
    checkInit();
    return themedContext;
  }

  /**
   * Unlike getString, the caller chooses the resource type used for the id lookup.
   */
  public static String getStringRes(String stringName, String type) {
    checkInit();
    try { 
      return resources.getString(getResId(stringName, type));
    } catch (Resources.NotFoundException e) {
      reportError(e, true);
      return null;
    }
  }

  public static void init(Context hostCtx, String themeID) {
    // init系列函数是必须的
    hostContext = hostCtx;
    // Order matters: hostContext must be set before getDisplayDensity reads it, and resources must
    // be set before checkInit can pass.
    themeName = themeID;
    // 获取主题内的Context
    themedContext = new ThemeContext(hostCtx, themeID);
    // 获取主题内的resource
    resources = themedContext.getResources();

    density = getDisplayDensity();
  }

  public static CharSequence getCharSequence(String stringKey) {
    checkInit();
    try {
      int id = getResId(stringKey, "string");
      CharSequence cs = resources.getText(id);
      return cs;
    } catch (Resources.NotFoundException e) {
      reportError(e, true);
      return null;
    }
  }

  public static void checkInit() {
    if (resources == null) {
      throw new NullPointerException("TesResourceIsNotInit and u need call rice");
    }
  }

  @Deprecated
  public static LayoutInflater getLayoutInflater() {
    checkInit();
    return themedContext.getLayoutInflater();
  }

  public static String getString(String stringKey) {
    checkInit();
    try {
      int id = getResId(stringKey, "string");
      String s = resources.getString(id);
      return s;
    } catch (Resources.NotFoundException e) {
      reportError(e, true);
      return null;
    }
  }

  /**
   * This catches every Exception, so an unknown name's NullPointerException from getResId is
   * reported as fatal here too.
   */
  public static int getColor(String colorKey) {
    checkInit();
    try {
      int id = getResId(colorKey, "color");
      int c = resources.getColor(id);
      return c;
    } catch (Exception e) {
      reportError(e, true);
      return 0;
    }
  }

  /**
   * Reads assets straight from resources without checkInit; a missing asset gives null.
   */
  public static InputStream openTop500Stream() {
    try {
      return resources.getAssets().open("zh/top500.dat");
    } catch (IOException e) {
      return null;
    }
  }


  public static Bitmap getBitmap(String key) {
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The cast truncates the float density, e.g. 1.5 becomes 1.
      options.inScreenDensity = (int)density;
      Bitmap bmp = ResourceUtil.decodeBitmap(key, options);
      if (bmp != null)
        return bmp;
    } catch (Throwable e) {
      // Failures here are not fatal: any Throwable, including an unknown name, is reported and
      // null is returned.
      reportError(e, false);
    }
    return null;
  }

  public static InputStream openDebugHtmlStream() {
    try {
      // Any Exception, not only a missing asset, gives null.
      InputStream is = resources.getAssets().open("debug.html");
      return is;
    } catch (Exception e) {
      return null;
    }
  }

  private static float getDisplayDensity() {
    // Metrics come from the host context's window manager, not the themed context.
    WindowManager wmainager = (WindowManager) hostContext.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    wmainager.getDefaultDisplay().getMetrics(dm);
    return dm.density;
  }

  @SuppressLint("NewApi")
  public static Drawable getDrawable(String drawableName) {
    checkInit();
    try { 
      int resid = getResId(drawableName, "drawable");
      // The cache key is the resource id, so names that resolve to the same id share an entry.
      Drawable dr = getCachedDrawable(drawableCache, resid);
      if (dr != null) {
        return dr;
      }
      byte chunk[] = null;
      Rect padding = new Rect();
      Bitmap bmp = null;

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inScreenDensity = (int)density;

      bmp = decodeBitmap(drawableName, options);
      if (bmp == null) {
          return null;
      }

      chunk = bmp.getNinePatchChunk();
      // A chunk that is present but not a valid nine-patch is dropped together with the padding,
      // and the bitmap is drawn as a plain one.
      if (chunk == null || NinePatch.isNinePatchChunk(chunk) == false) {
        chunk = null;
        padding = null;
      }
      dr = createDrawable(bmp, chunk, padding, drawableName);
      // Only the ConstantState is stored, weakly; later calls build new drawables from it while it
      // stays reachable.
      drawableCache.put(resid, new WeakReference<Drawable.ConstantState>(dr.getConstantState()));
      return dr;
    } catch (Throwable e) {
      // Unlike getBitmap, any failure here is fatal.
      reportError(e, true);
      return null;
    }
  }
}
