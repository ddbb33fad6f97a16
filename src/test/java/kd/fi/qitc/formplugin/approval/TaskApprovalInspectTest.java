/*
 * Tests the inspect page of task approval. It checks that the source bill is embedded read-only,
 * that checkpoint rows come from the sample library's quality scheme and the task's latest inspect
 * record, and that row ticks, the allpass flag, the two labels and the cached fail count stay in
 * step. It also checks which variables save and submit pass, and how TaskApprovalHelper loads and
 * stores the task's inspect attachments. Each test starts with a fresh task from addTask.
 */
package kd.fi.qitc.formplugin.approval;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.fi.qitc.formplugin.HostTestSupport;

public class TaskApprovalInspectTest extends HostTestSupport {
    private DynamicObject task;

    @Before
    public void addTask() {
        task = Store.add("bfqc_task", "name", "T");
    }

    private static DynamicObject point(String name, boolean defCorrect) {
        return Store.add("bfqc_inspectionpoint", "name", name, "defcorrect", defCorrect);
    }

    /**
     * Builds a scheme whose cpointentry holds the points in the given order. It returns the sample
     * library pk as a string, because open passes it on as sampleLibId.
     */
    private static String lib(DynamicObject... points) {
        DynamicObject scheme = Store.add("bfqc_qualityscheme");
        for (DynamicObject p : points) {
            scheme.getDynamicObjectCollection("cpointentry").addNew().set("checkpoint", p);
        }
        return Store.add("bfqc_samplelib", "qualityscheme", scheme).getPkValue().toString();
    }

    /**
     * personId "7", billTypeId 5 and the bill form are fixed, so assertions can match them. billId
     * may be null to test the missing-bill path.
     */
    private FormView open(DynamicObject t, String lib, Long billId) {
        return openForm("bfqc_taskapproval_inspect", "taskId", t.getPkValue(), "sampleLibId", lib, "personId", "7",
                "billId", billId, "billTypeId", 5L, "bindBillNumber", "ar_finarbill");
    }

    /**
     * The time is in epoch milliseconds, and the record with the larger createtime wins for a
     * checkpoint.
     */
    private static void record(DynamicObject t, DynamicObject p, String type, long time, boolean ok, String msg) {
        DynamicObject r = Store.add("bfqc_messagerecord", "task", t, "checkpoint", p, "msgtype", type,
                "createtime", new Date(time), "ischeckok", ok);
        r.getDynamicObjectCollection("entryentity").addNew().set("message", msg);
    }

    /**
     * Maps each row to the pk of the referenced object in the given field.
     */
    private static List<Object> refs(List<DynamicObject> rows, String field) {
        return ids(rows.stream().map(r -> r.getDynamicObject(field)).collect(Collectors.toList()));
    }

    /** Each row as "point passed info|", then allpass, the two labels and the cached count. */
    private static String shows(FormView v) {
        StringBuilder s = new StringBuilder();
        for (DynamicObject r : v.getModel().getEntryEntity("entryentitycheck")) {
            s.append(r.getString("point.name")).append(' ').append(r.getBoolean("checksuccess")).append(' ')
                    .append(r.get("checkinfo")).append('|');
        }
        return s + " " + v.getModel().getValue("allpass") + " " + v.isVisible("allpasslabel") + " "
                + v.isVisible("nopasslabel") + " " + v.getPageCache().get("noPassNum");
    }

    /** The source bill opens read-only in billcontainer with its page id cached; no billId gives the error only. */
    @Test
    public void opensTheSourceBillReadOnlyInItsContainer() {
        FormView view = open(task, lib(), 9L);
        BillShowParameter bill = (BillShowParameter) shown(view).getFormShowParameter();
        // The bill is opened in VIEW status for both the page and the bill, inside the
        // billcontainer control. The bill type travels as a custom parameter.
        assertEquals("ar_finarbill 9 5 VIEW VIEW InContainer billcontainer", bill.getFormId() + " " + bill.getPkId() + " "
                + bill.getCustomParam("billTypeId") + " " + bill.getStatus() + " " + bill.getBillStatus() + " "
                + bill.getOpenStyle().getShowType() + " " + bill.getOpenStyle().getTargetKey());
        // The embedded page's id is cached under subPageId.
        assertEquals(bill.getPageId(), view.getPageCache().get("subPageId"));
        assertTrue(view.getErrors().isEmpty());

        // With no billId, the form reports an error and embeds nothing.
        FormView none = open(task, lib(), null);
        assertEquals(Arrays.asList("未查找相应单据，单据业务无法加载。"), none.getErrors());
        assertTrue(none.getShownForms().isEmpty());
    }

    /** Rows follow the scheme's points: defcorrect passes, the task's latest inspect record overrides; no library, no rows. */
    @Test
    public void checkPointsStartFromDefinitionAndLatestInspectRecord() {
        DynamicObject a = point("a", true), b = point("b", true), c = point("c", false), d = point("d", false);
        // b has two inspect records: the failing one at 2000 overrides the passing one at 1000 and
        // b's own defcorrect.
        record(task, b, "inspect", 2000, false, "划痕");
        record(task, b, "inspect", 1000, true, "旧");
        // c is defcorrect false, but a passing inspect record turns it to true with the record's
        // message.
        record(task, c, "inspect", 1000, true, "已复核");
        // This is an audit record, not an inspect one, so d keeps defcorrect false with no info.
        record(task, d, "audit", 3000, true, "审核");
        // This record belongs to another task, so it is ignored.
        record(Store.add("bfqc_task"), d, "inspect", 3000, true, "别的任务");
        // b and d fail, so allpass is false, allpasslabel is hidden, nopasslabel is shown and
        // noPassNum is 2.
        assertEquals("a true 质检合格|b false 划痕|c true 已复核|d false null| false false true 2",
                shows(open(task, lib(a, b, c, d), 9L)));
        // An empty scheme gives no rows, so allpass is true and the labels show as passed, with no
        // count cached.
        assertEquals(" true true false null", shows(open(task, lib(), 9L)));
        // A null library leaves allpass false, with neither the labels nor the count ever set.
        assertEquals(" false null null null", shows(open(task, null, 9L)));
    }

