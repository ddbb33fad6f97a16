/*
 * Controls field editing and closing for the inspection point bill form. After data binding, a new
 * bill whose opener supplied a selected organisation locks the creator organisation field, and an
 * edited bill locks its number. After an operation, a successful save closes the form.
 */
package kd.fi.qitc.formplugin.point;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * description: 检验点单据插件
 */
public class InspectionPointFormPlugin extends AbstractFormPlugin {

    private static final String FIELD_NUMBER = "number";
    private static final String OP_SAVE = "save";
    private static final String FIELD_ORG = "createorg";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view  = getView();
        IFormView parentView = view.getParentView();
        IPageCache pageCache = parentView.getPageCache();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        OperationStatus opStatus = formShowParameter.getStatus();
        // 新增
        if (OperationStatus.ADDNEW.equals(opStatus)) {
            // A non-null SELECT_ORG_ID context variable means the opener already chose the
            // organisation, so createorg is made read-only. Any status other than add-new or edit
            // leaves both fields as they are.
            String selectOrgIdStr = (String)getModel().getContextVariable("SELECT_ORG_ID");
            if (selectOrgIdStr != null){
                // 新增时 如果弹出页面时有组织则组织不可输入
                view.setEnable(false, new String[] { FIELD_ORG });
            }
        }
        // 编辑
        else if (OperationStatus.EDIT.equals(opStatus)) {
            // Editing an existing bill keeps number read-only, while a new bill can still set it.
            view.setEnable(false, new String[] { FIELD_NUMBER });
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // A null or failed result returns early, so a failed save keeps the form open with the
        // user's input.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        String key = args.getOperateKey();
        if (OP_SAVE.equals(key)) {
            // 保存
            this.getView().close();
        }

    }
}
