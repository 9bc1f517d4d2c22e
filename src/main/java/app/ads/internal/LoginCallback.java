/*
 * Adapts a login result for a wrapped listener: only a Boolean true is forwarded as success, and
 * any other value, including null or false, becomes a Login failed exception. Both kind values
 * behave the same, and a null listener turns every call into a no-op.
 */
package app.ads.internal;

import jp.valdelix.sdk.common.ValdelixException;

import logging.Logger2;

/**
 * this class is call back for login operation.
 */
public final class LoginCallback extends Logger2 {
    public final int kind;
    public final Logger2 listener;

    public LoginCallback(Logger2 listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void onFailure(Throwable error) {
        switch (kind) {
            case 0:
                if (listener != null) {
                    listener.onFailure(error);
                }
                break;
            default:
                if (listener != null) {
                    listener.onFailure(error);
                }
                break;
        }
    }

    @Override
    public final void onSuccess(Object data) {
        switch (kind) {
            case 0:
                // Boolean.TRUE reaches listener.onSuccess unchanged, while the String "true" fails
                // the instanceof test and becomes a failure.
                if (data instanceof Boolean && (boolean) ((Boolean) data)) {
                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                } else if (listener != null) {
                    listener.onFailure(new ValdelixException("Login failed"));
                }
                break;
            default:
                if (data instanceof Boolean && (boolean) ((Boolean) data)) {
                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                } else if (listener != null) {
                    listener.onFailure(new ValdelixException("Login failed"));
                }
                break;
        }
    }
}
