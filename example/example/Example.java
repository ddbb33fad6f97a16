/*
 * Seeds one org and makes it the request's current org. It then adds three enabled users, two
 * enabled inspection groups that share one user, three step A tasks in state A1 with no inspector,
 * and three step B tasks in state B1, each held by a group member. The task list is opened and its
 * open flag and cancel message are printed, apart from the assignment that follows. The assignment
 * page gets only the second and third A tasks. Its rows are printed, the first row is selected and
 * btn_ok is run, so the variables on that operation's option can be printed.
 */
package example;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.Store;
import kd.fi.qitc.common.enums.QualityOperationEnum;

/**
 * Does the host's part: fills the store, opens the task list as a user would, then opens the
 * inspector assignment as the list's assign button does and runs its OK.
 */
public class Example {
    public static void main(String[] args) {
        DynamicObject org = Store.add("bos_org", "number", "01", "name", "质检中心");
        // Later forms run under this org; the cast needs the store to hand out Long primary keys.
        RequestContext.get().setOrgId((Long) org.getPkValue());
        DynamicObject zhang = Store.add("bos_user", "name", "张三", "enable", true);
        DynamicObject li = Store.add("bos_user", "name", "李四", "enable", true);
        DynamicObject wang = Store.add("bos_user", "name", "王五", "enable", true);
        DynamicObject first = group(org, "一组", zhang, li);
        DynamicObject second = group(org, "二组", li, wang);
        // This first A task is kept out of the assignment, so only two of the three unassigned
        // tasks are sent to the page.
        task(org, "A", "A1", null, null);
        DynamicObject open1 = task(org, "A", "A1", null, null);
        DynamicObject open2 = task(org, "A", "A1", null, null);
        // Two B1 tasks go to the first group's first member and one to the user who belongs to
        // both groups, each with that group set.
        task(org, "B", "B1", zhang, first);
        task(org, "B", "B1", zhang, first);
        task(org, "B", "B1", li, second);

        ListShowParameter taskList = new ListShowParameter();
        taskList.setFormId("bos_list");
        taskList.setBillFormId("bfqc_task");
        FormView list = FormView.open(taskList);
        System.out.println("bfqc_task opened: " + list.isOpen() + ", the user sees: " + list.getCancelMessage());

        FormShowParameter assign = new FormShowParameter();
        assign.setFormId("bfqc_userassign");
        // The org goes in as the string form of its key, the operation as its code and the tasks
        // as a list of keys.
        assign.setCustomParam("bizOrg", org.getPkValue().toString());
        assign.setCustomParam("operation", QualityOperationEnum.TASK_ALLOCATION.getValue());
        assign.setCustomParam("taskIds", Arrays.asList(open1.getPkValue(), open2.getPkValue()));
        assign.getOpenStyle().setShowType(ShowType.Modal);
        FormView form = FormView.open(assign);
        DynamicObjectCollection rows = form.getModel().getEntryEntity("entryentity");
        for (DynamicObject row : rows) {
            // A null processnum prints as an empty string, not as "null".
            System.out.println(row.getString("usergroup.name") + " | " + row.getString("usernum.name")
                    + " | processing: " + (row.get("processnum") == null ? "" : row.get("processnum")));
        }
        ((EntryGrid) form.getControl("entryentity")).selectRows(0);
        // The result handed in is what the operation reports back; getSource is cast to
        // AbstractOperate to reach the OperateOption that the OK click filled.
        AbstractOperate ok = (AbstractOperate) form.runOperation("btn_ok", new OperationResult(true, "{}")).getSource();
        OperateOption option = ok.getOption();
        for (String name : Arrays.asList("taskIds", "inspectorGroupMap", "inspectorLength", "operation")) {
            System.out.println(name + " = " + option.getVariableValue(name));
        }
    }

    /**
     * Adds an enabled group under the org with one entry row per member, each marked active
     * through memberstatus; no members gives a group with no rows.
     */
    private static DynamicObject group(DynamicObject org, String name, DynamicObject... members) {
        DynamicObject group = Store.add("bfqc_inspectiongroup", "name", name, "org", org, "enable", true);
        for (DynamicObject member : members) {
            DynamicObject row = group.getDynamicObjectCollection("entryentity").addNew();
            row.set("member", member);
            row.set("memberstatus", true);
        }
        return group;
    }

    /**
     * Person and group may be null, as for tasks still waiting for allocation.
     */
    private static DynamicObject task(DynamicObject org, String step, String state, DynamicObject person, DynamicObject group) {
        return Store.add("bfqc_task", "bizorg", org, "processstep", step, "taskstate", state,
                "personid", person, "inspectiongroup", group);
    }
}
