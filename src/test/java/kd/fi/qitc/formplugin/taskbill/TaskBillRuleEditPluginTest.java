/*
 * Drives the task bill edit form: binding a bill, confirming a change of bill, tips for bills that
 * cannot be read, the subject remark, the source field picker, duplicate-bind refusal and
 * reopening in edit. Binding a bill fills the number, name, org mapping row, billfield combo and
 * button settings from the bill's metadata and form layout. The @Before stores pur_order,
 * registers its metadata and registers a form layout with toolbars, so the button entry has items
 * to list. registerPurOrder is static and is reused by the property tree test.
 */
package kd.fi.qitc.formplugin.taskbill;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.ComboEdit;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.Store;
import kd.fi.qitc.formplugin.HostTestSupport;

public class TaskBillRuleEditPluginTest extends HostTestSupport {
    /**
     * Expected billfield items for pur_order: the top-level fields with their captions; the id
     * field and both entries are absent.
     */
    static final String COMBO = "[billno:单据编号, org:采购组织, supplier:供应商]";
    /**
     * Reset before each test to the stored pur_order entity object.
     */
    private DynamicObject pur;

    @Before
    public void bills() {
        pur = Store.add("bos_entityobject", "id", "pur_order", "number", "pur_order", "name", "采购订单");
        registerPurOrder();
        // Layout: tbmain holds save (operation save), more with a submit dropdown item, and hidden
        // del; toolbar tbx sits inside hidden panel hidepanel and holds audit.
        BarItemAp save = new BarItemAp("b1", "bar_save", "保存", "tb");
        save.setOperationKey("save");
        BarItemAp more = new BarItemAp("b2", "bar_more", "更多", "tb");
        more.getDropdownItems().add(new DropdownItem("bar_submit", "提交", "submit"));
        BarItemAp del = new BarItemAp("b3", "bar_del", "删除", "tb");
        del.setHidden(true);
        ControlAp<?> panel = new ControlAp<>("hp", "hidepanel", "隐藏面板", null);
        panel.setHidden(true);
        // Expected buttons are bar_more, bar_save and bar_submit, keyed "tbmain.<key>": del is
        // hidden, audit sits under a hidden panel, and the dropdown item takes its toolbar prefix.
        MetadataDao.register(new FormMetadata("f1", "pur_order").addItems(new ControlAp<>("tb", "tbmain", "主工具栏", null),
                save, more, del, panel, new ControlAp<>("tb2", "tbx", "副工具栏", "hp"), new BarItemAp("b4", "bar_audit", "审核", "tb2")));
    }

    /** pur_order: billno, main org, supplier (bd_supplier), an entry with an org and one without. */
    static void registerPurOrder() {
        // Org type with a name; supplier with a name and a createorg reference to org, the nested
        // reference the tree expands on demand.
        MainEntityType org = new MainEntityType("bos_org");
        org.addProperty(simple("name", "名称"));
        MainEntityType supplier = new MainEntityType("bd_supplier");
        supplier.addProperty(simple("name", "名称"));
        supplier.addProperty(caption(new OrgProp("createorg", org), "创建组织"));
        // entryentity has an org field, deliverorg, and costentry has none, which the org-mode
        // tree test relies on.
        EntryType entry = new EntryType("entryentity");
        entry.setDisplayName(new LocaleString("物料明细"));
        entry.addProperty(simple("qty", "数量"));
        entry.addProperty(caption(new OrgProp("deliverorg", org), "收货组织"));
        EntryType cost = new EntryType("costentry");
        cost.setDisplayName(new LocaleString("费用"));
        cost.addProperty(simple("amount", "金额"));
        BillEntityType bill = new BillEntityType("pur_order");
        // The key field id is not a billfield choice.
        bill.addProperty(new PKFieldProp("id", Long.class));
        bill.addProperty(simple("billno", "单据编号"));
        bill.addProperty(caption(new MainOrgProp("org", org), "采购组织"));
        bill.addProperty(caption(new DynamicComplexProperty("supplier", supplier), "供应商"));
        bill.addProperty(new EntryProp("entryentity", entry));
        bill.addProperty(new EntryProp("costentry", cost));
        // org and supplier are registered as well, so the tree can expand references into them.
        EntityMetadataCache.register(org);
        EntityMetadataCache.register(supplier);
        EntityMetadataCache.register(bill);
    }

