/*
 * Loads quality data reached from sample libraries and check points: the full quality scheme
 * behind one library, and a set of check points keyed by id.
 */
package kd.fi.qitc.business.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 样本库实体工具
 */
public class SampleLibEntityUtil {

    private static final String ENTITY_SAMPLE_LIB = "bfqc_samplelib";

    private static final String ENTITY_QUALITY_SCHEME = "bfqc_qualityscheme";

    private static final String ENTITY_INSPECTION_POINT = "bfqc_inspectionpoint";

    /**
     * 根据样本库id获取质检标准
     *
     * @param sampleLibId 样本库id
     * @return 质检标准（含检查点分录）
     */
    public static DynamicObject getQualitySchemeByLibId(Long sampleLibId) {
        // A light query reads only the library's scheme reference, which loadSingle then uses to
        // fetch the whole scheme with its entries.
        DynamicObject sampleLib = QueryServiceHelper.queryOne(ENTITY_SAMPLE_LIB, "id,qualityscheme.id",
                new QFilter[] {new QFilter("id", "=", sampleLibId)});
        return BusinessDataServiceHelper.loadSingle(sampleLib.getLong("qualityscheme.id"), ENTITY_QUALITY_SCHEME);
    }

    /**
     * 根据检查点id获取检查点
     *
     * @param pointIds 检查点id集合
     * @return 检查点id：检查点实体
     */
    public static Map<Long, DynamicObject> getCheckPointMap(Set<Long> pointIds) {
        Map<Long, DynamicObject> checkPointMap = new HashMap<>(16);
        // Only id and defcorrect are loaded, so callers can read only those fields from the
        // returned check points.
        DynamicObject[] checkPoints = BusinessDataServiceHelper.load(ENTITY_INSPECTION_POINT, "id,defcorrect",
                new QFilter[] {new QFilter("id", "in", pointIds)});
        for (DynamicObject checkPoint : checkPoints) {
            // Ids with no stored check point are simply absent from the map; an empty id set gives
            // an empty map.
            checkPointMap.put(checkPoint.getLong("id"), checkPoint);
        }
        return checkPointMap;
    }
}
