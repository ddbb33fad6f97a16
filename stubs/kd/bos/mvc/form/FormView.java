// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.Store;

/**
 * An open form: its model, controls and plug-ins, built from its form file, and what it shows
 * the user. The methods marked "user" are what a run does as the user.
 */
public class FormView implements IFormView, AbstractFormDataModel.Events {
    protected final FormShowParameter parameter;
    protected final FormFile file;
    private final FormView parent;
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final Map<String, Integer> updates = new HashMap<>();
    private Confirm confirm;
    private Object returnData;
    private boolean open;
    private boolean closed;
    private String cancelMessage;
    private DynamicObject copySource;

    /** A confirm box as shown, until the user answers it. */
    public static class Confirm {
        public String message;
        public String detail;
        public ConfirmCallBackListener listener;
        public Map<Integer, String> btnNameMaps;
        public String customValue;
    }

    protected FormView(FormShowParameter parameter, FormFile file, FormView parent) {
        this.parameter = parameter;
        this.file = file;
        this.parent = parent;
        this.model = new AbstractFormDataModel(file == null ? parameter.getFormId() : file.entity, this) {
        };
        parameter.getCustomParams().forEach(model::putContextVariable);
        if (file == null) {
            return;
        }
        for (String[] field : file.fields) {
            int dot = field[1].indexOf('.');
            model.addField(field[1].substring(dot + 1), dot < 0 ? null : field[1].substring(0, dot), field[2],
                    field.length > 3 ? field[3] : null);
        }
        try {
            for (Map.Entry<String, String> entry : file.controls.entrySet()) {
                Control control = (Control) Class.forName(entry.getValue()).newInstance();
                control.setKey(entry.getKey());
                control.setView(this);
                controls.put(entry.getKey(), control);
            }
            for (String className : file.plugins) {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds the view of a form or list from its form file, firing no event yet. */
    public static FormView create(FormShowParameter parameter, FormView parent) {
        if (parameter instanceof ListShowParameter) {
            String billFormId = ((ListShowParameter) parameter).getBillFormId();
            return new ListView((ListShowParameter) parameter, FormFile.read(billFormId, true), parent);
        }
        return new FormView(parameter, FormFile.read(parameter.getFormId(), false), parent);
    }

    /** Opens a form as the host does: preOpenForm, and unless a plug-in cancels it, {@link #load()}. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = create(parameter, parent);
        PreOpenFormEventArgs e = new PreOpenFormEventArgs(parameter);
        view.fire(p -> p.preOpenForm(e));
        if (e.isCancel()) {
            view.cancelMessage = e.getCancelMessage();
            return view;
        }
        view.load();
        return view;
    }

    /** The events that follow preOpenForm: initialize, listeners, the data, its binding. */
    public void load() {
        open = true;
        fire(p -> p.initialize());
        fire(p -> p.registerListener(new EventObject(this)));
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject stored = pk == null || file == null ? null : Store.find(file.entity(), pk);
        if (copySource != null) {
            model.loadData(copySource, true);
            fire(p -> p.afterCopyData(new EventObject(this)));
        } else if (stored != null) {
            model.loadData(stored, false);
        } else {
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        }
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        plugins.forEach(event);
    }

    public void propertyChanged(PropertyChangedArgs e) {
        fire(p -> p.propertyChanged(e));
    }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        fire(p -> p.afterDeleteRow(e));
    }

    // ---- user ----

    /** User: enters a value in a field of an entry row, which becomes the current row. */
    public void setValue(String name, Object value, int row) {
        AbstractFormDataModel.Field field = model.getField(name);
        if (field != null && field.entry != null) {
            model.setEntryCurrentRowIndex(field.entry, row);
        }
        model.setValue(name, value, row);
    }

    /** User: copies this bill: a new form of the same id whose data is a copy of this one's. */
    public FormView copy() {
        BillShowParameter copyParameter = new BillShowParameter();
        copyParameter.setFormId(parameter.getFormId());
        copyParameter.setStatus(OperationStatus.ADDNEW);
        FormView copied = create(copyParameter, parent);
        copied.copySource = model.getDataEntity();
        copied.load();
        return copied;
    }

    /** User: clicks a control. */
    public void click(String key) {
        controls.get(key).click();
    }

    /** User: opens the F7 of a basedata field; gives the choices that the plug-ins' filters leave. */
    public List<DynamicObject> f7(String key) {
        BasedataEdit edit = getControl(key);
        AbstractFormDataModel.Field field = model.getField(key);
        ListShowParameter f7 = new ListShowParameter();
        f7.setFormId("bos_listf7");
        f7.setBillFormId(field.refEntity);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, field.property, f7);
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(e);
        }
        return Store.query(field.refEntity, f7.getListFilterParameter().allFilters());
    }

