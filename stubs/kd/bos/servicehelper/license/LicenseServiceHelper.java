// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.servicehelper.license;

/** The host's licence service. This stand-in holds no licence: it refuses every request. */
public class LicenseServiceHelper {
    /**
     * Always refuses, unlike the platform's licence check.
     */
    public static LicenseCheckResult checkGroupLicense(String groupKey) {
        return new LicenseCheckResult(false, "当前环境没有“" + groupKey + "”的许可，请联系管理员。");
    }

    public static class LicenseCheckResult {
        private final boolean hasLicense;
        private final String msg;

        public LicenseCheckResult(boolean hasLicense, String msg) {
            this.hasLicense = hasLicense;
            this.msg = msg;
        }

        public boolean getHasLicense() {
            return hasLicense;
        }

        public String getMsg() {
            return msg;
        }
    }
}
