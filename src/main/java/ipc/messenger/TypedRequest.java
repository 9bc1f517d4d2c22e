/*
 * Request subclass whose type picks the message code: a type of 1 sends what=1, and any other type
 * sends what=2.
 */
package ipc.messenger;

import android.os.Bundle;

public final class TypedRequest extends MessengerRequest {

  public final int variant;

  public TypedRequest(int requestId, Bundle bundle, int type) {
    super(
        requestId,
        type == 1 ? 1
            : 2,
        bundle);
    this.variant = type;
  }

}
