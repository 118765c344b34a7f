/*
 * Tencent WebViewClient with a per-instance loaded flag and a static enabled switch.
 */
package ad.waterfall;

import com.tencent.smtt.sdk.WebViewClient;

public class SafeWebViewClient extends WebViewClient {

	public boolean loaded;
	
	public static boolean enabled =true;
	
}
