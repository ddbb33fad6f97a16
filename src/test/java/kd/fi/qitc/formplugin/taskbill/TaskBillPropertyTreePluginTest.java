/*
 * Drives the property tree picker opened for pur_order through entityKey, entityName,
 * fieldconfiguration and includeEntity params. Each test first registers the pur_order metadata
 * shared with the task bill test. A helper renders a node and its children recursively, and
 * another sorts the return map by key, so whole trees and results compare as single strings.
 */
package kd.fi.qitc.formplugin.taskbill;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.fi.qitc.formplugin.HostTestSupport;

public class TaskBillPropertyTreePluginTest extends HostTestSupport {
    @Before
    public void bill() {
        // The tree reads pur_order's metadata when it opens, so this must run first.
        TaskBillRuleEditPluginTest.registerPurOrder();
    }

    /**
     * config "qty" shows every field, "org" limits the tree to org fields; the third test passes
     * null for includeEntity.
     */
    private static FormView tree(String config, String includeEntity) {
        return openForm("bfqc_proptree", "entityKey", "pur_order", "entityName", "采购订单", "fieldconfiguration", config,
                "includeEntity", includeEntity);
    }

    /**
     * A leaf renders as its id, a node with children as id[children]; a null child list counts as
     * a leaf, so org renders as "org[org.name]".
     */
    private static String dump(TreeNode n) {
        List<TreeNode> c = n.getChildren();
        return n.getId() + (c == null || c.isEmpty() ? "" : c.stream().map(TaskBillPropertyTreePluginTest::dump)
                .collect(Collectors.toList()).toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String returned(FormView v) {
        // The raw cast turns the return data into a sorted map, giving the order alias, key, mark,
        // type.
        return new TreeMap<>((Map) v.getReturnData()).toString();
    }

    /** All fields with entries as children; a complex field expands on demand; OK returns the node. */
    @Test
    public void treeShowsTheBillFieldsAndReturnsThePickedNode() {
        FormView v = tree("qty", "includeEntity");
        TreeView t = v.getControl("propTree");
        // supplier.createorg shows without children until it is expanded.
        assertEquals("root[billno, org[org.name], supplier[supplier.name, supplier.createorg], "
                + "entryentity[entryentity.qty, entryentity.deliverorg[entryentity.deliverorg.name]], costentry[costentry.amount]]",
                dump(t.getRoots().get(0)));
        assertEquals("采购订单", t.getRoots().get(0).getText());
        // Expanding loads the reference's own fields, here its name.
        t.expandNode("supplier.createorg");
        assertEquals("supplier.createorg[supplier.createorg.name]", dump(t.find("supplier.createorg")));
        t.clickNode("supplier.createorg.name");
        v.click("ok");
        // The alias joins the captions along the path with dots, and the key and mark are the full
        // dotted path.
        assertEquals("{alias=供应商.创建组织.名称, key=supplier.createorg.name, mark=supplier.createorg.name, type=java.lang.String}",
                returned(v));
        assertTrue(v.isClosed());
    }

    /** In org mode only org fields show, unexpanded, and entries without one are left out. */
    @Test
    public void orgModeShowsOnlyOrgFields() {
        TreeView t = tree("org", "includeEntity").getControl("propTree");
        // Org mode keeps org and entryentity.deliverorg with no children; supplier.createorg and
        // costentry are absent.
        assertEquals("root[org, entryentity[entryentity.deliverorg]]", dump(t.getRoots().get(0)));
    }

    /** OK without a node, or on an entity without includeEntity, returns nothing; cancel closes. */
    @Test
    public void okNeedsASelectableNodeAndCancelCloses() {
        FormView v = tree("qty", null);
        TreeView t = v.getControl("propTree");
        // OK with no node, then with the complex supplier node, leaves the form open and returns
        // nothing; billno then succeeds.
        v.click("ok");
        t.clickNode("supplier");
        v.click("ok");
        assertNull(v.getReturnData());
        assertFalse(v.isClosed());
        t.clickNode("billno");
        v.click("ok");
        assertEquals("{alias=单据编号, key=billno, mark=billno, type=java.lang.String}", returned(v));
        FormView c = tree("qty", null);
        c.click("cancel");
        assertTrue(c.isClosed());
        assertNull(c.getReturnData());
    }
}
