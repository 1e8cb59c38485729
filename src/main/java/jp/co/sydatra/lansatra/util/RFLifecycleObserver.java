/*
 * Observes a lifecycle and turns onStart into onForeground and onStop into onBackground on an
 * optional listener. The other overridden events only call the interface defaults. Until init
 * supplies a listener, start and stop events do nothing.
 */
package jp.co.sydatra.lansatra.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class RFLifecycleObserver implements DefaultLifecycleObserver {
    private Context context;
    private @Nullable
    ForegroundListener listener;

    /**
     * Can be called again to swap the listener. Passing null turns the callbacks off.
     */
    public void init(@NonNull Context context, @Nullable ForegroundListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        if (listener != null) {
            listener.onForeground();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        if (listener != null) {
            listener.onBackground();
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    /**
     * onForeground follows each onStart and onBackground follows each onStop, so the two calls
     * alternate.
     */
    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }
}
