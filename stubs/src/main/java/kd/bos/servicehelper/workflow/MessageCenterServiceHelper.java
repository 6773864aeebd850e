/*
 * Stand-in for the host platform: the message centre. Sending records each message with its
 * receivers, tag, title and content.
 */
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.host.Host;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {

    private MessageCenterServiceHelper() {
    }

    public static void batchSendMessages(List<MessageInfo> messages) {
        for (MessageInfo message : messages) {
            Host.log(null, "message to users " + message.getUserIds() + " [" + message.getMessageTag() + "] "
                + message.getMessageTitle() + ": " + message.getMessageContent());
        }
    }
}
