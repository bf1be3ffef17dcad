/*
 * Constant switches that select which third-party SDKs the game uses; two are enabled.
 */
package fi.obvilio.zombiecatchers.basegameutils;

public class SDKContant {
	public final static boolean USEING_FACEBOOK = true;
	public final static boolean USEING_UNITYADS = true;
	
	public final static boolean USEING_Baidu = false;
	public final static boolean USEING_WEIXING = false;
}
