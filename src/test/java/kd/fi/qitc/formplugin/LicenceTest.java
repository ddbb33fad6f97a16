/*
 * Opens each of seven licensed lists through FormView.open and checks that each one is refused.
 * The check covers the cancel message, which must be the license service's own message for that
 * list's key, and a grid left with no rows.
 */
package kd.fi.qitc.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class LicenceTest extends HostTestSupport {
    @Test
    public void everyLicensedListIsRefusedWithTheLicenceMessage() {
        for (String list : new String[] {"bfqc_task", "bfqc_task_mine", "bfqc_inspectiongroup", "bfqc_inspectionpoint",
                "bfqc_samplelib", "bfqc_qualityscheme", "bfqc_taskbill"}) {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setFormId("bos_list");
            parameter.setBillFormId(list);
            FormView view = FormView.open(parameter);
            assertFalse(list, view.isOpen());
            // The expected text is fetched from the same service with the list key, so the test
            // holds whatever message the service returns.
            assertEquals(LicenseServiceHelper.checkGroupLicense(list).getMsg(), view.getCancelMessage());
            // An empty grid shows the refusal came before any rows were loaded.
            assertTrue(list, ((BillList) view.getControl("billlistap")).getRows().isEmpty());
        }
    }
}
