/*
 * Tests the task-assignment form that is opened from the task list. Its entry lists enabled
 * members of the org's enabled inspection groups, each with a count of processing-step tasks. Its
 * OK button sends the chosen group/member pairs to the assign operation, and the operation's error
 * message comes back to the list when the form closes. Fixtures are built with Store.add, and each
 * test must call groups() first because that call sets the shared fields.
 */
package kd.fi.qitc.formplugin.admin;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.fi.qitc.formplugin.HostTestSupport;

public class TaskUserAssignFormPluginTest extends HostTestSupport {
    /**
     * These fields are set only by groups() and stay null until it runs.
     */
    private DynamicObject u1, u3, g1, g2;

    /**
     * memberStatus is a flat list of (member, status) pairs. For example, (u1, true, u2, false)
     * adds two entry rows, and an odd length throws at memberStatus[i + 1].
     */
    private DynamicObject group(boolean enable, DynamicObject groupOrg, Object... memberStatus) {
        DynamicObject g = Store.add("bfqc_inspectiongroup", "enable", enable, "org", groupOrg);
        for (int i = 0; i < memberStatus.length; i += 2) {
            DynamicObject row = g.getDynamicObjectCollection("entryentity").addNew();
            row.set("member", memberStatus[i]);
            row.set("memberstatus", memberStatus[i + 1]);
        }
        return g;
    }

    private void groups() {
        u1 = Store.add("bos_user", "name", "u1");
        DynamicObject u2 = Store.add("bos_user", "name", "u2");
        u3 = Store.add("bos_user", "name", "u3");
        // u2's status is off, so only u1 and u3 of g1 are expected to appear.
        g1 = group(true, org, u1, true, u2, false, u3, true);
        g2 = group(true, org, u1, true);
        // This group is disabled, so it contributes no rows even though u2's status is on.
        group(false, org, u2, true);
        // This group belongs to another org, so u3's membership here is not listed.
        group(true, Store.add("bos_org", "number", "02"), u3, true);
        // u1 has two step-B tasks in g1, which gives a count of 2. In g2, u1 has one B task and
        // one C task, which gives 1 because only B counts. u3's task in g2 adds no row, since u3
        // is not a member of g2.
        for (Object[] t : new Object[][] {{u1, g1, "B"}, {u1, g1, "B"}, {u1, g2, "B"}, {u1, g2, "C"}, {u3, g2, "B"}}) {
            Store.add("bfqc_task", "personid", t[0], "inspectiongroup", t[1], "processstep", t[2]);
        }
    }

    /**
     * Renders each entry row as "groupPk/userName/processnum " so one string comparison covers
     * order and values.
     */
    private static String rows(FormView view) {
        StringBuilder s = new StringBuilder();
        for (DynamicObject r : view.getModel().getEntryEntity("entryentity")) {
            s.append(r.getDynamicObject("usergroup").getPkValue()).append('/').append(r.getString("usernum.name"))
                    .append('/').append(r.get("processnum")).append(' ');
        }
        return s.toString();
    }

    /** One row per enabled member of each enabled group of the org, with its processing-task count in that group. */
    @Test
    public void listsEnabledMembersOfTheOrgsEnabledGroupsWithTheirProcessingCounts() {
        groups();
        FormView view = openForm("bfqc_userassign", "bizOrg", org.getPkValue().toString(), "taskIds", Arrays.asList(1L));
        // u3 has no tasks in g1, so the count is null rather than 0.
        assertEquals(g1.getPkValue() + "/u1/2 " + g1.getPkValue() + "/u3/null " + g2.getPkValue() + "/u1/1 ", rows(view));
    }

    /** OK from the task list's assign: refused without rows; else the picks go to the operation and its result back to the list. */
    @Test
    public void okHandsThePicksToTheOperationAndItsResultToTheList() {
        groups();
        DynamicObject task = Store.add("bfqc_task", "bizorg", org, "processstep", "A");
        ListView list = openList("bfqc_task");
        list.selectRows(0);
        list.runOperation("taskassign", new OperationResult(true, null));
        FormView child = shown(list);
        // Pressing OK with no entry rows selected cancels the operation and shows a tip.
        assertTrue(child.runOperation("btn_ok", new OperationResult(true, null)).isCancel());
        assertEquals(Arrays.asList("请选择任务分配人员。"), child.getTips());

        ((EntryGrid) child.getControl("entryentity")).selectRows(1, 2);
        // This JSON is the stubbed operation's result, and its errorMsg is what should reach the
        // list.
        String result = "{\"totalTaskCount\":1,\"totalSuccessCount\":0,\"errorMsg\":\"质检员已禁用\"}";
        BeforeDoOperationEventArgs e = child.runOperation("btn_ok", new OperationResult(true, result));
        // inspectorGroupMap maps each group pk to a list of member pks as strings.
        Map<Long, Object> picked = new HashMap<>();
        picked.put((Long) g1.getPkValue(), Arrays.asList(u3.getPkValue().toString()));
        picked.put((Long) g2.getPkValue(), Arrays.asList(u1.getPkValue().toString()));
        assertEquals("[" + task.getPkValue() + "]", variable(e, "taskIds"));
        assertEquals(JSON.toJSONString(picked), variable(e, "inspectorGroupMap"));
        // This is the number of members picked across all groups: 1 in g1 plus 1 in g2 gives 2.
        assertEquals("2", variable(e, "inspectorLength"));
        assertEquals("taskassign", variable(e, "operation"));
        // The list shows the result's errorMsg only after the child form closes.
        child.close();
        assertEquals(Arrays.asList("质检员已禁用"), list.getTips());
    }
}
