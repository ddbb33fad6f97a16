/*
 * Exercises the bfqc_task list plugin against a seeded store. It covers the first init and later
 * step changes, how filters clear those below them, which choices filter fields offer, trace, the
 * name link, instant assign, assign and reassign, and the state operations. Tasks come from a
 * helper that defaults them to the current org and step A, so a list opening on step A shows only
 * those tasks. Assertions read state back through short strings: btns for seven button
 * visibilities, cols and items for filter columns and their combo values, filters for the active
 * control filters in a fixed order.
 */
package kd.fi.qitc.formplugin.admin;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.fi.qitc.formplugin.HostTestSupport;

public class QualityManagementListPluginTest extends HostTestSupport {
    /**
     * An empty result for operations whose returned data the tests do not check.
     */
    static final OperationResult OK = new OperationResult(true, "");
    /**
     * The fixed order in which filters() prints the control filters, running from business org
     * down to sample library.
     */
    private static final String[] FILTERS = {"bizorg.id", "org.id", "taskbill.id", "processstep", "taskstate",
        "samplelib.qualityscheme.id", "samplelib.id"};

    /** Visibility of the step buttons: + shown, - hidden, ? untouched. */
    public static String btns(FormView v) {
        // Order is instant assign, reassign, suspend, recycle, cancel recycle, derelict, trace; so
        // "+---+++" means instant assign, cancel recycle, derelict and trace are shown.
        StringBuilder s = new StringBuilder();
        for (String k : new String[] {"btninstantassign", "btnreassign", "btnsuspended", "btnrecycle", "btncancelrecycle",
            "btnderelict", "btntasktrace"}) {
            // A null visibility means the plugin never set that button, shown as "?".
            s.append(v.isVisible(k) == null ? "?" : v.isVisible(k) ? "+" : "-");
        }
        return s.toString();
    }

    public static String cols(ListView v) {
        return v.getFilterColumns().stream().map(FilterColumn::getFieldName).collect(Collectors.joining(","));
    }

    public static String items(ListView v, String field) {
        // Only CommonFilterColumn carries combo items; the values of the named column's items are
        // joined with commas.
        return v.getFilterColumns().stream().filter(c -> c.getFieldName().equals(field)).flatMap(
            c -> ((CommonFilterColumn) c).getComboItems().stream()).map(i -> i.getValue()).collect(Collectors.joining(","));
    }

    private static String filters(ListView v) {
        // Only filters that are set are printed, as name=value, so cleared ones simply drop out.
        return asList(FILTERS).stream().filter(f -> v.getControlFilters().getFilter(f) != null)
            .map(f -> f + "=" + v.getControlFilters().getFilter(f)).collect(Collectors.joining(" "));
    }

    private DynamicObject task(Object... nameValues) {
        // Caller pairs are appended after the defaults, and the tests expect a later bizorg or
        // processstep to replace the default.
        List<Object> all = new ArrayList<>(asList("bizorg", org, "processstep", "A"));
        all.addAll(asList(nameValues));
        return Store.add("bfqc_task", all.toArray());
    }

    private static void fill(ListView v) {
        // Sets every filter below the business org; ids 1 to 4 need not exist, since only the
        // filter values are checked.
        v.search("org.name", 1L);
        v.search("taskbill.name", 2L);
        v.search("taskstate", "A1");
        v.search("samplelib.qualityscheme.name", 3L);
        v.search("samplelib.number", 4L);
    }

    /** First init: flat bar, step A, org and step cached, A's buttons, columns and states; a later init keeps the chosen step. */
    @Test
    public void firstInitOpensOnTheToBeAllocatedStep() {
        // Only this task has both the current org and step A; the step B task and the task under
        // the new org must not appear.
        DynamicObject a = task();
        task("processstep", "B");
        task("bizorg", Store.add("bos_org"));
        ListView v = openList("bfqc_task");
        assertTrue(v.isFlatFilter());
        // The page cache keeps the business org key and the step, joined here as "key/A".
        assertEquals(org.getPkValue() + "/A", v.getPageCache().get("bizorg") + "/" + v.getPageCache().get("processstep"));
        // Step A shows instant assign, cancel recycle, derelict and trace.
        assertEquals("+---+++", btns(v));
        assertEquals("bizorg.name,org.name,taskbill.name,processstep,taskstate,samplelib.qualityscheme.name,samplelib.number,createtime", cols(v));
        // The state column offers only the states of step A.
        assertEquals("A1,A2,A3", items(v, "taskstate"));
        assertEquals(ids(asList(a)), ids(v.getBillList().getRows()));
        // Moving to step C updates the cache, leaves only trace shown and narrows states to C1 and
        // C2.
        v.search("processstep", "C");
        v.search("taskstate", "C1");
        assertEquals(org.getPkValue() + "/C", v.getPageCache().get("bizorg") + "/" + v.getPageCache().get("processstep"));
        assertEquals("------+", btns(v));
        assertEquals("C1,C2", items(v, "taskstate"));
    }

