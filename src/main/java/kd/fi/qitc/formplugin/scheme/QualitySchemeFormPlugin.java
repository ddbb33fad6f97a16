/*
 * Drives the sampling scheme edit form, whose bill entry rows each name a bill type and carry a
 * filter condition. A row click records the row index in the page cache. Clicking the condition
 * field then opens the bfqc_billfilter dialog for that row, and closedCallBack writes the returned
 * map back into the same row. Property changes switch ratio and sample size fields by sampling
 * mode and reset a row's condition when its bill changes. F7 pickers are narrowed by the header
 * org and by choices already made in other rows. Copy and import check the referenced group,
 * points, bills and orgs against current data.
 */
package kd.fi.qitc.formplugin.scheme;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.qitc.business.util.BosUtil;
import kd.fi.qitc.business.util.QualitySchemeUtil;

/**
 * 抽检方案表单插件
 */
public class QualitySchemeFormPlugin extends AbstractFormPlugin
    implements ClickListener, RowClickEventListener, BeforeF7SelectListener {

    /**
     * Base data entity of inspection points, used both for the org filter in the checkpoint picker
     * and for loading points after a copy.
     */
    private static final String INSPECT_POINT = "bfqc_inspectionpoint";

    /**
     * Page cache key holding the last clicked billentry row. click() reads it to know which row
     * the filter dialog is opened for.
     */
    private static final String curRow = "billentry#rowindex";
    /**
     * Page cache key holding the row that the filter dialog was opened for. closedCallBack() reads
     * it, since the dialog is non-modal and another row may be clicked while it is open.
     */
    private static final String conditionRow = "billcondition#rowindex";
    /**
     * Entry holding one checkpoint per row; its values are read to keep the checkpoint picker from
     * offering points already chosen.
     */
    private static final String POINT_ENTRY = "cpointentry";

  /**
     * 字段名称
     */
    private static final String INSPECTION_GROUP = "inspectiongroup";
    private static final String BILL_ENTRY = "billentry";
    private static final String BILL_CONDITION = "billcondition";
    private static final String CHECKPOINT = "checkpoint";
    private static final String MUL_SAMPLING_ORG = "mulsamplingorg";
    private static final String BILL = "bill";
    private static final String ORG = "org";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册监听
        AbstractGrid entryGrid = this.getControl(BILL_ENTRY);
        // Needed so entryRowClick can store the clicked row in curRow before the condition field
        // is clicked.
        entryGrid.addRowClickListener(this);

        TextEdit billConditionEdit = this.getControl(BILL_CONDITION);
        // Clicking the condition text field goes to click(), which opens the filter dialog.
        billConditionEdit.addClickListener(this);

        // 注册分录里面基础里面过滤监听
        final BasedataEdit inspectiongroup = this.getControl(INSPECTION_GROUP);
        // All four pickers share beforeF7Select, which switches on the property name.
        inspectiongroup.addBeforeF7SelectListener(this);
        final BasedataEdit checkpoint = this.getControl(CHECKPOINT);
        checkpoint.addBeforeF7SelectListener(this);
        final BasedataEdit mulsamplingorg = this.getControl(MUL_SAMPLING_ORG);
        mulsamplingorg.addBeforeF7SelectListener(this);
        final BasedataEdit bill = this.getControl(BILL);
        bill.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Applies the visibility and required flags for the stored sampling mode, since
        // propertyChanged does not fire on load.
        billEntryVisible(this.getModel().getValue("samplingmode"));
        // 分录没有数据创建分录
        DynamicObjectCollection billEntry = this.getModel().getEntryEntity(BILL_ENTRY);
        // Guarantees at least one bill row, so the grid is never shown empty.
        if (billEntry.isEmpty()) {
            this.getModel().createNewEntryRow(BILL_ENTRY);
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (BILL_CONDITION.equals(key)) {
            // Relies on entryRowClick having stored a row index first, because the cache holds the
            // index only as a string.
            int rowIndex = Integer.parseInt(this.getPageCache().get(curRow));
            DynamicObject bill = (DynamicObject) this.getModel().getValue(BILL, rowIndex);
            // A row without a bill has no entity number for the filter grid, so no dialog is
            // opened.
            if (bill != null) {
                String number = bill.getString("number");
                // The row is kept under a separate key because the dialog is non-modal and curRow
                // may change while it is open.
                this.getPageCache().put(conditionRow, rowIndex + "");
                openBillFilterF7(number, (String) this.getModel().getValue("billfilter", rowIndex));
            }
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        EntryGrid entryGrid = (EntryGrid) evt.getSource();
        // 分录单据行
        if (BILL_ENTRY.equals(entryGrid.getEntryKey())) {
            // The index is stored as a string because the page cache holds strings; click() parses
            // it back.
            this.getPageCache().put(curRow, evt.getRow() + "");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String name = e.getProperty().getName();
        final ChangeData[] changeSet = e.getChangeSet();
        // Only the first entry of the change set is read, so the row index refers to the first
        // changed row.
        final Object newValue = changeSet[0].getNewValue();
        final int rowIndex = changeSet[0].getRowIndex();
        if ("samplingmode".equals(name)) {
            // 抽检方式改变
            billEntryVisible(newValue);
        } else if (BILL_CONDITION.equals(name) && "".equals(newValue)) {
            // 单据条件数据清掉，连带过滤数据清除
            this.getModel().setValue("billfilter", null, rowIndex);
        } else if (BILL.equals(name)) {
            // 单据编码改变，清除单据条件
            // 开启编辑模式
            this.getModel().beginInit();
            this.getModel().setValue(BILL_CONDITION, "", rowIndex);
            this.getModel().setValue("billfilter", "", rowIndex);
            this.getModel().setValue("sampleratio", 1, rowIndex);
            this.getModel().setValue("samplesize", 1, rowIndex);
            // 结束编辑模式
            this.getModel().endInit();
            this.getView().updateView(BILL_ENTRY);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // 返回数据空，不处理
        if (closedCallBackEvent.getReturnData() == null) {
            // The dialog only returns data from its save button, so null means it was closed
            // without saving and the row keeps its values.
            return;
        }

        if (BILL_CONDITION.equals(closedCallBackEvent.getActionId())) {
            // 打开单据过滤条件返回单据条件数据
            int rowIndex = Integer.parseInt(this.getPageCache().get(conditionRow));

            Map<String, String> ret = (Map<String, String>) closedCallBackEvent.getReturnData();
            // 返回没有数据，清除单据条件
            if (ret.size() == 0) {
                // 单据条件数据清掉，连带过滤数据清除
                this.getModel().setValue(BILL_CONDITION, null, rowIndex);
                this.getModel().setValue("billfilter", null, rowIndex);
                return;
            }
            // 返回的有数据，设置过滤条件
            this.getModel().setValue(BILL_CONDITION, ret.get(BILL_CONDITION), rowIndex);
            this.getModel().setValue("billfilter", ret.get("billfilter"), rowIndex);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        final String name = evt.getProperty().getName();
        final ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        switch (name) {
            case INSPECTION_GROUP:
                // 组织数据获取
                // 过滤
                DynamicObject org = (DynamicObject) this.getModel().getValue(ORG);
                // Groups are limited to the header org; the header org must be filled or getLong
                // has nothing to read.
                QFilter orgFilter = new QFilter("org", "=", org.getLong("id"));
                showParameter.getListFilterParameter().setFilter(orgFilter);
                break;
            case CHECKPOINT:
                // 组织数据获取
                // 过滤
                org = (DynamicObject) this.getModel().getValue(ORG);
                // Starts from the base data filter for points visible to the header org, then
                // excludes points already picked in other rows, so one point cannot appear twice.
                orgFilter = BaseDataServiceHelper.getBaseDataFilter(INSPECT_POINT, org.getLong("id"));
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(POINT_ENTRY);
                if (entryEntity != null) {
                    // Rows with no point, or a point without a primary key, are skipped when
                    // collecting the ids to exclude.
                    final List<Object> pks = entryEntity.stream().map(e -> e.getDynamicObject(CHECKPOINT)).filter(e -> e != null && e.getPkValue() != null)
                            .map(DynamicObject::getPkValue).collect(Collectors.toList());
                    if (!pks.isEmpty()) {
                        orgFilter.and(new QFilter("id", "not in", pks));
                    }
                }
                showParameter.getListFilterParameter().setFilter(orgFilter);
                break;
            case MUL_SAMPLING_ORG:
                // 组织数据获取
                // 过滤
                org = (DynamicObject) this.getModel().getValue(ORG);
                // Sampling orgs may be the header org or any of its subordinates, as listed by
                // BosUtil.
                orgFilter = new QFilter("id", "in", BosUtil.getOrgIdWithSub(Collections.singletonList(org.getLong("id"))));
                showParameter.getListFilterParameter().setFilter(orgFilter);
                break;
            case BILL:
                // The offered bills are those bound by enabled task bills, minus bills already
                // present in any bill row. For example, if enabled task bills bind A, B and C and
                // the rows hold B, the picker offers A and C.
                final DynamicObjectCollection bindBillNumber =
                    QueryServiceHelper.query("bfqc_taskbill", "bindbill.number", new QFilter("enable", "=", "1").toArray());
                final List<String> registered =
                    bindBillNumber.stream().map(e -> e.getString("bindbill.number")).collect(Collectors.toList());
                final Set<String> added =
                    this.getModel().getEntryEntity(BILL_ENTRY).stream().filter(e -> e.getDynamicObject(BILL) != null)
                        .map(e -> e.getDynamicObject(BILL).getString("number")).collect(Collectors.toSet());
                registered.removeIf(added::contains);
                final QFilter formFilter = new QFilter("number", "in", registered);
                showParameter.getListFilterParameter().setFilter(formFilter);
                break;
            default:
                break;
        }
    }

    /**
     * 按抽检方式设置抽检比例、样本量的显示和必录
     *
     * @param samplingMode
     */
    private void billEntryVisible(Object samplingMode) {
        // A null mode leaves the current visibility and required flags as they are.
        if (samplingMode == null) {
            return;
        }
        // Ratio mode makes the ratio shown and required and the size hidden and optional; any
        // other mode does the reverse.
        boolean isRatio = QualitySchemeUtil.isRatioMode(samplingMode);
        ((FieldEdit)getControl("sampleratio")).setMustInput(isRatio);
        ((FieldEdit)getControl("samplesize")).setMustInput(!isRatio);
        getView().setVisible(isRatio, "sampleratio");
        getView().setVisible(!isRatio, "samplesize");
    }

    /**
     * 打开单据条件设置页面
     *
     * @param entityNumber
     * @param billFilter
     */
    private void openBillFilterF7(String entityNumber, String billFilter) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bfqc_billfilter");
        // Non-modal, so the form stays usable while the dialog is open, which is why the target
        // row is kept in conditionRow.
        showParameter.getOpenStyle().setShowType(ShowType.NonModal);
        showParameter.setCustomParam("billfilter", billFilter);
        showParameter.setCustomParam("number", entityNumber);
        // The action id BILL_CONDITION is what closedCallBack matches to handle this dialog's
        // result.
        CloseCallBack closeCallBack = new CloseCallBack(this, BILL_CONDITION);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.setCaption(ResManager.loadKDString("单据条件","QualityCheckSchemePlugin_0","fi-qitc-formplugin",new Object[]{}));
        getView().showForm(showParameter);
    }

    @Override
    public void afterCopyData(EventObject e) {
        // A copy may reference data disabled since the source was saved. Bills, then the group,
        // then points are checked against their current enable flags.
        IDataModel model = this.getModel();
        // ①单据的检查-绑定单据过滤已启用的单据：
        initBindBillCopy(model);
        //②检验组
        initInspectGroupCopy(model);
        //③检验点
        initInspectPointCopy(model);

    }

    /*
    -移除已禁用的检验点
     */
    private static void initInspectPointCopy(IDataModel model) {
        // Each row with a checkpoint loads that point by id, and rows whose point is disabled are
        // removed through the iterator.
        DynamicObjectCollection pointClos = (DynamicObjectCollection) model.getValue(POINT_ENTRY);
        if (!CollectionUtils.isEmpty(pointClos)) {
            Iterator<DynamicObject> iterator = pointClos.iterator();
            while (iterator.hasNext()) {
                DynamicObject pointClosDo = iterator.next();
                DynamicObject point = pointClosDo.getDynamicObject(CHECKPOINT);
                // A row with no point chosen has no point to check, and it stays.
                Long pointId = point == null ? null : point.getLong("id");
                if (pointId != null){
                    DynamicObject pointDo = BusinessDataServiceHelper.loadSingle(pointId, INSPECT_POINT);
                    boolean enable = pointDo.getBoolean("enable");
                    if (!enable) {
                        iterator.remove();
                    }
                }
            }
        }
    }
    /*
    -质检组已禁用时清空
     */
    private static void initInspectGroupCopy(IDataModel model) {
        // Assumes the copied scheme has an inspection group; a disabled group is cleared so the
        // user must pick another.
        DynamicObject inspectionGroup = (DynamicObject)model.getValue(INSPECTION_GROUP);
        Long groupId = inspectionGroup.getLong("id");
        DynamicObject groupDo =
                BusinessDataServiceHelper.loadSingle(groupId,"bfqc_inspectiongroup");
        boolean enable = groupDo.getBoolean("enable");
        if (!enable) {
            model.setValue(INSPECTION_GROUP,null);
        }
    }

    /*
    -移除已禁用的绑定单据
     */
    private static void initBindBillCopy( IDataModel model) {
        DynamicObjectCollection billClos = (DynamicObjectCollection) model.getValue(BILL_ENTRY);
        if (!CollectionUtils.isEmpty(billClos)) {
            Iterator<DynamicObject> iterator = billClos.iterator();
            while (iterator.hasNext()) {
                DynamicObject billDo = iterator.next();
                // The bill's "id" is compared with bindbill.number of task bills. The matching
                // task bill is loaded, and the row is removed when that task bill is disabled.
                String billNumber = billDo.getDynamicObject(BILL).getString("id");
                if (StringUtils.isNotEmpty(billNumber)) {
                    QFilter[] filter = {new QFilter("bindbill.number", "=", billNumber)};
                    DynamicObject taskBill =
                            QueryServiceHelper.queryOne("bfqc_taskbill", "id", filter);
                    DynamicObject taskBillDo =
                            BusinessDataServiceHelper.loadSingle(taskBill.get("id"),"bfqc_taskbill");
                    boolean enable = taskBillDo.getBoolean("enable");
                    if (!enable) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        // Source data is the row being imported as JSON objects, keyed by field name.
        Map<String, Object> qualityScheme = e.getSourceData();

        // 1.校验组织数据是否存在
        JSONObject org = (JSONObject)qualityScheme.get(ORG);
        // Without an org whose id is a Long, none of the checks below run and the row is imported
        // as given.
        if (null == org || !(org.get("id") instanceof Long)) {
            return;
        }
        long orgId = (Long)org.get("id");

        // 2.校验组织、质检组、编码不一致情况，如果组织下质检组的编码不一致，不允许导入
        JSONObject inspectionGroup = (JSONObject)qualityScheme.get(INSPECTION_GROUP);
        String groupNumber = (String)inspectionGroup.get("number");
        // The group is matched by number within the imported org, since group numbers are only
        // checked per org here.
        QFilter groupFilter = new QFilter("org", "=", orgId).and(new QFilter("number", "=", groupNumber));
        DynamicObject group = QueryServiceHelper.queryOne("bfqc_inspectiongroup", "id,enable", groupFilter.toArray());
        // Cancelling with a message rejects this row and names the org and group numbers.
        if (null == group) {
            e.setCancel(true);
            e.addCancelMessage(0, 0, String.format(ResManager.loadKDString("编码=%1$s的业务组织下，没有编码=%2$s的质检组。", "QualitySchemeImport_0", "fi-qitc-formplugin", new Object[]{}), org.get("number"), inspectionGroup.get("number")));
            return;
        }
        Object groupId = group.get("id");
        boolean enable = group.getBoolean("enable");
        if (!enable) {
            e.setCancel(true);
            e.addCancelMessage(0, 0, String.format(ResManager.loadKDString("编码=%1$s的业务组织下，编码=%2$s的质检组被禁用了。", "QualitySchemeImport_1", "fi-qitc-formplugin", new Object[]{}), org.get("number"), inspectionGroup.get("number")));
            return;
        }
        // 要重新绑定质检组
        inspectionGroup.put("id", groupId);

        // 3.校验抽检组织是否在组织及下级范围内，组织及下级的id缓存在页面缓存中
        String orgKey = orgId + "-cacheSubId";
        String orgSizeKey = orgId + "-cacheSubId-size";
        //从缓存中取值
        String orgCacheSubId = this.getPageCache().get(orgKey);
        // On a cache miss the org and its subordinates are fetched and stored comma-joined. For
        // example, ids 123 and 456 become "123,456", which the next line splits and parses back.
        if (orgCacheSubId == null) {
            List<Long> orgIdWithSub = BosUtil.getOrgIdWithSub(Collections.singletonList(orgId));
            // If no orgs are found, the sampling org check is skipped and the row is accepted.
            if (orgIdWithSub.isEmpty()) {
                return;
            }
            orgCacheSubId = orgIdWithSub.stream().map(l -> l + "").collect(Collectors.joining(","));
            this.getPageCache().put(orgKey, orgCacheSubId);
            this.getPageCache().put(orgSizeKey, orgIdWithSub.size() + "");
        }
        List<Long> orgWithSubIds = Arrays.stream(orgCacheSubId.split(",")).map(s -> Long.parseLong(s)).collect(Collectors.toList());

        // Org numbers are fetched because the imported sampling orgs are identified by number, not
        // id.
        DynamicObjectCollection numberDyn =
                QueryServiceHelper.query("bos_org", "number", new QFilter("id", "in", orgWithSubIds).toArray());

        List<String> numberList = numberDyn.stream().map(n -> n.getString("number")).collect(Collectors.toList());
        // Sampling org numbers arrive comma-separated, and every one must be among the allowed
        // numbers. For example, "O1,O2" against [O1, O2, O3] passes, while "O1,O9" cancels the
        // row.
        boolean containsAll =
                numberList.containsAll(Arrays.asList(((JSONObject)qualityScheme.get(MUL_SAMPLING_ORG)).get("number").toString().split(",")));
        if (!containsAll) {
            e.setCancel(true);
            e.addCancelMessage(0, 0, ResManager.loadKDString("抽检组织中存在非当前业务组织或其下级组织。", "QualitySchemeImport_2", "fi-qitc-formplugin", new Object[]{}));
            return;
        }
    }
}
