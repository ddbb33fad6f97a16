/*
 * Fills the check-point entry and attachments when a task's inspection-handling form is created,
 * and keeps the per-row pass boxes and the header "allpass" box in step. Each row's pass state
 * comes from the check point's default flag, overridden by any inspection message record for that
 * point in this task. A count of not-passed rows, stored as a string in the page cache under
 * NO_PASS_NUM, ties the row boxes, the allpass box and the two pass/no-pass labels together.
 * updateAllPassLabel seeds that count, and checkSuccessChanged and setCheckbox read and adjust it.
 * On save or submit, the form's custom parameters are copied into the operation options.
 */
package kd.fi.qitc.formplugin.approval;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.qitc.business.util.AttachmentEntityUtil;
import kd.fi.qitc.business.util.QualityMessageRecordEntityUtil;
import kd.fi.qitc.business.util.SampleLibEntityUtil;
import kd.fi.qitc.common.enums.ApprovalMsgTypeEnum;
import kd.fi.qitc.common.enums.AttachmentTypeEnum;

/**
 * 任务处理-执行质检的质检处理节点表单插件
 *
 */
public class TaskApprovalInspectHandlingPlugin extends AbstractFormPlugin {

    /**
     * 分录标识
     */
    public static final String ENTRYENTITYCHECK = "entryentitycheck";

    /**
     * Page-cache key for the number of not-passed check points, kept as a decimal string;
     * setCheckbox moves it by one per call.
     */
    public static final String NO_PASS_NUM = "noPassNum";

    /**
     * Runs for new data: builds the check-point rows, which also seed the not-passed count, then
     * loads this task's inspection attachments.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 任务id
        Long taskId = (Long) formShowParameter.getCustomParam("taskId");
        // 样本库id
        String sampleLibParam = (String) formShowParameter.getCustomParam("sampleLibId");
        // The task id arrives as a Long but the sample library id as a String; a blank string
        // becomes null, and initCheckPoints then builds no rows.
        Long sampleLibId = StringUtils.isNotBlank(sampleLibParam) ? Long.valueOf(sampleLibParam) : null;
        initCheckPoints(taskId, sampleLibId);
        // 初始化附件
        initAttachments(taskId);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        IDataModel model = this.getModel();
        // index is the focused row and is used only for "checksuccess"; num is used only for
        // "allpass".
        int index = model.getEntryCurrentRowIndex(ENTRYENTITYCHECK);
        int num = this.getModel().getEntryEntity(ENTRYENTITYCHECK).size();
        IPageCache pageCache = this.getPageCache();
        switch (propName) {
            case "checksuccess":
                checkSuccessChanged(model, index, pageCache);
                break;
            case "allpass":
                allPassChanged(model, num);
                break;
            default:
                break;
        }
    }

    /**
     * 根据all_pass的勾选情况，统一设置分录行的勾选情况。
     *
     * @param model 设计器模型
     * @param num   分录行的数量
     */
    private void allPassChanged(IDataModel model, int num) {
        // Values are set in init mode, and the panel is refreshed explicitly with updateView after
        // endInit.
        model.beginInit();
        boolean allPass = (boolean) model.getValue("allpass");
        // 分录不为空时
        if (num > 0) {
            // Only rows whose box differs from allpass are flipped, so the count moves once per
            // real change. Example: 3 rows, 1 unticked, allpass ticked: only that row flips and
            // the count goes from 1 to 0.
            for (int i = 0; i < num; i++) {
                boolean checkSuccess = (boolean) model.getValue("checksuccess", i);
                if (checkSuccess != allPass) {
                    this.setCheckbox(model, i, "allpass");
                }
            }
            // 分录为空时
        } else {
            // With no rows there is nothing to flip, so only the labels follow allpass and the
            // cached count is left unchanged.
            if (allPass) {
                this.getView().setVisible(false, "nopasslabel");
                this.getView().setVisible(true, "allpasslabel");
            } else {
                this.getView().setVisible(false, "allpasslabel");
                this.getView().setVisible(true, "nopasslabel");
            }
        }
        model.endInit();
        this.getView().updateView("flexpanelapcheck");
    }

    /**
     * 判断当前行勾选情况，从而设置all_pass状态；
     *
     * @param model 设计器模型
     * @param index 当前分录行索引值
     * @param pageCache 页面缓存
     */
    private void checkSuccessChanged(IDataModel model, int index, IPageCache pageCache) {
        model.beginInit();
        this.setCheckbox(model, index, "checksuccess");
        // setCheckbox has already adjusted the count, so allpass is ticked only when it reaches 0.
        // Example: count 2, user ticks one row: count 1, allpass stays unticked.
        int noPassNum = Integer.parseInt(pageCache.get(NO_PASS_NUM));
        if (noPassNum == 0) {
            model.setValue("allpass", Boolean.TRUE);
        } else {
            model.setValue("allpass", Boolean.FALSE);
        }
        model.endInit();
        this.getView().updateView("flexpanelapcheck");
    }

