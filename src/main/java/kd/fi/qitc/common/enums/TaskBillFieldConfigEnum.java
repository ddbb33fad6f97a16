/*
 * Maps a business-bill field setting to the task field key it fills, read through getFieldKey.
 */
package kd.fi.qitc.common.enums;

/**
 * 业务单据字段配置：单据字段映射到的质检任务字段
 */
public enum TaskBillFieldConfigEnum {

    /** 组织：单据主组织映射到任务的 org 字段 */
    ORG("org");

    private final String fieldKey;

    TaskBillFieldConfigEnum(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