    /** Ticking rows and all-pass keeps the count, labels, allpass and check info together. */
    @Test
    public void tickingRowsAndAllPassKeepsTheCountAndLabels() {
        FormView view = open(task, lib(point("a", true), point("b", false), point("c", false)), 9L);
        // Ticking row 1 fills in the default pass text and lowers the count from 2 to 1.
        view.setValue("checksuccess", true, 1);
        assertEquals("a true 质检合格|b true 质检合格|c false null| false false true 1", shows(view));
        // Once the last failing row is ticked, allpass turns true, the labels swap and the count
        // is 0.
        view.setValue("checksuccess", true, 2);
        assertEquals("a true 质检合格|b true 质检合格|c true 质检合格| true true false 0", shows(view));
        // Unticking clears checkinfo to null and turns allpass back to false.
        view.setValue("checksuccess", false, 0);
        assertEquals("a false null|b true 质检合格|c true 质检合格| false false true 1", shows(view));
        // Setting allpass to true ticks every row.
        view.getModel().setValue("allpass", true);
        assertEquals("a true 质检合格|b true 质检合格|c true 质检合格| true true false 0", shows(view));
        // Setting allpass to false unticks every row, so the count becomes the row count, 3.
        view.getModel().setValue("allpass", false);
        assertEquals("a false null|b false null|c false null| false false true 3", shows(view));
    }

    /** Save and submit hand taskId, personId, sampleLibId and pageId to the operation. */
    @Test
    public void saveAndSubmitHandTheTaskToTheOperation() {
        String lib = lib();
        FormView view = open(task, lib, 9L);
        // Both operations must receive the same four variables.
        for (String op : new String[] {"inspect_save", "inspect_submit"}) {
            BeforeDoOperationEventArgs e = view.runOperation(op, new OperationResult(true, null));
            assertEquals(task.getPkValue() + " 7 " + lib + " " + view.getPageId(), variable(e, "taskId") + " "
                    + variable(e, "personId") + " " + variable(e, "sampleLibId") + " " + variable(e, "pageId"));
        }
    }

    /** The task's inspect attachments fill qcattachment; saving stores the temporary files and one record per row. */
    @Test
    public void attachmentsLoadAndSave() {
        // Only files[0] matches both this task and the inspect type, so only it should load.
        DynamicObject[] files = {Store.add("bd_attachment"), Store.add("bd_attachment"), Store.add("bd_attachment")};
        Store.add("bfqc_attachment", "task", task, "attachmenttype", "inspect", "attachment", files[0]);
        Store.add("bfqc_attachment", "task", task, "attachmenttype", "audit", "attachment", files[1]);
        Store.add("bfqc_attachment", "task", Store.add("bfqc_task"), "attachmenttype", "inspect", "attachment", files[2]);
        FormView view = open(task, lib(), 9L);
        assertEquals(Arrays.asList(files[0].getPkValue()),
                refs(view.getModel().getDataEntity().getDynamicObjectCollection("qcattachment"), "fbasedataid"));

        // The upload is registered as a temporary file of this page until saveAttachments stores
        // it.
        DynamicObject upload = new DynamicObject(files[0].getDynamicObjectType());
        AttachmentFieldServiceHelper.upload(view.getPageId(), upload);
        view.getModel().setValue("qcattachment", new Object[] {files[0], upload});
        // The save runs twice to show that a second save adds no duplicates. bd_attachment goes
        // from 3 to 4 with the upload, and bfqc_attachment goes from 3 to 4 with one record for
        // the upload.
        for (int save = 0; save < 2; save++) {
            TaskApprovalHelper.saveAttachments(view.getModel().getDataEntity(), view.getPageId(), (Long) task.getPkValue(), "inspect");
            assertEquals(4, Store.query("bd_attachment").size());
            assertEquals(Arrays.asList(files[0].getPkValue(), upload.getPkValue()), refs(Store.query("bfqc_attachment",
                    new QFilter("task", "=", task.getPkValue()), new QFilter("attachmenttype", "=", "inspect")), "attachment"));
            assertEquals(4, Store.query("bfqc_attachment").size());
        }

        // Here the temporary upload is never placed in qcattachment, so saving stores nothing and
        // both counts stay at 4.
        FormView empty = open(Store.add("bfqc_task"), lib(), 9L);
        AttachmentFieldServiceHelper.upload(empty.getPageId(), new DynamicObject(files[0].getDynamicObjectType()));
        TaskApprovalHelper.saveAttachments(empty.getModel().getDataEntity(), empty.getPageId(), 1L, "inspect");
        assertEquals(4, Store.query("bd_attachment").size());
        assertEquals(4, Store.query("bfqc_attachment").size());
    }
}
