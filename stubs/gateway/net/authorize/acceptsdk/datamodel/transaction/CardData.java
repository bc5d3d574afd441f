// Stand-in for the payment gateway's SDK (net.authorize.acceptsdk): no real gateway is contacted;
// it refuses every card unless a test switches it on via AcceptSDKApiClient.acceptCardsForTests.
package net.authorize.acceptsdk.datamodel.transaction;

public class CardData {

    private CardData() {
    }

    public static class Builder {

        public Builder(String cardNumber, String expirationMonth, String expirationYear) {
        }

        public Builder cvvCode(String cvvCode) {
            return this;
        }

        public Builder zipCode(String zipCode) {
            return this;
        }

        public Builder cardHolderName(String cardHolderName) {
            return this;
        }

        public CardData build() {
            return new CardData();
        }
    }
}
