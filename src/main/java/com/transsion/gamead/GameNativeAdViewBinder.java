/*
 * Describes a native ad layout: either a layout resource id or an existing View, plus the view ids
 * where each ad asset goes. The Builder gathers ids through chained setters. build copies them
 * into public final fields that the native ad code reads when binding. Any id left unset stays 0,
 * the int default.
 */
package com.transsion.gamead;

import android.view.View;

import java.util.Arrays;
import java.util.List;

public class GameNativeAdViewBinder {
    /**
     * 0 when built from a View; view is null when built from a layout id.
     */
    public final int layoutId;
    public final View view;
    public final int titleId;
    public final int callToActionId;
    public final int iconId;
    public final int mediaId;
    public final int descriptionId;
    public final int ratingId;
    public final int priceId;
    public final int storeId;

    /**
     * Copies the builder's current values, so changing the builder afterwards does not alter this
     * binder.
     */
    private GameNativeAdViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.view = builder.view;
        this.titleId = builder.titleId;
        this.callToActionId = builder.callToActionId;
        this.iconId = builder.iconId;
        this.mediaId = builder.mediaId;
        this.descriptionId = builder.descriptionId;
        int sponsoredId = builder.sponsoredId;
        this.ratingId = builder.ratingId;
        int likesId = builder.likesId;
        int downloadsId = builder.downloadsId;
        List<Integer> actionIds = builder.actionIds;
        int contextMode = builder.contextMode;
        int adChoicesId = builder.adChoicesId;
        this.priceId = builder.priceId;
        this.storeId = builder.storeId;
    }


    public static final class Builder {
        private int layoutId;
        private int adChoicesId;
        private List<Integer> actionIds;
        private int contextMode;
        private int downloadsId;
        private int likesId;
        private int priceId;
        private int ratingId;
        private int sponsoredId;
        private int descriptionId;
        private int mediaId;
        private int iconId;
        private int callToActionId;
        private int storeId;
        private int titleId;
        private View view;

        /**
         * Layout-resource form; view stays null.
         */
        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * Existing-view form; layoutId stays 0.
         */
        public Builder(View view) {
            this.view = view;
        }

        public final Builder actionIds(Integer... actionIds) {
            this.actionIds = Arrays.asList(actionIds);
            return this;
        }

        public final Builder adChoicesView(int adChoicesId) {
            this.adChoicesId = adChoicesId;
            return this;
        }

        /**
         * Each call makes a new binder from the values set so far, so one builder can yield
         * several binders.
         */
        public final GameNativeAdViewBinder build() {
            return new GameNativeAdViewBinder(this);
        }

        /**
         * Like the other id setters, a later call overwrites the earlier value.
         */
        public final Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public final Builder contextMode(int contextMode) {
            this.contextMode = contextMode;
            return this;
        }

        public final Builder descriptionId(int descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public final Builder downloadsId(int downloadsId) {
            this.downloadsId = downloadsId;
            return this;
        }

        public final Builder iconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public final Builder likesId(int likesId) {
            this.likesId = likesId;
            return this;
        }

        public final Builder mediaId(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public final Builder priceId(int priceId) {
            this.priceId = priceId;
            return this;
        }

        public final Builder ratingId(int ratingId) {
            this.ratingId = ratingId;
            return this;
        }

        public final Builder sponsoredId(int sponsoredId) {
            this.sponsoredId = sponsoredId;
            return this;
        }

        public Builder storeId(int storeId) {
            this.storeId = storeId;
            return this;
        }

        public final Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }
    }
}