    /** A changed filter clears those below it; a step change caches the step and resets buttons, columns and states. */
    @Test
    public void searchClearsTheFiltersBelowTheChangedOne() {
        DynamicObject org2 = Store.add("bos_org");
        // Under the second org, a2 sits in step A and b2 in step B, so each step shows exactly one
        // of them.
        DynamicObject a2 = task("bizorg", org2), b2 = task("bizorg", org2, "processstep", "B");
        ListView v = openList("bfqc_task");
        fill(v);
        // Changing the scheme keeps everything above it but drops the sample library set by fill.
        v.search("samplelib.qualityscheme.name", 5L);
        String o = "bizorg.id=[" + org.getPkValue() + "] ";
        assertEquals(o + "org.id=[1] taskbill.id=[2] processstep=[A] taskstate=[A1] samplelib.qualityscheme.id=[5]", filters(v));
        v.search("samplelib.number", 4L);
        // Changing the org clears bill type, state, scheme and library, but the step survives
        // every clear.
        v.search("org.name", 6L);
        assertEquals(o + "org.id=[6] processstep=[A]", filters(v));
        fill(v);
        // A new business org clears all filters but the step and is written to the cache; only a2
        // then matches org2 and step A.
        v.search("bizorg.name", org2.getPkValue());
        assertEquals("bizorg.id=[" + org2.getPkValue() + "] processstep=[A]", filters(v));
        assertEquals(String.valueOf(org2.getPkValue()), v.getPageCache().get("bizorg"));
        assertEquals(ids(asList(a2)), ids(v.getBillList().getRows()));
        v.search("taskstate", "A1");
        // The step change drops state A1, caches B and shows reassign, suspend, recycle and trace.
        v.search("processstep", "B");
        assertEquals("B", v.getPageCache().get("processstep"));
        assertEquals("bizorg.id=[" + org2.getPkValue() + "] processstep=[B]", filters(v));
        assertEquals("-+++--+", btns(v));
        // The last column on step B is assigntime, where step A ended with createtime.
        assertTrue(cols(v).endsWith("samplelib.number,assigntime"));
        assertEquals("B1,B2", items(v, "taskstate"));
        assertEquals(ids(asList(b2)), ids(v.getBillList().getRows()));
        // An unknown step falls back to A in the cache, the buttons and the state choices.
        v.search("processstep", "x");
        assertEquals("A", v.getPageCache().get("processstep"));
        assertEquals("+---+++", btns(v));
        assertEquals("A1,A2,A3", items(v, "taskstate"));
    }

