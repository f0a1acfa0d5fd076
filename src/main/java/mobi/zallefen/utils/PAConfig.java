/*
 * Holds the SDK's shared constants. The platform API level is read once, and feature flags are
 * derived from it by comparing against the framework's version codes. It also defines string
 * identifiers for recommendation providers and integer codes for push providers.
 */
package mobi.zallefen.utils;

import android.os.Build;

public class PAConfig {

    /**
     * This is read once when the class loads, and every capability flag below is derived from it.
     */
    public static final int PA_OS_VERSION = Build.VERSION.SDK_INT;

    public static final boolean DEBUG = false;

    public static final String SDK_VERSION = "1.5.2";

    /* ***** Device capabilities ***** */
    public static class PADeviceCapabilities {
        /**
         * JELLY_BEAN is API level 16, so on a level 15 device this flag and the other JELLY_BEAN
         * flags are all false.
         */
        public static final boolean PA_AVAILABLE = PA_OS_VERSION >= Build.VERSION_CODES.JELLY_BEAN;

        public static final boolean PA_SUPPORT_BIG_CONTENT_VIEW = PA_OS_VERSION >= Build.VERSION_CODES.JELLY_BEAN;

        /** setColor only supported from SDK 21. */
        public static final boolean PA_PRIMARY_COLOR = PA_OS_VERSION >= Build.VERSION_CODES.LOLLIPOP;

        public static final boolean PA_NOTIFICATION_PRIORITY = PA_OS_VERSION >= Build.VERSION_CODES.JELLY_BEAN;

        public static final boolean PA_SUPPORT_BIG_TEXT_STYLE = PA_OS_VERSION >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /* Recommendations provider identifiers */
    public static class PARecommendationsProvider {
        public static final String NONE         = "None";
        public static final String ZALLEFEN     = "pa";
        public static final String OUTBRAIN     = "ob_sdk";
    }

    public static final String OUTBRAIN_LANDING_PAGE = "http://www.outbrain.com/what-is/default/en-mobile/";

    public static class PAPushProvider {
        /**
         * PAGeneralUtils.getCurrentPushProvider returns these codes. It probes for each provider's
         * class in the order 1 to 4 and returns the first one found, or 0 when none is present.
         */
        public static final int NONE                        = 0;
        public static final int PUSH_WOOSH                  = 1;
        public static final int PUSH_APPS                   = 2;
        public static final int PHONEGAP_DEFAULT_PLUGIN     = 3;
        public static final int PARSE                       = 4;
    }

}
