// Stand-in for the video cache library (com.danikula:videocache, not on Maven Central): no local
// proxy and no cache; a(url), its proxy-URL call, hands the URL back as it is, so the player streams it.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String a(String url) {
        return url;
    }
}
