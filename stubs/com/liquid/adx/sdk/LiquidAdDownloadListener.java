// Stand-in for the maker's ad-exchange (ADX) client SDK: the host's listener of the downloads that
// a click on an exchange ad starts (the stand-in starts none).
package com.liquid.adx.sdk;

public interface LiquidAdDownloadListener {
}
