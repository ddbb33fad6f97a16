/*
 * Reads and writes the bfqc_attachment records that link a task to attachments by type.
 * getAttachmentIdList queries, through getTaskTypeFilter, the records of one task whose type is in
 * a list and returns the linked attachment ids. saveAttachments uses that list to skip attachments
 * the task already records under one type, then saves the new records in a single batch.
 */
package kd.fi.qitc.business.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 质检任务附件实体工具
 */
public class AttachmentEntityUtil {

    private static final String ENTITY_ATTACHMENT = "bfqc_attachment";

    private static final String ENTITY_TASK = "bfqc_task";

    /**
     * 获取任务附件id
     *
     * @param taskId 任务id
     * @param types  附件类型集合
     * @return 附件id数组
     */
    public static Object[] getAttachmentIdList(Long taskId, List<String> types) {
        List<Object> attachmentIds = new ArrayList<>();
        // Only the attachment.id column of each row is kept; the record's own id is queried but
        // not returned.
        DynamicObjectCollection records = QueryServiceHelper.query(ENTITY_ATTACHMENT, "id,attachment.id",
                getTaskTypeFilter(taskId, types));
        for (DynamicObject record : records) {
            attachmentIds.add(record.get("attachment.id"));
        }
        // The array follows the query's row order and is empty when the task has no record of
        // those types.
        return attachmentIds.toArray();
    }

    /**
     * 保存任务附件
     *
     * @param attachmentCols 附件字段的集合，每行的 fbasedataid 为附件（bd_attachment）
     * @param taskId         任务id
     * @param attachmentType 附件类型
     */
    public static void saveAttachments(DynamicObjectCollection attachmentCols, Long taskId, String attachmentType) {
        // The task is loaded once and the same object is set on every new record.
        DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, ENTITY_TASK);
        // 任务已有该类型记录的附件不再重复记录
        Set<Object> savedIds = new HashSet<>(
                Arrays.asList(getAttachmentIdList(taskId, Collections.singletonList(attachmentType))));
        List<DynamicObject> newRecords = new ArrayList<>();
        for (DynamicObject row : attachmentCols) {
            // Set.add returns false both for ids already stored and for repeats inside
            // attachmentCols, so each attachment is recorded once: with saved {7} and rows 7, 8,
            // 8, only one record for 8 is built.
            if (!savedIds.add(row.getDynamicObject("fbasedataid").getPkValue())) {
                continue;
            }
            DynamicObject record = new DynamicObject(new DynamicObjectType(ENTITY_ATTACHMENT));
            record.set("task", task);
            record.set("attachmenttype", attachmentType);
            record.set("attachment", row.getDynamicObject("fbasedataid"));
            newRecords.add(record);
        }
        // Save is still called, with an empty array, when every attachment was already recorded.
        SaveServiceHelper.save(newRecords.toArray(new DynamicObject[0]));
    }

    private static QFilter[] getTaskTypeFilter(Long taskId, List<String> types) {
        // Both conditions must hold: the given task and a type inside the list.
        QFilter filter = new QFilter("task", "=", taskId).and(new QFilter("attachmenttype", "in", types));
        return filter.toArray();
    }
}
