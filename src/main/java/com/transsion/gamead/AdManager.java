/*
 * Static lookups for ad settings: ad unit ids come from GameCoreInitializer, the float ad cache
 * from FloatAdCache, and an installer type is derived from a system property or the package
 * manager.
 */
package com.transsion.gamead;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.AppUtil;
import com.transsion.gamead.proguard.FloatAdCache;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.SystemPropertiesProxy;

/** 广告的统一管理 */
public final class AdManager {

  /**
   * A debug.game.installer property other than -1 wins outright. Otherwise the installer package
   * is queried, and any exception leaves the name empty. Only com.android.vending maps to 3; an
   * empty, null or other name gives 0.
   */
  public static int getInstallerType() {
    int installer = SystemPropertiesProxy.getInt(CoreUtil.getContext(), "debug.game.installer", -1);
    if (installer != -1) {
      return installer;
    }
    String paName = "";
    try {
      PackageManager pm = CoreUtil.getContext().getPackageManager();
      paName = pm.getInstallerPackageName(AppUtil.getPkgName());
    } catch (Exception ignore) {
    }
    if (!TextUtils.isEmpty(paName)) {
      LogUtils.i("install package is:" + paName);
      if (paName.equals("com.android.vending")) {
        return 3;
      }
    }
    return 0;
  }

  /**
   * 返回Native广告id
   */
  public static String getNativeUnitId() {
    return GameCoreInitializer.get().getNativeUnitId();
  }

  /** 返回Banner广告id */
  public static String getBannerUnitId() {
    return GameCoreInitializer.get().getBannerUnitId();
  }

  public static String getRewardUnitId() {
    return GameCoreInitializer.get().getRewardUnitId();
  }

  public static String getInterstitialUnitId() {
    return GameCoreInitializer.get().getInterstitialUnitId();
  }

  public static String getAppOpenUnitId(){
    return GameCoreInitializer.get().getAppOpenUnitId();
  }

  public static FloatAdCache getAdCache() {
    return FloatAdCache.getInstance();
  }


}
