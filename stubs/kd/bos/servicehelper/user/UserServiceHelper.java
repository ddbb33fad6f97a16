// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class UserServiceHelper {
    /** The enable state of each stored bos_user among the ids. */
    public static Map<Long, Boolean> isUserEnable(List<Long> userIds) {
        Map<Long, Boolean> enabled = new HashMap<>();
        for (DynamicObject user : Store.query("bos_user", new QFilter("id", "in", userIds))) {
            enabled.put(user.getLong("id"), user.getBoolean("enable"));
        }
        return enabled;
    }
}
