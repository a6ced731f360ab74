package com.dalvilix.wd.wrapper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.dalvilix.utils.AppUtils;
import com.dalvilix.utils.DensityUtils;
import com.dalvilix.wd.bean.AdBean;
import com.dalvilix.wd.bean.PositionBean;
import com.dalvilix.wd.listener.WAdListener;

import java.lang.ref.WeakReference;

/** What every ad slot keeps: its activity, ids, slot (param), listener and show policy. */
public abstract class AdWrapper {
    protected WeakReference<Activity> mActivity;
    protected String mAdId;
    protected String mOpenId;
    protected int mParam;
    protected WAdListener mListener;
    protected AdBean mAdBean;
    protected PositionBean mPositionBean;
    /** Whether the slot's switch data is in; there is no switch service here, so it is at once. */
    protected boolean canShow;
    protected boolean isAdReady;

    /**
     * The fields and canShow are set before initAd, as the subclass reads them there.
     */
    public void init(Activity activity, String adId, String openId, int limit, int param) {
        mActivity = new WeakReference<>(activity);
        mAdId = adId;
        mOpenId = openId;
        mParam = param;
        mAdBean = new AdBean(limit);
        canShow = true;
        initAd();
    }

    public void setListener(WAdListener listener) {
        mListener = listener;
    }

    public abstract void initAd();

    public abstract void loadAd();

    public abstract boolean showAd();

    public abstract void destroyAd();

    /**
     * The position in the manifest meta-data under the key: gravity words joined by '|' (top,
     * bottom, left, right, center, center_horizontal, center_vertical), then optional margins in dp,
     * top,bottom,left,right: "bottom|center_horizontal,0,10,0,0". Absent: bottom, centred.
     */
    public PositionBean initPosition(Context context, String metaKey) {
        // The application context reads the meta-data; the given context supplies the density for
        // the margins.
        String value = AppUtils.getApplicationMetaData(context.getApplicationContext(), metaKey);
        if (TextUtils.isEmpty(value)) {
            // An absent or empty value gives bottom, centred, with no margins.
            return new PositionBean(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);
        }
        // Example at density 2: "bottom|center_horizontal,0,10,0,0" gives BOTTOM|CENTER_HORIZONTAL
        // with a 20 px bottom margin.
        String[] parts = value.split(",");
        int gravity = 0;
        // '|' is escaped because split takes a regular expression.
        for (String word : parts[0].trim().split("\\|")) {
            switch (word.trim()) {
                case "top":
                    gravity |= Gravity.TOP;
                    break;
                case "bottom":
                    gravity |= Gravity.BOTTOM;
                    break;
                case "left":
                    // left and right map to START and END, so they swap in right-to-left layouts.
                    gravity |= Gravity.START;
                    break;
                case "right":
                    gravity |= Gravity.END;
                    break;
                case "center_horizontal":
                    gravity |= Gravity.CENTER_HORIZONTAL;
                    break;
                case "center_vertical":
                    gravity |= Gravity.CENTER_VERTICAL;
                    break;
                default:
                    // Any other word, "center" included, adds CENTER.
                    gravity |= Gravity.CENTER;
            }
        }
        int[] margins = new int[4];
        // Missing margins stay 0 and any past the fourth are ignored; a part that is not a number
        // throws NumberFormatException.
        for (int i = 0; i < 4 && i + 1 < parts.length; i++) {
            margins[i] = DensityUtils.dp2px(context, Float.parseFloat(parts[i + 1].trim()));
        }
        return new PositionBean(gravity, margins[0], margins[1], margins[2], margins[3]);
    }
}
