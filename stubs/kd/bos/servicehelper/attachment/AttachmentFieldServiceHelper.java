// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.servicehelper.attachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;

/** Files uploaded to a page stay temporary until saved into bd_attachment. */
public class AttachmentFieldServiceHelper {
    private static final Map<String, List<DynamicObject>> TEMP = new HashMap<>();

    public static void upload(String pageId, DynamicObject attachment) {
        TEMP.computeIfAbsent(pageId, k -> new ArrayList<>()).add(attachment);
    }

    public static void saveTempAttachments(String pageId) {
        for (DynamicObject attachment : TEMP.getOrDefault(pageId, new ArrayList<>())) {
            Store.save("bd_attachment", attachment);
        }
        TEMP.remove(pageId);
    }
}
