/*
 * Tests that a task list opened with the sample library link's parameters uses them as filter
 * defaults on its first init only. Those defaults are placed on name and number columns, and they
 * narrow the rows and fill the page cache. The test also checks that ParameterUtil.passFilter
 * renames the list's current control filters into a parameter map.
 */
package kd.fi.qitc.formplugin.general;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;
import kd.fi.qitc.formplugin.HostTestSupport;
import kd.fi.qitc.formplugin.util.ParameterUtil;

public class PassFilterPluginTest extends HostTestSupport {
    /**
     * Renders "field=[values]" for each filter column that has defaults, joined by spaces.
     */
    private static String defaults(ListView v) {
        return v.getFilterColumns().stream().filter(c -> !c.getDefaultValues().isEmpty())
            .map(c -> c.getFieldName() + "=" + c.getDefaultValues()).collect(Collectors.joining(" "));
    }

    /** A task list opened as the sample library's number link opens it starts on those values, on its first init only. */
    @Test
    public void listOpenedWithParamsStartsWithThemAsFilterDefaults() {
        DynamicObject org2 = Store.add("bos_org"), s = Store.add("bfqc_qualityscheme", "org", org2);
        DynamicObject lib = Store.add("bfqc_samplelib", "org", org2, "qualityscheme", s);
        DynamicObject lib2 = Store.add("bfqc_samplelib", "org", org2, "qualityscheme", s);
        DynamicObject t = Store.add("bfqc_task", "bizorg", org2, "processstep", "B", "samplelib", lib);
        DynamicObject t2 = Store.add("bfqc_task", "bizorg", org2, "processstep", "B", "samplelib", lib2);
        // This task is excluded by processstep A.
        Store.add("bfqc_task", "bizorg", org2, "processstep", "A", "samplelib", lib);
        // This task is excluded because it belongs to the other org.
        Store.add("bfqc_task", "bizorg", org, "processstep", "B", "samplelib", lib);
        // These keys and values match what the sample library list's number link passes, as
        // asserted in SampleLibListPluginTest.
        ListView v = openList("bfqc_task", "samplelib.qualityscheme.id", s.getPkValue(), "samplelib.id", lib.getPkValue(),
            "bizorg.id", org2.getPkValue(), "processstep", Collections.singletonList("B"), "pageSource", "qualityinspectmanage");
        // Each id parameter becomes the default of the matching name or number column.
        assertEquals("bizorg.name=[" + org2.getPkValue() + "] processstep=[B] samplelib.qualityscheme.name=[" + s.getPkValue()
            + "] samplelib.number=[" + lib.getPkValue() + "]", defaults(v));
        assertEquals(ids(asList(t)), ids(v.getBillList().getRows()));
        // processstep and bizorg are also cached so they are available after the first init.
        assertEquals(asList("B", org2.getPkValue().toString()), asList(v.getPageCache().get("processstep"), v.getPageCache().get("bizorg")));
        // A later search re-runs init without the parameters, and only the bizorg.name default,
        // the test base's org, remains.
        v.search("samplelib.number", lib2.getPkValue());
        assertEquals("bizorg.name=[" + org.getPkValue() + "]", defaults(v));
        assertEquals(ids(asList(t2)), ids(v.getBillList().getRows()));
        Map<String, Object> expected = new HashMap<>();
        expected.put("org.id", asList(String.valueOf(org2.getPkValue())));
        expected.put("lib", asList(lib2.getPkValue()));
        // passFilter pairs the two lists by position, such as bizorg.id with org.id. taskstate has
        // no filter, so it adds no entry.
        assertEquals(expected, ParameterUtil.passFilter(v.getControlFilters(), asList("bizorg.id", "taskstate", "samplelib.id"),
            asList("org.id", "state", "lib")));
    }
}
