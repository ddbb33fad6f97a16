/*
 * Tests the current user's task list. It opens on processing step B, offers only the B and C steps
 * and their states, lists only the user's tasks, and switches the toolbar button pattern when the
 * step filter changes. It reuses the items and btns helpers from QualityManagementListPluginTest.
 */
package kd.fi.qitc.formplugin.mine;

import static java.util.Arrays.asList;
import static kd.fi.qitc.formplugin.admin.QualityManagementListPluginTest.btns;
import static kd.fi.qitc.formplugin.admin.QualityManagementListPluginTest.items;
import static org.junit.Assert.*;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.fi.qitc.formplugin.HostTestSupport;

public class MyQualityManagementListTest extends HostTestSupport {
    /** The personal list opens on processing without the to-be-allocated choices, lists the user's tasks, switches buttons by step. */
    @Test
    public void personalListShowsTheUsersTasksOfTheChosenStep() {
        DynamicObject me = Store.add("bos_user"), other = Store.add("bos_user");
        // The list filters by this current user, so the other user's task must not appear.
        RequestContext.get().setCurrUserId((Long) me.getPkValue());
        DynamicObject b = Store.add("bfqc_task", "personid", me, "processstep", "B");
        DynamicObject c = Store.add("bfqc_task", "personid", me, "processstep", "C", "taskstate", "C1");
        Store.add("bfqc_task", "personid", other, "processstep", "B");
        ListView v = openList("bfqc_task_mine");
        // The first filter column defaults to step B.
        assertEquals(asList("B"), v.getFilterColumns().get(0).getDefaultValues());
        // Only steps B and C are offered, as are their states.
        assertEquals("B,C", items(v, "processstep"));
        assertEquals("B1,B2,C1,C2", items(v, "taskstate"));
        assertEquals("--+---+", btns(v));
        assertEquals(ids(asList(b)), ids(v.getBillList().getRows()));
        // Switching to step C changes the button pattern from the B one.
        v.search("processstep", "C");
        assertEquals("------+", btns(v));
        // A state filter within step C keeps the step-C buttons.
        v.search("taskstate", "C1");
        assertEquals("------+", btns(v));
        assertEquals(ids(asList(c)), ids(v.getBillList().getRows()));
        // Switching back to B restores the step-B buttons.
        v.search("processstep", "B");
        assertEquals("--+---+", btns(v));
    }
}
