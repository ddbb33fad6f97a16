/*
 * Pre-fills a list's common filter columns from custom parameters whose keys match each column's
 * filter field name, only on the page's first filter initialisation. A List value sets several
 * defaults; any other value sets its string form.
 */
package kd.fi.qitc.formplugin.general;

import java.util.List;
import java.util.Map;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * filter init common plugin
 *
 */
public class PassFilterPlugin extends AbstractListPlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        String init = this.getPageCache().get("init");
        if (init == null) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            args.getCommonFilterColumns().forEach(fc -> {
                String filterFieldName = fc.getFilterFieldName();
                Object o = customParams.get(filterFieldName);
                if (o != null) {
                    if (o instanceof List) {
                        fc.setDefaultValues(((List) o).toArray());
                    } else {
                        fc.setDefaultValue(o.toString());
                    }
                }
            });
        }
        // Marks the page so later initialisations skip the defaults.
        this.getPageCache().put("init", "done");
    }
}
