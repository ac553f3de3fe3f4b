/*
 * Checks the cloud license state and completes with 10000 when it is VALID and 10002 otherwise.
 * start() either submits a CloudLicenseServerStateGetTask request through ScheduleRegistrar, whose
 * answer arrives in LicenseStateCallback, or answers from ChannelManager's state when such a task
 * is already running. The callback stores the state and resultCode, and getResultBundle returns
 * resultCode with the BaseTask state. cancel and stop only log entry and exit.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;

import jp.co.ixvano.carriermail.conn.task.CloudLicenseServerStateGetTask;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class LicenseStateTask extends BaseTask {
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(a1k.valueOf("",
            375));
    /**
     * Starts at 10002 and only handleResult changes it.
     */
    private int resultCode = 10002;
    private MailFolderType.State licenseState = MailFolderType.State.UNKNOWN;

    @Override
    public boolean start() {
        boolean result = false;
        try {
            logger.printMethodEnter(ip.lastIndexOf(52, ""));
            ScheduleRegistrar registrar = ScheduleRegistrar.getInstance();
            LoggingAsyncTask.TaskRequest<CloudLicenseServerStateGetTask> request =
                    new LoggingAsyncTask.TaskRequest<CloudLicenseServerStateGetTask>(CloudLicenseServerStateGetTask.class, null);
            LicenseStateCallback callback = new LicenseStateCallback();

            // When no state-get task is running, a version check is scheduled and a fresh request
            // is submitted.
            if (!registrar.isRunning(CloudLicenseServerStateGetTask.class)) {
                VersionChecker.getInstance().scheduleVersionCheck();
                registrar.execute(request, callback);
            } else {
                MailFolderType.State state = ChannelManager.getInstance().getLicenseState();
                // When a task is already running, a VALID or EXPIRED state completes at once, and
                // any other state submits another request.
                if (state == MailFolderType.State.VALID) {
                    complete(10000);
                } else if (state == MailFolderType.State.EXPIRED) {
                    complete(10002);
                } else {
                    registrar.execute(request, callback);
                }
            }
            logger.printMethodExit(ip.lastIndexOf(29, ""));
            // Reached only if no ResultException5 was thrown; otherwise start returns false.
            result = true;
        } catch (ResultException5 e) {
            //Do nothing
        }
        return result;
    }

    @Override
    public void cancel() {
        try {
            logger.printMethodEnter(a1k.valueOf("", 741));
            logger.printMethodExit(ip.lastIndexOf(1113, ""));
        } catch (ResultException5 e) {
            //Do nothing
        }
    }

    @Override
    public void stop() {
        try {
            logger.printMethodEnter(ip.lastIndexOf(120, ""));
            logger.printMethodExit(a1k.valueOf("", 1595));
        } catch (ResultException5 e) {
            //Do nothing
        }
    }

    @Override
    public Bundle getResultBundle() {
        try {
            Bundle result = new Bundle();
            result.putInt(a1k.valueOf("", 1147), getState());
            result.putInt(ip.lastIndexOf(735, ""), resultCode);
            return result;
        } catch (ResultException5 e) {
            return null;
        }
    }

    final class LicenseStateCallback implements LoggingAsyncTask.TaskCallback<CloudLicenseServerStateGetTask.Result> {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(CloudLicenseServerStateGetTask.Result result) {
            handleResult(result);
        }

        public void handleResult(CloudLicenseServerStateGetTask.Result result) {
            // A null result completes with 10002 and leaves licenseState and resultCode unchanged.
            if (result == null) {
                complete(10002);
                return;
            }
            licenseState = result.getState();
            // Every state other than VALID, including EXPIRED and UNKNOWN, yields 10002.
            if (licenseState == MailFolderType.State.VALID) {
                resultCode = 10000;
                complete(10000);
            } else {
                resultCode = 10002;
                complete(10002);
            }
        }

        @Override
        public void onProgress(Object... values) {
        }

        @Override
        public void onCancel() {
            // A cancelled request is reported as 10002, the same code as a failure.
            complete(10002);
        }
    }
}
