package mas.passcode.diamond;

/**
 * Ad settings. The ad SDKs are stand-ins that never fill, so the unit ids are placeholders.
 */
public class Makeup_const {
	public static final boolean isActive_adMob = true;
	public static final String BANNER_AD_PUB_ID = "banner-placeholder";
	public static final String FB_INTRESTITIAL_AD_PUB_ID = "interstitial-placeholder";
	public static final String FB_NATIVE_AD_PUB_ID = "native-placeholder";
}
