/*
 * Operation codes for task allocation and reassignment; getValue gives the code passed as an
 * operation parameter.
 */
package kd.fi.qitc.common.enums;

/**
 * 质检任务列表操作（操作编码）
 */
public enum QualityOperationEnum {

    /** 任务分配 */
    TASK_ALLOCATION("taskassign"),
    /** 重新分配 */
    REDISTRIBUTE("reassign");

    private final String value;

    QualityOperationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
