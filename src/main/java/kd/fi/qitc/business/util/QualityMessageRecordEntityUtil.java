package kd.fi.qitc.business.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 质检消息记录实体工具
 */
public class QualityMessageRecordEntityUtil {

    private static final String ENTITY_MESSAGE_RECORD = "bfqc_messagerecord";

    /**
     * 获取任务中检查点的最新消息记录
     *
     * @param pointIds 检查点id集合
     * @param taskId   任务id
     * @param msgTypes 消息类型集合
     * @return 检查点id：该检查点创建时间最晚的消息记录（含 entryentity 分录）
     */
    public static Map<Long, DynamicObject> getCheckPointRecordColOrderByTime(Set<Long> pointIds, Long taskId,
            List<String> msgTypes) {
        // Check points without a matching record are left out of the map.
        Map<Long, DynamicObject> recordMap = new HashMap<>(16);
        // A record must match the task, one of the points and one of the types.
        QFilter filter = new QFilter("task", "=", taskId)
                .and(new QFilter("checkpoint", "in", pointIds))
                .and(new QFilter("msgtype", "in", msgTypes));
        // entryentity.message is loaded so that the returned records carry their entries.
        DynamicObject[] records = BusinessDataServiceHelper.load(ENTITY_MESSAGE_RECORD,
                "id,task,checkpoint,msgtype,createtime,ischeckok,entryentity.message", filter.toArray());
        // createtime asc (a record without a time counts as the oldest); the sort is stable, so
        // records with the same time keep their stored order.
        List<DynamicObject> sorted = new ArrayList<>(Arrays.asList(records));
        sorted.sort(Comparator.comparing(record -> (Date) record.get("createtime"),
                Comparator.nullsFirst(Comparator.<Date>naturalOrder())));
        // Later records replace earlier ones, so each check point keeps its latest record.
        for (DynamicObject record : sorted) {
            // Example: point 5 with records at t1 < t2 keeps the t2 record. With equal times, the
            // one stored later wins.
            recordMap.put(record.getLong("checkpoint"), record);
        }
        return recordMap;
    }
}
