/*
 * Checks the group license for the inspection point list when it opens; beforeDoOperation only
 * delegates to the base list plugin and adds no behaviour of its own.
 */
package kd.fi.qitc.formplugin.point;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.qitc.common.util.QitcLicenseUtil;

/**
 * description: 检验点列表插件
 *
 */
public class InspectionPointListPlugin extends AbstractListPlugin {

    public void preOpenForm(PreOpenFormEventArgs e) {
        // license验证
        QitcLicenseUtil.checkGroupLicense(e,  "bfqc_inspectionpoint");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }
}
