// Stand-in for the in-app billing v3 library (anjlab android-inapp-billing-v3, kept in package
// util): TransactionDetails, the record of one completed purchase (the app reads none of its
// details).
package util;

public class TransactionDetails {

    TransactionDetails() {
    }
}
