// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the size asked for a
// template ad. The stand-in's views take their size from their container.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
