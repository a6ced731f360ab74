/*
 * Collects device, SIM, network and process identifiers for reporting through independent static
 * methods. Most methods catch their own exceptions and return an empty string, null or an empty
 * list instead of throwing. The Android ID, serial, IMEI and IMSI pass through
 * EncoderUtil.EncoderByAlgorithm, so callers receive encoded values rather than raw ones. Two
 * lookups keep their results in static fields for later calls. The Wi-Fi and cell lists are capped
 * at ten entries and ordered strongest signal first.
 */
package com.transsion.crash;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.EncoderUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import athena.sdk.internal.model.CellRecord;
import athena.sdk.internal.util.NetworkCodes;

public class DeviceIdentity {
    /**
     * Holds the encoded Android ID from the first successful lookup and stays null until then; an
     * empty result leaves it empty, so the next call looks it up again.
     */
    private static String androidIdCache;
    /**
     * Starts empty so the first getOsVersion call queries system properties; while the result
     * stays empty, the query repeats on every call.
     */
    private static String osVersionCache = "";

    /**
     * Returns the trimmed and encoded Android ID, or an empty string when the setting is missing
     * or blank or the read throws. Only a non-empty encoded value lets later calls skip the
     * lookup.
     */
    public static String getAndroidId() {
        String encoded;
        if (!TextUtils.isEmpty(androidIdCache)) {
            return androidIdCache;
        }
        try {
            String androidId = Settings.Secure.getString(CoreUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                String trimmed = androidId.trim();
                // A value made only of whitespace is non-empty before trimming but empty after, so
                // it yields an empty string instead of an encoded blank.
                if (TextUtils.isEmpty(trimmed)) {
                    encoded = "";
                } else {
                    encoded = EncoderUtil.EncoderByAlgorithm(trimmed);
                }
                androidIdCache = encoded;
                return encoded;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Tries three sources in order and returns the first non-empty answer:
     * Application.getProcessName() on API 28 and later, the hidden
     * ActivityThread.currentProcessName() through reflection, then the running-process entry whose
     * pid equals this process's pid. Returns null when none of them answers.
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = Application.getProcessName();
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
        }
        try {
            // Passing false for initialize only looks the class up without running its static
            // initializers, and setAccessible is needed because the method is hidden.
            Method currentProcessName = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader()).getDeclaredMethod("currentProcessName");
            currentProcessName.setAccessible(true);
            String name = (String) currentProcessName.invoke(null);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                    return runningAppProcessInfo.processName;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first three digits of the SIM operator code are the mobile country code, so "310260"
     * gives "310"; codes shorter than three characters give an empty string.
     */
    public static String getMcc() {
        String simOperator = DeviceInfo.getSimOperator();
        return (TextUtils.isEmpty(simOperator) || simOperator.length() < 3) ? "" : simOperator.substring(0, 3);
    }

    /**
     * Takes everything after the first three digits, so "310260" gives "260", and a code of
     * exactly three digits gives an empty string.
     */
    public static String getMnc() {
        String simOperator = DeviceInfo.getSimOperator();
        return (TextUtils.isEmpty(simOperator) || simOperator.length() < 3) ? "" : simOperator.substring(3);
    }

    /**
     * Reads the hidden SystemProperties.get(key, default), trying the first property key and
     * falling back to the second only when the first returns empty.
     */
    public static String getOsVersion() {
        if (TextUtils.isEmpty(osVersionCache)) {
            try {
                Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
                String version = (String) method.invoke(null, "ro.tranos.version", "");
                osVersionCache = version;
                if (TextUtils.isEmpty(version)) {
                    osVersionCache = (String) method.invoke(null, "ro.os_product.version", "");
                }
            } catch (Exception ignored) {
            }
        }
        return osVersionCache;
    }

    /**
     * On API 26 and later Build.getSerial() can throw when permission is missing, which leaves
     * serial empty; earlier releases read the Build.SERIAL field.
     */
    public static String getSerialNumber() {
        String serial;
        if (Build.VERSION.SDK_INT >= 26) {
            serial = "";
            try {
                serial = Build.getSerial();
            } catch (Exception ignored) {
            }
        } else {
            serial = Build.SERIAL;
        }
        try {
            // An empty or "unknown" serial falls back to the ro.serialno system property, read
            // through the one-argument SystemProperties.get.
            if (TextUtils.isEmpty(serial) || "unknown".equals(serial)) {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                serial = (String) cls.getMethod("get", String.class).invoke(cls, "ro.serialno");
            }
        } catch (Exception ignored) {
        }
        // Only a non-empty serial is encoded; otherwise the result is an empty string.
        return !TextUtils.isEmpty(serial) ? EncoderUtil.EncoderByAlgorithm(serial) : "";
    }

    /**
     * Returns up to ten results from the last Wi-Fi scan, strongest first, or an empty list when
     * Wi-Fi is off or no results exist.
     */
    public static List<ScanResult> getWifiList(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> wifiList = new ArrayList<>();
        if (wifiManager.isWifiEnabled()) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null && scanResults.size() > 0) {
                // Strongest signal first
                Collections.sort(scanResults, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult first, ScanResult second) {
                        // level is in dBm, so subtracting first from second orders descending: -40
                        // comes before -70.
                        return second.level - first.level;
                    }
                });
                // The list is already sorted, so stopping at ten keeps the ten strongest entries
                // that contains() treats as distinct.
                Iterator<ScanResult> it = scanResults.iterator();
                while (it.hasNext()) {
                    ScanResult scanResult = it.next();
                    if (!wifiList.contains(scanResult)) {
                        wifiList.add(scanResult);
                        if (wifiList.size() == 10) {
                            break;
                        }
                    }
                }
            } else {
                NetworkCodes.logger.d("getWifiList empty");
            }
        }
        return wifiList;
    }

    /**
     * Calls getImei(slot) reflectively and falls back to getDeviceId(slot) when it returns empty,
     * then encodes the value. Any failure, including a missing method or a refused permission,
     * ends in an empty string.
     */
    public static String getImei(int slotIndex) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) CoreUtil.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = (String) telephonyManager.getClass().getMethod("getImei", int.class).invoke(telephonyManager, slotIndex);
            if (TextUtils.isEmpty(imei)) {
                imei = (String) telephonyManager.getClass().getMethod("getDeviceId", int.class).invoke(telephonyManager, slotIndex);
            }
            if (!TextUtils.isEmpty(imei)) {
                return EncoderUtil.EncoderByAlgorithm(imei);
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Builds up to ten CellRecord entries from GSM, WCDMA and LTE cells and skips other CellInfo
     * types. A cell is kept only when its id and area code are positive and its ASU level is not
     * 99, the value reported when strength is unknown.
     */
    public static List<CellRecord> getCellInfoList(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();
        String mcc = "";
        String mnc = "";
        // The registered network's operator code supplies fallback country and network codes,
        // split as in getMcc and getMnc, for cells whose identity lacks them.
        if (!TextUtils.isEmpty(networkOperator)) {
            mcc = networkOperator.substring(0, 3);
            mnc = networkOperator.substring(3);
        }
        List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
        List<CellRecord> cellList = new ArrayList<>();
        if (allCellInfo != null) {
            for (CellInfo cellInfo : allCellInfo) {
                CellRecord cellRecord = null;
                if (cellInfo instanceof CellInfoGsm) {
                    CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                    CellIdentityGsm cellIdentity = cellInfoGsm.getCellIdentity();
                    int asuLevel = cellInfoGsm.getCellSignalStrength().getAsuLevel();
                    if (cellIdentity.getCid() > 0 && cellIdentity.getLac() > 0 && asuLevel != 99) {
                        // Integer.MAX_VALUE marks an unavailable CellIdentity field, so the
                        // operator-derived codes are used instead.
                        if (cellIdentity.getMcc() != Integer.MAX_VALUE && cellIdentity.getMnc() != Integer.MAX_VALUE) {
                            cellRecord = new CellRecord(NetworkCodes.toCodeString(cellIdentity.getMcc()), NetworkCodes.toCodeString(cellIdentity.getMnc()), cellIdentity.getCid(), cellIdentity.getLac(), asuLevel, cellInfo.isRegistered());
                        } else {
                            cellRecord = new CellRecord(mcc, mnc, cellIdentity.getCid(), cellIdentity.getLac(), asuLevel, cellInfo.isRegistered());
                        }
                    }
                } else if (cellInfo instanceof CellInfoWcdma) {
                    CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                    CellIdentityWcdma cellIdentity = cellInfoWcdma.getCellIdentity();
                    int asuLevel = cellInfoWcdma.getCellSignalStrength().getAsuLevel();
                    if (cellIdentity.getCid() > 0 && cellIdentity.getLac() > 0 && asuLevel != 99) {
                        if (cellIdentity.getMcc() != Integer.MAX_VALUE && cellIdentity.getMnc() != Integer.MAX_VALUE) {
                            cellRecord = new CellRecord(NetworkCodes.toCodeString(cellIdentity.getMcc()), NetworkCodes.toCodeString(cellIdentity.getMnc()), cellIdentity.getCid(), cellIdentity.getLac(), asuLevel, cellInfo.isRegistered());
                        } else {
                            cellRecord = new CellRecord(mcc, mnc, cellIdentity.getCid(), cellIdentity.getLac(), asuLevel, cellInfo.isRegistered());
                        }
                    }
                } else if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                    CellIdentityLte cellIdentity = cellInfoLte.getCellIdentity();
                    int asuLevel = cellInfoLte.getCellSignalStrength().getAsuLevel();
                    // LTE identifies a cell by its cell identity and tracking area code, which
                    // fill the same CellRecord slots that cid and lac fill for GSM and WCDMA.
                    if (cellIdentity.getCi() > 0 && cellIdentity.getTac() > 0 && asuLevel != 99) {
                        if (cellIdentity.getMcc() != Integer.MAX_VALUE && cellIdentity.getMnc() != Integer.MAX_VALUE) {
                            cellRecord = new CellRecord(NetworkCodes.toCodeString(cellIdentity.getMcc()), NetworkCodes.toCodeString(cellIdentity.getMnc()), cellIdentity.getCi(), cellIdentity.getTac(), asuLevel, cellInfo.isRegistered());
                        } else {
                            cellRecord = new CellRecord(mcc, mnc, cellIdentity.getCi(), cellIdentity.getTac(), asuLevel, cellInfo.isRegistered());
                        }
                    }
                }
                // The ten-entry cap applies in the order the radio lists the cells, before
                // sorting, so the result holds the first ten kept cells rather than the ten
                // strongest.
                if (cellRecord != null && !cellList.contains(cellRecord)) {
                    cellList.add(cellRecord);
                    if (cellList.size() == 10) {
                        break;
                    }
                }
            }
        }
        // Strongest signal first
        Collections.sort(cellList, new Comparator<CellRecord>() {
            @Override
            public int compare(CellRecord first, CellRecord second) {
                // A higher ASU level means a stronger signal, so this orders descending: 14 sorts
                // before 5.
                return second.asuLevel - first.asuLevel;
            }
        });
        return cellList;
    }

    /**
     * Reads the subscriber ID for the slot reflectively and encodes it; an empty value or any
     * exception gives an empty string.
     */
    public static String getImsi(int slotIndex) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) CoreUtil.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = (String) telephonyManager.getClass().getMethod("getSubscriberId", int.class).invoke(telephonyManager, slotIndex);
            if (!TextUtils.isEmpty(imsi)) {
                return EncoderUtil.EncoderByAlgorithm(imsi);
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Asks the package manager which installer installed this app's package; an exception gives an
     * empty string.
     */
    public static String getInstallerPackage() {
        try {
            return CoreUtil.getContext().getPackageManager().getInstallerPackageName(AppUtil.getPkgName());
        } catch (Exception ignored) {
            return "";
        }
    }
}
