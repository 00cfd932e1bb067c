/*
 * Chat message content that carries a user name and a dealer id; it is built only through obtain.
 */
package obbetix.customview.chat;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Business card message: the sender's user name and dealer id.
 */
@MessageTag("PCW:SmartVcCardMsg")
public class CardMessage extends MessageContent {
    private String userName;
    private String dealerId;

    /**
     * There are no setters, so both values are fixed once obtain returns.
     */
    public static CardMessage obtain(String userName, String dealerId) {
        CardMessage cardMessage = new CardMessage();
        cardMessage.userName = userName;
        cardMessage.dealerId = dealerId;
        return cardMessage;
    }

    public String getUserName() {
        return userName;
    }

    public String getDealerId() {
        return dealerId;
    }
}
