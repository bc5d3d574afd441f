// Stand-in for the payment gateway's SDK (net.authorize.acceptsdk): no real gateway is contacted;
// it refuses every card unless a test switches it on via AcceptSDKApiClient.acceptCardsForTests.
package net.authorize.acceptsdk.datamodel.transaction;

import net.authorize.acceptsdk.datamodel.merchant.ClientKeyBasedMerchantAuthentication;

public class TransactionObject {

    TransactionObject() {
    }

    public static Builder createTransactionObject(TransactionType transactionType) {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        public Builder cardData(CardData cardData) {
            return this;
        }

        public Builder merchantAuthentication(
                ClientKeyBasedMerchantAuthentication merchantAuthentication) {
            return this;
        }

        public EncryptTransactionObject build() {
            return new EncryptTransactionObject();
        }
    }
}
