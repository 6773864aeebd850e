/*
 * Stand-in for the host platform: one piece of information an operation gives about a row.
 */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
