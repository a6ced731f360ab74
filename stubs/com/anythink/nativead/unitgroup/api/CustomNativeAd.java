package com.anythink.nativead.unitgroup.api;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the AnyThink ad SDK, an outside ad service (no ads are fetched here): a self-rendered
 * native ad of plain text for its placement; its main image is a plain blue view. The close view
 * given in its extra info closes it.
 */
public class CustomNativeAd {
    private final String placementId;
    private ExtraInfo extraInfo;

    public CustomNativeAd(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return "Sample native ad " + placementId;
    }

    public String getDescriptionText() {
        return "A stand-in native ad";
    }

    public String getCallToActionText() {
        return "Play";
    }

    public String getAdFrom() {
        return "Stand-in";
    }

    public String getIconImageUrl() {
        return "icon:" + placementId;
    }

    public String getMainImageUrl() {
        return "image:" + placementId;
    }

    public String getAdChoiceIconUrl() {
        return null;
    }

    public View getAdIconView() {
        return null;
    }

    /** The media view for the given parent views; the first one that is a view gives the context. */
    public View getAdMediaView(Object... args) {
        for (Object arg : args) {
            if (arg instanceof View) {
                View media = new View(((View) arg).getContext());
                media.setBackgroundColor(Color.rgb(21, 101, 192));
                return media;
            }
        }
        return null;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void setExtraInfo(ExtraInfo info) {
        extraInfo = info;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public static class ExtraInfo {
        private final ImageView closeView;

        ExtraInfo(ImageView closeView) {
            this.closeView = closeView;
        }

        public ImageView getCloseView() {
            return closeView;
        }

        public static class Builder {
            private ImageView closeView;

            public Builder setCloseView(ImageView view) {
                closeView = view;
                return this;
            }

            public ExtraInfo build() {
                return new ExtraInfo(closeView);
            }
        }
    }
}