    /** Scheme F7 and scheme, sample-library and org columns offer what belongs to the chosen orgs and schemes. */
    @Test
    public void filterChoicesFollowTheBusinessOrgAndSchemes() {
        // c1 is a child of the org and c2 a grandchild, giving two levels of descendants.
        DynamicObject c1 = Store.add("bos_org", "parent", org), c2 = Store.add("bos_org", "parent", c1);
        DynamicObject org2 = Store.add("bos_org");
        // The org owns s1, s2 and their libraries l1, l2; the second org owns s3 and a third
        // library that must never appear while only the first org is chosen.
        DynamicObject s1 = Store.add("bfqc_qualityscheme", "org", org), s2 = Store.add("bfqc_qualityscheme", "org", org);
        DynamicObject s3 = Store.add("bfqc_qualityscheme", "org", org2);
        DynamicObject l1 = Store.add("bfqc_samplelib", "org", org, "qualityscheme", s1);
        DynamicObject l2 = Store.add("bfqc_samplelib", "org", org, "qualityscheme", s2);
        Store.add("bfqc_samplelib", "org", org2, "qualityscheme", s3);
        // Opened with an empty scheme-id parameter; the scheme and library choices still come from
        // the current org alone.
        ListView v = openList("bfqc_task", "samplelib.qualityscheme.id", "");
        assertEquals(ids(asList(s1, s2)), ids(v.filterF7("samplelib.qualityscheme.name").getChoices()));
        assertEquals(ids(asList(s1, s2)), ids(v.filterColumnChoices("samplelib.qualityscheme.name")));
        assertEquals(ids(asList(l1, l2)), ids(v.filterColumnChoices("samplelib.number")));
        v.search("samplelib.qualityscheme.name", s1.getPkValue());
        // Once s1 is chosen, the library column offers only s1's library.
        assertEquals(ids(asList(l1)), ids(v.filterColumnChoices("samplelib.number")));
        // The org column offers the business org and both levels below it.
        assertEquals(ids(asList(org, c1, c2)), ids(v.filterColumnChoices("org.name")));
        v.search("bizorg.name", org.getPkValue(), org2.getPkValue());
        // With both business orgs chosen, the F7 also offers s3, while the column choices below
        // stay s1 and s2.
        assertEquals(ids(asList(s1, s2, s3)), ids(v.filterF7("samplelib.qualityscheme.name").getChoices()));
        assertEquals(ids(asList(s1, s2)), ids(v.filterColumnChoices("samplelib.qualityscheme.name")));
        // The list opens on the second org through its parameter, and searching back to the first
        // org offers that org's subtree.
        ListView w = openList("bfqc_task", "bizorg.id", org2.getPkValue());
        w.search("bizorg.name", org.getPkValue());
        assertEquals(ids(asList(org, c1, c2)), ids(w.filterColumnChoices("org.name")));
    }

    /** Trace opens the modal tracker list of the one selected task; two give the tip, none nothing. */
    @Test
    public void traceListsTheRecordsOfTheOneSelectedTask() {
        DynamicObject t1 = task(), t2 = task();
        // t1 gets two tracker records and t2 one, so the trace of t1 must show r1 and r3 only.
        DynamicObject r1 = Store.add("bfqc_tasktracker", "taskid", t1.getPkValue());
        Store.add("bfqc_tasktracker", "taskid", t2.getPkValue());
        DynamicObject r3 = Store.add("bfqc_tasktracker", "taskid", t1.getPkValue());
        ListView v = openList("bfqc_task");
        v.selectRows(0);
        v.runOperation("tasktracker", OK);
        ListView trace = (ListView) shown(v);
        kd.bos.list.ListShowParameter p = (kd.bos.list.ListShowParameter) trace.getFormShowParameter();
        StyleCss css = p.getOpenStyle().getInlineStyleCss();
        // Trace opens as bos_listf7 over bfqc_tasktracker, modal, with a 960 by 580 inline size.
        assertEquals("bos_listf7 bfqc_tasktracker Modal 960x580", p.getFormId() + " " + p.getBillFormId() + " "
            + p.getOpenStyle().getShowType() + " " + css.getWidth() + "x" + css.getHeight());
        assertEquals(ids(asList(r1, r3)), ids(trace.getBillList().getRows()));
        // Two selected rows give the single tip; no selection gives nothing, and neither opens a
        // second form.
        v.selectRows(0, 1);
        v.runOperation("tasktracker", OK);
        v.selectRows();
        v.runOperation("tasktracker", OK);
        assertEquals(asList("请选择一条任务。"), v.getTips());
        assertEquals(1, v.getShownForms().size());
    }

    private DynamicObject bill(boolean bound) {
        // A bound bill points at an entity object whose number the approval page gets as
        // bindBillNumber; an unbound one leaves bindbill null.
        return Store.add("bfqc_taskbill", "bindbill", bound ? Store.add("bos_entityobject", "id", "pur_order", "number", "pur_order") : null);
    }

    /**
     * Opens a list with the given page source, moves to the task's step so the task is listed,
     * then selects its row and clicks its name.
     */
    private ListView clickName(DynamicObject t, String pageSource) {
        ListView v = openList("bfqc_task", "pageSource", pageSource);
        v.search("processstep", t.getString("processstep"));
        int row = ids(v.getBillList().getRows()).indexOf(t.getPkValue());
        v.selectRows(row);
        v.clickHyperLink("name", row);
        return v;
    }

