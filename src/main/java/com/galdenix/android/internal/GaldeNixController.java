/*
 * Singleton that runs SDK initialization as a chain of handler messages on a dedicated
 * HandlerThread, then serves creative loads, web pages and image downloads. init stores the
 * context and key, starts the thread and posts prepare. Each step posts the next: prepare, attach
 * all startup tasks, refresh hosts and push the debug flag, start all tasks, complete. Any step
 * may post the error message instead. Both endings set the state, clear the task list, notify and
 * drop every queued callback on the main thread, and quit the thread.
 */
package com.galdenix.android.internal;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mbs.base.TDLog;
import com.mbs.base.component.ComponentHolder;
import com.mbs.base.component.ComponentInit;
import com.mbs.base.data.DefaultAppKeyProvider;
import com.mbs.base.debug.CrashReporter;
import com.mbs.base.util.Checks;
import com.mbs.base.util.ProcessInfo;
import com.galdenix.android.ActionCallback;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.SdkContext;
import com.galdenix.android.GaldeNix;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.exception.GaldeNixNotInitializedException;
import com.galdenix.android.internal.data.ConfigController;
import com.galdenix.android.internal.data.ConfigStore;
import com.galdenix.android.internal.data.DataManager;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.service.ProviderUris;
import com.galdenix.android.statistic.StatisticReporter;
import com.galdenix.android.utils.ToastUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 控制分发类
 */
@Keep
public class GaldeNixController implements ControllerContract {

    /**
     * Message ids for the init chain. They run in the order prepare (0), startup init (2), start
     * api (1), startup start (3), complete (4), so numeric order is not run order.
     */
    private static final int MSG_HANDLE_ERROR = -1;

    private static final int MSG_SDK_PREPARE = 0;

    private static final int MSG_START_API = 1;

    private static final int MSG_STARTUP_INIT = 2;

    private static final int MSG_STARTUP_START = 3;

    private static final int MSG_HANDLE_COMPLETE = 4;

    /**
     * Values of mCurrentState. Only SUCCESS makes isSdkInitialized true, and RUNNING makes a
     * repeat init return after queuing its callback. IDLE and ERROR both let init start a new run.
     */
    private static final int STATE_ERROR = -1;

    private static final int STATE_IDLE = 0;

    private static final int STATE_RUNNING = 1;

    private static final int STATE_SUCCESS = 2;

    /**
     * Assigned in handlePrepare and null before that, which requestImageStream checks. It stays
     * set even if a later step fails.
     */
    DataManager mTDDataManager;

    /**
     * Written by init and by the handler steps, read without the lock by isSdkInitialized and
     * loadCreative; volatile makes each write visible to those readers.
     */
    private volatile int mCurrentState = STATE_IDLE;

    private Context mContext;

    /**
     * Handed to every observer on completion; null tells notifyObserver the run succeeded.
     */
    private Exception mLastException;

    private String mAppKey;

    /**
     * Pending init callbacks. Being a HashSet, the same callback added twice is notified once, and
     * notification order is unspecified. Accessed under this instance's lock in init and
     * notifyObserver.
     */
    private final Set<ActionCallback> mObservers = new HashSet<>();

    /**
     * Filled in handlePrepare and emptied on completion. Every task is attached before any task is
     * started.
     */
    private final List<StartupTask> mStartupList = new ArrayList<>();

    private HandlerThread mInitThread;

    private Handler mWorkHandler;

    private Handler mMainHandler;

