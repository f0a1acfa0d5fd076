package mobi.zallefen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;
import java.util.Random;

public class PAGeneralUtils {
	
	/**
	 * Get a specific meta data string value based on its key.
	 * @param key - The key at snippet for meta data
	 * @param context - The context
	 */
	public static String getStringFromMetaDataByKey(String key, Context context) {
		// Returned unchanged if the package lookup fails or the manifest has no meta-data at all.
		// A manifest without the key gives null from Bundle.getString.
		String metaDataString = "";
			
		ApplicationInfo ai = null;
		
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				metaDataString = bundle.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			PALogger.log("getStringFromMetaDataByKey Exception:" + e.getMessage());
		}
		
		return metaDataString;
	}
	
	/**
	 * Get a specific meta data boolean value based on its key.
	 * @param key - The key at snippet for meta data
	 * @param context - The context
	 */
	public static boolean getBooleanFromMetaDataByKey(String key, Context context) {
		boolean metaDataBoolean = false;
			
		ApplicationInfo ai = null;
		
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// A missing key, or no meta-data at all, gives false.
			if (bundle != null) {
				metaDataBoolean = bundle.getBoolean(key, false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			PALogger.log("getBooleanFromMetaDataByKey Exception:" + e.getMessage());
		}
		
		return metaDataBoolean;
	}
	
	/**
	 * Get a specific meta data resource id value based on its key.
	 * @param key - The key at snippet for meta data
	 * @param context - The context
	 */
	public static int getResourceFromMetaDataByKey(String key, Context context) {
		int resource = 0;
			
		ApplicationInfo ai = null;
		
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// A missing key gives 0 from Bundle.getInt, and no meta-data at all leaves 0.
			if (bundle != null) {
				resource = bundle.getInt(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			PALogger.log("getResourceFromMetaDataByKey Exception:" + e.getMessage());
		}
		
		return resource;
	}
	

	/**
	 * Get a drawable resource based on its name.
	 * @param name name of the resource (icon etc.)
	 */
	public static int getDrawableByName(String name, Context context) {
		// Returns 0 when no drawable with this name exists in the app package.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	/**
	 * Get current integrated push provider, currently from 4 push providers: PushWoosh/ZalleFen/Phonegap default plugin/Parse.
	 * The function checks if user has each of those ones, by checking loaded classes. If it can't find it's going
	 * to return PAConfig.PAPushProvider.NONE since ZalleFen can't get the data.
	 * @return one of the push providers values (PAConfig.PAPushProvider.***)
	 */
	public static int getCurrentPushProvider() {	
		
		// The checks run in a fixed order, and the first class found wins. Each later class is
		// tried only when every earlier one is missing.
		int currentPushProvider = PAConfig.PAPushProvider.NONE;
		
		String pushWooshClass = "com.arellomobile.android.push.PushManager";
		try {
			Class<?> pushClassTest = Class.forName(pushWooshClass);	
			if (pushClassTest != null) {
				currentPushProvider = PAConfig.PAPushProvider.PUSH_WOOSH;
				PALogger.log("Identified push provider as PushWoosh");
			}
		}
		catch (ClassNotFoundException e) {
			
			//we might be using our own push library
			PALogger.log("No PushWoosh SDK found, going to check for ZalleFen");
			
			String zalleFenClass = "com.groboot.zallefen.PushManager";
			try {
				Class<?> pushClassTest = Class.forName(zalleFenClass);	
				if (pushClassTest != null) {
					currentPushProvider = PAConfig.PAPushProvider.PUSH_APPS;
					PALogger.log("Identified push provider as ZalleFen");
				}
			}
			catch (ClassNotFoundException e2) {
				PALogger.log("No ZalleFen SDK found");
				
				
				//check custom phonegap's default plugin
				String pgDefaultPluginClass = "com.plugin.gcm.PushPlugin";
				try {
					Class<?> pushClassTest = Class.forName(pgDefaultPluginClass);	
					if (pushClassTest != null) {
						currentPushProvider = PAConfig.PAPushProvider.PHONEGAP_DEFAULT_PLUGIN;
						PALogger.log("Identified push provider as Phonegap default plugin");
					}
				}
				catch (ClassNotFoundException e3) {
					PALogger.log("No Phonegap Default Plugin found");

					String parseClass = "com.parse.ParseAnalytics";
					try {
						Class<?> pushClassTest = Class.forName(parseClass);
						if (pushClassTest != null) {
							currentPushProvider = PAConfig.PAPushProvider.PARSE;
							PALogger.log("Identified push provider as Parse");
						}
					}
					catch (ClassNotFoundException e4) {
						PALogger.log("No Parse SDK found");
					}
				}
			}
		}
		
		return currentPushProvider;
	}
	
	/**
	 * Returns a random int between two values (both inclusive).
	 */
	public static int randInt(int min, int max) {
	    // The bound must be positive, so nextInt throws IllegalArgumentException when min > max.
	    // For example, randInt(3, 5) calls nextInt(3), which gives 0..2, and adding 3 gives 3..5.
	    Random rand = new Random();
	    int randomNum = rand.nextInt((max - min) + 1) + min;	    
	    return randomNum;
	}
	
	/**
	 * Return true if outbrain SDK is installed on application
	 * @return true or false
	 */
	public static boolean isOutbrainSDKInstalled() {
		try {
	    	// Presence is decided by class lookup alone. The class is loaded and initialized but
	    	// never instantiated.
	    	Class.forName("com.outbrain.OBSDK.Outbrain");
	    	PALogger.log("Outbrain SDK is installed.");
	    	return true;
	    } catch (ClassNotFoundException e) {
	    	PALogger.logError("Could not find Outbrain SDK. No content recommendations will be shown.");
	    }

	    return false;
	}

	public static String getApplicationName(Context context) {
		// Resolves the label through the string resource id in the application info. A label
		// given as a literal string in the manifest has no resource id (0).
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	/**
	 * Returns true if a package with the given name is installed
	 */
	public static boolean isUrlSchemeAvailable(Context context, String uriString) {
	    PackageManager pm = context.getPackageManager();
	    boolean app_installed;
	    try
	    {
	        // uriString is looked up as a package name. The result is true only if getPackageInfo
	        // finds that package.
	        pm.getPackageInfo(uriString, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	        app_installed = false;
	    }
	    return app_installed;
	}
	
	/**
	 * Return true if the given intent matches a registered activity on current device
	 */
	public static boolean isActivityAvailableForIntent(Context context, Intent intent) {
		PackageManager manager = context.getPackageManager();
		// With flags 0, true when at least one activity resolves the intent.
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
		if (infos.size() > 0)
		    return true;

		return false;
	}

	public static boolean isPermissionAvailable(Context context, String permission) {
		// Checks the permission for the calling process or for this app.
		int res = context.checkCallingOrSelfPermission(permission);
		if (res == PackageManager.PERMISSION_GRANTED) return true;
		return false;
	}

}
