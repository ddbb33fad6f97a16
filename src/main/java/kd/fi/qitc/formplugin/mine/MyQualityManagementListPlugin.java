/*
 * Runs the personal quality task list: a license check on open, a filter limiting rows to the
 * current user's person id, and toolbar buttons toggled to fit the chosen process step. On the
 * first filter-panel build the processing button set is applied once, guarded by a page-cache
 * flag. On each search click, a processstep value of processing or completed reapplies the
 * matching set. The two button helpers are public and static, so other views can apply the same
 * toggles.
 */
package kd.fi.qitc.formplugin.mine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.fi.qitc.common.enums.QualityTaskStatusEnum;
import kd.fi.qitc.common.util.QitcLicenseUtil;

/**
 * description: 质检管理工作台（个人）列表插件
 */
public class MyQualityManagementListPlugin extends AbstractListPlugin {

    private static final String INIT_FLAG = MyQualityManagementListPlugin.class.getSimpleName() + "#init";

    public void preOpenForm(PreOpenFormEventArgs e) {
        // license验证
        QitcLicenseUtil.checkGroupLicense(e,  "bfqc_task_mine");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // 设置按钮
        if (getPageCache().get(INIT_FLAG) == null) {
            // The flag is stored before the buttons change, so the processing set is applied once
            // per page, before any search runs.
            getPageCache().put(INIT_FLAG, "true");
            // 处理中
            setProcessingButton(this.getView());
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {

        // 处理过滤面板 在查询方法中
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        // With no common filter reported for the click, the button state stays as it is.
        if (currentCommonFilter == null) {
            return;
        }
        // Only the first field name and first value are read; a click on any other field, or a
        // value other than processing or completed, leaves the buttons unchanged.
        String curFieldName = (String) currentCommonFilter.get("FieldName").get(0);
        // 过滤面板提供的过滤项 待处理、已处理
        if ("processstep".equals(curFieldName)) {
            Object value = currentCommonFilter.get("Value").get(0);
            // 处理中
            if (QualityTaskStatusEnum.PROCESSING.getValue().equals(value)) {
                setProcessingButton(this.getView());
            } else if (QualityTaskStatusEnum.COMPLETED.getValue().equals(value)) {
                // 已处理
                setCompletedButton(this.getView());
            }
        }


    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // 添加 执行人 人员过滤
        List<QFilter> qFilters = e.getQFilters();
        // Appended to the list's own filters, so every query returns only rows whose personid
        // equals the logged-in user id.
        qFilters.add(new QFilter("personid", "=", RequestContext.get().getCurrUserId()));

    }

    /**
     * 设置处理中按钮可用
     */
    public static void setProcessingButton(IFormView view) {
        //需要隐藏的按钮标识
        List<String> hideButtons = Arrays.asList(
                "btninstantassign",
                "btncancelrecycle",
                "btnderelict",
                "btnreassign",
                "btnrecycle");
        // 需要显示的按钮标识
        List<String> showButtons = Arrays.asList(
                "btnsuspended",
                "btnexport",
                "btntasktrace",
                "tblrefresh",
                "tblclose");

        // Hiding runs before showing; the two lists share no key, so the order does not change the
        // result.
        view.setVisible(Boolean.FALSE, hideButtons.toArray(new String[0]));
        view.setVisible(Boolean.TRUE, showButtons.toArray(new String[0]));
    }

    /**
     * 设置已处理 需要隐藏/显示的按钮
     */
    public static void setCompletedButton(IFormView view) {
        // Differs from the processing set only in that btnsuspended is hidden instead of shown.
        List<String> hideButtons = Arrays.asList(
                "btninstantassign",
                "btnreassign",
                "btnsuspended",
                "btnrecycle",
                "btncancelrecycle",
                "btnderelict");
        List<String> showButtons = Arrays.asList(
                "btntasktrace",
                "btnexport",
                "tblrefresh",
                "tblclose");
        view.setVisible(Boolean.FALSE, hideButtons.toArray(new String[0]));
        view.setVisible(Boolean.TRUE, showButtons.toArray(new String[0]));
    }

}
