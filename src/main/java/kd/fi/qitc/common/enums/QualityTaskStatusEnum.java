/*
 * Holds the string codes for the task process steps and for the task states under each step.
 * getTaskState searches only TASK_STATES, so "B1" gives CHECKING while a step code such as "B" or
 * an unknown code gives null. The step constants are reached only by name or through getValue.
 */
package kd.fi.qitc.common.enums;

/**
 * 质检任务状态：流程步骤（A/B/C）及其下的任务状态（值以所属步骤的值开头）。
 */
public enum QualityTaskStatusEnum {

    /** 流程步骤：待分配 */
    TO_BE_ALLOCATED("A"),
    /** 流程步骤：处理中 */
    PROCESSING("B"),
    /** 流程步骤：已完成 */
    COMPLETED("C"),

    /** 任务状态：待分配 */
    TO_BE_DIS("A1"),
    /** 任务状态：分配异常 */
    DIS_EXCEPTION("A2"),
    /** 任务状态：已回收 */
    RECYCLE("A3"),
    /** 任务状态：质检中 */
    CHECKING("B1"),
    /** 任务状态：暂停质检 */
    PAUSE_CHECKING("B2"),
    /** 任务状态：质检完成 */
    QUA_CHECK_COMPLETED("C1"),
    /** 任务状态：已废弃 */
    DEPRECATED("C2");

    /** 任务状态（不含流程步骤） */
    private static final QualityTaskStatusEnum[] TASK_STATES = {TO_BE_DIS, DIS_EXCEPTION, RECYCLE, CHECKING,
        PAUSE_CHECKING, QUA_CHECK_COMPLETED, DEPRECATED};

    private final String value;

    QualityTaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 根据值获取任务状态
     *
     * @param value 任务状态值，如 "B1"
     * @return 任务状态，无匹配（含流程步骤值）时为null
     */
    public static QualityTaskStatusEnum getTaskState(String value) {
        // A linear scan over seven entries; a null value finds no match and returns null, because
        // equals is called on the constant's code.
        for (QualityTaskStatusEnum state : TASK_STATES) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return null;
    }
}
