/*
 * Holds one IPC request's id, message code and payload, together with a task completion source
 * that receives either an error or a result bundle. toString casts this object to TypedRequest to
 * read variant, so each instance must be of that subclass.
 */
package ipc.messenger;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.cloudmessaging.zzq;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class MessengerRequest {

  public final int what;
  public final int requestId;
  public final TaskCompletionSource<Bundle> completionSource = new TaskCompletionSource<>();
  public final Bundle data;

  public MessengerRequest(int requestId, int what, Bundle data) {
    this.requestId = requestId;
    this.what = what;
    this.data = data;
  }

  /**
   * Hands the error to the completion source; the debug check only sizes a builder from the text
   * lengths.
   */
  public final void fail(zzq error) {
    if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
      String requestText = String.valueOf(this);
      String errorText = String.valueOf(error);
      new StringBuilder(requestText.length() + 14 + errorText.length());
    }

    completionSource.a(error);
  }

  public final void complete(Bundle bundle) {
    if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
      String requestText = String.valueOf(this);
      String bundleText = String.valueOf(bundle);
      new StringBuilder(requestText.length() + 16 + bundleText.length());
    }

    completionSource.b(bundle);
  }

  @Override
  public final String toString() {
    String value;
    // A variant of 0 prints oneWay=true; any other value prints false.
    switch (((TypedRequest) this).variant) {
      default:
        value = "false";
        break;
      case 0:
        value = "true";
        break;
    }

    // 55 is only the builder's starting capacity; longer text makes it grow.
    return new StringBuilder(55).append("Request { what=").append(this.what).append(" id=").append(this.requestId).append(" oneWay=").append(value).append("}").toString();
  }

}
