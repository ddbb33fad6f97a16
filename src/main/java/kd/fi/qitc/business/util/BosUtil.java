/*
 * Expands a list of org ids with every descendant by following the bos_org parent field one level
 * per query, keeping input ids first and then descendants in the order found.
 */
package kd.fi.qitc.business.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 平台数据工具
 */
public class BosUtil {

    private static final String ENTITY_ORG = "bos_org";

    /**
     * 获取组织及其全部下级组织的id
     *
     * @param orgIds 组织id集合
     * @return 组织及全部下级组织的id
     */
    public static List<Long> getOrgIdWithSub(List<Long> orgIds) {
        // The LinkedHashSet keeps the input order and drops ids repeated in the input.
        Set<Long> result = new LinkedHashSet<>(orgIds);
        List<Long> level = new ArrayList<>(orgIds);
        // Breadth first: each round fetches the direct children of the previous level. Ids seen
        // before are not walked again.
        while (!level.isEmpty()) {
            QFilter parentFilter = new QFilter("parent", "in", level);
            DynamicObjectCollection children = QueryServiceHelper.query(ENTITY_ORG, "id",
                    new QFilter[] {parentFilter});
            List<Long> nextLevel = new ArrayList<>();
            for (DynamicObject child : children) {
                long childId = child.getLong("id");
                // Roots [1], with children 2 and 3 of 1 and child 4 of 2, give [1, 2, 3, 4] after
                // three queries, the third finding nothing; parent links that loop back also end
                // the walk.
                if (result.add(childId)) {
                    nextLevel.add(childId);
                }
            }
            level = nextLevel;
        }
        return new ArrayList<>(result);
    }
}
