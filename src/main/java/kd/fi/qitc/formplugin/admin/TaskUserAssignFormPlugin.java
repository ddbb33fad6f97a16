/*
 * Builds a picker of enabled inspection group members for one business organisation, shows each
 * member's count of processing tasks, and hands the chosen people to the btn_ok operation. On new
 * data the bizOrg custom parameter drives initUserInfo. initUserInfo loads the groups, gathers
 * member ids, gets counts from getTaskProcessNumMap keyed by group id, underscore and person id,
 * and fills entryentity with one row per active member. When btn_ok runs, beforeDoOperation groups
 * the selected rows' user ids by group and writes them, with the task ids and operation from the
 * opener, into the operation variables. afterDoOperation then returns the operation's message to
 * the parent view.
 */
package kd.fi.qitc.formplugin.admin;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.qitc.common.enums.CommonEnableStatusEnum;
import kd.fi.qitc.common.enums.QualityTaskStatusEnum;

/**
 * 页面描述：任务人员分配
 */
public class TaskUserAssignFormPlugin extends AbstractFormPlugin {
    /**
     * Joins group id and person id into the count map key; the map is filled and read with this
     * same separator, so both sides must stay in step.
     */
    private static final String UNDERLINE = "_";

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The opener must pass bizOrg as a numeric string; a missing or non-numeric value makes
        // Long.valueOf throw before any row is loaded.
        Long bizOrg = Long.valueOf((String) formShowParameter.getCustomParam("bizOrg"));
        initUserInfo(bizOrg);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Only registers btn_ok for clicks; the assignment itself runs through the
        // beforeDoOperation and afterDoOperation hooks of this class.
        this.addClickListeners("btn_ok");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("btn_ok".equals(operateKey)) {
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            // taskIds and operation come from the form that opened this page and are only
            // forwarded into the operation variables below.
            List<Long> taskIds = (List<Long>) showParameter.getCustomParam("taskIds");
            String operation = (String) showParameter.getCustomParam("operation");
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            // With no row selected the tip is shown and the operation is cancelled, so it never
            // runs with an empty selection.
            if (selectRows.length == 0) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请选择任务分配人员。", "TaskUserAssignFormPlugin_0", "fi-qitc-formplugin"));
                args.setCancel(true);
                return;
            }
            // 按检验组归集所选人员ID，key为检验组ID
            Map<Long, List<String>> inspectorGroupMap = new HashMap<>(8);

            for (int row : selectRows) {
                // Rows are grouped by their group id, e.g. selected rows (g1,u1), (g1,u2), (g2,u1)
                // give {g1:[u1,u2], g2:[u1]}, so a person in two groups appears in both lists.
                Long userGroupId = ((DynamicObject) this.getModel().getValue("usergroup", row)).getLong("id");
                String userId = ((DynamicObject) this.getModel().getValue("usernum", row)).getString("id");
                List<String> userIdList = inspectorGroupMap.computeIfAbsent(userGroupId, e -> new ArrayList<>());
                userIdList.add(userId);
            }

