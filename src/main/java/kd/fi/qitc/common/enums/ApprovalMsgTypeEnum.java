/*
 * Message type codes for quality approval records, exposed as strings through getValue.
 */
package kd.fi.qitc.common.enums;

/**
 * 质检审批消息类型
 */
public enum ApprovalMsgTypeEnum {

    /** 检验处理 */
    INSPECT("inspect");

    private final String value;

    ApprovalMsgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
