/*
 * Attachment type codes stored on task attachment records, exposed as strings through getValue.
 */
package kd.fi.qitc.common.enums;

/**
 * 质检任务附件类型
 */
public enum AttachmentTypeEnum {

    /** 检验处理附件 */
    INSPECT("inspect");

    private final String value;

    AttachmentTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
