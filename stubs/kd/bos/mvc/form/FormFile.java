// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.mvc.form;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.field.ComboItem;

/**
 * A form file, forms/ID.form or forms/ID.list under the resources: one line each for
 * "plugin CLASS", "control KEY CLASS", "field NAME|ENTRY.NAME KIND [REF_ENTITY]",
 * "entity ENTITY" (a list's), "filter FIELD [ref=ENTITY] [items=A,B] [default=V|@currorg]" and
 * "column KEY" (a list column whose cells the plug-ins format). '#' starts a comment.
 */
public class FormFile {
    final List<String> plugins = new ArrayList<>();
    final Map<String, String> controls = new LinkedHashMap<>();
    final List<String[]> fields = new ArrayList<>();
    final List<String[]> filters = new ArrayList<>();
    final List<String> columns = new ArrayList<>();
    String entity;

    public static FormFile read(String id, boolean list) {
        InputStream in = FormFile.class.getClassLoader().getResourceAsStream("forms/" + id + (list ? ".list" : ".form"));
        if (in == null) {
            return null;
        }
        FormFile file = new FormFile();
        file.entity = id;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
                switch (parts[0]) {
                    case "plugin":
                        file.plugins.add(parts[1]);
                        break;
                    case "control":
                        file.controls.put(parts[1], parts[2]);
                        break;
                    case "field":
                        file.fields.add(parts);
                        break;
                    case "entity":
                        file.entity = parts[1];
                        break;
                    case "filter":
                        file.filters.add(parts);
                        break;
                    case "column":
                        file.columns.add(parts[1]);
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** The entity that the form's data (a list's rows) is stored under. */
    public String entity() {
        return entity;
    }

    public List<String> columns() {
        return columns;
    }

    /** A new set of the list's common filter columns, as the file declares them. */
    public List<FilterColumn> newFilterColumns() {
        List<FilterColumn> columns = new ArrayList<>();
        for (String[] parts : filters) {
            String field = parts[1];
            String filterField = field.matches(".*\\.(name|number)") ? field.substring(0, field.lastIndexOf('.')) + ".id" : field;
            Map<String, String> options = new LinkedHashMap<>();
            for (int i = 2; i < parts.length; i++) {
                options.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
            }
            CommonFilterColumn column = new CommonFilterColumn(field, filterField, options.get("ref"));
            if (options.containsKey("items")) {
                for (String value : options.get("items").split(",")) {
                    ComboItem item = new ComboItem();
                    item.setValue(value);
                    item.setCaption(new LocaleString(value));
                    column.getComboItems().add(item);
                }
            }
            String defaultValue = options.get("default");
            if ("@currorg".equals(defaultValue)) {
                column.setDefaultValues(RequestContext.get().getOrgId());
            } else if (defaultValue != null) {
                column.setDefaultValue(defaultValue);
            }
            columns.add(column);
        }
        return columns;
    }
}
