/*
 * Drives the quality scheme edit form against records seeded through Store, checking sampling
 * mode, bill conditions, F7 limits, copying and import. Each test seeds bills, task bills, orgs,
 * inspection groups and check points, then opens a scheme and asserts on model values, visibility,
 * shown child forms, F7 choices and import cancellation. The helpers build these fixtures: one
 * bill record per key, a task bill binding it with an enable flag, an extra entry row, or a
 * serialised one-row equality filter. Tests share only the inherited org and whatever they add to
 * Store. Order inside a test matters because the view reacts to each set, click and save in turn.
 */
package kd.fi.qitc.formplugin.scheme;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.Store;
import kd.fi.qitc.formplugin.HostTestSupport;

public class QualitySchemeFormPluginTest extends HostTestSupport {
    /**
     * Stores an entity object whose id, number and name are all the given key, so a test can name
     * the bill by one string; bill("pur_order") has primary key "pur_order".
     */
    private static DynamicObject bill(String number) {
        return Store.add("bos_entityobject", "id", number, "number", number, "name", number);
    }

    /**
     * The enable flag is what the bill F7 and the copy test separate on: a bound but disabled task
     * bill is left out of the F7 and dropped from a copy.
     */
    private static DynamicObject taskBill(DynamicObject bill, boolean enable) {
        return Store.add("bfqc_taskbill", "bindbill", bill, "enable", enable);
    }

    /**
     * Adds the row to the stored scheme before the form opens, so the form loads it as existing
     * data; the row is returned so a caller can set more fields on it, as billConditionRoundTrip
     * does with billfilter.
     */
    private static DynamicObject add(DynamicObject scheme, String entry, String field, Object value) {
        DynamicObject row = scheme.getDynamicObjectCollection(entry).addNew();
        row.set(field, value);
        return row;
    }

    /**
     * Opens the scheme from the list in EDIT status by primary key, so the load path for stored
     * rows runs, not the new-bill path that openForm takes.
     */
    private FormView open(DynamicObject scheme) {
        return openBill(openList("bfqc_qualityscheme"), "bfqc_qualityscheme", OperationStatus.EDIT, scheme.getPkValue());
    }

    /**
     * Serialises a FilterCondition holding one "field = value" row; the tests compare the saved
     * billfilter with this exact JSON string, so both sides must serialise the same way.
     */
    private static String condition(String field, String value) {
        FilterCondition fc = new FilterCondition();
        fc.getFilterRow().add(new SimpleFilterRow(field, "=", value));
        return SerializationUtils.toJsonString(fc);
    }

    /**
     * Checks all four flags in one list so a failure shows every one of them: ratio true expects
     * sampleratio visible and required and samplesize hidden and optional, and false flips each
     * flag.
     */
    private static void assertMode(FormView view, boolean ratio) {
        assertEquals(Arrays.asList(ratio, !ratio, ratio, !ratio), Arrays.asList(view.isVisible("sampleratio"),
                view.isVisible("samplesize"), ((FieldEdit) view.getControl("sampleratio")).isMustInput(),
                ((FieldEdit) view.getControl("samplesize")).isMustInput()));
    }

    /** The sampling mode shows and requires ratio or size; a scheme without bill rows gets one. */
    @Test
    public void samplingModeAndFirstBillRow() {
        // Sampling mode "2" opens in size mode, so the first check expects ratio false; setting
        // "1" afterwards switches the form to ratio mode.
        DynamicObject scheme = Store.add("bfqc_qualityscheme", "org", org, "samplingmode", "2");
        add(scheme, "billentry", "bill", bill("pur_order"));
        FormView view = open(scheme);
        assertMode(view, false);
        // The stored row is the only row, so the form adds no default row when the scheme already
        // has one.
        assertEquals(1, view.getModel().getEntryEntity("billentry").size());
        view.getModel().setValue("samplingmode", "1");
        assertMode(view, true);
        // A new scheme has nothing in Store, yet its model holds one bill row, the default first
        // row.
        FormView added = openForm("bfqc_qualityscheme");
        assertEquals(1, added.getModel().getEntryEntity("billentry").size());
    }

