/*
 * Static helpers for quality task approval: saving a task's attachments and opening the approval
 * page for one task. showFormToTaskApproval loads the task with TASK_APPROVAL_SELECT_FIELDS.
 * validateTaskData rejects it with a message when the task is missing, has no business bill type
 * or bound bill number, or has an unknown state. Otherwise the open status is chosen from the page
 * source and the task state, and setCommonParams passes the task's ids to the new tab.
 * saveAttachments keeps the page's temporary uploads and writes attachment entities only when the
 * root entity has qcattachment rows.
 */
package kd.fi.qitc.formplugin.approval;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.fi.qitc.business.util.AttachmentEntityUtil;
import kd.fi.qitc.common.enums.PageSourceEnum;
import kd.fi.qitc.common.enums.QualityTaskStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 页面描述：质检审批帮助类
 */
public class TaskApprovalHelper {

    /**
     * 任务审批
     */
    public static final String TASK_APPROVAL_SELECT_FIELDS =
            "id,number,name,creator.id,enable,processstep,taskstate,billnumber,billid,taskbill.id,taskbill.bindbill.number,"
                    + "personid.id, samplelib.id, inspector.id,qualitychecktime,qualityresult";

    /**
     * 保存质检任务附件信息
     */
    public static void saveAttachments(DynamicObject rootEntity, String pageId, Long taskId, String attachmentType) {

        DynamicObjectCollection attachmentCols = rootEntity.getDynamicObjectCollection("qcattachment");
        // Both saves are skipped when the qcattachment collection is null or empty.
        if (!CollectionUtils.isEmpty(attachmentCols)) {
            // 保存临时附件
            AttachmentFieldServiceHelper.saveTempAttachments(pageId);
            // 保存附件实体
            AttachmentEntityUtil.saveAttachments(attachmentCols, taskId, attachmentType);
        }

    }
    /**
     * 根据tab页的来源进入显示不同的界面
     */
    public static void showFormToTaskApproval(IFormView formView, Long taskId, CloseCallBack callBack,
            String pageSource) {

        QFilter idFilter = new QFilter("id", QCP.equals, taskId);
        DynamicObject taskDo = QueryServiceHelper.queryOne("bfqc_task", TASK_APPROVAL_SELECT_FIELDS,
                new QFilter[] {idFilter});

        // A task that fails any check has already had its message shown, so nothing is opened.
        if (validateTaskData(formView, taskDo)) {
            FormShowParameter showParam = new FormShowParameter();
            // Only the my-quality-task list opens the page editable; any other source opens it
            // read-only, and some states below force read-only even from that list.
            if (PageSourceEnum.MY_QUALITY_TASK_LIST.getValue().equals(pageSource)) {
                showParam.setStatus(OperationStatus.EDIT);
            } else {
                showParam.setStatus(OperationStatus.VIEW);
            }

            String formId = null;
            String taskState = taskDo.getString("taskstate");
            QualityTaskStatusEnum taskStateEnum = QualityTaskStatusEnum.getTaskState(taskState);
            // validateTaskData has already rejected states with no matching enum, so the switch
            // gets a non-null value; every listed state uses the same form and they differ only in
            // status.
            switch (taskStateEnum) {
                case TO_BE_DIS:
                case DIS_EXCEPTION:
                // These three states keep the status chosen from the page source.
                case RECYCLE:
                    formId = "bfqc_taskapproval_inspect";
                    break;
                // Paused tasks are forced to view status and then fall through to share the
                // checking case's form id, while checking tasks keep the source-based status.
                case PAUSE_CHECKING:
                    showParam.setStatus(OperationStatus.VIEW);
                case CHECKING:
                    formId = "bfqc_taskapproval_inspect";
                    break;
                // Completed and deprecated tasks are read-only whatever the page source.
                case QUA_CHECK_COMPLETED:
                case DEPRECATED:
                    showParam.setStatus(OperationStatus.VIEW);
                    formId = "bfqc_taskapproval_inspect";
                    break;
                default:
                    formView.showErrorNotification(
                            ResManager.loadKDString("质检任务状态异常，请联系管理员。", "TaskApprovalHelper_3", "fi-qitc-formplugin"));
                    break;
            }

            showParam.setFormId(formId);
            showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The caller's callback is attached so the opener is notified when the new tab closes.
            showParam.setCloseCallBack(callBack);

            setCommonParams(showParam, taskDo);
            showParam.setCustomParam("pageSource", pageSource);
            formView.showForm(showParam);
        }

    }

    private static boolean validateTaskData(IFormView formView, DynamicObject task) {
        if (task == null) {
            formView.showTipNotification(
                    ResManager.loadKDString("任务数据不存在，可能已被删除。", "TaskApprovalHelper_0", "fi-qitc-formplugin"));
            return false;
        }
        // taskbill.id reads as 0 when the task has no business bill type, and that is treated as
        // missing.
        if (task.getLong("taskbill.id") == 0) {
            formView.showErrorNotification(
                    ResManager.loadKDString("业务单据不存在。", "TaskApprovalHelper_1", "fi-qitc-formplugin"));
            return false;
        }
        // This number becomes the form id of the source bill shown later, so an empty one stops
        // the open.
        String bindBillNumber = task.getString("taskbill.bindbill.number");
        if (StringUtils.isEmpty(bindBillNumber)) {
            formView.showErrorNotification(
                    ResManager.loadKDString("获取业务单据属性：来源单据异常。", "TaskApprovalHelper_2", "fi-qitc-formplugin"));
            return false;
        }
        String taskState = task.getString("taskstate");
        QualityTaskStatusEnum taskStateEnum = QualityTaskStatusEnum.getTaskState(taskState);
        if (taskStateEnum == null) {
            formView.showErrorNotification(
                    ResManager.loadKDString("质检任务状态异常，请联系管理员。", "TaskApprovalHelper_3", "fi-qitc-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * 设置单据ID、任务ID、任务状态、单据类型ID、绑定单据编码、样本库ID、人员ID。
     */
    private static void setCommonParams(FormShowParameter showParam, DynamicObject task) {
        // billId, taskId and billTypeId are passed as longs while sampleLibId and personId are
        // passed as strings, so readers of these params must cast to match;
        // TaskApprovalBillFormPlugin reads billId and billTypeId as Long.
        showParam.setCustomParam("billId", task.getLong("billid"));
        showParam.setCustomParam("taskId", task.getLong("id"));
        showParam.setCustomParam("taskState", task.getString("taskstate"));
        showParam.setCustomParam("billTypeId", task.getLong("taskbill.id"));
        showParam.setCustomParam("bindBillNumber", task.getString("taskbill.bindbill.number"));
        showParam.setCustomParam("sampleLibId", task.getString("samplelib.id"));
        showParam.setCustomParam("personId", task.getString("personid.id"));
    }

}
