/*
 * Limits the task tracker list to the one task whose id the opening list passed as the "taskid"
 * custom parameter.
 */
package kd.fi.qitc.formplugin.admin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class TaskTrace extends AbstractListPlugin {


    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Long taskId = (Long)getView().getFormShowParameter().getCustomParam("taskid");
        QFilter qFilter = new QFilter("taskid", "=" ,taskId);
        e.getQFilters().add(qFilter);
    }
}
