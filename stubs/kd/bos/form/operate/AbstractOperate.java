// Stand-in of the host platform (kd.bos), written from the plug-ins' calls: not the platform itself.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

/** An operation that a button runs; the operations themselves live outside this repository. */
public class AbstractOperate {
    private final String operateKey;
    private final OperateOption option = new OperateOption();

    public AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
