/* Stand-in for the Rong IM SDK (small in-process replacement): one message of a conversation, kept in memory. */
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

/**
 * Keeps only the target, conversation type, content and sender; the Rong SDK's Message also
 * carries fields such as the message id, sent and received times and message direction, which
 * callers cannot read here.
 */
public class Message {
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private String senderUserId;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    /** The content class's @MessageTag value, "" when it has none. */
    public String getObjectName() {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? "" : tag.value();
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    @Override
    public String toString() {
        return conversationType + ":" + targetId + " " + senderUserId + " " + getObjectName();
    }
}
