/*
 * Tests the sample library list. It checks the rate columns computed per row, the scheme and
 * number hyperlinks, which open the scheme bill and a filtered task list, the scheme filter
 * choices that depend on the org filter, and how changing the org resets the scheme filter and
 * passes the org to the scheme F7.
 */
package kd.fi.qitc.formplugin.samplelib;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.fi.qitc.formplugin.HostTestSupport;

public class SampleLibListPluginTest extends HostTestSupport {
    /**
     * Each library gets number L and step B, and the counts are set directly.
     */
    private DynamicObject lib(DynamicObject libOrg, DynamicObject scheme, int completed, int valid, long total) {
        return Store.add("bfqc_samplelib", "number", "L", "org", libOrg, "qualityscheme", scheme, "processstep", "B",
                "completednum", completed, "validnum", valid, "validtotalnum", total);
    }

    private DynamicObject scheme(DynamicObject schemeOrg) {
        return Store.add("bfqc_qualityscheme", "org", schemeOrg, "name", "S");
    }

    /** Each row shows its completion and valid rates, "--" for a valid total of 0. */
    @Test
    public void rowsShowRates() {
        // Both rates are divided by validtotalnum and rounded to a whole percent: 7/9 gives 77.8
        // and prints as "78%", and 5/9 gives 55.6 and prints as "56%".
        lib(org, null, 7, 5, 9);
        // A validtotalnum of 0 shows "--" for both rates, whatever the other counts are.
        lib(org, null, 3, 1, 0);
        List<DynamicObject> rows = openList("bfqc_samplelib").getBillList().getRows();
        assertEquals(Arrays.asList("78%", "56%", "--", "--"), Arrays.asList(rows.get(0).get("completerate"),
                rows.get(0).get("validrate"), rows.get(1).get("completerate"), rows.get(1).get("validrate")));
    }

    /** The scheme name opens the scheme; the number opens the task list of the library; no current row, the tip. */
    @Test
    public void linksOpenSchemeAndTaskList() {
        DynamicObject s = scheme(org), lib = lib(org, s, 0, 0, 0);
        ListView list = openList("bfqc_samplelib");
        // With no row selected, the link shows a tip and opens nothing.
        list.clickHyperLink("number", 0);
        assertEquals(Collections.singletonList("请选择您要打开的一条数据！"), list.getTips());
        list.selectRows(0);
        list.clickHyperLink("qualityscheme_name", 0);
        FormView bill = shown(list);
        // The scheme opens in a new main tab on the scheme's pk.
        assertEquals(ShowType.MainNewTabPage, bill.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(s.getPkValue(), bill.getModel().getValue("id"));
        list.clickHyperLink("number", 0);
        // The number link opens the task list, passing the library's scheme, pk, org and step,
        // plus the pageSource that PassFilterPluginTest relies on.
        ListShowParameter p = (ListShowParameter) shown(list).getFormShowParameter();
        assertEquals("bfqc_task", p.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
        Map<String, Object> expected = new HashMap<>();
        expected.put("samplelib.qualityscheme.id", s.getPkValue());
        expected.put("samplelib.id", lib.getPkValue());
        expected.put("bizorg.id", org.getPkValue());
        expected.put("processstep", Collections.singletonList("B"));
        expected.put("pageSource", "qualityinspectmanage");
        assertEquals(expected, p.getCustomParams());
        // Two forms are shown: the scheme bill and the task list. The first click, made with no
        // row selected, opened none.
        assertEquals(2, list.getShownForms().size());
    }

    /** The scheme column offers the schemes of the chosen org; with none chosen, those of the org the list was opened with, once. */
    @Test
    public void schemeChoicesFollowOrg() {
        DynamicObject org2 = Store.add("bos_org", "number", "02");
        DynamicObject s1 = scheme(org), s2 = scheme(org2);
        // The list is opened with org2 as its initial org.
        ListView list = openList("bfqc_samplelib", "org.id", org2.getPkValue());
        list.search("org.name", org.getPkValue());
        // With an org chosen, only that org's schemes are offered.
        assertEquals(Collections.singletonList(s1), list.filterColumnChoices("qualityscheme.name"));
        // Clearing the org falls back to the org the list was opened with, org2.
        list.search("org.name");
        assertEquals(Collections.singletonList(s2), list.filterColumnChoices("qualityscheme.name"));
        // The fallback applies once only, so the next call offers the schemes of both orgs.
        assertEquals(Arrays.asList(s1, s2), list.filterColumnChoices("qualityscheme.name"));
    }

    /** Changing the org clears the scheme filter; the scheme F7 gets the org of the filter. */
    @Test
    public void orgChangeClearsSchemeFilterAndF7GetsOrg() {
        DynamicObject s1 = scheme(org), s2 = scheme(org);
        DynamicObject l1 = lib(org, s1, 0, 0, 0), l2 = lib(org, s2, 0, 0, 0);
        ListView list = openList("bfqc_samplelib");
        // Filtering by scheme s1 leaves only l1.
        list.search("qualityscheme.name", s1.getPkValue());
        assertEquals(Collections.singletonList(l1.getPkValue()), ids(list.getBillList().getRows()));
        // Changing the org removes the scheme filter, so both libraries show again.
        list.search("org.name", org.getPkValue());
        assertNull(list.getControlFilters().getFilter("qualityscheme.id"));
        assertEquals(Arrays.asList(l1.getPkValue(), l2.getPkValue()), ids(list.getBillList().getRows()));
        // The scheme F7 receives the org currently in the filter as orgFromFilterContainer.
        assertEquals(Collections.singletonMap("orgFromFilterContainer", org.getPkValue()),
                list.filterF7("qualityscheme.name").getCustomParams());
        // With the org filter cleared, the F7 gets no custom parameters.
        list.search("org.name");
        assertTrue(list.filterF7("qualityscheme.name").getCustomParams().isEmpty());
    }
}
