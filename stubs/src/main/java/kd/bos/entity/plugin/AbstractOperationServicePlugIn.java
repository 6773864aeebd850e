/*
 * Stand-in for the host platform: the server-side plug-in of an operation, named for an operation
 * key in the form metadata's "opPlugins". The host gives it the operation's option and, inside the
 * operation, the rows that passed the operation's checks before it stores or deletes them.
 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    private OperateOption option = OperateOption.create();

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
