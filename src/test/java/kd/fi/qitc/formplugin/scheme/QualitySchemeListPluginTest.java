/*
 * Drives the quality scheme list through its bill filter column, its operation messages and its
 * operate link. The scheme helper stores a scheme with one bill row. The tests check which bills
 * the objectentity filter offers, how choosing one narrows the rows, which results produce a
 * message, and what the operate link opens.
 */
package kd.fi.qitc.formplugin.scheme;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.fi.qitc.formplugin.HostTestSupport;

public class QualitySchemeListPluginTest extends HostTestSupport {
    /**
     * bill may be null; the sampling test stores rows without a bill.
     */
    private DynamicObject scheme(DynamicObject schemeOrg, DynamicObject bill) {
        DynamicObject s = Store.add("bfqc_qualityscheme", "org", schemeOrg);
        s.getDynamicObjectCollection("billentry").addNew().set("bill", bill);
        return s;
    }

    /** The objectentity column offers bound bills; choosing one lists the schemes with a row of it. */
    @Test
    public void billFilterColumnAndRewrite() {
        DynamicObject pur = Store.add("bos_entityobject", "id", "pur_order", "number", "pur_order");
        DynamicObject sal = Store.add("bos_entityobject", "id", "sal_order", "number", "sal_order");
        Store.add("bos_entityobject", "id", "inv_order", "number", "inv_order");
        Store.add("bfqc_taskbill", "bindbill", pur, "enable", true);
        // sal's task bill is disabled yet sal is still offered, so the choices follow binding, not
        // enable; inv has no task bill and is left out.
        Store.add("bfqc_taskbill", "bindbill", sal, "enable", false);
        DynamicObject s1 = scheme(org, pur), s2 = scheme(org, sal);
        ListView list = openList("bfqc_qualityscheme");
        assertEquals(Arrays.asList(pur, sal), list.filterColumnChoices("objectentity.name"));
        assertEquals(Arrays.asList(s1.getPkValue(), s2.getPkValue()), ids(list.getBillList().getRows()));
        // Searching sal_order keeps s2, the one scheme with a sal_order bill row.
        list.search("objectentity.name", "sal_order");
        assertEquals(Collections.singletonList(s2.getPkValue()), ids(list.getBillList().getRows()));
    }

    /** A successful sampling shows its message; the operate link opens the clicked scheme's sample library. */
    @Test
    public void samplingMessageAndOperateLink() {
        DynamicObject org2 = Store.add("bos_org", "number", "02");
        scheme(org, null);
        DynamicObject s = scheme(org2, null);
        ListView list = openList("bfqc_qualityscheme");
        // A failed sampling and a successful save add no message; only the successful sampling
        // result "c" appears.
        list.runOperation("sampling", new OperationResult(false, "a"));
        list.runOperation("save", new OperationResult(true, "b"));
        list.runOperation("sampling", new OperationResult(true, "c"));
        assertEquals(Collections.singletonList("c"), list.getMessages());
        // Row 1 carries the link text in its operate column.
        assertEquals("查看样本库", list.getBillList().getRows().get(1).get("operate"));
        // Row 0 is selected but the link is clicked on row 1, and the params name org2 and s, so
        // the link follows the clicked row, not the selection.
        list.selectRows(0);
        list.clickHyperLink("operate", 1);
        ListShowParameter p = (ListShowParameter) shown(list).getFormShowParameter();
        assertEquals("bfqc_samplelib", p.getBillFormId());
        Map<String, Object> expected = new HashMap<>();
        expected.put("org.id", org2.getPkValue());
        expected.put("qualityscheme.id", s.getPkValue());
        assertEquals(expected, p.getCustomParams());
    }
}