    /** The name link opens the approval page in a new tab, editable from my tasks unless paused, completed or deprecated. */
    @Test
    public void nameLinkOpensTheApprovalPageInTheStatusOfTheTask() {
        DynamicObject bill = bill(true), user = Store.add("bos_user");
        DynamicObject lib = Store.add("bfqc_samplelib", "qualityscheme", Store.add("bfqc_qualityscheme"));
        StringBuilder statuses = new StringBuilder();
        // The leading "-" marks the one case opened from the management list; all other states are
        // opened from my tasks.
        for (String state : new String[] {"A1", "A2", "A3", "B1", "B2", "C1", "C2", "-A1"}) {
            String st = state.replace("-", "");
            // The step is the first letter of the state, so "B2" is created under step B.
            DynamicObject t = task("processstep", st.substring(0, 1), "taskstate", st, "taskbill", bill, "billid", 555L,
                "samplelib", lib, "personid", user);
            ListView v = clickName(t, state.startsWith("-") ? "qualityinspectmanage" : "myqualitytask");
            FormView page = shown(v);
            FormShowParameter p = page.getFormShowParameter();
            assertTrue(page.isOpen());
            assertEquals("bfqc_taskapproval_inspect", p.getFormId());
            assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
            // E for edit, V for view, ? for any other status.
            statuses.append(p.getStatus() == OperationStatus.EDIT ? "E" : p.getStatus() == OperationStatus.VIEW ? "V" : "?");
            Map<String, Object> expected = new LinkedHashMap<>();
            // The page receives the bill id, the task key and state, the bill type key, the bound
            // bill number, the library and person keys as strings, and the list's own page source.
            for (Object[] kv : new Object[][] {{"billId", 555L}, {"taskId", t.getPkValue()}, {"taskState", st},
                {"billTypeId", bill.getPkValue()}, {"bindBillNumber", "pur_order"}, {"sampleLibId", lib.getPkValue().toString()},
                {"personId", user.getPkValue().toString()}, {"pageSource", v.getFormShowParameter().getCustomParam("pageSource")}}) {
                expected.put((String) kv[0], kv[1]);
            }
            assertEquals(expected, p.getCustomParams());
            // Closing the page refreshes the grid once and clears the selection; each round opens
            // a new list, so the count is 1.
            page.close();
            assertEquals(1, v.getUpdateCount("billlistap"));
            assertTrue(v.getSelectedRows().isEmpty());
        }
        // From my tasks A1, A2, A3 and B1 open for edit, while B2, C1 and C2 open for view; A1
        // from the management list also opens for view.
        assertEquals("EEEEVVVV", statuses.toString());
    }

    /** The name link refuses a task without bill type, bound bill or known state, one that is gone, and no current row. */
    @Test
    public void nameLinkRefusesIncompleteTasks() {
        // Rows 0 to 2 lack a bill type, have a bill type with no bound bill, and have an unknown
        // state, giving the three errors in that order.
        task("taskstate", "A1");
        task("taskstate", "A1", "taskbill", bill(false));
        task("taskstate", "X9", "taskbill", bill(true));
        ListView v = openList("bfqc_task");
        for (int row = 0; row < 3; row++) {
            v.selectRows(row);
            v.clickHyperLink("name", row);
        }
        // Emptying the store after loading leaves row 0 on screen but gone from the data, which
        // gives the deleted-task tip.
        Store.clear();
        v.clickHyperLink("name", 0);
        // With no current row, the click gives the choose-one tip instead.
        v.getBillList().clearSelection();
        v.clickHyperLink("name", 0);
        assertEquals(asList("业务单据不存在。", "获取业务单据属性：来源单据异常。", "质检任务状态异常，请联系管理员。"), v.getErrors());
        assertEquals(asList("任务数据不存在，可能已被删除。", "请选择一条任务。"), v.getTips());
        assertTrue(v.getShownForms().isEmpty());
    }

