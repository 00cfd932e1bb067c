package org.altavo.android.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so a pending message does not keep an Activity,
 * Fragment or Application alive. Messages are handed on only while the owner still exists.
 */
public abstract class WeakHandler extends Handler {
	private final WeakReference<Object> ownerRef;

	public WeakHandler(Object owner, Looper looper) {
		super(looper);
		ownerRef = new WeakReference<Object>(owner);
	}

	@Override
	public final void handleMessage(Message msg) {
		Object owner = ownerRef.get();
		if (owner != null) {
			handleWeakHandlerMessage(owner, msg);
		}
	}

	public abstract void handleWeakHandlerMessage(Object owner, Message msg);
}
