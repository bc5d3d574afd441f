// Stand-in for the payment gateway's SDK (net.authorize.acceptsdk): no real gateway is contacted;
// it refuses every card unless a test switches it on via AcceptSDKApiClient.acceptCardsForTests.
package net.authorize.acceptsdk.datamodel.transaction;

public enum TransactionType {
    SDK_TRANSACTION_ENCRYPTION
}