    /**
     * 初始化点检明细
     *
     * @param taskId        任务实体id
     * @param sampleLibId   样本库id
     */
    public void initCheckPoints(Long taskId, Long sampleLibId) {
        // Rows are built only when a sample library id was given.
        if (StringUtils.isNotBlank(sampleLibId)) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            //获取质检标准
            DynamicObject qualitySchemeDb = SampleLibEntityUtil.getQualitySchemeByLibId(sampleLibId);
            // The scheme's "cpointentry" rows are the check points. If there are none, nothing
            // needs inspecting and the task is shown as all passed.
            DynamicObjectCollection checkPointCols = qualitySchemeDb.getDynamicObjectCollection("cpointentry");
            if (!CollectionUtils.isEmpty(checkPointCols)) {
                doInitCheckPoints(taskId, model, checkPointCols);
            } else {
                this.getView().setVisible(false, "nopasslabel");
                this.getView().setVisible(true, "allpasslabel");
                model.setValue("allpass", Boolean.TRUE);
            }
        }
    }

    /**
     * 初始化检查点时，更新勾选框状态、初始化检验信息
     *
     * @param taskId            任务实体id
     * @param model             设计器模型
     * @param checkPointCols    质检标准检查点集合
     */
    private void doInitCheckPoints(Long taskId, AbstractFormDataModel model, DynamicObjectCollection checkPointCols) {
        // 质检标准明细检查点id集合
        Set<Long> pointIds = new HashSet<>();
        // Distinct ids let the two bulk lookups below fetch each check point once.
        for (DynamicObject item : checkPointCols) {
            pointIds.add(item.getLong("checkpoint.id"));
        }
        // Only message records of the INSPECT type are considered.
        List<String> msgTypeList = Collections.singletonList(ApprovalMsgTypeEnum.INSPECT.getValue());
        // 本次任务中检验处理节点产生的审批信息记录（按创建时间asc排序），用于进行判断是否检查点质检合格
        Map<Long, DynamicObject> checkPointRecordMap = QualityMessageRecordEntityUtil
                .getCheckPointRecordColOrderByTime(pointIds, taskId, msgTypeList);
        // 检查点id：检查点实体
        Map<Long, DynamicObject> checkPointMap = SampleLibEntityUtil.getCheckPointMap(pointIds);
        // 用于界面控制勾选情况
        Set<Long> noPassPoint = new HashSet<>(8);

        // Values are collected per row index and all rows are created at once by
        // batchCreateNewEntryRow after the loop.
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < checkPointCols.size(); i++) {
            // checkPointMap must contain every id in the scheme, or the lookup below fails.
            long checkPointId = (long) checkPointCols.get(i).get("checkpoint.id");
            // 点检明细：填充检查点字段
            vs.set("point", checkPointId, i);
            //首先，根据点检标准定义质检也正确，设置即可
            boolean defCorrect = checkPointMap.get(checkPointId).getBoolean("defcorrect");
            // The default flag is applied first, and a message record below overrides it. Example:
            // defcorrect true but the record has ischeckok false: the row ends unticked and the
            // point is counted as not passed. If that record has no message rows, the default text
            // "质检合格" remains.
            if (defCorrect) {
                //质检合格勾选
                vs.set("checksuccess", Boolean.TRUE, i);
                //设置单据上质检信息
                vs.set("checkinfo", ResManager.loadKDString("质检合格", "TaskApprovalInspectHandlingPlugin_0", "fi-qitc-formplugin"), i);
                noPassPoint.remove(checkPointId);
            } else {
                // noPassPoint is a set of ids, so a check point listed twice in the scheme counts
                // once toward the not-passed total.
                noPassPoint.add(checkPointId);
            }

            // 点检明细：根据消息记录中的检验结果设置是否检验成功、检验信息
            DynamicObject checkRecordInfo = checkPointRecordMap.get(checkPointId);
            if (checkRecordInfo != null) {
                // 点检明细：填充是否检验成功字段
                if (checkRecordInfo.getBoolean("ischeckok")) {
                    vs.set("checksuccess", Boolean.TRUE, i);
                    noPassPoint.remove(checkPointId);
                } else {
                    vs.set("checksuccess", Boolean.FALSE, i);
                    noPassPoint.add(checkPointId);
                }
                // 点检明细：填充检验信息字段
                DynamicObjectCollection entities = checkRecordInfo.getDynamicObjectCollection("entryentity");
                if (!CollectionUtils.isEmpty(entities)) {
                    // Only the first message row's text is used as the check info.
                    vs.set("checkinfo", entities.get(0).getString("message"), i);
                }
            }
        }
        model.batchCreateNewEntryRow(ENTRYENTITYCHECK, vs);
        // Runs after the rows exist, so the labels, allpass and the cached count reflect the final
        // row states.
        this.updateAllPassLabel(model, noPassPoint);
    }

    /**
     * Shows exactly one of the two labels, sets allpass to match, and stores the set size as the
     * starting not-passed count.
     */
    private void updateAllPassLabel(AbstractFormDataModel model, Set<Long> noPassPoint) {
        if (CollectionUtils.isEmpty(noPassPoint)) {
            this.getView().setVisible(Boolean.FALSE, "nopasslabel");
            this.getView().setVisible(Boolean.TRUE, "allpasslabel");
            model.setValue("allpass", Boolean.TRUE);
        } else {
            this.getView().setVisible(Boolean.TRUE, "nopasslabel");
            this.getView().setVisible(Boolean.FALSE, "allpasslabel");
            model.setValue("allpass", Boolean.FALSE);
        }
        this.getPageCache().put(NO_PASS_NUM, String.valueOf(noPassPoint.size()));
    }

    /**
     * 判断当前行勾选状态，从而设置检验信息。
     * 1、当前行勾选情况，同检查点
     * 2、当前行勾选情况，取反时
     *
     * @param model 设计器模型
     * @param index 当前行索引
     * @param key   字段名称
     */
    private void setCheckbox(IDataModel model, int index, String key) {
        // key is either "checksuccess" (the row's own value) or "allpass" (the header value); that
        // value is written to the row at index.
        boolean isPass = (boolean) model.getValue(key);
        int noPassNum = Integer.parseInt(this.getPageCache().get(NO_PASS_NUM));
        if (isPass) {
            model.setValue("checksuccess", Boolean.TRUE, index);
            model.setValue("checkinfo", ResManager.loadKDString("质检合格", "TaskApprovalInspectHandlingPlugin_0", "fi-qitc-formplugin"), index);
            // A pass sets the standard check text and lowers the count; a fail clears the text and
            // raises it. Each call moves the count by exactly one, so callers invoke it only for
            // rows whose state changes.
            noPassNum--;
        } else {
            model.setValue("checksuccess", Boolean.FALSE, index);
            model.setValue("checkinfo", null, index);
            noPassNum++;
        }
        if (noPassNum > 0) {
            this.getView().setVisible(false, "allpasslabel");
            this.getView().setVisible(true, "nopasslabel");
        } else {
            this.getView().setVisible(false, "nopasslabel");
            this.getView().setVisible(true, "allpasslabel");
        }
        this.getPageCache().put(NO_PASS_NUM, String.valueOf(noPassNum));
    }

    /**
     * 公共：检测检验处理单据操作项
     *
     * @param args before do operation event args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Save and submit receive the same parameters.
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
            switch (operateKey) {
                case "inspect_save":
                    initOpParameterOption(source);
                    break;
                case "inspect_submit":
                    initOpParameterOption(source);
                    break;
            }
    }

    /**
     * 构建操作所需参数项到option中
     *
     * @param source 操作上下文对象
     */
    private void initOpParameterOption(AbstractOperate source) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long taskId = (Long) formShowParameter.getCustomParam("taskId");
        String personId = (String) formShowParameter.getCustomParam("personId");
        String sampleLibId = (String) formShowParameter.getCustomParam("sampleLibId");
        String pageId = this.getView().getPageId();
        // taskId is dereferenced here and so must be present; the other three values are passed
        // through as given, including null. pageId lets the operation refer back to this page.
        source.getOption().setVariableValue("taskId", taskId.toString());
        source.getOption().setVariableValue("personId", personId);
        source.getOption().setVariableValue("sampleLibId", sampleLibId);
        source.getOption().setVariableValue("pageId", pageId);
    }

    /**
     * 初始化附件
     */
    private void initAttachments(Long taskId) {
        IDataModel model = this.getModel();
        // Only INSPECT-type attachments of the task are loaded into "qcattachment".
        List<String> attachmentTypeList = Collections.singletonList(AttachmentTypeEnum.INSPECT.getValue());
        Object[] attachmentIds = AttachmentEntityUtil.getAttachmentIdList(taskId, attachmentTypeList);
        model.setValue("qcattachment", attachmentIds);
    }

}
