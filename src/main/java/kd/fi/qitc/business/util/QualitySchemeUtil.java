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

    private QualitySchemeUtil() {
    }

    /**
     * 获取质检标准的组织id
     *
     * @param schemeId 质检标准id
     * @return the scheme's org id, or null when the scheme is missing
     */
    public static Long getOrgBySchemeId(Object schemeId) {
        DynamicObject scheme = QueryServiceHelper.queryOne(ENTITY_QUALITY_SCHEME, "id,org.id",
                new QFilter[] {new QFilter("id", "=", schemeId)});
        return scheme == null ? null : scheme.getLong("org.id");
    }

    /**
     * 抽检方式是否为按比例
     *
     * @param samplingMode 抽检方式
     * @return true when the mode is "1" (by ratio)
     */
    public static boolean isRatioMode(Object samplingMode) {
        return samplingMode != null && SAMPLING_MODE_RATIO.equals(samplingMode.toString());
    }
}
