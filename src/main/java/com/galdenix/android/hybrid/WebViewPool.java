/*
 * Keeps a queue of ready HybridView instances so that a page can open without first building a web
 * view. Each view wraps its context in a MutableContextWrapper. obtain points that wrapper at the
 * requesting Activity, while recycle points it back at the application context, destroys the view
 * and queues a freshly built replacement. All views share one client factory, which sends
 * messages, page callbacks and routes to the HybridManager singleton and creates messages with the
 * "galdenix" scheme.
 */
package com.galdenix.android.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.annotation.NonNull;

import com.mbs.base.component.ComponentInit;
import com.mbs.base.debug.DebugAssert;
import com.mbs.hybrid.HybridClientFactory;
import com.mbs.hybrid.HybridMessage;
import com.mbs.hybrid.MessageFactory;
import com.mbs.hybrid.jsbridge.BridgeHandle;
import com.mbs.hybrid.message.MessageHandler;
import com.mbs.hybrid.route.RouteHandler;
import com.mbs.hybrid.view.HybridClient;
import com.mbs.hybrid.view.HybridView;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

public class WebViewPool {

    /**
     * Holds the lazily created singleton; see getInstance.
     */
    private static final AtomicReference<WebViewPool> INSTANCE = new AtomicReference<>();
    private final Queue<HybridView> pool;
    private final Object lock = new Object();
    private final MessageFactory messageFactory;
    private final HybridClientFactory clientFactory;

    private WebViewPool() {
        pool = new LinkedBlockingQueue<>();
        messageFactory = new MessageFactory() {
            @Override
            public HybridMessage create(String msg) {
                return new HybridMessage(msg) {
                    @Override
                    protected String getScheme() {
                        return "galdenix";
                    }
                };
            }
        };
        clientFactory = new HybridClientFactory() {
            @NonNull
            @Override
            public MessageFactory getMessageFactory() {
                return WebViewPool.this.messageFactory;
            }

            @NonNull
            @Override
            public HybridClient getHybridClient() {
                return HybridManager.getInstance();
            }

            @NonNull
            @Override
            public MessageHandler getMessageHandler() {
                return HybridManager.getInstance();
            }

            @NonNull
            @Override
            public RouteHandler getRouteHandler() {
                return HybridManager.getInstance();
            }
        };
    }

    public static WebViewPool getInstance() {
        // When two threads race, both may build a pool, but only the first compareAndSet wins; the
        // loser loops, finds the winner and returns it.
        do {
            if (INSTANCE.get() != null) {
                return INSTANCE.get();
            }
        } while (!INSTANCE.compareAndSet(null, new WebViewPool()));

        return INSTANCE.get();
    }

    private HybridView obtain(Context context, HybridClientFactory clientFactory) {
        // poll never blocks; an empty queue means a view is built on the spot for this context.
        HybridView webView = pool.poll();
        if (webView == null) {
            synchronized (lock) {
                webView = createView(context);
            }
        } else {
            // A reused view is rebased onto the requesting context; a newly built one already has
            // it.
            if (webView.getContext() instanceof MutableContextWrapper) {
                ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
            }
        }

        // Binding runs on every obtain, so a reused view is attached to the factory again.
        webView.bind(clientFactory);
        return webView;
    }

    private void recycle(HybridView webView) {
        if (webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(webView.getContext().getApplicationContext());
            webView.destroy();
            pool.offer(createView(webView.getContext().getApplicationContext()));
        }

        // Flags a view whose context is an Activity, which would keep that Activity reachable.
        DebugAssert.check(!(webView.getContext() instanceof Activity), "Memory leaked!");
    }

    public void preload(final Context context, final int count) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Views already queued count toward the target: count 3 with 1 queued creates 2,
                // and nothing is created when the pool already holds count or more.
                final int needCreateWebViewCount = count - pool.size();
                if (needCreateWebViewCount <= 0) {
                    return;
                }

                for (int i = 0; i < needCreateWebViewCount; i++) {
                    HybridView webView = createView(context);
                    pool.offer(webView);
                }
            }
        };
        ComponentInit.execute(task);
    }

    public final void release(final HybridView webView) {
        // Null is ignored; otherwise reset and recycle run in that order inside one task.
        if (webView == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                webView.reset();
                recycle(webView);
            }
        };
        ComponentInit.execute(task);
    }

    public final HybridView obtain(Activity activity) {
        return obtain(activity, clientFactory);
    }

    HybridView createView(Context context) {
        // The MutableContextWrapper lets obtain and recycle swap the base context later.
        HybridView webView = new HybridView(new MutableContextWrapper(context));
        webView.init();
        // A bridge release from any pooled view calls HybridManager.release, which forwards it to
        // the current client.
        webView.setBridgeHandle(new BridgeHandle() {
            @Override
            protected void onRelease() {
                HybridManager.getInstance().release();
            }
        });
        return webView;
    }

    public final void clear() {
        // Only views still queued are destroyed; views handed out by obtain stay alive.
        while (pool.size() != 0) {
            pool.poll().destroy();
        }
    }
}
