/*
 * The Builder sets only the shape of the request: slot id, type, count, express view size,
 * template, force and orientation. The waterfall values, such as unitId, cpm, wf_sort, valid_time
 * and cache_time, are written later through the plain setters. The fields scene, appInfo, webInfo,
 * plugin and useLiquidOnly have no setter here, so they keep their Java default values.
 */
package com.liquid.union.sdk;

/**
 * One ad request: the slot and the waterfall values that the request carries to the network
 * loaders and, through them, into each ad's AdInfo. clone() gives each concurrent waterfall
 * worker its own copy.
 */
public class UnionAdSlot implements Cloneable {
    private long slotId;
    private String unitId;
    private String appId;
    private int slotType;
    private int adCount;
    /**
     * cpm is kept as a String, matching UnionAd.getCpm.
     */
    private String cpm;
    private String wf_sort;
    private String wf_switch;
    private long valid_time;
    private String cache_time;
    private String is_fs;
    private int rty_cn;
    private int req_count;
    /**
     * is_force is set only by Builder.setIsForce; the instance has a getter but no setter for it.
     */
    private boolean is_force;
    private boolean bidding;
    private boolean biddingSlot;
    private long startFetchTime;
    private int screenType;
    private int orientation;
    private int template;
    private int scene;
    private float expressViewWidth;
    private float expressViewHeight;
    private String appInfo;
    private String webInfo;
    private boolean plugin;
    private boolean useLiquidOnly;

    /**
     * super.clone makes a shallow copy. Every field is a primitive or an immutable String, so the
     * copy shares nothing mutable, and one worker's setter calls never change another worker's
     * slot.
     */
    @Override
    public UnionAdSlot clone() {
        try {
            return (UnionAdSlot) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this exception cannot occur, and AssertionError
            // marks the branch as unreachable.
            throw new AssertionError(e);
        }
    }

    public long getSlotId() {
        return slotId;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getSlotType() {
        return slotType;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public String getCpm() {
        return cpm;
    }

    public void setCpm(String cpm) {
        this.cpm = cpm;
    }

    public String getWf_sort() {
        return wf_sort;
    }

    public void setWf_sort(String wf_sort) {
        this.wf_sort = wf_sort;
    }

    public String getWf_switch() {
        return wf_switch;
    }

    public void setWf_switch(String wf_switch) {
        this.wf_switch = wf_switch;
    }

    public long getValid_time() {
        return valid_time;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public String getCache_time() {
        return cache_time;
    }

    public void setCache_time(String cache_time) {
        this.cache_time = cache_time;
    }

    public String getIs_fs() {
        return is_fs;
    }

    public void setIs_fs(String is_fs) {
        this.is_fs = is_fs;
    }

    public int getRty_cn() {
        return rty_cn;
    }

    public void setRty_cn(int rty_cn) {
        this.rty_cn = rty_cn;
    }

    public int getReq_count() {
        return req_count;
    }

    public void setReq_count(int req_count) {
        this.req_count = req_count;
    }

    public boolean isIs_force() {
        return is_force;
    }

    public boolean isBidding() {
        return bidding;
    }

    public void setBidding(boolean bidding) {
        this.bidding = bidding;
    }

    public boolean isBiddingSlot() {
        return biddingSlot;
    }

    public void setBiddingSlot(boolean biddingSlot) {
        this.biddingSlot = biddingSlot;
    }

    public long getStartFetchTime() {
        return startFetchTime;
    }

    public void setStartFetchTime(long startFetchTime) {
        this.startFetchTime = startFetchTime;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getTemplate() {
        return template;
    }

    public int getScene() {
        return scene;
    }

    public float getExpressViewWidth() {
        return expressViewWidth;
    }

    public float getExpressViewHeight() {
        return expressViewHeight;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getWebInfo() {
        return webInfo;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public boolean isUseLiquidOnly() {
        return useLiquidOnly;
    }

    public static class Builder {
        /**
         * The Builder keeps one slot and changes it in place with each setter call.
         */
        private final UnionAdSlot slot = new UnionAdSlot();

        public Builder setSlotId(long slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setSlotType(int slotType) {
            slot.slotType = slotType;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        /**
         * Width and height are always set together in one call.
         */
        public Builder setExpressViewSize(float width, float height) {
            slot.expressViewWidth = width;
            slot.expressViewHeight = height;
            return this;
        }

        public Builder setTemplate(int template) {
            slot.template = template;
            return this;
        }

        public Builder setIsForce(boolean isForce) {
            slot.is_force = isForce;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public UnionAdSlot build() {
            // build returns a clone, so the Builder can be reused. For example, build(), then
            // setSlotId(2), then build() leaves the first slot with its old id.
            return slot.clone();
        }
    }
}
