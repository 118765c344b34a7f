// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: an ad request. The
// position id and the count shape what the stand-in answers.
package com.kwad.sdk.api;

public class KsScene {
    private final long posId;
    int adNum = 1;

    private KsScene(long posId) {
        this.posId = posId;
    }

    public long getPosId() {
        return posId;
    }

    public static class Builder {
        private final KsScene scene;

        public Builder(long posId) {
            scene = new KsScene(posId);
        }

        public Builder adNum(int adNum) {
            scene.adNum = Math.max(1, adNum);
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public Builder height(int height) {
            return this;
        }

        public KsScene build() {
            return scene;
        }
    }
}