    /**
     * Shared by the worker and main handlers, so each step runs on the looper its message was sent
     * to. MSG_START_API returns false, so the message also goes on to the Handler's own
     * handleMessage, which does nothing for a plain Handler.
     */
    private Handler.Callback mMsgCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            TDLog.d("state:" + message.what);
            switch (message.what) {
                case MSG_SDK_PREPARE:
                    handlePrepare();
                    return true;
                case MSG_STARTUP_INIT:
                    handleStartupInit();
                    return true;
                case MSG_STARTUP_START:
                    handleStartupStart();
                    return true;
                case MSG_START_API:
                    handleStartupApi();
                    return false;
                case MSG_HANDLE_COMPLETE:
                    handleInitializeSuccess();
                    return true;
                case MSG_HANDLE_ERROR:
                    handleInitializeError((Exception) message.obj);
                    return true;
            }
            TDLog.e("UNKNOWN MSG :" + message.what);
            return false;
        }
    };

    private GaldeNixController() {

    }

    /**
     * The nested holder class creates the instance lazily, on first call, with the JVM's
     * class-initialization guarantee.
     */
    public static GaldeNixController instance() {
        return InstanceHolder.INSTANCE;
    }

    private void dispatchMsg(int msgId) {
        dispatchMsg(msgId, null);
    }

    /**
     * The handler is looked up at send time, so after the init thread has quit, later messages run
     * on the main thread. For MSG_HANDLE_ERROR the exception travels in msg.obj.
     */
    private void dispatchMsg(int msgId, @Nullable Exception ex) {
        Message msg = getDefaultHandler().obtainMessage(msgId);
        if (ex != null) msg.obj = ex;
        getDefaultHandler().sendMessage(msg);
    }

    /**
     * Uses the DefaultAppKeyProvider key when no key was passed, and posts an error if the key is
     * still null. Otherwise it sets up the data and config singletons and queues the three startup
     * tasks. It then waits on refreshConfigs(false, ...), whose callback posts either startup init
     * or the error.
     */
    private void handlePrepare() {
        if (TextUtils.isEmpty(mAppKey)) {
            mAppKey = DefaultAppKeyProvider.getInstance().getAppKey();
        }

        try {
            Checks.checkNotNull(mAppKey, "applicationKey");
        } catch (Exception ex) {
            dispatchMsg(MSG_HANDLE_ERROR, ex);
            return;
        }

        DataManager.init(mContext, mAppKey);
        mTDDataManager = DataManager.getInstance();
        ConfigController.init(mContext);
        // List order is phase order, so the crash task attaches and starts first, then statistics,
        // then push.
        mStartupList.add(new BugsnagStartup(mAppKey));
        mStartupList.add(new StatisticStartup(mAppKey));
        mStartupList.add(new AlchemyStartup(mAppKey));
        ConfigController.getInstance().refreshConfigs(false, new DataActionCallback<ConfigStore>() {
            @Override
            public void onSucceed(ConfigStore configStore) {
                dispatchMsg(MSG_STARTUP_INIT);
            }

            @Override
            public void onFailed(Exception ex) {
                dispatchMsg(MSG_HANDLE_ERROR, ex);
            }
        });
    }

    /**
     * Each task's exception is logged and skipped, so one failing task stops neither the others
     * nor the chain.
     */
    private void handleStartupInit() {
        for (StartupTask task : mStartupList) {
            try {
                task.attach(mContext);
            } catch (Exception ex) {
                TDLog.e(ex.toString());
            }
        }
        dispatchMsg(MSG_START_API);
    }

    private void handleStartupStart() {
        for (StartupTask task : mStartupList) {
            try {
                task.start();
            } catch (Exception ex) {
                TDLog.e(ex.toString());
            }
        }
        dispatchMsg(MSG_HANDLE_COMPLETE);
    }

    /**
     * Whether the host refresh succeeds or fails, the debug flag is written through the init
     * provider URI and startup start is posted. A host failure therefore never ends
     * initialization, and a provider failure is reported and ignored.
     */
    private void handleStartupApi() {
        mTDDataManager.refreshHosts(new ActionCallback() {
            @Override
            public void onSucceed() {
                updateDebugSetting();
            }

            @Override
            public void onFailed(Exception ex) {
                updateDebugSetting();
            }

            private void updateDebugSetting() {
                try {
                    Uri uri = ProviderUris.getInitUri(mContext);
                    ContentValues values = new ContentValues();
                    values.put("key_is_debug_enabled", GaldeNix.isDebugEnabled());
                    mContext.getContentResolver().update(uri, values, "", new String[]{});
                } catch (Exception ex) {
                    CrashReporter.report(ex);
                }
                dispatchMsg(MSG_STARTUP_START);
            }
        });
    }

    /**
     * The exception is stored before onInitializeCompleted so the posted runnable hands it to
     * every observer.
     */
    private void handleInitializeError(Exception ex) {
        mCurrentState = STATE_ERROR;
        mLastException = ex;
        onInitializeCompleted();
    }

    /**
     * Starts another config refresh, with true, before switching the state to success.
     */
    private void handleInitializeSuccess() {
        ConfigController.getInstance().refreshConfigs(true);
        mCurrentState = STATE_SUCCESS;
        mLastException = null;
        onInitializeCompleted();
    }

    /**
     * Runs on the init thread, or on the main thread when no live thread exists. It clears the
     * task list so a new run after an error does not add duplicate tasks, and drops the worker
     * handler. On the main looper it then notifies observers, drops the main handler and quits the
     * thread. From API 18, quitSafely lets messages already due still run; quit discards
     * everything pending.
     */
    private void onInitializeCompleted() {
        mStartupList.clear();
        mWorkHandler = null;
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                notifyObserver(mLastException);
                mMainHandler = null;
                if (mInitThread != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        mInitThread.quitSafely();
                    } else {
                        mInitThread.quit();
                    }
                }
            }
        });
    }

    /**
     * Synchronized with init, which adds to the same set. A null ex means success. The set is
     * emptied afterwards, so each callback fires once per completion.
     */
    @MainThread
    private synchronized void notifyObserver(Exception ex) {
        for (ActionCallback item : mObservers) {
            if (ex == null) {
                item.onSucceed();
            } else {
                item.onFailed(ex);
            }
        }
        mObservers.clear();
    }

    /**
     * While the init thread is alive, its looper handler is created lazily and reused. Otherwise
     * the main handler is used, for example for an error posted by init before any thread exists,
     * or for the completion re-posted by an init call after success.
     */
    private Handler getDefaultHandler() {
        if (mInitThread != null && mInitThread.isAlive()) {
            if (mWorkHandler == null) {
                mWorkHandler = new Handler(mInitThread.getLooper(), mMsgCallback);
            }
            return mWorkHandler;
        } else {
            return getMainHandler();
        }
    }

    /**
     * Created lazily and recreated after onInitializeCompleted sets it to null.
     */
    private Handler getMainHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper(), mMsgCallback);
        }
        return mMainHandler;
    }

    /**
     * Opens the URL in the system browser when the config asks for that. Otherwise it sends the
     * URL, null for the default page, and the debug flag to the navigation provider. Any exception
     * is logged to statistics and not thrown.
     */
    private void internalShowWeb(Context context, String url) {
        try {
            if (ConfigController.getInstance().isOpenWithSystemBrowser()) {
                ToastUtils.openUrl(context, url);
            } else {
                Uri uri = ProviderUris.getNavUri(context);
                ContentValues values = new ContentValues();
                values.put("key_url", url);
                values.put("key_is_debug_enabled", GaldeNix.isDebugEnabled());
                context.getContentResolver().update(uri, values, null, null);
            }
        } catch (Exception ex) {
            StatisticReporter.logException(ex);
        }
    }

    @Override
    public boolean isSdkInitialized() {
        return mCurrentState == STATE_SUCCESS;
    }

    /**
     * The callback is queued before the state check, so whichever completion comes next notifies
     * it. After success, the completion is posted again, which refreshes configs and notifies all
     * queued callbacks on the main thread. While a run is in progress the call just returns.
     */
    public synchronized void init(Context applicationContext, String appKey, ActionCallback callback) {
        if (callback != null) {
            mObservers.add(callback);
        }
        if (mCurrentState == STATE_SUCCESS) {
            dispatchMsg(MSG_HANDLE_COMPLETE);
            return;
        } else if (mCurrentState == STATE_RUNNING) {
            return;
        }

        try {
            Checks.checkNotNull(applicationContext, "applicationContext");
        } catch (Exception ex) {
            dispatchMsg(MSG_HANDLE_ERROR, ex);
            return;
        }

        mContext = applicationContext;
        mAppKey = appKey;
        ComponentHolder.init(applicationContext);
        ComponentInit.init();
        SdkContext.init(mContext);

        // the web process does not run the SDK initialization
        if (ProcessInfo.getCurrentProcessName().endsWith(":tdWeb")) {
            return;
        }

        // Set under the lock before the thread starts, so concurrent init calls see RUNNING and
        // only queue their callbacks.
        mCurrentState = STATE_RUNNING;
        // The thread is named like GaldeNixController[12345], where the number is this instance's
        // hashCode.
        mInitThread = new InitHandlerThread(String.format("GaldeNixController[%s]", hashCode()));
        mInitThread.start();
        dispatchMsg(MSG_SDK_PREPARE);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * A null request or empty pid fails at once. While running or after success, the request waits
     * behind an init callback, so the placement is requested only after init succeeds. In IDLE or
     * ERROR it fails without starting init.
     */
    @Override
    public void loadCreative(CreativeRequest request, @NonNull DataActionCallback<PlacementResponse> callback) {
        Checks.checkNotNull(callback, "DataActionCallback");
        if (request == null || TextUtils.isEmpty(request.pid())) {
            callback.onFailed(new GaldeNixException(new Throwable("placementId is empty!")));
            return;
        }

        if (mCurrentState == STATE_RUNNING || mCurrentState == STATE_SUCCESS) {
            registerInitializeCallback(new CreativeLoadCallback(this, request, callback));
        } else {
            callback.onFailed(new GaldeNixNotInitializedException());
        }
    }

    /**
     * When already initialized, the callback is answered synchronously on the caller's thread.
     * Otherwise init runs with the stored context and key: it queues the callback and, in IDLE or
     * ERROR, starts a new run, or posts an error if the stored context is null.
     */
    @Override
    public void registerInitializeCallback(@NonNull ActionCallback callback) {
        if (callback == null) {
            return;
        }
        if (isSdkInitialized()) {
            callback.onSucceed();
        } else {
            init(mContext, mAppKey, callback);
        }
    }

    @Override
    public void showDefaultWeb(Context context) {
        internalShowWeb(context, null);
    }

    @Override
    public void showWeb(Context context, String url) {
        internalShowWeb(context, url);
    }

    /**
     * The manager exists once prepare has run, even if a later step failed, so this check does not
     * require full initialization.
     */
    @Override
    public void requestImageStream(String imageUrl, DataActionCallback<InputStream> callback) {
        if (mTDDataManager == null) {
            callback.onFailed(new GaldeNixNotInitializedException());
            return;
        }
        mTDDataManager.downloadStream(imageUrl, callback);
    }

    /**
     * Configs are refreshed on foreground only after a successful init.
     */
    @Override
    public void handleAppForeground(Context context) {
        if (context == null) {
            return;
        }
        if (isSdkInitialized() && mTDDataManager != null) {
            ConfigController.getInstance().refreshConfigs(true);
        }
    }

    private static class InstanceHolder {
        private static final GaldeNixController INSTANCE = new GaldeNixController();
    }

    /**
     * An exception that escapes a handler step ends the looper run and is reported, logged and
     * sent to statistics instead of leaving run. The thread then ends, so later dispatches use the
     * main handler.
     */
    private class InitHandlerThread extends HandlerThread {

        public InitHandlerThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            try {
                super.run();
            } catch (Exception ex) {
                CrashReporter.report(ex);
                TDLog.e(ex.toString());
                StatisticReporter.logException(ex);
            }
        }
    }

    /**
     * Links init completion to the placement request. On success it sends the stored request
     * through the data manager, with a response callback that forwards to the caller. On init
     * failure the caller gets the init exception.
     */
    static class CreativeLoadCallback implements ActionCallback {

        final GaldeNixController controller;

        final CreativeRequest request;

        final DataActionCallback callback;

        CreativeLoadCallback(GaldeNixController controller, CreativeRequest request, DataActionCallback callback) {
            this.controller = controller;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void onSucceed() {
            controller.mTDDataManager.requestPlacement(request, new CreativeResponseCallback(this));
        }

        @Override
        public void onFailed(Exception ex) {
            callback.onFailed(ex);
        }
    }

    /**
     * Forwards the placement result or error to the original caller's callback held by the load
     * callback.
     */
    static class CreativeResponseCallback implements DataActionCallback<PlacementResponse> {

        final CreativeLoadCallback loadCallback;

        CreativeResponseCallback(CreativeLoadCallback loadCallback) {
            this.loadCallback = loadCallback;
        }

        @Override
        public void onSucceed(PlacementResponse placementResponse) {
            loadCallback.callback.onSucceed(placementResponse);
        }

        @Override
        public void onFailed(Exception ex) {
            loadCallback.callback.onFailed(ex);
        }
    }
}
