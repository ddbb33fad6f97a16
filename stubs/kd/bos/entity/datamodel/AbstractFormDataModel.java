// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.Store;

/**
 * The data of an open form: header fields and entry rows, typed by the fields of its form file.
 * A value set outside beginInit/endInit fires propertyChanged; a basedata value given by its pk
 * is loaded from the store.
 */
public abstract class AbstractFormDataModel implements IDataModel {
    /** Where the model's events go: the view, which hands them to its plug-ins. */
    public interface Events {
        void propertyChanged(PropertyChangedArgs e);

        void afterDeleteRow(AfterDeleteRowEventArgs e);
    }

    /** A field of the form file: kind is text, long, int, decimal, boolean, combo, date, locale, basedata, mulbasedata or attachment. */
    public static class Field {
        public final String entry;
        public final String kind;
        public final String refEntity;
        public final DynamicProperty property;

        public Field(String name, String entry, String kind, String refEntity) {
            this.entry = entry;
            this.kind = kind;
            this.refEntity = refEntity;
            this.property = "locale".equals(kind) ? new DynamicLocaleProperty(name)
                    : "basedata".equals(kind) ? new DynamicComplexProperty(name, new DynamicObjectType(refEntity))
                    : new DynamicSimpleProperty(name, Object.class, null);
        }
    }

    private final DynamicObjectType type;
    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final Map<String, EntryProp> entries = new LinkedHashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, Object> contextVariables = new HashMap<>();
    private final Events events;
    private DynamicObject data;
    private boolean init;

    protected AbstractFormDataModel(String entityName, Events events) {
        this.type = new DynamicObjectType(entityName);
        this.events = events;
        addField("id", null, "long", null);
        this.data = new DynamicObject(type);
    }

    public void addField(String name, String entry, String kind, String refEntity) {
        if (entry != null && !entries.containsKey(entry)) {
            EntryProp entryProp = new EntryProp(entry, new EntryType(entry));
            entries.put(entry, entryProp);
            type.addProperty(entryProp);
        }
        fields.put(name, new Field(name, entry, kind, refEntity));
    }

    public Field getField(String name) {
        return fields.get(name);
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    /** Shows a stored object: a copy of it, and with no pk when it is copied into a new one. */
    public void loadData(DynamicObject stored, boolean asNew) {
        data = copy(stored, type);
        if (asNew) {
            data.set("id", 0L);
        }
    }

    private static DynamicObject copy(DynamicObject source, DynamicObjectType type) {
        DynamicObject target = new DynamicObject(type);
        source.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType());
                rows.forEach(row -> copied.add(copy(row, row.getDynamicObjectType())));
                value = copied;
            }
            target.set(name, value);
        });
        return target;
    }

    public Object getValue(String name) {
        if (entries.containsKey(name)) {
            return getEntryEntity(name);
        }
        Field field = fields.get(name);
        if (field != null && field.entry != null) {
            return getValue(name, getEntryCurrentRowIndex(field.entry));
        }
        return read(data, name);
    }

    public Object getValue(String name, int row) {
        Field field = fields.get(name);
        if (field == null || field.entry == null) {
            return read(data, name);
        }
        DynamicObjectCollection rows = getEntryEntity(field.entry);
        return row < 0 || row >= rows.size() ? null : read(rows.get(row), name);
    }

    private Object read(DynamicObject target, String name) {
        Object value = target.get(name);
        Field field = fields.get(name);
        if (value == null && field != null) {
            switch (field.kind) {
                case "boolean":
                    return false;
                case "long":
                    return 0L;
                case "locale":
                    value = new OrmLocaleValue();
                    break;
                case "mulbasedata":
                case "attachment":
                    value = new DynamicObjectCollection(new DynamicObjectType(name));
                    break;
                default:
                    return null;
            }
            target.set(name, value);
        }
        return value;
    }

    public void setValue(String name, Object value) {
        Field field = fields.get(name);
        setValue(name, value, field != null && field.entry != null ? getEntryCurrentRowIndex(field.entry) : 0);
    }

    public void setValue(String name, Object value, int row) {
        Field field = fields.get(name);
        DynamicObject target = field != null && field.entry != null ? getEntryEntity(field.entry).get(row) : data;
        Object oldValue = read(target, name);
        Object newValue = convert(field, name, value);
        target.set(name, newValue);
        // As on the host, a value equal to the current one (a boolean's default false too) fires nothing.
        if (!init && events != null && !Objects.equals(oldValue, newValue)) {
            DynamicProperty property = field != null ? field.property : new DynamicSimpleProperty(name, Object.class, null);
            events.propertyChanged(new PropertyChangedArgs(property, new ChangeData[] {new ChangeData(row, oldValue, newValue)}));
        }
    }

    private static Object convert(Field field, String name, Object value) {
        if (field == null || value == null) {
            return value;
        }
        switch (field.kind) {
            case "basedata":
                return value instanceof DynamicObject ? value : Store.find(field.refEntity, value);
            case "mulbasedata":
            case "attachment":
                DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name));
                Collection<?> pks = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                for (Object pk : pks) {
                    rows.addNew().set("fbasedataid", pk instanceof DynamicObject ? pk
                            : Store.find("attachment".equals(field.kind) ? "bd_attachment" : field.refEntity, pk));
                }
                return rows;
            case "locale":
                return value instanceof OrmLocaleValue ? value : new OrmLocaleValue(value.toString());
            case "boolean":
                return value instanceof Boolean ? value : "1".equals(value.toString()) || "true".equals(value.toString());
            case "long":
                return Long.valueOf(value.toString());
            case "int":
                return Integer.valueOf(value.toString());
            case "decimal":
                return new BigDecimal(value.toString());
            default:
                return value;
        }
    }

    public DynamicObjectCollection getEntryEntity(String entryName) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryName);
        return rows;
    }

    public int getEntryRowCount(String entryName) {
        return getEntryEntity(entryName).size();
    }

    public int getEntryCurrentRowIndex(String entryName) {
        return currentRows.getOrDefault(entryName, 0);
    }

    public void setEntryCurrentRowIndex(String entryName, int row) {
        currentRows.put(entryName, row);
    }

    /**
     * The new row is added empty and no afterAddRow event reaches the plug-ins, unlike the
     * platform's model, which fills the row's field defaults and notifies its listeners of the
     * added row.
     */
    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        rows.add(new DynamicObject((DynamicObjectType) entries.get(entryName).getItemType()));
        return rows.size() - 1;
    }

    public int[] batchCreateNewEntryRow(String entryName, int rowCount) {
        int[] created = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            created[i] = createNewEntryRow(entryName);
        }
        return created;
    }

    /**
     * Each value is converted and set straight on the new row, so neither propertyChanged nor
     * afterAddRow fires here.
     */
    public int[] batchCreateNewEntryRow(String entryName, TableValueSetter setter) {
        int[] created = new int[setter.getRows().size()];
        int i = 0;
        for (Map<String, Object> values : setter.getRows().values()) {
            int row = createNewEntryRow(entryName);
            DynamicObject target = getEntryEntity(entryName).get(row);
            values.forEach((name, value) -> target.set(name, convert(fields.get(name), name, value)));
            created[i++] = row;
        }
        return created;
    }

    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
    }

    public void deleteEntryRow(String entryName, int row) {
        getEntryEntity(entryName).remove(row);
        if (events != null) {
            events.afterDeleteRow(new AfterDeleteRowEventArgs(entries.get(entryName)));
        }
    }

    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }

    public Object getContextVariable(String name) {
        return contextVariables.get(name);
    }

    public void putContextVariable(String name, Object value) {
        contextVariables.put(name, value);
    }
}
