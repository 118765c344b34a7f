// Stand-in for the maker's ad-exchange (ADX) client SDK: the waterfall setting that the ad server
// serves at adx/config (see stubs/backend/waterfall.json), parsed with Gson.
package com.liquid.adx.sdk.entity;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * {"code":1,"data":{"as":{...}}}. As holds the global switches and lists and one Wf per slot: the
 * slot's settings, its sources (ss, chosen by weight), its waterfall layers (so) and its
 * third-party bidding units (bso).
 */
public class AdSetting {
    private int code;
    private Data data;

    /** The setting in json, or null when it is not one. */
    public static AdSetting parse(String json) {
        try {
            AdSetting setting = new Gson().fromJson(json, AdSetting.class);
            return setting != null && setting.data != null ? setting : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private As as;

        public As getAs() {
            return as;
        }

        public static class As {
            private long sid_n;
            private long sid_f;
            private boolean wf_enable;
            private List<Long> sid_buff;
            private long bid_sid = -1;
            private boolean vivo;
            private boolean close;
            private List<String> not_support;
            private Map<String, String> mid;
            private Map<String, List<String>> backup;
            private Map<String, List<String>> fs_backup;
            private List<Wf> wf;

            public long getSid_n() {
                return sid_n;
            }

            public long getSid_f() {
                return sid_f;
            }

            public boolean isWf_enable() {
                return wf_enable;
            }

            public List<Long> getSid_buff() {
                return sid_buff;
            }

            public long getBid_sid() {
                return bid_sid;
            }

            public boolean isVivo() {
                return vivo;
            }

            public boolean isClose() {
                return close;
            }

            public List<String> getNot_support() {
                return not_support;
            }

            public Map<String, String> getMid() {
                return mid;
            }

            public Map<String, List<String>> getBackup() {
                return backup;
            }

            public Map<String, List<String>> getFs_backup() {
                return fs_backup;
            }

            public List<Wf> getWf() {
                return wf;
            }

            /** One slot: st slot type, rc parallel waterfall requests, cs cache size, fc fetch count,
             * ac average cpm, rd retry delay ms, to timeout ms, bd/bf bidding switches, adx_backup the
             * networks that the exchange's reward answers send the slot to instead of its own ad. */
            public static class Wf {
                private long sid;
                private int st;
                private int rc = 1;
                private int cs = 1;
                private int fc = 1;
                private int ac;
                private long rd;
                private long to = 3000;
                private boolean bd;
                private boolean bf;
                private List<So> ss;
                private List<So> so;
                private List<Bso> bso;
                private List<String> adx_backup;

                public long getSid() {
                    return sid;
                }

                public int getSt() {
                    return st;
                }

                public int getRc() {
                    return rc;
                }

                public int getCs() {
                    return cs;
                }

                public int getFc() {
                    return fc;
                }

                public int getAc() {
                    return ac;
                }

                public long getRd() {
                    return rd;
                }

                public long getTo() {
                    return to;
                }

                public boolean isBd() {
                    return bd;
                }

                public boolean isBf() {
                    return bf;
                }

                public List<So> getSs() {
                    return ss;
                }

                public List<So> getSo() {
                    return so;
                }

                public List<Bso> getBso() {
                    return bso;
                }

                public List<String> getAdx_backup() {
                    return adx_backup;
                }

                /** A source or layer: id network, si unit id, vat "fs" for full screen, cpm, pos
                 * layer, vt valid ms, st slot type, w weight when choosing a source. */
                public static class So {
                    private String id;
                    private String si;
                    private String vat;
                    private String cpm;
                    private int pos;
                    private long vt;
                    private int st;
                    private int w;

                    public String getId() {
                        return id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public String getVat() {
                        return vat;
                    }

                    public String getCpm() {
                        return cpm;
                    }

                    public int getPos() {
                        return pos;
                    }

                    public long getVt() {
                        return vt;
                    }

                    public int getSt() {
                        return st;
                    }

                    public int getW() {
                        return w;
                    }
                }

                /** A third-party bidding unit. */
                public static class Bso {
                    private String id;
                    private String si;
                    private String vat;
                    private long vt;

                    public String getId() {
                        return id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public String getVat() {
                        return vat;
                    }

                    public long getVt() {
                        return vt;
                    }
                }
            }
        }
    }
}
