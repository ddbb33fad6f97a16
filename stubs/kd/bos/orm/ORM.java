// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.orm;

import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return new DataSet(QueryServiceHelper.query(entityName, selectFields, filters).stream()
                .map(o -> o.getValues()).collect(Collectors.toList()));
    }
}
