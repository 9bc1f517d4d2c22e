// Stand-in for Play Billing's BillingResult (outside code, renamed library): a response code
// (-3 service timeout … 0 OK, 1 user canceled … 8 item not owned) and a debug message.
package billing;

public final class BillingResult {
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
