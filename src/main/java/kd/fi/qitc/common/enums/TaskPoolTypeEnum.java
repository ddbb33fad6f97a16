/*
 * Task pool type codes, exposed as the stored string through getValue.
 */
package kd.fi.qitc.common.enums;

/**
 * 质检任务池类型
 */
public enum TaskPoolTypeEnum {

    /** 待分配任务池 */
    TO_BE_DIS("A");

    private final String value;

    TaskPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