    private static DynamicProperty simple(String name, String caption) {
        return caption(new DynamicSimpleProperty(name, String.class, null), caption);
    }

    private static DynamicProperty caption(DynamicProperty p, String caption) {
        p.setDisplayName(new LocaleString(caption));
        return p;
    }

    /**
     * Opens a stored task bill by primary key in EDIT status without going through a list.
     */
    private static FormView openEdit(Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("bfqc_taskbill");
        p.setStatus(OperationStatus.EDIT);
        p.setPkId(pk);
        return FormView.open(p);
    }

    /**
     * Renders the combo items as value:caption in combo order.
     */
    private static String combo(FormView v) {
        return ((ComboEdit) v.getControl("billfield")).getComboItems().stream()
                .map(i -> i.getValue() + ":" + i.getCaption()).collect(Collectors.toList()).toString();
    }

    /**
     * Sorted by btnnumber, each value is btnname|opkey|ctrlaptype|btnshow, where an unset field
     * prints as null.
     */
    private static String btns(FormView v) {
        Map<String, String> m = new TreeMap<>();
        for (DynamicObject r : v.getModel().getEntryEntity("entity_settingbtn")) {
            m.put(r.getString("btnnumber"), r.get("btnname") + "|" + r.get("opkey") + "|" + r.get("ctrlaptype") + "|" + r.get("btnshow"));
        }
        return m.toString();
    }

    @Test
    public void newTaskBillHasOneOrgMappingRow() {
        AbstractFormDataModel m = openForm("bfqc_taskbill").getModel();
        // The single default row maps org.
        assertEquals(1, m.getEntryRowCount("entryentityfield"));
        assertEquals("org", m.getValue("fieldconfiguration", 0));
    }

    /** The F7 registered in initialize leaves out bound bills, and offers all while none is bound. */
    @Test
    public void bindbillF7LeavesOutBoundBills() {
        DynamicObject sal = Store.add("bos_entityobject", "id", "sal_order", "number", "sal_order", "name", "销售订单");
        FormView v = openForm("bfqc_taskbill");
        // Both bills are offered first; once a task bill binding sal_order is stored, the same
        // view's F7 leaves it out without reopening.
        assertEquals(Arrays.asList("pur_order", "sal_order"), ids(v.f7("bindbill")));
        Store.add("bfqc_taskbill", "number", "sal_order", "bindbill", sal);
        assertEquals(Arrays.asList("pur_order"), ids(v.f7("bindbill")));
    }

    @Test
    public void bindingTheFirstBillFillsTheTaskBill() {
        FormView v = openForm("bfqc_taskbill");
        AbstractFormDataModel m = v.getModel();
        m.createNewEntryRow("entryentityfield");
        // A second mapping row holds old source values, which binding clears.
        v.setValue("sourcefieldname", "旧", 1);
        v.setValue("sourcefieldnumber", "old", 1);
        m.createNewEntryRow("entryentitysubject");
        // A lone row with pretext A already yields remark A.
        v.setValue("pretext", "A", 0);
        assertEquals("A", m.getValue("remark"));
        // The first binding asks nothing.
        m.setValue("bindbill", "pur_order");
        assertNull(v.getConfirm());
        assertEquals("pur_order", m.getValue("number"));
        assertEquals("采购订单", m.getValue("name"));
        // Row 0 gets the main org's caption and key.
        assertEquals("采购组织", m.getValue("sourcefieldname", 0));
        assertEquals("org", m.getValue("sourcefieldnumber", 0));
        assertNull(m.getValue("sourcefieldname", 1));
        assertNull(m.getValue("sourcefieldnumber", 1));
        // Binding empties the subject rows, which also clears the remark.
        assertEquals(0, m.getEntryRowCount("entryentitysubject"));
        assertNull(m.getValue("remark"));
        assertEquals(COMBO, combo(v));
        assertEquals("{tbmain.bar_more=主工具栏.更多|null|BarItemAp|false, tbmain.bar_save=主工具栏.保存|save|BarItemAp|false, "
                + "tbmain.bar_submit=主工具栏.提交|submit|BarItemAp|false}", btns(v));
        // With buttons listed, the button tab shows.
        assertEquals(Boolean.TRUE, v.isVisible("tabpage_btn"));
    }

