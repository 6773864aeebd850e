/*
 * Stand-in for the host platform: runs an operation on objects. save, submit and audit store
 * them, delete removes them, any other key succeeds and changes nothing. An operation whose
 * permission item the scenario denies fails.
 */
package kd.bos.host;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public final class Operations {

    private Operations() {
    }

    public static OperationResult execute(String formId, String operateKey, List<DynamicObject> objects) {
        OperationResult result = new OperationResult();
        if (!Host.permitted(formId, operateKey)) {
            result.setSuccess(false);
            result.setMessage("no permission: " + formId + "/" + operateKey);
            return result;
        }
        for (DynamicObject object : objects) {
            switch (operateKey) {
                case "save":
                case "submit":
                case "audit":
                    Store.save(object);
                    break;
                case "delete":
                    Store.delete(object.getDynamicObjectType().getName(), object.getPkValue());
                    break;
                default:
                    break;
            }
            result.getSuccessPkIds().add(object.getPkValue());
        }
        return result;
    }
}
