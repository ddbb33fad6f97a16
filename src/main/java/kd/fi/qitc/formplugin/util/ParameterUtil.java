/*
 * Helpers for list form plugins: copying filter values into a parameter map under new keys,
 * opening a bill or a list once the list has a selected row, and reading one-time initial values
 * from the form's custom params.
 */
package kd.fi.qitc.formplugin.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;

/**
* 参数转换
*/
public class ParameterUtil {
    /**
     * If present in navigateBill's custom params, this value replaces the selected row's primary
     * key.
     */
    public static final String SOURCE_PK = "SOURCE_PK";

    /**
     * sourceKeys and targetKeys pair by index, so targetKeys needs at least as many items; a null
     * or empty filter leaves its target key absent. Example: source "org" to target "orgid" puts
     * orgid's filter values in.
     */
    public static Map<String, Object> passFilter(ControlFilters controlFilters, List<String> sourceKeys, List<String> targetKeys) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < sourceKeys.size(); i++) {
            List<Object> value = controlFilters.getFilter(sourceKeys.get(i));
            if (null == value || value.isEmpty()) {
                continue;
            }
            params.put(targetKeys.get(i), value);
        }
        return params;
    }

    public static void navigateBill(IFormView formView, String formId, ShowType showType, Map<String,Object> customParams){
        //获取列表当前选中行
        ListSelectedRow selectedRow = ((BillList)formView.getControl("billlistap")).getCurrentSelectedRowInfo();
        if(selectedRow == null){
            formView.showTipNotification(ResManager.loadKDString("请选择您要打开的一条数据！",
                    "QualitySchemeListPlugin_1", "fi-qitc-formplugin", new Object[0]));
            return;
        }

        Object pk = selectedRow.getPrimaryKeyValue();
        BillShowParameter sp = new BillShowParameter();
        if(customParams != null){
            sp.setCustomParams(customParams);
            // A SOURCE_PK key mapped to null still wins, so pk becomes null.
            pk = customParams.getOrDefault(SOURCE_PK, pk);
        }
        sp.setFormId(formId);
        sp.setPkId(pk);
        sp.getOpenStyle().setShowType(showType);
        // 打开界面
        formView.showForm(sp);
    }

    public static void navigateList(IFormView formView, String billFormId, ShowType showType, Map<String,Object> customParams){
        //获取列表当前选中行
        ListSelectedRow selectedRow = ((BillList)formView.getControl("billlistap")).getCurrentSelectedRowInfo();
        if(selectedRow == null){
            formView.showTipNotification(ResManager.loadKDString("请选择您要打开的一条数据！",
                    "QualitySchemeListPlugin_1", "fi-qitc-formplugin", new Object[0]));
            return;
        }
        // The selected row only gates the call; nothing from it is passed to the list.
        ListShowParameter sp = new ListShowParameter();
        if(customParams != null){
            sp.setCustomParams(customParams);
        }
        sp.setBillFormId(billFormId);
        // Opens the generic list form "bos_list" showing bills of billFormId.
        sp.setFormId("bos_list");
        sp.getOpenStyle().setShowType(showType);
        // 打开界面
        formView.showForm(sp);
    }

    /**
     * Returns the custom param under key only on the first successful read for this fieldName#key;
     * the page cache mark set then makes later calls return null. A single value is wrapped in an
     * immutable one-item list, and an absent value returns null without setting the mark.
     */
    public static List<Object> getInitValue(String fieldName, String key, IFormView formView) {
        String alias = fieldName + "#" + key;
        String exist = formView.getPageCache().get(alias);
        if (null != exist)
            return null;

        Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
        Object value = customParams.get(key);
        if (null != value) {
            formView.getPageCache().put(alias, "1");
            if (value instanceof List) {
                return (List<Object>)value;
            } else {
                return Collections.singletonList(value);
            }
        }
        return null;
    }
}
