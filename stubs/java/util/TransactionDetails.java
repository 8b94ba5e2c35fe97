// Stand-in for the in-app billing v3 library (anjlab android-inapp-billing-v3, kept in package
// util): TransactionDetails, the record of one completed purchase.
package util;

import java.util.Date;

public class TransactionDetails {

    public final String productId;
    public final String orderId;
    public final String purchaseToken;
    public final Date purchaseTime;

    TransactionDetails(String productId, String orderId, String purchaseToken, Date purchaseTime) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }
}
