/*
 * Enable-status code, exposed as the string stored in data through getValue.
 */
package kd.fi.qitc.common.enums;

/**
 * 通用启用状态
 */
public enum CommonEnableStatusEnum {

    /** 启用 */
    ENABLE("1");

    private final String value;

    CommonEnableStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