    /** billcondition opens the bill filter on the row's bill; its save sets or clears that row's condition. */
    @Test
    public void billConditionRoundTrip() {
        // sal_order gets billno, a main org and an entry so the filter form has fields to offer;
        // the expected columns show only billno and org, so the entry property is not a filter
        // column.
        BillEntityType type = new BillEntityType("sal_order");
        type.addProperty(new DynamicSimpleProperty("billno", String.class, null));
        type.addProperty(new MainOrgProp("org", new DynamicObjectType("bos_org")));
        type.addProperty(new EntryProp("entry", new EntryType("entry")));
        EntityMetadataCache.register(type);
        DynamicObject scheme = Store.add("bfqc_qualityscheme", "org", org);
        add(scheme, "billentry", "bill", bill("pur_order"));
        // Row 1 starts with the stored filter billno = A1, which the grid must show when it opens.
        add(scheme, "billentry", "bill", bill("sal_order")).set("billfilter", condition("billno", "A1"));
        FormView view = open(scheme);
        AbstractFormDataModel m = view.getModel();
        ((EntryGrid) view.getControl("billentry")).clickRow(1);
        // Row 1 is current, so the filter opens on that row's bill, sal_order.
        view.click("billcondition");
        FormView filter = shown(view);
        assertEquals(ShowType.NonModal, filter.getFormShowParameter().getOpenStyle().getShowType());
        FilterGrid grid = filter.getControl("filtergridap");
        assertEquals("sal_order", grid.getEntityNumber());
        assertEquals("[{fieldName=billno, fieldCaption=billno}, {fieldName=org, fieldCaption=org}]", grid.getFilterColumns().toString());
        assertEquals("A1", grid.getFilterGridState().getFilterCondition().getFilterRow().get(0).getValue().get(0));
        // Edits the grid's value to B2 so the save carries a changed condition back.
        grid.getFilterGridState().getFilterCondition().getFilterRow().get(0).setValue(Collections.singletonList("B2"));
        ((EntryGrid) view.getControl("billentry")).clickRow(0);
        // Row 0 was clicked after the filter opened, yet the result lands on row 1 and row 0 stays
        // null, so the return goes to the row that opened the filter, not to the current row.
        filter.click("save");
        assertTrue(filter.isClosed());
        Map<String, String> returned = new HashMap<>();
        returned.put("billcondition", "billno = 'B2'");
        returned.put("billfilter", condition("billno", "B2"));
        // The returned map holds both the readable condition text and the serialised filter for
        // B2.
        assertEquals(returned, filter.getReturnData());
        assertEquals(Arrays.asList("billno = 'B2'", returned.get("billfilter")), Arrays.asList(m.getValue("billcondition", 1), m.getValue("billfilter", 1)));
        assertNull(m.getValue("billcondition", 0));
        ((EntryGrid) view.getControl("billentry")).clickRow(1);
        view.click("billcondition");
        filter = shown(view);
        ((FilterGrid) filter.getControl("filtergridap")).getFilterGridState().getFilterCondition().getFilterRow().get(0).setFieldName("entry");
        // With the row's field switched to the entry property, save returns an empty map and both
        // values on row 1 become null.
        filter.click("save");
        assertEquals(Collections.emptyMap(), filter.getReturnData());
        assertEquals(Arrays.asList(null, null), Arrays.asList(m.getValue("billcondition", 1), m.getValue("billfilter", 1)));
    }

