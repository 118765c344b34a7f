// Stand-in for the maker's ad-exchange (ADX) client SDK: one ad of the exchange's answer.
package com.liquid.adx.sdk.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdItem {

    /** The stand-in's bid: the exchange's own (not third-party) video ad, built for a slot. */
    public static class Bid {
        private final long slotId;
        private final String uuid = UUID.randomUUID().toString();
        private final Admnative admnative;

        public Bid(long slotId) {
            this.slotId = slotId;
            this.admnative = new Admnative(slotId);
        }

        public long getSlotId() {
            return slotId;
        }

        public String getUuid() {
            return uuid;
        }

        /** "__sdk__tt" and the like for a third-party placeholder; empty for the exchange's own ad. */
        public String getAdSystem() {
            return "";
        }

        public String getExtraInfo() {
            return "";
        }

        /** 1: open a landing page. */
        public int getAction() {
            return 1;
        }

        public long getSlotWaitTime() {
            return 5000;
        }

        public Admnative getAdmnative() {
            return admnative;
        }

        public static class Admnative {
            private final long adId;
            private final List<Assets> assets = new ArrayList<>();

            Admnative(long slotId) {
                adId = slotId;
                assets.add(new Assets("ADX ad " + slotId));
            }

            public long getAdId() {
                return adId;
            }

            public List<Assets> getAssets() {
                return assets;
            }

            public static class Assets {
                private final String title;

                Assets(String title) {
                    this.title = title;
                }

                public String getTitle() {
                    return title;
                }

                public String getData() {
                    return title;
                }

                public double getDuration() {
                    return 15;
                }

                public String getLogoUrl() {
                    return "";
                }

                public String getVideoUrl() {
                    return "";
                }

                public Img getImg() {
                    return null;
                }

                public Img getImg2() {
                    return null;
                }

                public static class Img {
                    public String getUrl() {
                        return "";
                    }
                }
            }
        }
    }
}
