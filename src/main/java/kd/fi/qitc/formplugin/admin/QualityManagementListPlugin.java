/*
 * Drives the quality-inspection task management list: it checks a group license before opening,
 * fixes the common filter bar's defaults once per page, and keeps the chosen process step and
 * business organization in the page cache. The cached process step decides which toolbar buttons
 * show, which time filter columns are dropped and which task-state combo items stay. A search
 * click removes the filter values that depend on the filter just changed, then prunes the columns
 * again. Assign and reassign open a modal user-assignment form whose close callback returns a JSON
 * summary, while instant assign gets the same summary from its operation result; both are shown to
 * the user before the list is refreshed and its selection cleared.
 */
package kd.fi.qitc.formplugin.admin;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterColumnSetFilterEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.fi.qitc.business.util.BosUtil;
import kd.fi.qitc.common.enums.QualityOperationEnum;
import kd.fi.qitc.common.enums.QualityTaskStatusEnum;
import kd.fi.qitc.common.enums.TaskPoolTypeEnum;
import kd.fi.qitc.common.util.QitcLicenseUtil;
import kd.fi.qitc.formplugin.approval.TaskApprovalHelper;
import kd.fi.qitc.formplugin.util.ParameterUtil;

/**
 * @Description: 质检任务 - 管理后台任务列表
 * 1 公共过滤栏
 * 2 待分配/ 处理中/ 已处理/
 */
@SuppressWarnings("unchecked")
public class QualityManagementListPlugin extends AbstractListPlugin {

    /**
     * 关闭打开任务列表
     */
    private static final String CLOSE_REFRESH_CALLBACK = "closeRefreshCallBack";
    /**
     * Common filter columns captured in filterContainerInit; rmvFilterByProcessStep removes
     * entries from this list and edits its combo items, and if init has not run on this instance
     * the list is empty and pruning does nothing.
     */
    private List<FilterColumn> listFilterColumns = new ArrayList<>();