    /** A later change asks first: yes applies it, cancel restores the old bill silently, the next change asks again. */
    @Test
    public void changingTheBoundBillAsksToConfirm() {
        Store.add("bos_entityobject", "id", "sal_order", "number", "sal_order", "name", "销售订单");
        // An empty bill type for sal_order, so switching gives an empty combo, no buttons and a
        // hidden tab.
        EntityMetadataCache.register(new BillEntityType("sal_order"));
        FormView v = openForm("bfqc_taskbill");
        AbstractFormDataModel m = v.getModel();
        m.setValue("bindbill", "pur_order");
        // The change waits for an answer; the number stays pur_order until then.
        m.setValue("bindbill", "sal_order");
        assertNotNull(v.getConfirm());
        assertEquals("pur_order", m.getValue("number"));
        v.answerConfirm(MessageBoxResult.Yes);
        assertEquals("sal_order", m.getValue("number"));
        assertEquals("销售订单", m.getValue("name"));
        assertNull(m.getValue("sourcefieldnumber", 0));
        assertEquals("[]", combo(v));
        assertEquals("{}", btns(v));
        assertEquals(Boolean.FALSE, v.isVisible("tabpage_btn"));
        m.setValue("bindbill", "pur_order");
        // Cancel restores sal_order with no further confirm and no tip.
        v.answerConfirm(MessageBoxResult.Cancel);
        assertNull(v.getConfirm());
        assertEquals("sal_order", ((DynamicObject) m.getValue("bindbill")).getPkValue());
        assertEquals("sal_order", m.getValue("number"));
        m.setValue("bindbill", "pur_order");
        assertNotNull(v.getConfirm());
        assertTrue(v.getTips().isEmpty());
        v.answerConfirm(MessageBoxResult.Cancel);
        // Clearing to null asks for no answer, and the cancel below restores null, not sal_order,
        // so the null was applied.
        m.setValue("bindbill", null);
        m.setValue("bindbill", "pur_order");
        v.answerConfirm(MessageBoxResult.Cancel);
        assertNull(m.getValue("bindbill"));
        m.setValue("bindbill", "pur_order");
        assertNotNull(v.getConfirm());
    }

    /** A bill without metadata, and an entity that is not a bill, show their tips and are cleared. */
    @Test
    public void unreadableBillsShowTheirTipAndAreCleared() {
        Store.add("bos_entityobject", "id", "xx_bill", "number", "xx_bill", "name", "无元数据");
        Store.add("bos_entityobject", "id", "bd_supplier", "number", "bd_supplier", "name", "供应商");
        FormView v = openForm("bfqc_taskbill");
        AbstractFormDataModel m = v.getModel();
        // xx_bill has no registered metadata and bd_supplier is not a bill type, so each is
        // cleared with its own tip.
        m.setValue("bindbill", "xx_bill");
        assertNull(m.getValue("bindbill"));
        m.setValue("bindbill", "bd_supplier");
        assertNull(m.getValue("bindbill"));
        assertNull(m.getValue("number"));
        assertEquals(Arrays.asList("单据不存在。", "请选择正确的模型类型：单据或基础资料。"), v.getTips());
    }

    @Test
    public void subjectRemarkJoinsRowsAndIsRebuiltAfterDelete() {
        FormView v = openForm("bfqc_taskbill");
        AbstractFormDataModel m = v.getModel();
        m.setValue("bindbill", "pur_order");
        // Each row's text is pretext + field caption + posttext, and rows are joined with "-":
        // "P供应商", "Q", "单据编号" give "P供应商-Q-单据编号".
        m.batchCreateNewEntryRow("entryentitysubject", 3);
        v.setValue("pretext", "P", 0);
        v.setValue("billfield", "supplier", 0);
        v.setValue("posttext", "Q", 1);
        v.setValue("billfield", "billno", 2);
        assertEquals("P供应商-Q-单据编号", m.getValue("remark"));
        // Deleting a row rebuilds the remark from the rows left; deleting all sets it to null.
        m.deleteEntryRow("entryentitysubject", 1);
        assertEquals("P供应商-单据编号", m.getValue("remark"));
        m.deleteEntryRow("entryentitysubject", 1);
        m.deleteEntryRow("entryentitysubject", 0);
        assertNull(m.getValue("remark"));
    }

