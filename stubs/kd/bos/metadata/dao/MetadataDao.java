// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.metadata.dao;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.form.FormMetadata;

/** The forms' metadata, which a run registers. */
public class MetadataDao {
    private static final Map<String, FormMetadata> FORMS = new LinkedHashMap<>();

    /** Registers a form by its id, replacing an earlier form with the same id. */
    public static void register(FormMetadata form) {
        FORMS.put(form.getId(), form);
    }

    public static void clear() {
        FORMS.clear();
    }

    /** The id of the registered form with this number, or null when there is none. */
    public static String getIdByNumber(String number, MetaCategory category) {
        for (FormMetadata form : FORMS.values()) {
            if (form.getNumber() != null && form.getNumber().equals(number)) {
                return form.getId();
            }
        }
        return null;
    }

    /** The registered form with this id, or null when the id is null or unknown. */
    public static FormMetadata readRuntimeMeta(String id, MetaCategory category) {
        return id == null ? null : FORMS.get(id);
    }
}
