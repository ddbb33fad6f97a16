// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Opens the list of a bill form (the form id is the list form, bos_list or bos_listf7). */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private int f7Style;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
