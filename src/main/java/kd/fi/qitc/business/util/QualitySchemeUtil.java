/*
 * Looks up the org that owns a quality scheme and tells whether a sampling-mode value means
 * by-ratio sampling.
 */
package kd.fi.qitc.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 质检标准工具
 */
public class QualitySchemeUtil {

    private static final String ENTITY_QUALITY_SCHEME = "bfqc_qualityscheme";

    /** 抽检方式：按比例（"2" 为按样本量） */
    private static final String SAMPLING_MODE_RATIO = "1";

    /**
     * 获取质检标准的组织id
     *
     * @param schemeId 质检标准id
     * @return 组织id，质检标准不存在时为null
     */
    public static Long getOrgBySchemeId(Object schemeId) {
        DynamicObject scheme = QueryServiceHelper.queryOne(ENTITY_QUALITY_SCHEME, "id,org.id",
                new QFilter[] {new QFilter("id", "=", schemeId)});
        // A scheme id that matches no row gives null rather than an org id.
        return scheme == null ? null : scheme.getLong("org.id");
    }

    /**
     * 抽检方式是否为按比例
     *
     * @param samplingMode 抽检方式
     * @return 是否按比例
     */
    public static boolean isRatioMode(Object samplingMode) {
        // toString lets both the string "1" and the number 1 count as ratio; a null mode throws
        // NullPointerException.
        return SAMPLING_MODE_RATIO.equals(samplingMode.toString());
    }
}