    /** User: runs an operation; the result is what the run says the operation gave. */
    public BeforeDoOperationEventArgs runOperation(String operateKey, OperationResult result) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new AbstractOperate(operateKey));
        fire(p -> p.beforeDoOperation(before));
        if (!before.isCancel()) {
            fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(this, operateKey, result)));
        }
        return before;
    }

    /** User: answers the confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        Confirm answered = confirm;
        confirm = null;
        if (answered.listener != null) {
            ((AbstractFormPlugin) answered.listener.getPlugin()).confirmCallBack(new MessageBoxClosedEvent(this,
                    answered.listener.getCallBackId(), result, answered.customValue));
        }
    }

    /** User: imports one row of data into this form. */
    public BeforeImportDataEventArgs importData(Map<String, Object> sourceData) {
        BeforeImportDataEventArgs e = new BeforeImportDataEventArgs(sourceData);
        fire(p -> p.beforeImportData(e));
        return e;
    }

    // ---- what the user sees ----

    public boolean isOpen() {
        return open;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    public Boolean isEnabled(String key) {
        return enabled.get(key);
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getMessages() {
        return messages;
    }

    public Confirm getConfirm() {
        return confirm;
    }

    public List<FormView> getShownForms() {
        return shownForms;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public int getUpdateCount(String key) {
        return updates.getOrDefault(key, 0);
    }

    public AbstractFormDataModel getModel() {
        return model;
    }

    // ---- IFormView ----

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return pageCache.get(key);
            }

            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    public FormView getParentView() {
        return parent;
    }

    public String getPageId() {
        return parameter.getPageId();
    }

    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    public void setEnable(Boolean isEnabled, String... keys) {
        for (String key : keys) {
            enabled.put(key, isEnabled);
        }
    }

    /**
     * This stub only appends the tip, the error at showErrorNotification and the message at
     * showMessage to lists that getTips, getErrors and getMessages hand back, whereas the platform
     * shows them to the user in the client.
     */
    public void showTipNotification(String message) {
        tips.add(message);
    }

    public void showErrorNotification(String message) {
        errors.add(message);
    }

    public void showMessage(String message) {
        messages.add(message);
    }

    /**
     * The platform shows a confirm box in the client, while this stub only stores it in the
     * confirm field until answerConfirm is called; a second showConfirm before that replaces the
     * first box.
     */
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps) {
        showConfirm(message, detail, options, type, listener, btnNameMaps, null);
    }

    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps, String customValue) {
        confirm = new Confirm();
        confirm.message = message;
        confirm.detail = detail;
        confirm.listener = listener;
        confirm.btnNameMaps = btnNameMaps;
        confirm.customValue = customValue;
    }

    /** Opens the child as the host does, with this view as its parent. */
    public void showForm(FormShowParameter child) {
        // The platform asks the client to open a new page, whereas this stub opens the child at
        // once inside this call (preOpenForm and, unless cancelled, load) and keeps it in
        // shownForms.
        shownForms.add(open(child, this));
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the view; the parent's plug-in of the close callback hears it with the returned data. */
    public void close() {
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        // This stub calls closedCallBack on the parent plug-in directly and at once, whereas the
        // platform does this when the client closes the page.
        if (parent != null && callBack != null) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(
                    new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    public void updateView(String key) {
        // This stub only counts the calls per key for getUpdateCount, whereas the platform's
        // updateView redraws the control in the client; ListView re-queries its rows when the key
        // is billlistap.
        updates.merge(key, 1, Integer::sum);
    }
}
