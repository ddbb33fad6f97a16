// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterColumnSetFilterEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormFile;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

/**
 * An open list: a filter container whose columns come from the list's file, and billlistap,
 * filled from the store through the filters that the container and the plug-ins leave.
 */
public class ListView extends FormView implements IListView {
    private List<FilterColumn> filterColumns = new ArrayList<>();
    private final Map<String, List<Object>> filterValues = new LinkedHashMap<>();
    private final ControlFilters controlFilters = new ControlFilters(filterValues);
    private boolean flatFilter;

    public ListView(ListShowParameter parameter, FormFile file, FormView parent) {
        super(parameter, file, parent);
    }

    @Override
    public void load() {
        super.load();
        SetFilterContainerFlatEvent flat = new SetFilterContainerFlatEvent();
        fireList(p -> p.filterContainerSetFlat(flat));
        flatFilter = !flat.isNewFilter();
        initFilterContainer();
        for (FilterColumn column : filterColumns) {
            List<Object> values = new ArrayList<>(column.getDefaultValues());
            values.removeIf(v -> v == null || "".equals(v));
            if (!values.isEmpty()) {
                filterValues.put(column.getFilterFieldName(), values);
            }
        }
        refresh();
    }

    private void fireList(java.util.function.Consumer<AbstractListPlugin> event) {
        fire(p -> event.accept((AbstractListPlugin) p));
    }

    /** The container's columns are built anew from the file each time it is drawn. */
    private void initFilterContainer() {
        filterColumns = new ArrayList<>(file.newFilterColumns());
        FilterContainerInitArgs args = new FilterContainerInitArgs(filterColumns);
        fireList(p -> p.filterContainerInit(args));
        filterColumns = args.getCommonFilterColumns();
    }

    /** Queries the list again: setFilter, the data provider, the cells that plug-ins format. */
    private void refresh() {
        List<QFilter> filters = new ArrayList<>();
        filterValues.forEach((field, values) -> filters.add(new QFilter(field, "in", values)));
        SetFilterEvent e = new SetFilterEvent(null, filters);
        fireList(p -> p.setFilter(e));
        filters.addAll(e.getCustomQFilters());
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs();
        args.setListDataProvider(new ListDataProvider());
        fireList(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider();
        provider.setQuery(file.entity(), filters.toArray(new QFilter[0]));
        // This stub reads all matching rows up to 10000 in one call from row 0, so plug-ins never
        // see a later page, whereas the platform's list reads its rows page by page.
        DynamicObjectCollection rows = provider.getData(0, 10000);
        for (String column : file.columns()) {
            for (DynamicObject row : rows) {
                PackageDataEvent cell = new PackageDataEvent(new ColumnDesc(column));
                fireList(p -> p.packageData(cell));
                if (cell.getFormatValue() != null) {
                    row.set(column, cell.getFormatValue());
                }
            }
        }
        getBillList().setRows(rows);
    }

    public BillList getBillList() {
        return getControl("billlistap");
    }

    @Override
    public void updateView(String key) {
        super.updateView(key);
        if ("billlistap".equals(key)) {
            refresh();
        }
    }

    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    public boolean isFlatFilter() {
        return flatFilter;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return getBillList().getSelectedRows();
    }

    private FilterColumn column(String fieldName) {
        return file.newFilterColumns().stream().filter(c -> c.getFieldName().equals(fieldName) || c.getFilterFieldName().equals(fieldName))
                .findFirst().orElse(null);
    }

    private List<Object> commonFilterValue(String fieldName) {
        FilterColumn column = column(fieldName);
        return filterValues.get(column == null ? fieldName : column.getFilterFieldName());
    }

    // ---- user ----

    /** User: changes a filter column and searches. */
    public void search(String fieldName, Object... values) {
        String filterField = column(fieldName) == null ? fieldName : column(fieldName).getFilterFieldName();
        Map<String, List<Object>> current = new LinkedHashMap<>(filterValues);
        current.put(filterField, new ArrayList<>(Arrays.asList(values)));
        List<Map<String, List<Object>>> customFilter = new ArrayList<>();
        current.forEach((field, fieldValues) -> {
            Map<String, List<Object>> row = new HashMap<>();
            row.put("FieldName", new ArrayList<>(Arrays.asList(field)));
            row.put("Value", fieldValues);
            customFilter.add(row);
        });
        Map<String, List<Map<String, List<Object>>>> all = new HashMap<>();
        all.put("customfilter", customFilter);
        Map<String, List<Object>> changed = new HashMap<>();
        changed.put("FieldName", new ArrayList<>(Arrays.asList(filterField)));
        changed.put("Value", new ArrayList<>(Arrays.asList(values)));
        initFilterContainer();
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new SearchClickEvent(this, all), changed);
        fireList(p -> p.filterContainerSearchClick(args));
        filterValues.clear();
        for (Map<String, List<Object>> row : customFilter) {
            List<Object> fieldValues = new ArrayList<>(row.get("Value"));
            fieldValues.removeIf(v -> v == null || "".equals(v));
            if (!fieldValues.isEmpty()) {
                filterValues.put((String) row.get("FieldName").get(0), fieldValues);
            }
        }
        refresh();
    }

    /** User: opens the choices of a filter column. */
    public List<DynamicObject> filterColumnChoices(String fieldName) {
        FilterColumnSetFilterEvent e = new FilterColumnSetFilterEvent(fieldName, this::commonFilterValue);
        fireList(p -> p.filterColumnSetFilter(e));
        return Store.query(column(fieldName).getRefEntity(), e.getCustomQFilters().toArray(new QFilter[0]));
    }

    /** User: opens the F7 of a filter column; the event keeps the params that plug-ins gave it. */
    public BeforeFilterF7SelectEvent filterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(column(fieldName).getRefEntity());
        fireList(p -> p.filterContainerBeforeF7Select(e));
        return e;
    }

    /** User: picks rows of the list. */
    public void selectRows(int... rows) {
        getBillList().selectRows(rows);
    }

    /** User: clicks the link of a cell; the event carries that row, the list's current row stays as it was. */
    public void clickHyperLink(String fieldName, int row) {
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(this, fieldName, getBillList().rowInfo(row)));
        fireList(p -> p.billListHyperLinkClick(args));
    }
}
