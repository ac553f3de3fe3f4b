/*
 * Base for abortable tasks whose main step runs the shared CloudResolver and then shuts down the
 * shared MailSyncManager, both taken from their singletons when the task object is created.
 * Another thread can set the volatile aborted flag to skip that work, and the same result constant
 * is returned either way.
 */
package jp.co.ixvano.carriermail.conn.task;

import com.fenvidex.emblend.util.taskmanager.AbortableObservableTask;

import jp.co.ixvano.carriermail.CloudResolver;
import jp.co.ixvano.carriermail.LoggerFactory;
import jp.co.ixvano.carriermail.MailSyncManager;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.TypeException;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public abstract class AbstractCloudResolverAbortableTask extends AbortableObservableTask {
    private static final boolean DEBUG = false;
    private static DcmPrettyLog log;
    public final CloudResolver resolver = CloudResolver.getInstance();
    public final MailSyncManager connectionManager = MailSyncManager.getInstance();
    /**
     * Declared volatile so a write from another thread is seen by aa() when it checks the flag
     * before resolving.
     */
    public volatile boolean aborted = false;

    static {
        try {
            log = (DcmPrettyLog) LoggerFactory.getLogger(StringDecoder.lastIndexOf(79, ""));
        } catch (TypeException e) {
        }
    }

    /**
     * AbortableObservableTaskのメインメソッドを実装。
     * 中断されていなければクラウド解決処理を実行し、同期マネージャを停止する
     */
    @Override
    public AbortableObservableTask.aa aa() {
        AbortableObservableTask.aa result = null;
        try {
            // Assigned before the abort check, so an aborted task returns this same value.
            result = AbortableObservableTask.aa.aa;
            if (!aborted) {
                resolver.resolve();
                // Runs only after resolve() has returned normally.
                connectionManager.shutdown();
            }
        } catch (TypeException e) {
        }
        return result;
    }
}
