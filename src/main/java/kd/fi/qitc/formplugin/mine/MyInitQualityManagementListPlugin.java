/*
 * Adjusts the filter panel of the personal quality task list the first time it is built, after a
 * group license check when the form opens. It defaults the process step filter to processing and
 * drops the to-be-allocated option from it. It also trims the task state options to match. A
 * page-cache flag limits these changes to one pass per page.
 */
package kd.fi.qitc.formplugin.mine;

import java.util.List;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.qitc.common.enums.QualityTaskStatusEnum;
import kd.fi.qitc.common.util.QitcLicenseUtil;

/**
 * description: 质检管理工作台列表插件
 */
public class MyInitQualityManagementListPlugin extends AbstractListPlugin {

    /**
     * Page-cache key prefixed with the class's simple name, so it differs from the similar flag in
     * the personal workbench plugin.
     */
    private static final String INIT_FLAG = MyInitQualityManagementListPlugin.class.getSimpleName() + "#init";

    public void preOpenForm(PreOpenFormEventArgs e) {
        // license验证
        QitcLicenseUtil.checkGroupLicense(e,  "bfqc_task_mine");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // 处理过滤面板 默认值等
        FilterColumn processStep = args.getFilterColumn("processstep");
        // Because of the flag, later calls leave the columns untouched; the instanceof test also
        // skips the block when the processstep column is absent or of another kind.
        if (getPageCache().get(INIT_FLAG) == null && processStep instanceof CommonFilterColumn) {
            CommonFilterColumn psCol = (CommonFilterColumn) processStep;
            psCol.setDefaultValue(QualityTaskStatusEnum.PROCESSING.getValue());
            // 过滤 过滤面板提供的过滤项 待处理、已处理
            List<ComboItem> comboItems = psCol.getComboItems();
            comboItems.removeIf(comboItem -> QualityTaskStatusEnum.TO_BE_ALLOCATED.getValue().equals(comboItem.getValue()));
            // 任务状态提供的过滤项 与 我的页面一致
            CommonFilterColumn taskStateCol = (CommonFilterColumn) args.getFilterColumn("taskstate");
            List<ComboItem> taskState = taskStateCol.getComboItems();
            // This removes every task state whose value starts with the to-be-allocated step value,
            // not only that value itself.
            taskState.removeIf(comboItem -> comboItem.getValue().startsWith(QualityTaskStatusEnum.TO_BE_ALLOCATED.getValue()));
            // Set only after both option lists are trimmed, so the flag records a completed pass.
            getPageCache().put(INIT_FLAG, "true");
        }
    }

}
