/*
 * Tests the inspection point bill. A new bill opened with SELECT_ORG_ID locks createorg, an edited
 * bill locks number, and only a successful save closes the form.
 */
package kd.fi.qitc.formplugin.point;

import static org.junit.Assert.*;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.fi.qitc.formplugin.HostTestSupport;

public class InspectionPointTest extends HostTestSupport {
    /** New with SELECT_ORG_ID locks createorg, edit locks number. */
    @Test
    public void formLocksOrgOnNewAndNumberOnEdit() {
        Object pk = Store.add("bfqc_inspectionpoint", "number", "P1", "createorg", org).getPkValue();
        ListView list = openList("bfqc_inspectionpoint");
        FormView added = openBill(list, "bfqc_inspectionpoint", OperationStatus.ADDNEW, null, "SELECT_ORG_ID", "" + org.getPkValue());
        assertEquals(false, added.isEnabled("createorg"));
        // Without SELECT_ORG_ID, createorg is never locked.
        assertNull(openBill(list, "bfqc_inspectionpoint", OperationStatus.ADDNEW, null).isEnabled("createorg"));
        FormView edit = openBill(list, "bfqc_inspectionpoint", OperationStatus.EDIT, pk);
        assertEquals(false, edit.isEnabled("number"));
        // In edit status only number is locked, and createorg is left alone.
        assertNull(edit.isEnabled("createorg"));
    }

    /** Only a successful save closes the form. */
    @Test
    public void formClosesAfterSuccessfulSaveOnly() {
        FormView point = openBill(openList("bfqc_inspectionpoint"), "bfqc_inspectionpoint", OperationStatus.ADDNEW, null);
        // A failed save does not close the form.
        point.runOperation("save", new OperationResult(false, "x"));
        // A successful submit also leaves the form open, because only save closes it.
        point.runOperation("submit", new OperationResult(true, null));
        assertFalse(point.isClosed());
        point.runOperation("save", new OperationResult(true, null));
        assertTrue(point.isClosed());
    }
}
