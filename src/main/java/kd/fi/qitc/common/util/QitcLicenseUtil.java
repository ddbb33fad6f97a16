package kd.fi.qitc.common.util;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper.LicenseCheckResult;

/**
 * 质检许可校验
 */
public class QitcLicenseUtil {

    /**
     * 校验分组许可，无许可时取消打开页面
     *
     * @param e   打开页面前事件参数
     * @param key 许可分组标识
     */
    public static void checkGroupLicense(PreOpenFormEventArgs e, String key) {
        // One check per license group key.
        LicenseCheckResult result = LicenseServiceHelper.checkGroupLicense(key);
        // Whatever the license service refuses stops the form, with the service's own message.
        if (!result.getHasLicense()) {
            // A granted license leaves e unchanged, so the form opens.
            e.setCancel(true);
            e.setCancelMessage(result.getMsg());
        }
    }
}
