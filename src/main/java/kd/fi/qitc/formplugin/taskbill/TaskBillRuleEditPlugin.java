/*
 * Backs the edit form of a task bill rule, which is bound to one business bill and holds a field
 * mapping entry, a subject entry and a button configuration entry. Picking a bill in bindbill
 * hides bills already bound by any bfqc_taskbill record, copies the bill's number and name, points
 * the ORG mapping row at the bill's main organisation, clears the subject rows and reloads the
 * field combo and button rows from the bill's metadata. Page-cache flags carry state between
 * requests: whether the first pick may apply without asking, and whether a bill is being restored
 * after a cancelled switch. Subject rows are joined into the remark using a field-caption map
 * cached when the combo is built. Save is refused while another task bill binds the same business
 * bill.
 */
package kd.fi.qitc.formplugin.taskbill;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.qitc.common.enums.TaskBillFieldConfigEnum;
import kd.fi.qitc.formplugin.util.MetaDataUtil;

/**
 * 任务单描述规则编辑界面
 */
public class TaskBillRuleEditPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
    /**
     * 日志
     */
    private static final Log log = LogFactory.getLog(TaskBillRuleEditPlugin.class);
    /**
     * Callback id of the confirmation shown when the bound bill is replaced; confirmCallBack
     * matches on it to apply the new bill or restore the old one.
     */
    private static final String BIND_BILL_CHANGED = "bindBillChanged";
    /**
     * Page-cache key that holds "true" only from a cancelled switch until the property change
     * caused by restoring the old bill; isNeedShowConfirm resets it there.
     */
    private static final String BILL_CANCEL_CHANGED = "billCancelChanged";
    /**
     * Page-cache key set to "true" only in afterCreateNewData; an opened existing record has no
     * value, parseBoolean gives false, and its first bill change already asks for confirmation.
     */
    private static final String BILL_FIRST_CHANGED = "billFirstChanged";
    /**
     * Page-cache key for the JSON map from full field name to caption, written by createComboItems
     * and read by setNumber so the remark can be rebuilt in later requests.
     */
    private static final String CACHE_COMBO_ITEMS_MAP = "comboItemsMap";
    /**
     * Keys of the subject entry fields; a change to any of these three rebuilds the remark in
     * propertyChanged.
     */
    private static final String PRE_TEXT = "pretext";
    private static final String BILL_FIELD = "billfield";
    private static final String POST_TEXT = "posttext";
    /**
     * 按钮配置选项卡
     */
    private final String TABPAGE_BTN = "tabpage_btn";
    /**
     * 按钮配置分录
     */
    private final String ENTITY_SETTINGBTN = "entity_settingbtn";

    /**
     * Registers this plugin for the button click of sourcefieldname, handled in click, and for the
     * F7 list of bindbill, filtered in beforeF7Select.
     */
    @Override
    public void initialize() {
        super.initialize();
        //为弹框注册点击事件
        TextEdit source = this.getControl("sourcefieldname");
        source.addButtonClickListener(this);
        //为业务单据添加过滤事件
        BasedataEdit bindBill = this.getControl("bindbill");
        bindBill.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new record starts with one mapping row preset to the ORG key; afterBindData then
        // disables that row's combo, and setFieldMapEntry later fills it from the bill's main
        // organisation.
        IDataModel model = this.getModel();
        //默认填一行字段映射
        model.batchCreateNewEntryRow("entryentityfield", 1);
        //默认第一行是公司
        model.setValue("fieldconfiguration", TaskBillFieldConfigEnum.ORG.getFieldKey(), 0);
        //设置第一次修改单据标记为true
        this.getPageCache().put(BILL_FIRST_CHANGED, "true");
    }

    /**
     * 重新过滤业务单据编码，已经做过了的不能在选择了。
     *
     * @param evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Reached only for F7 controls registered in initialize, and only bindbill is handled.
        BasedataEdit edit = (BasedataEdit) evt.getSource();
        String fieldName = edit.getKey();
        //绑定业务单据字段
        if ("bindbill".equals(fieldName)) {
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // Filters added to this list narrow the rows shown in the F7 list.
            List<QFilter> f7Filters = formShowParameter.getListFilterParameter().getQFilters();
            //筛选所有的任务单业务单据
            DynamicObject[] currentBills = BusinessDataServiceHelper.load("bfqc_taskbill",
                    "name,number,bindbill.name,bindbill.number",
                    null);
            // With no task bill records, no filter is added and every bill is offered.
            if (currentBills != null && currentBills.length > 0) {
                Set<String> entityNumberSet = new HashSet<>(currentBills.length);
                for (DynamicObject taskBillDo : currentBills) {
                    String entityNumber = taskBillDo.getString("bindbill.number");
                    entityNumberSet.add(entityNumber);
                }
                QFilter numberFilter = new QFilter("number", "not in", entityNumberSet);
                f7Filters.add(numberFilter);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        IDataModel model = this.getModel();
        //业务单据弹出参数
        DynamicObject bindBill = (DynamicObject) model.getValue("bindbill");
        if (bindBill == null) {
            this.getView().showTipNotification(ResManager.loadKDString("单据没有录入。", "TaskBillRuleEditPlugin_1", "fi-qitc-formplugin", new Object[0]));
            return;
        }
        String entityNumber = bindBill.getString("number");
        String entityName = bindBill.getString("name");
        if ("sourcefieldname".equals(key)) {
            // The picker works on the field mapping row that is current now; closedCallBack later
            // writes the result into the row that is current when the picker closes.
            int selectedRow = model.getEntryCurrentRowIndex("entryentityfield");
            String fieldConfiguration = (String) model.getValue("fieldconfiguration", selectedRow);
            if (StringUtils.isEmpty(fieldConfiguration)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择任务字段名称。", "TaskBillRuleEditPlugin_2", "fi-qitc-formplugin", new Object[0]));
                return;
            }
            // The chosen task field configuration is passed along with the bill's number and name;
            // the result comes back through closedCallBack under the action id
            // sourcefieldnametree.
            MetaDataUtil.getBillRule(entityNumber, entityName, key, this, this.getView(), fieldConfiguration);
        }
    }

    /**
     * 为单据状态为新增或者修改等进行适配。
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        int rowCount = model.getEntryRowCount("entryentityfield");
        ComboEdit comboEdit = this.getControl("fieldconfiguration");
        // Every row whose configuration is ORG gets a disabled combo, so its mapping can only come
        // from setFieldMapEntry.
        for (int i = 0; i < rowCount; i++) {
            String fieldConfig = (String) model.getValue("fieldconfiguration", i);
            //默认第一行是公司，公司字段不能修改
            if (TaskBillFieldConfigEnum.ORG.getFieldKey().equals(fieldConfig)) {
                comboEdit.setEnable(null, false, i);
            }
        }
        //如果业务单据不为空
        DynamicObject bindBill = (DynamicObject) model.getValue("bindbill");
        if (bindBill != null) {
            String entityNumber = bindBill.getString("number");
            // Rebuilding the combo items for a loaded record also refills the cached caption map
            // that setNumber reads.
            this.setBillFieldComboEdit(entityNumber);
            // false keeps the saved button rows: rows for buttons the metadata no longer has are
            // removed and only new buttons are appended.
            this.setBillAttributeConfig(model, entityNumber, false);
        }
        //单据状态为非新增，则业务单编码只能读，不能修改。
        IFormView view = this.getView();
        OperationStatus operationStatus = view.getFormShowParameter().getStatus();
        // Any status other than add-new, such as edit or view, locks bindbill, so the bill can
        // only be chosen while the record is being created.
        if (operationStatus.getValue() != OperationStatus.ADDNEW.getValue()) {
            view.setEnable(Boolean.FALSE, "bindbill");
        }
    }

    /**
     * 主题配置删除行后重新生成主题描述
     *
     * @param e
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        IDataModel model = this.getModel();
        // Only deletions in the subject entry rebuild the remark; deleting field mapping rows
        // changes nothing here.
        if ("entryentitysubject".equals(e.getEntryProp().getName())) {
            this.setNumber(model);
        }
    }

    /**
     * 业务单据或主题配置变化时的处理
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();
        String propName = e.getProperty().getName();
        // Only the first change-set entry is read, which covers the single-value changes handled
        // below.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        if ("bindbill".equals(propName)) {
            //业务单据被清空时只记录日志
            if (newValue == null) {
                log.info(this.getClass() + ".propertyChanged: newValue为null");
                return;
            }
            String entityNumber = ((DynamicObject) newValue).getString("number");
            String entityName = ((DynamicObject) newValue).getString("name");
            BillEntityType dataEntityType = this.getDataEntityType(entityNumber);
            if (dataEntityType == null) {
                // Clearing the field raises propertyChanged again with a null new value, which
                // just logs at the null check above.
                model.setValue("bindbill", null);
                return;
            }
            MainOrgProp mainOrg = dataEntityType.getMainOrgProperty();
            String displayName = null;
            String name = null;
            // A bill with a main organisation supplies its display name and field name for the ORG
            // mapping row; without one both stay null and setFieldMapEntry clears that row.
            if (mainOrg != null) {
                displayName = mainOrg.getDisplayName().toString();
                name = mainOrg.getName();
            }
            this.isNeedShowConfirm(oldValue, displayName, name, entityNumber, entityName);
        } else if (PRE_TEXT.equals(propName)
                || BILL_FIELD.equals(propName)
                || POST_TEXT.equals(propName)) {
            this.setNumber(model);
        }
    }

    /**
     * 判断是否弹出确认框
     *
     * @param oldValue
     * @param displayName
     * @param name
     * @param entityNumber
     * @param entityName
     */
    private void isNeedShowConfirm(Object oldValue
            , String displayName
            , String name
            , String entityNumber
            , String entityName) {
        // For a new record, the first pick applies at once and turns the first-change flag off,
        // and each later pick asks for confirmation; a change made by restoring a cancelled switch
        // only resets the cancel flag.
        IPageCache pageCache = this.getPageCache();
        //是否第一次点击业务单据
        boolean billFirstChanged = Boolean.parseBoolean(pageCache.get(BILL_FIRST_CHANGED));
        //点击了取消按钮
        boolean cancelPropertyChanged = this.isCancelPropertyChanged();
        if (billFirstChanged) {
            //第一次从空修改绑定业务单据
            this.setModelByBindBill(displayName, name, entityNumber, entityName);
            //点击过业务单据入口时，值变化后将这个标识置为false后不能在触发这个条件了。
            pageCache.put(BILL_FIRST_CHANGED, "false");
        } else if (cancelPropertyChanged) {
            //点击过取消，又点击业务单据，恢复取消的标志
            pageCache.put(BILL_CANCEL_CHANGED, "false");
        } else {
            // The confirmation can carry only a string, so the values needed to apply or undo the
            // change travel as JSON and come back in confirmCallBack.
            Map<String, String> customValueMap = new HashMap<>(8);
            // Stays empty when the previous value was not a bill, for example after the field was
            // cleared; a cancel then sets bindbill back to null.
            String oldBindBill = "";
            if (oldValue instanceof DynamicObject) {
                oldBindBill = String.valueOf(((DynamicObject) oldValue).getPkValue());
            }
            customValueMap.put("oldBindBill", oldBindBill);
            customValueMap.put("displayName", displayName);
            customValueMap.put("name", name);
            customValueMap.put("entityNumber", entityNumber);
            customValueMap.put("entityName", entityName);
            //已经改过业务单据了，再一次改单据，需要弹出确认框。
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(BIND_BILL_CHANGED, this);
            String confirmTip = ResManager.loadKDString("单据切换，将清除所有任务信息，是否确认切换", "TaskBillRuleEditPlugin_5", "fi-qitc-formplugin", new Object[0]);
            String customValueJson = JSON.toJSONString(customValueMap);
            this.getView().showConfirm(confirmTip, null, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks, null, customValueJson);
        }
    }

    /**
     * 弹框返回
     *
     * @param e
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Null return data means the picker was closed without a choice, and the row is left as it
        // was.
        Object returnData = e.getReturnData();
        if (returnData == null) {
            return;
        }
        if ("sourcefieldnametree".equalsIgnoreCase(e.getActionId())) {
            // An empty returned map leaves the row unchanged; otherwise alias becomes the shown
            // name and key the stored field number.
            Map<String, String> ret = (Map<String, String>) returnData;
            if (ret.size() > 0) {
                IDataModel model = this.getModel();
                int currentRowfield = this.getModel().getEntryCurrentRowIndex("entryentityfield");
                model.setValue("sourcefieldname", ret.get("alias"), currentRowfield);
                model.setValue("sourcefieldnumber", ret.get("key"), currentRowfield);
            }
        }
    }

    /**
     * 点击保存前先检查是否有同一个源单据绑定不同的任务单
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only the save operation is checked; every other operation goes ahead.
        if ("save".equals(operateKey)) {
            Map<String, String> tipMaps = this.getSameBizBill();
            if (tipMaps == null || tipMaps.size() == 0) {
                return;
            }
            String sourceBillName = tipMaps.get("sourceBillName");
            String confirmMsg = this.buildBizSameConfirmMsg(sourceBillName);
            this.getView().showTipNotification(confirmMsg);
            // Cancelling the operation stops the save; the tip names the business bill that the
            // other task bill already binds.
            args.setCancel(true);
        }
    }

    /**
     * 回调
     *
     * @param event
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if (BIND_BILL_CHANGED.equals(event.getCallBackId())) {
            String customValueJson = event.getCustomVaule();
            // The JSON is the map built in isNeedShowConfirm; only Yes and Cancel are handled, so
            // any other result leaves the model as it is.
            Map customValueMap = JSON.parseObject(customValueJson, Map.class);
            if (event.getResult() == MessageBoxResult.Yes) {
                String displayName = (String) customValueMap.get("displayName");
                String name = (String) customValueMap.get("name");
                String entityNumber = (String) customValueMap.get("entityNumber");
                String entityName = (String) customValueMap.get("entityName");
                // Yes applies the new bill the same way as a first pick, wiping subject rows and
                // button rows.
                this.setModelByBindBill(displayName, name, entityNumber, entityName);
            } else if (event.getResult() == MessageBoxResult.Cancel) {
                //点击取消按钮，将bindbill设回原值
                String oldBindBill = (String) customValueMap.get("oldBindBill");
                // Restoring by primary key string lets the model reload the bill object; an empty
                // key restores the empty state. Only a restored bill comes back through
                // isNeedShowConfirm, which clears the cancel flag again, so only it sets the flag.
                if (StringUtils.isNotEmpty(oldBindBill)) {
                    this.getPageCache().put(BILL_CANCEL_CHANGED, "true");
                    this.getModel().setValue("bindbill", oldBindBill);
                } else {
                    this.getModel().setValue("bindbill", null);
                }
            }
        }
    }

    /**
     * 根据用户点击的业务单，设置主编码、名称、字段映射、主题配置和按钮配置
     *
     * @param displayName
     * @param name
     * @param entityNumber
     * @param entityName
     */
    private void setModelByBindBill(String displayName, String name, String entityNumber, String entityName) {
        IDataModel model = this.getModel();
        // The rule's own number and name are overwritten with the bill's, so a new pick replaces
        // whatever was typed there.
        model.setValue("number", entityNumber);
        model.setValue("name", entityName);
        this.setFieldMapEntry(model, displayName, name);
        this.setTaskSubjectEntry(model, entityNumber);
        // true deletes every button row first, so all metadata buttons come back as new rows
        // hidden by default.
        this.setBillAttributeConfig(model, entityNumber, true);
    }

    /**
     * 根据业务单据编码获取业务单据元数据，获取失败时给出友好的错误提示并返回null。
     *
     * @param entityNumber
     * @return
     */
    private BillEntityType getDataEntityType(String entityNumber) {
        BillEntityType entityType = null;
        try {
            // Any exception, including one from the cast when the metadata is not a
            // BillEntityType, is caught, and the method returns null.
            entityType = (BillEntityType) EntityMetadataCache.getDataEntityType(entityNumber);
        } catch (Exception e) {
            String message = e.getMessage();
            //错误提示
            String errorInfo = ResManager.loadKDString("请选择正确的模型类型：单据或基础资料。", "TaskBillRuleEditPlugin_4", "fi-qitc-formplugin", new Object[0]);
            //元数据不存在时提示单据不存在
            if (StringUtils.isNotEmpty(message)
                    && message.contains(ResManager.loadKDString("不存在", "TaskBillRuleEditPlugin_7", "fi-qitc-formplugin", new Object[0]))) {
                errorInfo = ResManager.loadKDString("单据不存在。", "TaskBillRuleEditPlugin_6", "fi-qitc-formplugin", new Object[0]);
            }
            // The tip and log are skipped while a cancelled switch is restoring the old bill, so
            // the user sees no second error for that change.
            if (!this.isCancelPropertyChanged()) {
                this.getView().showTipNotification(errorInfo);
                log.error(this.getClass() + ".getDataEntityType: " + e);
            }
        }
        return entityType;
    }

    /**
     * 是否点击了取消按钮。true为点过，false为没点
     *
     * @return
     */
    private boolean isCancelPropertyChanged() {
        // A missing or empty cache value counts as not cancelled.
        boolean cancelPropertyChanged = false;
        String cancelProStr = this.getPageCache().get(BILL_CANCEL_CHANGED);
        if (StringUtils.isNotEmpty(cancelProStr)) {
            cancelPropertyChanged = Boolean.parseBoolean(cancelProStr);
        }
        return cancelPropertyChanged;
    }

    /**
     * 修改字段映射，公司字段映射为主组织，其余字段清空
     *
     * @param model
     * @param displayName
     * @param name
     */
    private void setFieldMapEntry(IDataModel model, String displayName, String name) {
        // Rows and their configurations are kept; only their source fields change, so every
        // non-ORG mapping must be picked again for the new bill.
        int rowCount = model.getEntryRowCount("entryentityfield");
        for (int i = 0; i < rowCount; i++) {
            String fieldConfig = (String) model.getValue("fieldconfiguration", i);
            if (TaskBillFieldConfigEnum.ORG.getFieldKey().equals(fieldConfig)) {
                model.setValue("sourcefieldname", displayName, i);
                model.setValue("sourcefieldnumber", name, i);
            } else {
                model.setValue("sourcefieldname", null, i);
                model.setValue("sourcefieldnumber", null, i);
            }
        }
    }

    /**
     * 修改任务主题配置，删除所有配置信息，将业务单根据新的业务单据设置。
     *
     * @param model
     * @param entityNumber
     */
    private void setTaskSubjectEntry(IDataModel model, String entityNumber) {
        // Deleting the rows first makes setNumber see zero rows and clear the remark, and the
        // field combo is then rebuilt for the new bill.
        model.deleteEntryData("entryentitysubject");
        this.setNumber(model);
        this.setBillFieldComboEdit(entityNumber);
    }

    /**
     * 任务单的绑定的业务单据是唯一的，不允许绑定同一个
     */
    private Map<String, String> getSameBizBill() {
        // An empty map means no conflict; beforeDoOperation treats an empty map and null the same
        // way.
        Map<String, String> tipMaps = new HashMap<>(8);
        // With no bill bound there is nothing to compare, and save goes on to its own checks.
        if (this.getModel().getValue("bindbill") == null) {
            return tipMaps;
        }
        List<QFilter> qFilters = this.getSameBizBillFilters();
        // Any record matching the filters counts as a conflict, and its bound bill's name and
        // number are returned.
        DynamicObject sameBizBill = BusinessDataServiceHelper.loadSingle("bfqc_taskbill",
                "name,number,bindbill",
                qFilters.toArray(new QFilter[0]));
        if (sameBizBill != null) {
            String sourceBillName = sameBizBill.getString("bindbill.name");
            String sourceBillNumber = sameBizBill.getString("bindbill.number");
            tipMaps.put("sourceBillName", sourceBillName);
            tipMaps.put("sourceBillNumber", sourceBillNumber);
        }
        return tipMaps;
    }

    private List<QFilter> getSameBizBillFilters() {
        IDataModel dataModel = this.getModel();
        // getSameBizBill calls this only with a bill bound; the id is compared as a string
        // against the bindbill reference.
        String sourceBillId = ((DynamicObject) dataModel.getValue("bindbill")).getString("id");
        // An unsaved record has id 0 and nothing is excluded; a saved record excludes its own id
        // so that saving it again does not conflict with itself. For example, record 5 binding
        // bill 9 looks for id != 5 and bindbill = 9.
        Long bizBillId = (Long) dataModel.getValue("id");
        List<QFilter> qFilters = new ArrayList<>();
        if (bizBillId != 0L) {
            qFilters.add(new QFilter("id", "!=", bizBillId));
        }
        qFilters.add(new QFilter("bindbill", "=", sourceBillId));
        return qFilters;
    }

    private String buildBizSameConfirmMsg(String sourceBillName) {
        String template = ResManager.loadKDString("%s已绑定业务单据，请勿重复绑定。", "TaskBillRuleEditPlugin_3", "fi-qitc-formplugin", new Object[0]);
        // The bound bill's name replaces %s in the localised template.
        return String.format(template, sourceBillName);
    }

    /**
     * 业务单据改变时，重新设置单据字段下拉框的值。
     *
     * @param entityNumber
     */
    private void setBillFieldComboEdit(String entityNumber) {
        ComboEdit billFieldComboEdit = this.getControl(BILL_FIELD);
        // A null number empties the combo, so no field can be chosen in the subject rows.
        if (entityNumber != null) {
            List<ComboItem> comboItems = this.createComboItems(entityNumber);
            billFieldComboEdit.setComboItems(comboItems);
        } else {
            billFieldComboEdit.setComboItems(new ArrayList<>());
        }

    }

    /**
     * 构建ComboItem
     *
     * @param entityNumber
     * @return
     */
    private List<ComboItem> createComboItems(String entityNumber) {
        // Each filterable field of the bill becomes one combo item, with its full field name as
        // value and its full caption as label.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // 通过实体类型的元数据拿到单据字段
        EntityTypeUtil typeUtil = new EntityTypeUtil();
        List<FilterField> filterFields = typeUtil.getFilterFields(entityType, false);
        List<ComboItem> comboItems = new ArrayList<>(filterFields.size());
        Map<String, String> comboItemsMap = new HashMap<>(filterFields.size());
        String fullFieldName;
        LocaleString caption;
        for (FilterField filterField : filterFields) {
            caption = new LocaleString();
            caption.setLocaleValue(filterField.getFullFieldCaption());
            fullFieldName = filterField.getFullFieldName();
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(caption);
            comboItem.setValue(fullFieldName);
            comboItems.add(comboItem);
            // The same pairs go into a map that overwrites the cached one on each call, so
            // setNumber always resolves captions for the bill whose combo was built last.
            comboItemsMap.put(fullFieldName, caption.getLocaleValue());
        }
        this.getPageCache().put(CACHE_COMBO_ITEMS_MAP, SerializationUtils.toJsonString(comboItemsMap));
        return comboItems;
    }

    /**
     * 根据主题配置生成主题描述，写入备注
     *
     * @param model
     */
    private void setNumber(IDataModel model) {
        StringBuilder appendNumber = new StringBuilder();
        int size = model.getEntryRowCount("entryentitysubject");
        // With no subject rows the remark is cleared instead of set to an empty string.
        if (size == 0) {
            model.setValue("remark", null);
        } else {
            String comboItemsMapStr = this.getPageCache().get(CACHE_COMBO_ITEMS_MAP);
            Map<String, String> comboItemsMap = new HashMap<>();
            // Without a cached map no caption can be resolved, and rows contribute only their pre
            // and post text.
            if (comboItemsMapStr != null) {
                comboItemsMap = SerializationUtils.fromJsonString(comboItemsMapStr, Map.class);
            }
            for (int i = 0; i < size; i++) {
                StringBuffer appendItem = new StringBuffer();
                OrmLocaleValue preTextObj = (OrmLocaleValue) model.getValue(PRE_TEXT, i);
                String preText = preTextObj.toString();
                OrmLocaleValue postTextObj = (OrmLocaleValue) model.getValue(POST_TEXT, i);
                String postText = postTextObj.toString();
                if (StringUtils.isNotEmpty(preText)) {
                    appendItem.append(preText);
                }
                String fieldNumber = (String) model.getValue(BILL_FIELD, i);
                // A field value missing from the cached map adds nothing, so such a row keeps only
                // its pre and post text.
                String fieldName = comboItemsMap.get(fieldNumber);
                if (StringUtils.isNotEmpty(fieldName)) {
                    appendItem.append(fieldName);
                }
                if (StringUtils.isNotEmpty(postText)) {
                    appendItem.append(postText);
                }
                // Rows that yield no text are left out with no separator; for example, rows
                // ("Order ", amount field with caption Amount, "") and ("", none, "") and ("No.",
                // none, " end") give "Order Amount-No. end".
                if (StringUtils.isNotEmpty(appendItem.toString())) {
                    if (i == 0) {
                        appendNumber.append(appendItem);
                    } else {
                        appendNumber.append('-').append(appendItem);
                    }
                }
            }
            model.setValue("remark", appendNumber.toString());
        }
    }

    /**
     * 设置单据属性配置
     *
     * @param model
     * @param entityNumber
     * @param isChangeBindBill
     */
    private void setBillAttributeConfig(IDataModel model, String entityNumber, boolean isChangeBindBill) {
        //获取单据属性
        if (entityNumber != null) {
            // The existing rows are read only after this deletion, so after a bill change none
            // count as configured and every metadata button is added again.
            if (isChangeBindBill) {
                //更改业务单后删除按钮配置信息
                model.deleteEntryData(ENTITY_SETTINGBTN);
            }
            //以下为新增或者已选单据进入编辑页面基础按钮配置信息
            Map<String, Object> fieldInfoMap = new HashMap<>(16);
            Map<String, Object> btnInfoMap = new HashMap<>(16);
            Map<String, Object> labelInfoMap = new HashMap<>(16);
            // The call fills three maps from the bill's metadata, but only the button map is used
            // here.
            MetaDataUtil.fetchBillAttributeInfo(entityNumber, fieldInfoMap, btnInfoMap, labelInfoMap);
            Map<String, Object> billInfoSelectedMap = this.getBillInfoSelectedMap(model);
            this.setBillInfo(model, btnInfoMap, billInfoSelectedMap, ENTITY_SETTINGBTN, TABPAGE_BTN);
        } else {
            model.deleteEntryData(ENTITY_SETTINGBTN);
        }
    }

    /**
     * 获取已有的按钮配置，key值是按钮编码，value包括按钮编码、按钮名称、是否显示、操作编码和控件类型
     *
     * @param model
     * @return
     */
    private Map<String, Object> getBillInfoSelectedMap(IDataModel model) {
        // Keyed by button number, so a later row with the same number replaces the earlier one;
        // setBillInfo only tests the keys.
        Map<String, Object> billInfoSelectedMap = new HashMap<>(16);
        //从模型的按钮配置分录中获取已有的信息。
        DynamicObjectCollection entitySettingBtnDoList = model.getEntryEntity(ENTITY_SETTINGBTN);
        for (DynamicObject entitySettingBtnDo : entitySettingBtnDoList) {
            Map<String, Object> entitySettingBtnDoMap = new HashMap<>(8);
            String btnNumber = entitySettingBtnDo.getString("btnnumber");
            entitySettingBtnDoMap.put("btnnumber", btnNumber);
            entitySettingBtnDoMap.put("btnname", entitySettingBtnDo.getString("btnname"));
            entitySettingBtnDoMap.put("btnshow", entitySettingBtnDo.get("btnshow"));
            entitySettingBtnDoMap.put("opkey", entitySettingBtnDo.getString("opkey"));
            entitySettingBtnDoMap.put("ctrlaptype", entitySettingBtnDo.getString("ctrlaptype"));
            billInfoSelectedMap.put(btnNumber, entitySettingBtnDoMap);
        }
        return billInfoSelectedMap;
    }

    /**
     * 渲染元数据
     *
     * @param model
     * @param billInfoMap
     * @param billInfoSelectedMap
     * @param entityName
     * @param tabPageName
     */
    private void setBillInfo(IDataModel model, Map<String, Object> billInfoMap, Map<String, Object> billInfoSelectedMap, String entityName, String tabPageName) {
        // When the metadata has no buttons, the rows are left untouched and the button tab is
        // hidden.
        boolean isVisible = false;
        if (billInfoMap != null && billInfoMap.size() > 0) {
            isVisible = true;
            DynamicObjectCollection settingBtnClos = model.getEntryEntity(entityName);
            //删除元数据中已不存在的按钮行，倒序遍历避免删除后跳过行
            for (int i = settingBtnClos.size() - 1; i >= 0; i--) {
                DynamicObject entitySettingBtnDo = settingBtnClos.get(i);
                String ctrlApNumber = entitySettingBtnDo.getString("btnnumber");
                if (!billInfoMap.containsKey(ctrlApNumber)) {
                    model.deleteEntryRow(entityName, i);
                }
            }
            //新增键值对数据的行数据
            int row = settingBtnClos.size();
            for (Map.Entry<String, Object> ctrlApInfoEntry : billInfoMap.entrySet()) {
                String ctrlApNumber = ctrlApInfoEntry.getKey();
                boolean isShow = false;
                // Buttons that already have a row keep their saved settings, including whether
                // they are shown.
                if (!billInfoSelectedMap.containsKey(ctrlApNumber)) {
                    model.createNewEntryRow(entityName);
                    @SuppressWarnings("unchecked")
                    Map<String, String> info = (Map<String, String>) ctrlApInfoEntry.getValue();
                    String ctrlApName = info.get("ctrlapname");
                    model.setValue("btnnumber", ctrlApNumber, row);
                    model.setValue("btnname", ctrlApName, row);
                    // New buttons start hidden until the user switches them on.
                    model.setValue("btnshow", isShow, row);
                    model.setValue("opkey", info.get("opkey"), row);
                    model.setValue("ctrlaptype", info.get("ctrlaptype"), row);
                    row = row + 1;
                }
            }
        }
        this.getView().setVisible(isVisible, tabPageName);
    }
}