    /** Clearing billcondition clears billfilter; a new bill resets condition, filter, ratio and size. */
    @Test
    public void editingRowResetsCondition() {
        // sal_order must exist in Store so the later bill change to "sal_order" can resolve.
        bill("sal_order");
        DynamicObject scheme = Store.add("bfqc_qualityscheme", "org", org);
        DynamicObject row = add(scheme, "billentry", "bill", bill("pur_order"));
        row.set("billfilter", "{}");
        row.set("sampleratio", new BigDecimal("0.5"));
        row.set("samplesize", 8);
        FormView view = open(scheme);
        AbstractFormDataModel m = view.getModel();
        // An empty condition clears the stored billfilter "{}" to null.
        view.setValue("billcondition", "", 0);
        assertNull(m.getValue("billfilter", 0));
        // A non-empty condition is set first so the bill change below has a value to reset.
        view.setValue("billcondition", "x", 0);
        // After the new bill, condition and filter read "", sampleratio reads BigDecimal.ONE and
        // samplesize reads 1, not the old 0.5 and 8.
        view.setValue("bill", "sal_order", 0);
        assertEquals(Arrays.asList("", "", BigDecimal.ONE, 1), Arrays.asList(m.getValue("billcondition", 0),
                m.getValue("billfilter", 0), m.getValue("sampleratio", 0), m.getValue("samplesize", 0)));
        // The reset refreshes the billentry grid once.
        assertEquals(1, view.getUpdateCount("billentry"));
    }

    /** The F7s offer the org's groups, its unused check points, the org and those below it, and free bound bills. */
    @Test
    public void f7Limits() {
        // Org tree: org has child sub, sub has child sub2, org2 stands apart; the sampling-org F7
        // returns org, sub and sub2, so it reaches two levels down and skips org2.
        DynamicObject org2 = Store.add("bos_org", "number", "02"), sub = Store.add("bos_org", "number", "0101", "parent", org);
        DynamicObject sub2 = Store.add("bos_org", "number", "010101", "parent", sub);
        DynamicObject g1 = Store.add("bfqc_inspectiongroup", "org", org);
        Store.add("bfqc_inspectiongroup", "org", org2);
        // p1 is already used in cpointentry and the point of org2 belongs to another org, so p2 is
        // the one check point offered.
        DynamicObject p1 = Store.add("bfqc_inspectionpoint", "createorg", org), p2 = Store.add("bfqc_inspectionpoint", "createorg", org);
        Store.add("bfqc_inspectionpoint", "createorg", org2);
        DynamicObject pur = bill("pur_order"), sal = bill("sal_order"), inv = bill("inv_order");
        bill("free_order");
        // pur is bound and already on the scheme, sal is bound and free, inv is bound but disabled
        // and free_order has no task bill, so sal is the one bill offered.
        taskBill(pur, true);
        taskBill(sal, true);
        taskBill(inv, false);
        DynamicObject scheme = Store.add("bfqc_qualityscheme", "org", org);
        add(scheme, "billentry", "bill", pur);
        add(scheme, "cpointentry", "checkpoint", p1);
        FormView view = open(scheme);
        assertEquals(Collections.singletonList(g1), view.f7("inspectiongroup"));
        assertEquals(Collections.singletonList(p2), view.f7("checkpoint"));
        assertEquals(Arrays.asList(org, sub, sub2), view.f7("mulsamplingorg"));
        assertEquals(Collections.singletonList(sal), view.f7("bill"));
    }

    /** A copy drops bill rows of disabled task bills, a disabled group and disabled check points, not a row without one. */
    @Test
    public void copyDropsDisabledReferences() {
        DynamicObject pur = bill("pur_order"), sal = bill("sal_order");
        taskBill(pur, true);
        taskBill(sal, false);
        // p2 is disabled; a third row without a check point is added below, and the copy keeps it,
        // giving 2 rows.
        DynamicObject p1 = Store.add("bfqc_inspectionpoint", "enable", true), p2 = Store.add("bfqc_inspectionpoint", "enable", false);
        // The scheme's group is disabled, so the copy's inspectiongroup reads null.
        DynamicObject scheme = Store.add("bfqc_qualityscheme", "org", org, "inspectiongroup", Store.add("bfqc_inspectiongroup", "enable", false));
        add(scheme, "billentry", "bill", sal);
        add(scheme, "billentry", "bill", pur);
        add(scheme, "cpointentry", "checkpoint", p2);
        add(scheme, "cpointentry", "checkpoint", p1);
        add(scheme, "cpointentry", "checkpoint", null);
        FormView copy = open(scheme).copy();
        List<DynamicObject> bills = copy.getModel().getEntryEntity("billentry");
        assertEquals(1, bills.size());
        assertEquals(pur, bills.get(0).get("bill"));
        assertNull(copy.getModel().getValue("inspectiongroup"));
        assertEquals(2, copy.getModel().getEntryEntity("cpointentry").size());
        // With the p2 row dropped, p1 moves to index 0.
        assertEquals(p1, copy.getModel().getEntryEntity("cpointentry").get(0).get("checkpoint"));
    }

