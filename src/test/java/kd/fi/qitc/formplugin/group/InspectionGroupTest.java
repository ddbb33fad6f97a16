/*
 * Tests the inspection group list and bill. The list's org filter default is cleared only on the
 * first init. The bill's member F7 leaves out current members, and fields lock by how the bill was
 * opened. Copying a group keeps only members whose status is on and whose user is enabled, checked
 * in chunks of 1000.
 */
package kd.fi.qitc.formplugin.group;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.fi.qitc.formplugin.HostTestSupport;

public class InspectionGroupTest extends HostTestSupport {
    /**
     * members holds (member, status) pairs, and each status is set on row i / 2, the row just
     * added. Every group gets number G1.
     */
    private DynamicObject group(DynamicObject groupOrg, Object... members) {
        DynamicObject g = Store.add("bfqc_inspectiongroup", "org", groupOrg, "number", "G1", "enable", true);
        for (int i = 0; i < members.length; i += 2) {
            g.getDynamicObjectCollection("entryentity").addNew().set("member", members[i]);
            g.getDynamicObjectCollection("entryentity").get(i / 2).set("memberstatus", members[i + 1]);
        }
        return g;
    }

    /** The org filter starts empty on the first init; later inits keep its default. */
    @Test
    public void listClearsOrgDefaultOnFirstInitOnly() {
        DynamicObject other = Store.add("bos_org", "number", "02");
        DynamicObject g1 = group(org), g2 = group(other);
        ListView list = openList("bfqc_inspectiongroup");
        // On the first init, the org column's default is a single empty string.
        assertEquals(Collections.singletonList(""), list.getFilterColumns().get(0).getDefaultValues());
        assertEquals(Arrays.asList(g1.getPkValue(), g2.getPkValue()), ids(list.getBillList().getRows()));
        list.search("number", "G1");
        // The second init keeps the org default as the test base's org.
        assertEquals(Collections.singletonList(org.getPkValue()), list.getFilterColumns().get(0).getDefaultValues());
    }

    /** The member F7 leaves out the group's members; SELECT_ORG_ID locks org; edit locks number. */
    @Test
    public void formLocksFieldsAndFiltersMemberF7() {
        DynamicObject u1 = Store.add("bos_user", "enable", true), u2 = Store.add("bos_user", "enable", true);
        DynamicObject g = group(org, u1, true);
        ListView list = openList("bfqc_inspectiongroup");
        FormView edit = openBill(list, "bfqc_inspectiongroup", OperationStatus.EDIT, g.getPkValue());
        // u1 is already a member, so the F7 offers only u2.
        assertEquals(Collections.singletonList(u2), edit.f7("member"));
        assertEquals(false, edit.isEnabled("number"));
        // null means the form never set the enabled state of that field.
        assertNull(edit.isEnabled("org"));
        // When SELECT_ORG_ID is passed on a new bill, org is locked and number is left alone.
        FormView added = openBill(list, "bfqc_inspectiongroup", OperationStatus.ADDNEW, null, "SELECT_ORG_ID", "" + org.getPkValue());
        assertEquals(false, added.isEnabled("org"));
        assertNull(added.isEnabled("number"));
        assertNull(openBill(list, "bfqc_inspectiongroup", OperationStatus.ADDNEW, null).isEnabled("org"));
    }

    /** A copy keeps the members whose status is on and whose user is enabled, over chunks of 1000 users. */
    @Test
    public void copyKeepsEnabledMembersAcrossChunks() {
        // This builds 1002 pairs, so the member check must span two chunks of 1000 users.
        Object[] members = new Object[2 * 1002];
        for (int i = 0; i < 1002; i++) {
            // User 1 is disabled, so row 1 is dropped.
            members[2 * i] = Store.add("bos_user", "enable", i != 1);
            // Member 2's status is off, so row 2 is dropped.
            members[2 * i + 1] = i != 2;
        }
        // Pair 3's member is an org rather than a user, so row 3 is dropped too.
        members[6] = Store.add("bos_org", "number", "not a user");
        DynamicObject g = group(org, members);
        FormView copy = openBill(openList("bfqc_inspectiongroup"), "bfqc_inspectiongroup", OperationStatus.EDIT, g.getPkValue()).copy();
        java.util.List<DynamicObject> rows = copy.getModel().getEntryEntity("entryentity");
        // 1002 minus the three dropped rows gives 999.
        assertEquals(999, rows.size());
        assertEquals(members[0], rows.get(0).get("member"));
        // members[8] is user 4, the first kept after user 0.
        assertEquals(members[8], rows.get(1).get("member"));
        // members[2002] is user 1001 in the second chunk, which shows that the chunk past 1000 is
        // checked.
        assertEquals(members[2002], rows.get(998).get("member"));
    }
}
