// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryName);

    int getEntryRowCount(String entryName);

    int getEntryCurrentRowIndex(String entryName);

    void setEntryCurrentRowIndex(String entryName, int row);

    int createNewEntryRow(String entryName);

    int[] batchCreateNewEntryRow(String entryName, int rowCount);

    void deleteEntryData(String entryName);

    void deleteEntryRow(String entryName, int row);

    void beginInit();

    void endInit();

    Object getContextVariable(String name);
}
