// Stand-in for the payment gateway's SDK (net.authorize.acceptsdk): no real gateway is contacted;
// it refuses every card unless a test switches it on via AcceptSDKApiClient.acceptCardsForTests.
package net.authorize.acceptsdk;

import android.content.Context;

import java.util.UUID;

import net.authorize.acceptsdk.datamodel.common.Message;
import net.authorize.acceptsdk.datamodel.transaction.EncryptTransactionObject;
import net.authorize.acceptsdk.datamodel.transaction.callbacks.EncryptTransactionCallback;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;
import net.authorize.acceptsdk.datamodel.transaction.response.ErrorTransactionResponse;

public class AcceptSDKApiClient {

    private static volatile boolean acceptCards = false;

    public enum Environment {
        PRODUCTION
    }

    private AcceptSDKApiClient() {
    }

    /**
     * Makes getTokenWithRequest accept (true) or refuse (false, the default) every card.
     * Only tests call this; nothing in the app, and no property, setting, file or preference,
     * switches it.
     */
    public static void acceptCardsForTests(boolean accept) {
        acceptCards = accept;
    }

    /**
     * Answers synchronously: refuses the card through onErrorReceived, unless a test has
     * switched acceptance on, in which case onEncryptionFinished gets a fresh random token.
     */
    public void getTokenWithRequest(EncryptTransactionObject transactionObject,
            EncryptTransactionCallback callback) {
        if (acceptCards) {
            String token = "tok_" + UUID.randomUUID().toString().replace("-", "");
            callback.onEncryptionFinished(new EncryptTransactionResponse(token));
        } else {
            callback.onErrorReceived(new ErrorTransactionResponse(new Message("E_STANDIN_REFUSED",
                    "The card was not accepted: no payment gateway is connected to this build.")));
        }
    }

    public static class Builder {

        public Builder(Context context, Environment environment) {
        }

        public Builder connectionTimeout(int timeoutMillis) {
            return this;
        }

        public AcceptSDKApiClient build() {
            return new AcceptSDKApiClient();
        }
    }
}
