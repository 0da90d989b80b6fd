/*
 * Stand-in for danikula's AndroidVideoCache HttpProxyCacheServer (com.danikula.videocache, not
 * served by any registry). The code only constructs it and never asks it for a proxied URL, so no
 * local proxy is started.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }
}