    /**
     * The "customfilter" entries of the latest search click; each entry maps "FieldName" and
     * "Value" to lists, and only their first elements are read.
     */
    private List<Map<String,List<Object>>> customlist = null;
    /**
     * Page-cache key marking that first-time defaults were applied, so a later filter container
     * init does not reset the step or the cached organization.
     */
    private static final String INIT_FLAG = "QualityManagementListPlugin#init";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // Blocks opening unless the license check for the "bfqc_task" group passes.
        QitcLicenseUtil.checkGroupLicense(e, "bfqc_task");
    }

    /**
     * 设置过滤栏为简洁模式
     */
    @Override
    public void filterContainerSetFlat(SetFilterContainerFlatEvent args) {
        args.setNewFilter(false);
    }

    /**
     * 初始化设置查询面板
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 获取所有查询条件
        listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // 页面第一次才初始化
        if (null == getPageCache().get(INIT_FLAG)) {
            getPageCache().put(INIT_FLAG, "true");
            // Assumes both the "processstep" and "bizorg.name" columns exist; a missing column
            // would throw here.
            FilterColumn processStep = args.getFilterColumn("processstep");
            List<Object> defaultSteps = processStep.getDefaultValues();
            if (null == defaultSteps || defaultSteps.isEmpty()) {
                processStep.setDefaultValue(QualityTaskStatusEnum.TO_BE_ALLOCATED.getValue());
            }
            // Needs at least one default business organization; an empty default list makes get(0)
            // throw. The cached value is later passed to the assignment form.
            FilterColumn bizorg = args.getFilterColumn("bizorg.name");
            getPageCache().put("bizorg", String.valueOf(bizorg.getDefaultValues().get(0)));
            // The first default value, whether preset or just set above, becomes the cached step
            // that drives both button visibility and column pruning.
            String processValue = processStep.getDefaultValues().get(0).toString();
            getPageCache().put("processstep", processValue);
            setButtonState(processValue);
            rmvFilterByProcessStep();
        }

    }



    /**
     * 查询事件
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        SearchClickEvent searchClickEvent = args.getSearchClickEvent();
        Map<String, List<Map<String, List<Object>>>> map = searchClickEvent.getFilterValues();
        // Read before the null check, so customlist is updated even when no common filter changed.
        customlist = map.get("customfilter");
        if (null == currentCommonFilter) {
            // No common filter changed, so no cascade and no re-pruning happens.
            return;
        }
        // The changed filter decides which dependent filter values are dropped; each case removes
        // only the filters beneath it.
        String curFieldName = (String) currentCommonFilter.get("FieldName").get(0);
        //筛选项参数
        switch (curFieldName) {
            // A new business organization is cached first, then every organization-bound filter is
            // cleared so ids from the previous organization are not applied with the new one.
            case "bizorg.id":
                //选中项的参数
                for (Map<String, List<Object>> report : customlist) {
                    List<Object> listValue = report.get("Value");
                    List<Object> listFieldName = report.get("FieldName");
                    String fieldName = (String) listFieldName.get(0);
                    if ("bizorg.id".equals(fieldName)) {
                        getPageCache().put("bizorg", listValue.get(0).toString());
                    }
                }
                //重置业务组织之后，清空下属其他过滤项
                ((List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter")).removeIf(t -> t.get("FieldName").get(0).equals("org.id"));
                ((List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter")).removeIf(t -> t.get("FieldName").get(0).equals("taskbill.id"));
                ((List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter")).removeIf(t -> t.get("FieldName").get(0).equals("taskstate"));
                ((List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter")).removeIf(t -> t.get("FieldName").get(0).equals("samplelib.qualityscheme.id"));
                ((List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter")).removeIf(t -> t.get("FieldName").get(0).equals("samplelib.id"));
                break;
            // Changing the accounting organization keeps the business organization but drops the
            // task bill, state, scheme and sample library beneath it.
            case "org.id":
                //重置组织之后，清空下属方案选项以及质检对象
                ((List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter")).removeIf(t -> t.get("FieldName").get(0).equals("taskbill.id"));
                ((List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter")).removeIf(t -> t.get("FieldName").get(0).equals("taskstate"));
                ((List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter")).removeIf(t -> t.get("FieldName").get(0).equals("samplelib.qualityscheme.id"));
                ((List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter")).removeIf(t -> t.get("FieldName").get(0).equals("samplelib.id"));
                break;
            case "taskstate":
                //无需操作
                break;
            // Task states are specific to a step (see the prefix rule in rmvFilterByProcessStep),
            // so the state value is cleared whenever the step changes.
            case "processstep":
                //重置按钮状态
                //重置按钮之后，清空"状态"选项
                ((List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter")).removeIf(t -> t.get("FieldName").get(0).equals("taskstate"));
                for (Map<String, List<Object>> report : customlist) {
                    List<Object> listValue = report.get("Value");
                    List<Object> listFieldName = report.get("FieldName");
                    String fieldName = (String) listFieldName.get(0);
                    // An empty value leaves the cached step unchanged; any value other than
                    // PROCESSING or COMPLETED falls back to TO_BE_ALLOCATED, so the cache always
                    // holds one of the three steps.
                    if ("processstep".equals(fieldName) && !listValue.isEmpty()) {
                        String key = listValue.get(0).toString();
                        String processStep = QualityTaskStatusEnum.TO_BE_ALLOCATED.getValue();
                        if (QualityTaskStatusEnum.PROCESSING.getValue().equals(key)) {
                            processStep = QualityTaskStatusEnum.PROCESSING.getValue();
                        } else if (QualityTaskStatusEnum.COMPLETED.getValue().equals(key)) {
                            processStep = QualityTaskStatusEnum.COMPLETED.getValue();
                        }
                        getPageCache().put("processstep", processStep);
                    }
                }
                // Buttons follow the cached step, which also covers the case where no processstep
                // entry was found in customlist.
                setButtonState(getPageCache().get("processstep"));
                break;
                // A new quality scheme drops the sample library value, which belongs to a scheme.
                case "samplelib.qualityscheme.id":
                    //重置质检方案之后，清空"样本库"选项
                    ((List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter")).removeIf(t -> t.get("FieldName").get(0).equals("samplelib.id"));
                    break;
            default:
                break;
        }
        //按不同的操作状态移除无效的过滤值
        this.rmvFilterByProcessStep();
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        // 根据业务组织 ID 过滤质检方案
        if ("bfqc_qualityscheme".equals(args.getRefEntityId())) {
            List<Object> orgIds = this.getControlFilters().getFilter("bizorg.id");
            if (null != orgIds && !orgIds.isEmpty()) {
                // Ids arrive as objects and are parsed as Long; a non-numeric value throws
                // NumberFormatException.
                List<Long> orgIdList = orgIds.stream().map(p -> Long.parseLong(p.toString())).collect(Collectors.toList());
                args.addCustomQFilter(new QFilter("org", "in", orgIdList));
            }
        }
    }

    /**
     * 根据选择的按钮设置不同的按钮可见状态
     */
    private void setButtonState(String buttonState) {
        // Empty input falls back to TaskPoolTypeEnum.TO_BE_DIS; the branches below compare against
        // QualityTaskStatusEnum values, and when none matches no visibility changes.
        if (null == buttonState || buttonState.length() == 0) {
            buttonState = TaskPoolTypeEnum.TO_BE_DIS.getValue();
        }
        IFormView view = this.getView();
        if (buttonState.equals(QualityTaskStatusEnum.TO_BE_ALLOCATED.getValue())) {
            this.setToBeAllocatedButton(view);
        } else if (buttonState.equals(QualityTaskStatusEnum.PROCESSING.getValue())) {
            this.setProcessingButton(view);
        } else if (buttonState.equals(QualityTaskStatusEnum.COMPLETED.getValue())) {
            this.setCompletedButton(view);
        }
    }

    /**
     * 待分配按钮可见状态
     */
    private void setToBeAllocatedButton(IFormView view) {
        // Task trace, export, refresh and close are shown in all three states; only the assignment
        // and lifecycle buttons change.
        List<String> hideButtons = Arrays.asList("btnreassign", "btnsuspended", "btnrecycle");
        List<String> showButtons = Arrays.asList("btninstantassign", "btncancelrecycle", "btntasktrace", "btnderelict", "btnexport", "tblrefresh", "tblclose");
        // Each array is sized to its list, so toArray fills the given array directly.
        view.setVisible(Boolean.FALSE, hideButtons.toArray(new String[3]));
        view.setVisible(Boolean.TRUE, showButtons.toArray(new String[7]));
    }

    /**
     * 处理中按钮状态
     */
    private void setProcessingButton(IFormView view) {
        // While processing, reassign, suspend and recycle are offered, and assigning or abandoning
        // are hidden.
        List<String> hideButtons = Arrays.asList("btninstantassign", "btncancelrecycle", "btnderelict");
        List<String> showButtons = Arrays.asList("btnreassign", "btnsuspended", "btnrecycle", "btntasktrace", "btnexport", "tblrefresh", "tblclose");
        view.setVisible(Boolean.FALSE, hideButtons.toArray(new String[3]));
        view.setVisible(Boolean.TRUE, showButtons.toArray(new String[7]));
    }

    /**
     * 已处理按钮状态
     */
    private void setCompletedButton(IFormView view) {
        // Completed tasks allow no state-changing action, so all six action buttons are hidden.
        List<String> hideButtons = Arrays.asList("btninstantassign", "btnreassign", "btnsuspended", "btnrecycle", "btncancelrecycle", "btnderelict");
        List<String> showButtons = Arrays.asList("btntasktrace", "btnexport", "tblrefresh", "tblclose");
        view.setVisible(Boolean.FALSE, hideButtons.toArray(new String[6]));
        view.setVisible(Boolean.TRUE, showButtons.toArray(new String[4]));
    }


    /**
     * 根据不同的操作状态移除过滤值
     */
    private void rmvFilterByProcessStep() {
        String processstep = this.getPageCachePooltype();

        // An empty cache, before init has stored a step, is treated as TO_BE_ALLOCATED.
        if (StringUtils.isEmpty(processstep)) {
            processstep = QualityTaskStatusEnum.TO_BE_ALLOCATED.getValue();
        }

        // Columns to drop are collected by field name during the loop and removed only afterwards,
        // so the indexed loop never sees the list shrink. For example, PROCESSING drops createtime
        // and completiontime and keeps assigntime.
        Set<String> needRemoveCols = new HashSet<>(4);
        int size = listFilterColumns.size();
        for (int i = 0; i < size; i++) {
            CommonFilterColumn filterColumn = (CommonFilterColumn) listFilterColumns.get(i);
            if ("processstep".equals(filterColumn.getFieldName())) {
                //操作状态
                if (QualityTaskStatusEnum.TO_BE_ALLOCATED.getValue().equals(processstep)) {
                    //待分配：移除领取时间，完成时间
                    needRemoveCols.add("assigntime");
                    needRemoveCols.add("completiontime");
                } else if (QualityTaskStatusEnum.PROCESSING.getValue().equals(processstep)) {
                    //处理中：移除创建时间，完成时间
                    needRemoveCols.add("createtime");
                    needRemoveCols.add("completiontime");
                } else if (QualityTaskStatusEnum.COMPLETED.getValue().equals(processstep)) {
                    //已处理：移除创建时间，领取时间
                    needRemoveCols.add("createtime");
                    needRemoveCols.add("assigntime");
                }
                // 只保留与当前操作状态对应的任务状态选项
            } else if ("taskstate".equals(filterColumn.getFieldName())) {
                // A task state stays in the combo only when its value begins with the current
                // step's value; items removed here are not added back by this method.
                String prefix = processstep;
                filterColumn.getComboItems().removeIf(e -> !e.getValue().startsWith(prefix));
            }
        }
        if (!needRemoveCols.isEmpty()) {
            // Removes the time columns that do not apply to the current step.
            listFilterColumns.removeIf(o -> needRemoveCols.contains(o.getFieldName()));
        }
    }

    /**
     * 获取缓存的操作状态
     */
    private String getPageCachePooltype() {
        return getPageCache().get("processstep");
    }


    /**
     * 根据字段设置过滤参数
     *
     * @param args 过滤参数
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        String fieldName = args.getFieldName();
        // Only the common filter column event carries the values read below; other SetFilterEvent
        // kinds are ignored.
        if (!(args instanceof FilterColumnSetFilterEvent)) {
            return;
        }
        FilterColumnSetFilterEvent event = (FilterColumnSetFilterEvent) args;
        List<Object> sscids = event.getCommonFilterValue("bizorg.name");
        // The init value from ParameterUtil is used only while the bizorg.name column holds nothing.
        sscids = (List<Object>) Optional.ofNullable(sscids).filter(ids -> !ids.isEmpty()).orElseGet(() -> ParameterUtil.getInitValue(fieldName, "bizorg.id", this.getView()));
        // Quality schemes are limited to the single business organization (exact match on org).
        if ("samplelib.qualityscheme.name".equals(fieldName)) {
            QFilter orgFilter = this.filterColumnAddOrgFilter(sscids, "org", false);
            if (null != orgFilter) {
                args.addCustomQFilter(orgFilter);
            }
        } else if ("samplelib.number".equals(fieldName)) {
            QFilter orgFilter = this.filterColumnAddOrgFilter(sscids, "org", false);
            if (null != orgFilter) {
                args.addCustomQFilter(orgFilter);
            }
            List<Object> schemeIds = event.getCommonFilterValue("samplelib.qualityscheme.name");
            schemeIds = (List<Object>) Optional.ofNullable(schemeIds).filter(ids -> !ids.isEmpty()).orElseGet(() -> ParameterUtil.getInitValue(fieldName, "samplelib.qualityscheme.id", this.getView()));
            if (schemeIds != null && !schemeIds.isEmpty()) {
                // An empty-string entry ends the method without a scheme filter, so only the org
                // filter applies.
                Optional<Object> any = schemeIds.stream().filter(e -> "".equals(e)).findAny();
                if (any.isPresent()) {
                    return;
                }
                List<Long> longIds = schemeIds.stream().map(e -> Long.parseLong(e.toString())).collect(Collectors.toList());
                args.addCustomQFilter(new QFilter("qualityscheme", "in", longIds));
            }
        } else if ("org.name".equals(fieldName)) {
            QFilter orgFilter = this.filterColumnAddOrgFilter(sscids, "id", true);
            if (null != orgFilter) {
                args.addCustomQFilter(orgFilter);
            }
        }
    }

    /**
     * 根据业务组织获取组织多选过滤项
     *
     * @param sscids   业务组织ID
     * @param property 字段名称
     * @param withSub  是否包含下级组织
     * @return 组织多选过滤项
     */
    private QFilter filterColumnAddOrgFilter(List<Object> sscids, String property, boolean withSub) {
        // Returns null, meaning no filter, when there is no organization; callers add a filter
        // only when it is non-null.
        if (null == sscids || sscids.isEmpty()) {
            return null;
        }
        // Only the first id is used even if several are selected; a non-numeric value makes
        // Long.valueOf throw.
        String orgStr = sscids.get(0).toString();
        if (orgStr.isEmpty()) {
            return null;
        }
        Long orgId = Long.valueOf(orgStr);
        if (withSub) {
            return new QFilter(property, "in", BosUtil.getOrgIdWithSub(Collections.singletonList(orgId)));
        } else {
            return new QFilter(property, "=", orgId);
        }
    }

    /**
     * Clears the selection before refreshing so the next operation does not act on rows whose
     * state has changed.
     */
    private void refreshListAndClearSelect() {
        BillList list = this.getControl("billlistap");
        list.clearSelection();
        this.getView().updateView("billlistap");
    }

    /**
     * 任务轨迹
     */
    private void taskTrace() {
        ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();
        // Needs exactly one selected row; more than one shows a tip, and none does nothing.
        if (selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条任务。", "QualityManagementListPlugin_0", "fi-qitc-formplugin", new Object[0]));
        } else if (selectedRows.size() == 1){
            // 打开任务轨迹列表
            ListShowParameter parameterEdit = new ListShowParameter();
            parameterEdit.setBillFormId("bfqc_tasktracker");
            // Opens as a modal list F7 over the task tracker entity, sized 960 by 580.
            parameterEdit.setFormId("bos_listf7");
            StyleCss css = new StyleCss();
            css.setWidth("960");
            css.setHeight("580");
            parameterEdit.getOpenStyle().setInlineStyleCss(css);
            parameterEdit.getOpenStyle().setShowType(ShowType.Modal);
            // TaskTrace reads this "taskid" and casts it to Long, so the primary key must be a
            // Long.
            parameterEdit.setCustomParam("taskid", selectedRows.get(0).getPrimaryKeyValue());
            this.getView().showForm(parameterEdit);
        }
    }

    /**
     * 审批任务超链接
     * @param args 超链接事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Always cancels the default hyperlink handling; only the "name" column opens the approval
        // form.
        args.setCancel(true);
        if ("name".equals(fieldName)) {
            showFormApprovalTask();
        }
    }

    /**
     * 关闭表单事件处理
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // The action id tells callbacks apart: the approval form closes with
        // CLOSE_REFRESH_CALLBACK, while assign and reassign forms use their operation value, set
        // in selectedDisPerson.
        String actionId = e.getActionId();
        if (CLOSE_REFRESH_CALLBACK.equals(actionId)) {
            // 刷新列表数据
            this.refreshListAndClearSelect();
        } else if (QualityOperationEnum.TASK_ALLOCATION.getValue().equals(actionId)
            || QualityOperationEnum.REDISTRIBUTE.getValue().equals(actionId)) {
            // The assignment form returns the same JSON summary that instant assign puts in its
            // operation message.
            String jsonString = (String) e.getReturnData();

            // 提示信息
            showTipNotificationByAssign(jsonString);

            // 刷新列表
            this.refreshListAndClearSelect();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();
        // The business organization cached at init or by the last bizorg search is passed to the
        // assignment form.
        String bizOrg = getPageCache().get("bizorg");
        switch (operateKey) {
            case "instantassign":
                // 收集选中任务ID传给操作
                Map<Long, Integer> selectedTasks = new HashMap<>(8);
                for (ListSelectedRow selectedRow : selectedRows) {
                    selectedTasks.put((Long) selectedRow.getPrimaryKeyValue(), selectedRow.getRowKey());
                }
                // The ids go to the operation as a JSON array in the "taskIds" option variable.
                source.getOption().setVariableValue("taskIds", JSON.toJSONString(selectedTasks.keySet()));
                break;
            case "taskassign":
                // Opens the assignment form; the result is handled when that form closes.
                this.selectedDisPerson(bizOrg, QualityOperationEnum.TASK_ALLOCATION.getValue(), selectedRows);
                break;
            case "reassign":
                this.selectedDisPerson(bizOrg, QualityOperationEnum.REDISTRIBUTE.getValue(), selectedRows);
                break;
            case "tasktracker":
                taskTrace();
                break;
            default:
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            // These five keys fall through to one refresh, since they only change task state.
            case "suspended":
                //暂停
            case "cancelsuspended":
                //取消暂停
            case "recycle":
                //回收
            case "cancelrecycle":
                //取消回收
            case "derelict":
                //废弃
                this.refreshListAndClearSelect();
                break;
            case "instantassign": {
                OperationResult operationResult = args.getOperationResult();
                // The operation message carries the JSON assignment summary, not plain text.
                String jsonString = operationResult.getMessage();
                // 提示信息
                showTipNotificationByAssign(jsonString);
                // 刷新列表
                this.refreshListAndClearSelect();
                break;
            }
            case "taskassign":
                //任务分配
            case "reassign":
                //任务重新指派
                //交给返回值里处理
                break;
            default:
        }
    }

    /**
     * 根据分派返回信息决定提示哪种信息
     * @param jsonString 返回的任务处理结果json
     */
    private void showTipNotificationByAssign(String jsonString) {
        // Null or empty JSON shows nothing.
        if (StringUtils.isNotEmpty(jsonString)) {
            Map<String, Object> returnDataMap = JSON.parseObject(jsonString, Map.class);
            // The counts are unboxed in the comparison below, so a missing key throws
            // NullPointerException.
            Integer totalTaskCount = (Integer) returnDataMap.get("totalTaskCount");
            Integer totalSuccessCount = (Integer) returnDataMap.get("totalSuccessCount");
            String digest = (String) returnDataMap.get("digest");
            String errorMsg = (String) returnDataMap.get("errorMsg");

            // A single task that failed gets a short tip, with a default text when errorMsg is
            // empty; any other result, such as 3 tasks with 2 successes, gets a confirm box with
            // the digest as message, errorMsg as detail and one relabelled OK button.
            if (totalTaskCount == 1 && totalSuccessCount == 0) {
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = ResManager.loadKDString("分配失败，请检查质检组或质检员是否被禁用。", "QualityManagementListPlugin_1", "fi-qitc-formplugin", new Object[0]);
                }
                this.getView().showTipNotification(errorMsg);
            } else {
                Map<Integer, String> btnNameMaps = new HashMap<>(8);
                btnNameMaps.put(MessageBoxResult.OK.getValue(), ResManager.loadKDString("我知道了", "QualityManagementListPlugin_2", "fi-qitc-formplugin", new Object[0]));
                this.getView().showConfirm(digest, errorMsg, MessageBoxOptions.OK, ConfirmTypes.Save, null, btnNameMaps);
            }
        }
    }

    /**
     * 审批任务界面
     */
    private void showFormApprovalTask() {
        BillList list = this.getControl("billlistap");
        // The clicked row is the current selected row; without one only a tip is shown.
        ListSelectedRow selectedRowInfo = list.getCurrentSelectedRowInfo();
        if (selectedRowInfo == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条任务。", "QualityManagementListPlugin_0", "fi-qitc-formplugin", new Object[0]));
            return;
        }
        Long taskId = Long.parseLong(String.valueOf(selectedRowInfo.getPrimaryKeyValue()));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The "pageSource" parameter this list was opened with is passed on to the approval form
        // unchanged.
        String pageSource = (String) formShowParameter.getCustomParam("pageSource");
        // Closing the approval form triggers closedCallBack with CLOSE_REFRESH_CALLBACK, which
        // refreshes the list.
        CloseCallBack closeCallBack = new CloseCallBack(this, CLOSE_REFRESH_CALLBACK);
        TaskApprovalHelper.showFormToTaskApproval(this.getView(), taskId, closeCallBack, pageSource);
    }

    /**
     * 打开"任务分配\重新指派"页面
     *
     * @param bizOrg 业务组织
     */
    private void selectedDisPerson(String bizOrg, String operation, ListSelectedRowCollection selectedRows) {
        // A map keyed by primary key removes duplicate task ids before they are sent as a list.
        Map<Long, Integer> selectedTasks = new HashMap<>(8);
        for (ListSelectedRow selectedRow : selectedRows) {
            selectedTasks.put((Long) selectedRow.getPrimaryKeyValue(), selectedRow.getRowKey());
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("bizOrg", bizOrg);
        showParameter.setCustomParam("operation", operation);
        showParameter.setCustomParam("taskIds", new ArrayList<>(selectedTasks.keySet()));
        showParameter.setFormId("bfqc_userassign");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The operation value is also the callback action id, which closedCallBack matches to show
        // the result and refresh.
        CloseCallBack closeCallBack = new CloseCallBack(this, operation);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

}
