// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.PKFieldProp;

/** Lists the header fields of an entity type that a filter can use. */
public class EntityTypeUtil {

    /** One column per filterable header field, with "fieldName" and "fieldCaption". */
    public List<Map<String, Object>> getFilterColumns(MainEntityType entityType) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (FilterField field : getFilterFields(entityType, false)) {
            Map<String, Object> column = new LinkedHashMap<>();
            column.put("fieldName", field.getFullFieldName());
            column.put("fieldCaption", field.getFullFieldCaption());
            columns.add(column);
        }
        return columns;
    }

    /**
     * The header's simple and reference fields in property order, leaving out the primary key,
     * entries and multi-language properties. The flag is accepted and not used.
     */
    public List<FilterField> getFilterFields(MainEntityType entityType, boolean flag) {
        List<FilterField> fields = new ArrayList<>();
        for (IDataEntityProperty prop : entityType.getProperties()) {
            if (prop instanceof PKFieldProp) {
                continue;
            }
            if (prop instanceof DynamicSimpleProperty || prop instanceof DynamicComplexProperty) {
                fields.add(new FilterField(prop.getName(), caption(prop)));
            }
        }
        return fields;
    }

    /** The property's display name, or its name when it has none. */
    private static String caption(IDataEntityProperty prop) {
        if (prop instanceof DynamicProperty) {
            LocaleString displayName = ((DynamicProperty) prop).getDisplayName();
            if (displayName != null && displayName.getLocaleValue() != null
                    && !displayName.getLocaleValue().isEmpty()) {
                return displayName.getLocaleValue();
            }
        }
        return prop.getName();
    }
}
