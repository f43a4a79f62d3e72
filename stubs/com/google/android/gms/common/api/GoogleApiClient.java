// Stand-in for Google Play services' sign-in client. connect() answers on the main thread through the client's
// listeners: connected, unless a test's own call to failConnections gave it an error code.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static int errorCode = ConnectionResult.SUCCESS;

    /** A test's own call: later connects fail with this code (SUCCESS makes them connect again). */
    public static void failConnections(int code) {
        errorCode = code;
    }

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Builder builder) {
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public void connect() {
        if (connected || connecting)
            return;
        connecting = true;
        final int code = errorCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!connecting)
                    return;
                connecting = false;
                Log.i("GoogleApiClient", "connect: " + code);
                if (code == ConnectionResult.SUCCESS) {
                    connected = true;
                    for (ConnectionCallbacks c : callbacks)
                        c.onConnected(null);
                } else {
                    for (OnConnectionFailedListener l : failedListeners)
                        l.onConnectionFailed(new ConnectionResult(code, null));
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Object> apis = new ArrayList<>();

        /**
         * The context is ignored here, where the real builder keeps it to reach Google Play
         * services.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        /**
         * Apis and scopes are only collected for the log line in build; the real client uses them
         * to choose the services it connects to and the permissions it asks for.
         */
        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            apis.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            Log.i("GoogleApiClient", "build " + apis);
            return new GoogleApiClient(this);
        }
    }
}