    /** Instant assign hands the selected ids to the operation and shows its result: a tip for one failure, else a summary. */
    @Test
    public void instantAssignPassesTheSelectedIdsAndShowsTheResult() {
        DynamicObject t1 = task(), t2 = task();
        ListView v = openList("bfqc_task");
        v.selectRows(0, 1);
        // The reported totals mean one success out of two; taskIds is read back as a JSON array
        // and compared as a set, so order does not matter.
        BeforeDoOperationEventArgs e = v.runOperation("instantassign", new OperationResult(true,
            "{\"totalTaskCount\":2,\"totalSuccessCount\":1,\"digest\":\"成功1条\",\"errorMsg\":\"t2失败\"}"));
        assertEquals(new HashSet<>(ids(asList(t1, t2))), new HashSet<Object>(JSON.parseArray(variable(e, "taskIds"), Long.class)));
        FormView.Confirm c = v.getConfirm();
        // A partial success gives a confirm with the digest as message, errorMsg as detail and the
        // OK button relabelled.
        assertEquals("成功1条/t2失败/我知道了", c.message + "/" + c.detail + "/" + c.btnNameMaps.get(MessageBoxResult.OK.getValue()));
        assertTrue(v.getSelectedRows().isEmpty());
        v.selectRows(0);
        // A single failed task shows its errorMsg as a tip; without errorMsg the next run falls
        // back to the default tip.
        v.runOperation("instantassign", new OperationResult(true, "{\"totalTaskCount\":1,\"totalSuccessCount\":0,\"errorMsg\":\"组已禁用\"}"));
        v.runOperation("instantassign", new OperationResult(true, "{\"totalTaskCount\":1,\"totalSuccessCount\":0}"));
        assertEquals(asList("组已禁用", "分配失败，请检查质检组或质检员是否被禁用。"), v.getTips());
        // Each of the three runs refreshed the grid once.
        assertEquals(3, v.getUpdateCount("billlistap"));
    }

    /** Assign and reassign open the assignment page; what it returns on close is shown and the list refreshed. */
    @Test
    public void assignAndReassignShowWhatTheAssignmentPageReturns() {
        // One enabled group in the org with one active member gives the assignment page a row to
        // select.
        DynamicObject g = Store.add("bfqc_inspectiongroup", "enable", true, "org", org);
        DynamicObject member = g.getDynamicObjectCollection("entryentity").addNew();
        member.set("member", Store.add("bos_user"));
        member.set("memberstatus", true);
        List<Object> tasks = ids(asList(task(), task()));
        ListView v = openList("bfqc_task");
        int n = 0;
        for (String op : new String[] {"taskassign", "reassign"}) {
            v.selectRows(0, 1);
            v.runOperation(op, OK);
            FormView page = shown(v);
            FormShowParameter p = page.getFormShowParameter();
            // The page opens modal with the business org key and the operation code for the button
            // pressed.
            assertEquals("bfqc_userassign Modal " + org.getPkValue() + " " + op, p.getFormId() + " "
                + p.getOpenStyle().getShowType() + " " + p.getCustomParam("bizOrg") + " " + p.getCustomParam("operation"));
            assertEquals(new HashSet<>(tasks), new HashSet<>((List<?>) p.getCustomParam("taskIds")));
            ((EntryGrid) page.getControl("entryentity")).selectRows(0);
            // The failure message carries the operation code, so the tip read after closing shows
            // which round produced it.
            page.runOperation("btn_ok", new OperationResult(true, "{\"totalTaskCount\":1,\"totalSuccessCount\":0,\"errorMsg\":\"" + op + "\"}"));
            page.close();
            assertEquals(op, v.getTips().get(n));
            // Every round refreshes the grid once more and clears the selection.
            assertEquals(++n, v.getUpdateCount("billlistap"));
            assertTrue(v.getSelectedRows().isEmpty());
        }
    }

    /** Suspend, cancel suspend, recycle, cancel recycle and derelict refresh the list and clear its selection. */
    @Test
    public void stateOperationsRefreshTheList() {
        task();
        ListView v = openList("bfqc_task");
        String[] ops = {"suspended", "cancelsuspended", "recycle", "cancelrecycle", "derelict"};
        for (int i = 0; i < ops.length; i++) {
            v.selectRows(0);
            // A task is added before each operation, so the refresh after it shows i + 2 rows: 2
            // after the first, 6 after the fifth.
            task();
            v.runOperation(ops[i], OK);
            assertEquals(ops[i], i + 2, v.getBillList().getRows().size());
            assertTrue(ops[i], v.getSelectedRows().isEmpty());
        }
    }
}