    /**
     * Builds an import row: the org as an object with an id and number "01", the group and the
     * sampling orgs by number, with samplingOrgs a comma-separated list of numbers.
     */
    private static Map<String, Object> row(Object orgId, String group, String samplingOrgs) {
        Map<String, Object> row = new HashMap<>();
        row.put("org", new JSONObject().fluentPut("id", orgId).fluentPut("number", "01"));
        row.put("inspectiongroup", new JSONObject().fluentPut("number", group));
        row.put("mulsamplingorg", new JSONObject().fluentPut("number", samplingOrgs));
        return row;
    }

    /**
     * The import must be cancelled with exactly this one message.
     */
    private static void assertCancel(String message, BeforeImportDataEventArgs e) {
        assertTrue(e.isCancel());
        assertEquals(Collections.singletonList(message), e.getCancelMessages());
    }

    /** Import checks org, group and sampling orgs, rebinds the group and caches the org's subtree. */
    @Test
    public void importChecksRows() {
        // G0 belongs to sub, not to org; on org, G1 is enabled and G2 is disabled.
        Long orgId = (Long) org.getPkValue();
        DynamicObject sub = Store.add("bos_org", "number", "0101", "parent", org);
        Store.add("bfqc_inspectiongroup", "org", sub, "number", "G0", "enable", true);
        DynamicObject g1 = Store.add("bfqc_inspectiongroup", "org", org, "number", "G1", "enable", true);
        Store.add("bfqc_inspectiongroup", "org", org, "number", "G2", "enable", false);
        FormView view = openForm("bfqc_qualityscheme");
        // With a null org id the row is not cancelled even though G0 and "02" would fail, and no
        // group id is written back.
        Map<String, Object> row = row(null, "G0", "02");
        assertFalse(view.importData(row).isCancel());
        assertNull(((JSONObject) row.get("inspectiongroup")).get("id"));
        // G0 exists under sub but not under org itself, so the group lookup does not search the
        // subtree.
        assertCancel("编码=01的业务组织下，没有编码=G0的质检组。", view.importData(row(orgId, "G0", "01")));
        assertCancel("编码=01的业务组织下，编码=G2的质检组被禁用了。", view.importData(row(orgId, "G2", "01")));
        row = row(orgId, "G1", "01,0101");
        // G1 passes and "01,0101" lies inside the subtree; the group's id is written back into the
        // row's JSON.
        assertFalse(view.importData(row).isCancel());
        assertEquals(g1.getPkValue(), ((JSONObject) row.get("inspectiongroup")).get("id"));
        // The subtree is cached under "<orgId>-cacheSubId" as the comma list org id, sub id, and
        // its count under "<orgId>-cacheSubId-size" as "2".
        assertEquals(orgId + "," + sub.getPkValue(), view.getPageCache().get(orgId + "-cacheSubId"));
        assertEquals("2", view.getPageCache().get(orgId + "-cacheSubId-size"));
        // "02" is outside org's subtree, so the row is refused.
        assertCancel("抽检组织中存在非当前业务组织或其下级组织。", view.importData(row(orgId, "G1", "01,02")));
    }
}
