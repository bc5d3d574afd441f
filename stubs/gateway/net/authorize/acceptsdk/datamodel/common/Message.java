// Stand-in for the payment gateway's SDK (net.authorize.acceptsdk): no real gateway is contacted;
// it refuses every card unless a test switches it on via AcceptSDKApiClient.acceptCardsForTests.
package net.authorize.acceptsdk.datamodel.common;

public class Message {

    private final String messageCode;
    private final String messageText;

    public Message(String messageCode, String messageText) {
        this.messageCode = messageCode;
        this.messageText = messageText;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public String getMessageText() {
        return messageText;
    }
}
