/*
 * Shows the source business bill behind a quality task, read-only, inside this bill page's
 * billcontainer. afterCreateNewData reads billId, billTypeId and bindBillNumber from the opener's
 * custom parameters and stops with an error when billId is blank. Otherwise openSourceBillView
 * opens the bound form in view status with a custom control plugin attached.
 */
package kd.fi.qitc.formplugin.approval;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 页面描述：单据明细
 */
public class TaskApprovalBillFormPlugin extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long billId = (Long) formShowParameter.getCustomParam("billId");
        // Without a bill id there is nothing to open, so the error is shown and no source bill
        // view is built.
        if (StringUtils.isBlank(billId)) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("未查找相应单据，单据业务无法加载。", "TaskApprovalBillFormPlugin_0", "fi-qitc-formplugin"));
            return;
        }
        Long billTypeId = (Long) formShowParameter.getCustomParam("billTypeId");
        String bindBillNumber = (String) formShowParameter.getCustomParam("bindBillNumber");
        openSourceBillView(billId, bindBillNumber, billTypeId);
    }

    /**
     * 根据质检任务业务类型，将质检源单显示为只读单据。
     */
    private void openSourceBillView(Long billID, String bindForm, Long billTypeId) {
        BillShowParameter parameter = new BillShowParameter();
        // bindBillNumber serves as the form id and billId as its primary key, so the two must
        // belong to the same bill form.
        parameter.setFormId(bindForm);
        parameter.setPkId(billID);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("billcontainer");
        parameter.setCustomParam("billTypeId", billTypeId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setBillStatus(BillOperationStatus.VIEW);
        parameter.setHasRight(true);
        parameter.addCustPlugin("kd.bos.ext.bfqc.formplugin.SourceBillViewCtrFormPlugin");
        // The embedded page id is kept in the page cache under subPageId so the child view can be
        // looked up from this page later.
        getPageCache().put("subPageId", parameter.getPageId());

        this.getView().showForm(parameter);
    }

}
