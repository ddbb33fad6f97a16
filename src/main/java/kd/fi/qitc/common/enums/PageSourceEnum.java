/*
 * String codes naming the list a page was opened from, exposed through getValue.
 */
package kd.fi.qitc.common.enums;

/**
 * 页面来源：打开质检审批页面的列表
 */
public enum PageSourceEnum {

    /** 我的质检任务列表 */
    MY_QUALITY_TASK_LIST("myqualitytask"),
    /** 质检管理列表 */
    QUALITY_INSPECT_MANAGE_LIST("qualityinspectmanage");

    private final String value;

    PageSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