            // Operation variables are set as strings, so the id list and the map are serialised to
            // JSON; inspectorLength counts selected rows, not distinct people.
            source.getOption().setVariableValue("taskIds", JSON.toJSONString(taskIds));
            source.getOption().setVariableValue("inspectorGroupMap", JSON.toJSONString(inspectorGroupMap));
            source.getOption().setVariableValue("inspectorLength", String.valueOf(selectRows.length));
            source.getOption().setVariableValue("operation", operation);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        if ("btn_ok".equals(operateKey)) {
            // The operation's message text is returned to the parent untouched, so the parent
            // receives whatever the operation put in it.
            String jsonString = operationResult.getMessage();
            this.getView().returnDataToParent(jsonString);
        }
    }

    /**
     * 初始化检验组人员信息。
     */
    private void initUserInfo(Long bizOrg) {
        // The cast gives access to batchCreateNewEntryRow, which fills the grid at the end of this
        // method.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();

        // 从检验分组表中获取检验组成员
        QFilter enableFilter = new QFilter("enable", "=", CommonEnableStatusEnum.ENABLE.getValue());
        // The loops below still check memberstatus on each entry, so only enabled members become
        // rows whatever entries a loaded group carries.
        QFilter memberStatusFilter = new QFilter("entryentity.memberstatus", "=", CommonEnableStatusEnum.ENABLE.getValue());
        QFilter orgFilter = new QFilter("org.id", "=", bizOrg);
        DynamicObject[] inspectionGroupDos = BusinessDataServiceHelper.load("bfqc_inspectiongroup",
                "id,name,entryentity.member,entryentity.memberstatus", new QFilter[] {enableFilter, memberStatusFilter, orgFilter});
        // A set, so a person who belongs to several groups is passed to the count query only once.
        Set<Long> userIdSet = new HashSet<>();
        if (inspectionGroupDos != null && inspectionGroupDos.length > 0) {
            for (int i = 0; i < inspectionGroupDos.length; i++) {
                DynamicObject inspectionGroupDo = inspectionGroupDos[i];
                DynamicObjectCollection inspectionGroupCols = inspectionGroupDo.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isNotEmpty(inspectionGroupCols)) {
                    for (DynamicObject userDo : inspectionGroupCols) {
                        if (userDo.getBoolean("memberstatus")) {
                            Long memberId = userDo.getLong("member.id");
                            userIdSet.add(memberId);
                        }
                    }
                }
            }
        }
        // Counts for all members come from one query made before the rows are built, so the second
        // pass only does map lookups.
        HashMap<String, Integer> taskProcessNumMap = getTaskProcessNumMap(userIdSet);

        // 组装表格信息
        TableValueSetter vs = new TableValueSetter(new String[0]);
        // Second pass over the same groups; row is a running index across all groups, so group A
        // with two active members fills rows 0 and 1 and group B's first member starts at row 2.
        if (inspectionGroupDos != null && inspectionGroupDos.length > 0) {
            int row = 0;
            for (int i = 0; i < inspectionGroupDos.length; i++) {
                DynamicObject inspectionGroupDo = inspectionGroupDos[i];
                Long userGroupId = inspectionGroupDo.getLong("id");
                DynamicObjectCollection inspectionGroupCols = inspectionGroupDo.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isNotEmpty(inspectionGroupCols)) {
                    for (int j = 0; j < inspectionGroupCols.size(); j++) {
                        DynamicObject userDo = inspectionGroupCols.get(j);
                        if (userDo.getBoolean("memberstatus")) {
                            Long memberId = userDo.getLong("member.id");
                            vs.set("usergroup", userGroupId, row);
                            vs.set("usernum", memberId, row);
                            // Key built the same way as in getTaskProcessNumMap, e.g. group 10 and
                            // member 20 give "10_20"; a member with no processing task in that
                            // group finds no entry and gets null.
                            Integer processNum = taskProcessNumMap.get(userGroupId + UNDERLINE + memberId);
                            vs.set("processnum", processNum, row);
                            row++;
                        }
                    }
                }
            }
        }

        // All rows are created in one batch, then the grid is refreshed so the client shows them.
        model.batchCreateNewEntryRow("entryentity", vs);
        this.getView().updateView("entryentity");
    }

    /**
     * 拿到人员正在执行的任务数量 key为：检验组ID+_+人员ID
     */
    private HashMap<String, Integer> getTaskProcessNumMap(Set<Long> userIdSet) {
        // With an empty or null id set no query runs and an empty map is returned, so every
        // processnum lookup in initUserInfo yields null.
        HashMap<String, Integer> taskProcessNumMap = new HashMap<>(16);
        if (CollectionUtils.isNotEmpty(userIdSet)) {
            // Only tasks of the collected people that sit at the processing step are counted.
            QFilter personFilter = new QFilter("personid", QCP.in, userIdSet);
            QFilter processStepFilter = new QFilter("processstep", QCP.equals, QualityTaskStatusEnum.PROCESSING.getValue());
            ORM orm = ORM.create();
            // Each (personid, inspectiongroup) pair becomes one row, and processnum is how many
            // processing tasks it has. The ordering has no effect on the map that is built from
            // it. Both data sets are closed when the map is built or a query fails.
            try (DataSet taskDS = orm.queryDataSet(this.getClass().getName() + ".query task", "bfqc_task",
                    "personid,inspectiongroup", new QFilter[] {personFilter, processStepFilter});
                 DataSet taskAfterGroupDS = taskDS.groupBy(new String[] {"personid", "inspectiongroup"}).count("processnum")
                         .finish().orderBy(new String[] {"processnum desc"})) {
                for (Row taskAfterOrderRow : taskAfterGroupDS) {
                    Long inspectionGroup = taskAfterOrderRow.getLong("inspectiongroup");
                    Long personId = taskAfterOrderRow.getLong("personid");
                    Integer processNum = taskAfterOrderRow.getInteger("processnum");
                    // The same person appears once per group they hold processing tasks in, since
                    // the key carries the group id as well.
                    taskProcessNumMap.put(inspectionGroup + UNDERLINE + personId, processNum);
                }
            }

        }
        return taskProcessNumMap;
    }
}
