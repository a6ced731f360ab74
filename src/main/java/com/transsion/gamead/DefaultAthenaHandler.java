/*
 * Each build passed to inject gets an ad_version entry, looked up afresh from the held context on
 * every call.
 */
package com.transsion.gamead;

import android.content.Context;

import com.transsion.gamecore.statistics.AthenaHelper;
import com.transsion.gamecore.statistics.EventDefaultHandler;

class DefaultAthenaHandler implements EventDefaultHandler {
  final Context context;

  DefaultAthenaHandler(Context context) {
    this.context = context;
  }

  @Override
  public void inject(AthenaHelper.DataBuild build) {
    String adVersion = AdVersionUtil.getAdVersion(context);
    build.add("ad_version", adVersion);
  }
}
