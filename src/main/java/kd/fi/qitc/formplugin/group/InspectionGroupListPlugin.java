/*
 * List plugin for inspection groups. It checks the group licence before the form opens, and on the
 * first filter initialisation it blanks the org-name filter default. The "init#" page-cache flag
 * ensures this happens only once per page.
 */
package kd.fi.qitc.formplugin.group;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.qitc.common.util.QitcLicenseUtil;

/**
 * 质检组列表界面插件类
 *
 */
public class InspectionGroupListPlugin extends AbstractListPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // 打开列表或卡片界面查询授权
        QitcLicenseUtil.checkGroupLicense(e, "bfqc_inspectiongroup");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        String init = this.getPageCache().get("init#");
        if (init == null) {
            // 组织过滤默认值置空
            args.getFilterColumn("org.name").setDefaultValue("");
            this.getPageCache().put("init#", "1");
        }
    }

    /**
     * 单据操作（按钮操作）开始之前事件
     *
     * @param args 操作前事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Adds nothing beyond the base class behaviour.
        super.beforeDoOperation(args);
    }
}
