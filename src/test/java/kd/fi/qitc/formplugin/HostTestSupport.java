/*
 * Base for form-plugin tests. Before each test it empties the store and both metadata caches, adds
 * one org and makes it the current org with user 0. Its helpers open lists, forms and bills with
 * custom parameters given as flat name/value pairs. openList builds the view with FormView.create
 * and calls load instead of going through FormView.open. Bills are shown from a parent list and
 * read back as that list's last shown form. Small helpers read operation variables and key lists
 * for assertions.
 */
package kd.fi.qitc.formplugin;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;

/** Opens forms through the host stand-in as the host does, on a store that each test fills. */
public abstract class HostTestSupport {
    /** The current org of the run. */
    protected DynamicObject org;

    @Before
    public void resetHost() {
        // Clearing comes first, so the org added next is the only org a test starts with.
        Store.clear();
        EntityMetadataCache.clear();
        MetadataDao.clear();
        org = Store.add("bos_org", "number", "01", "name", "总部");
        RequestContext.get().setOrgId((Long) org.getPkValue());
        // Every test runs as user 0 unless it sets another.
        RequestContext.get().setCurrUserId(0L);
    }

    /** A licensed list opened behind its licence check: the events that follow preOpenForm. */
    protected static ListView openList(String billFormId, Object... customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        put(parameter, customParams);
        ListView view = (ListView) FormView.create(parameter, null);
        view.load();
        return view;
    }

    protected static FormView openForm(String formId, Object... customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return FormView.open(put(parameter, customParams));
    }

    /** A bill opened from its list (the parent), new when pk is null. */
    protected static FormView openBill(FormView list, String formId, OperationStatus status, Object pk, Object... customParams) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(status);
        parameter.setPkId(pk);
        list.showForm(put(parameter, customParams));
        // The bill is read back as the last form the list showed.
        return shown(list);
    }

    /** The form that the view showed last. */
    protected static FormView shown(FormView view) {
        // A view that showed nothing makes get(-1) throw IndexOutOfBoundsException.
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    protected static String variable(BeforeDoOperationEventArgs e, String name) {
        // The event source must be an AbstractOperate, whose option holds the variables by name.
        return ((AbstractOperate) e.getSource()).getOption().getVariableValue(name);
    }

    protected static List<Object> ids(List<DynamicObject> objects) {
        return objects.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    private static <T extends FormShowParameter> T put(T parameter, Object... customParams) {
        // Arguments are read in pairs, so ("pageSource", "x") sets one parameter; each name must
        // be a String, and an odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < customParams.length; i += 2) {
            parameter.setCustomParam((String) customParams[i], customParams[i + 1]);
        }
        return parameter;
    }
}
