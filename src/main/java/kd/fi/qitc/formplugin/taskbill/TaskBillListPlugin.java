package kd.fi.qitc.formplugin.taskbill;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.qitc.common.util.QitcLicenseUtil;

/**
 * @description 新手任务列表插件
 */
public class TaskBillListPlugin extends AbstractListPlugin {

    /**
     * 打开表单之前
     * @param e 前端打开表单
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        //新手任务校验注册到企业版
        QitcLicenseUtil.checkGroupLicense(e, "bfqc_taskbill");
    }
}
