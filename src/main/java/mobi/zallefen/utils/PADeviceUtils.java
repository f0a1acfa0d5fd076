package mobi.zallefen.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The device's values that registration sends. Each getter gives a String, "" where a value can't
 * be read, since register compares new values with the stored ones by String.equals.
 */
public class PADeviceUtils {

	private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";

	/**
	 * A UUID made on first use and kept in PASharedData.
	 */
	public static String getDeviceId(Context context) {
		PASharedData sharedData = PASharedData.getInstance(context);
		String deviceId = sharedData.getPrefString(KEY_DEVICE_ID, "");
		if (deviceId.length() == 0) {
			deviceId = UUID.randomUUID().toString();
			sharedData.setPrefString(KEY_DEVICE_ID, deviceId);
		}
		return deviceId;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getIMEI(Context context) {
		try {
			if (PAGeneralUtils.isPermissionAvailable(context, "android.permission.READ_PHONE_STATE")) {
				String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				return imei != null ? imei : "";
			}
		} catch (Exception e) {
			// Android refuses the IMEI to apps since Android 10.
			PALogger.log("Cannot read the IMEI: " + e.getMessage());
		}
		return "";
	}

	public static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId != null ? androidId : "";
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSdkVersion() {
		return PAConfig.SDK_VERSION;
	}

	public static String getAppVersion(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName != null ? versionName : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static String getTimeZoneDescription() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * The offset from UTC now, in minutes.
	 */
	public static String getTimeZoneOffset() {
		return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
	}

	public static String getDeviceLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getDeviceCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * The first address, IPv4 or IPv6 as asked, of a network interface that isn't loopback.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
						String hostAddress = address.getHostAddress();
						// An IPv6 address may end with its zone, such as "%wlan0".
						int zoneIndex = hostAddress.indexOf('%');
						return zoneIndex < 0 ? hostAddress : hostAddress.substring(0, zoneIndex);
					}
				}
			}
		} catch (Exception e) {
			PALogger.log("Cannot read the IP address: " + e.getMessage());
		}
		return "";
	}

	public static String getDeviceType() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Asks Google Play services for the advertising id. Throws where it can't be had.
	 */
	public static String getAdvertisingId(Context context) throws Exception {
		return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
	}
}
