/*
 * Extends the sampling scheme list. It checks the license before opening and narrows the bound
 * task bill column filter to bills bound by task bills. It turns a filter on that column's id into
 * a filter on the schemes' bill entry rows, and shows the result message after a successful
 * sampling run. It also fills the operate column with link text and, when that link is clicked,
 * opens the sample library filtered to the clicked scheme and its org.
 */
package kd.fi.qitc.formplugin.scheme;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.qitc.business.util.QualitySchemeUtil;
import kd.fi.qitc.common.util.QitcLicenseUtil;
import kd.fi.qitc.formplugin.util.ParameterUtil;

/**
 * 抽检方案列表界面插件
 */
public class QualitySchemeListPlugin extends AbstractListPlugin {
    /**
     * Column filter field whose selectable values filterColumnSetFilter restricts.
     */
    private static final String FILTER_TASK_BILL = "objectentity.name";
    /**
     * Filter property that setFilter rewrites onto billentry.bill.
     */
    private static final String FILTER_TASK_BILL_ID = "objectentity.id";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The license is checked for the bfqc_qualityscheme group before the list opens.
        QitcLicenseUtil.checkGroupLicense(e, "bfqc_qualityscheme");
        
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        String fieldName = args.getFieldName();
        if (FILTER_TASK_BILL.equals(fieldName)) {
            // A null filter reads every task bill. The ids offered are the bind bill numbers
            // found, whatever the task bill's enable flag.
            DynamicObjectCollection bindBill = QueryServiceHelper.query("bfqc_taskbill", "bindbill.number", null);
            QFilter qFilter = new QFilter("id", "in", bindBill.stream().map(e -> e.get("bindbill.number")).collect(Collectors.toList()));
            args.addCustomQFilter(qFilter);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // Only the first filter on objectentity.id is swapped for one on billentry.bill with the
        // same value. The replacement is added after the loop, once iteration has stopped.
        Iterator<QFilter> iterator = e.getQFilters().iterator();
        QFilter customFilter = null;
        while (iterator.hasNext()) {
            QFilter filter = iterator.next();
            if (FILTER_TASK_BILL_ID.equals(filter.getProperty())) {
                Object value = filter.getValue();
                customFilter = new QFilter("billentry.bill", "in", value);
                iterator.remove();
                break;
            }
        }
        if (customFilter != null) {
            e.getQFilters().add(customFilter);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        // 操作成功后
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        // Only a successful sampling operation shows its result message; other operations and
        // failures show nothing here.
        if ("sampling".equals(operateKey) && e.getOperationResult().isSuccess()) {
            this.getView().showMessage(e.getOperationResult().getMessage());
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {

        if (e.getSource() instanceof ColumnDesc) {
            ColumnDesc columnDesc = (ColumnDesc)e.getSource();
            if ("operate".equals(columnDesc.getKey())) {
                // The operate column shows fixed link text instead of a stored value.
                e.setFormatValue(ResManager.loadKDString("查看样本库","QualitySchemeListPlugin_0","fi-qitc-formplugin",new Object[]{}));
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        HyperLinkClickEvent event = args.getHyperLinkClickEvent();
        String fieldName = event.getFieldName();
        if ("operate".equals(fieldName)) {
            // Cancels the default hyperlink action, since the link opens the sample library
            // instead.
            args.setCancel(true);
            ListSelectedRow selectedRow = ((BillList)this.getView().getControl("billlistap")).getCurrentSelectedRowInfo();
            // With no current selection nothing is opened.
            if (selectedRow != null) {
                Object primaryKeyValue = ((BillListHyperLinkClickEvent)event).getCurrentRow().getPrimaryKeyValue();
                Map<String, Object> params = new HashMap<>(8);
                // The org and the scheme id are both taken from the clicked row's scheme.
                params.put("org.id", QualitySchemeUtil.getOrgBySchemeId(primaryKeyValue));
                params.put("qualityscheme.id", primaryKeyValue);
                // Opens bfqc_samplelib in a new main tab, filtered by the org and scheme id set
                // above.
                ParameterUtil.navigateList(this.getView(), "bfqc_samplelib", ShowType.MainNewTabPage, params);
            }
        }
    }

}