    /** The click path: tips without a bill or a task field, else the tree's pick fills the current row. */
    @Test
    public void sourceFieldPickerFillsTheCurrentRow() {
        FormView v = openForm("bfqc_taskbill");
        AbstractFormDataModel m = v.getModel();
        // No bill gives the first tip; row 1 has no task field, which gives the second, and no
        // form opens.
        v.click("sourcefieldname");
        m.setValue("bindbill", "pur_order");
        m.createNewEntryRow("entryentityfield");
        m.setEntryCurrentRowIndex("entryentityfield", 1);
        v.click("sourcefieldname");
        assertEquals(Arrays.asList("单据没有录入。", "请先选择任务字段名称。"), v.getTips());
        assertTrue(v.getShownForms().isEmpty());
        m.setEntryCurrentRowIndex("entryentityfield", 0);
        // Row 0 has the default org field, so the tree opens with the bill's name.
        v.click("sourcefieldname");
        FormView tree = shown(v);
        assertEquals("采购订单", tree.getFormShowParameter().getCustomParam("entityName"));
        ((TreeView) tree.getControl("propTree")).clickNode("entryentity.deliverorg");
        tree.click("ok");
        assertTrue(tree.isClosed());
        // The picked node's caption and key fill row 0 only.
        assertEquals("收货组织", m.getValue("sourcefieldname", 0));
        assertEquals("entryentity.deliverorg", m.getValue("sourcefieldnumber", 0));
        assertNull(m.getValue("sourcefieldnumber", 1));
    }

    /** Save is refused when another task bill binds the bill, not for the bill's own task bill or with no bill. */
    @Test
    public void saveIsRefusedWhenAnotherTaskBillBindsTheBill() {
        DynamicObject stored = Store.add("bfqc_taskbill", "number", "pur_order", "bindbill", pur);
        FormView own = openEdit(stored.getPkValue());
        // The bill's own stored task bill saves without a tip.
        assertFalse(own.runOperation("save", new OperationResult(true, "")).isCancel());
        assertTrue(own.getTips().isEmpty());
        FormView v = openForm("bfqc_taskbill");
        // A new task bill with no bill saves.
        assertFalse(v.runOperation("save", new OperationResult(true, "")).isCancel());
        v.getModel().setValue("bindbill", "pur_order");
        // A new task bill bound to pur_order is refused with a tip.
        assertTrue(v.runOperation("save", new OperationResult(true, "")).isCancel());
        assertEquals(Arrays.asList("采购订单已绑定业务单据，请勿重复绑定。"), v.getTips());
    }

    /** Edit: org row and bindbill locked; combo and buttons rebuilt, existing settings kept, stale ones dropped. */
    @Test
    public void reopenedInEditLocksAndRebuildsFromTheBill() {
        DynamicObject stored = Store.add("bfqc_taskbill", "number", "pur_order", "bindbill", pur);
        DynamicObjectCollection f = stored.getDynamicObjectCollection("entryentityfield");
        // Rows qty and org: the org row's config is disabled and the qty row's stays enabled.
        f.addNew().set("fieldconfiguration", "qty");
        f.addNew().set("fieldconfiguration", "org");
        DynamicObjectCollection b = stored.getDynamicObjectCollection("entity_settingbtn");
        // A stored setting with its own name and shown flag is kept as stored, with opkey and
        // ctrlaptype null; bar_gone is not in the layout and is dropped, while more and submit are
        // added fresh.
        DynamicObject kept = b.addNew();
        kept.set("btnnumber", "tbmain.bar_save");
        kept.set("btnname", "保存按钮");
        kept.set("btnshow", true);
        b.addNew().set("btnnumber", "tbmain.bar_gone");
        FormView v = openEdit(stored.getPkValue());
        ComboEdit config = v.getControl("fieldconfiguration");
        assertTrue(config.isEnable(0));
        assertFalse(config.isEnable(1));
        assertEquals(Boolean.FALSE, v.isEnabled("bindbill"));
        assertEquals(COMBO, combo(v));
        assertEquals("{tbmain.bar_more=主工具栏.更多|null|BarItemAp|false, tbmain.bar_save=保存按钮|null|null|true, "
                + "tbmain.bar_submit=主工具栏.提交|submit|BarItemAp|false}", btns(v));
        assertEquals(Boolean.TRUE, v.isVisible("tabpage_btn"));
        // Reopening asks nothing.
        assertNull(v.getConfirm());
    }
}
