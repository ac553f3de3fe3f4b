package jp.co.ixvano.carriermail;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.conn.task.CloudSyncOrdinarilyTask;
import jp.co.ixvano.carriermail.smspush.SMSPushCloudMailReceiverTask;
import jp.co.ixvano.carriermail.smspush.SMSPushPop3MailReceiverTask;
import jp.co.ixvano.carriermail.smspush.SMSPushReceiverTask;

public class MailboxManager$1 extends Thread {
	public final MailboxManager this$0;
	public final boolean val$checkPush;
	public final String val$pushKey;
	
	public MailboxManager$1(MailboxManager mailboxmanager, boolean flag, String s)
	{
		super();
		this$0 = mailboxmanager;
		val$checkPush = flag;
		val$pushKey = s;
	}

	@Override
	public void run()
	{
		LoggingAsyncTask.TaskRequest<?> request = null;
		if (val$checkPush && isPushEnabled(val$pushKey)) {
			try {
				ServerResponse serverresponse = CloudResolver.getInstance().getServerResponse();
				if (serverresponse != null)
				{
					request = buildRequest(val$pushKey, serverresponse);
				}
			} catch(AuthException e) {
				MailboxManager.getLog(this$0).warn(StringDecoder.lastIndexOf(5, ""), e);
			}
		}
		
		if (request != null) {
			ScheduleRegistrar registrar = ScheduleRegistrar.getInstance();
			VersionChecker.getInstance().check();
			registrar.register(request, new SMSPushReceiverTask.ReceiverListener(false));
			ArrayList list = new ArrayList();
			list.add(CloudSyncOrdinarilyTask.class);
			registrar.registerTasks(list);
		} else {
			Analytics analytics = Analytics.getInstance();
			if (AbstractWelcomeActivity.PUSH_KEY_CLOUD.equals(val$pushKey)) {
				analytics.record(Analytics.MailType.CLOUD, Analytics.Status.NOT_RECEIVED);
			} else {
				analytics.record(Analytics.MailType.CARRIER, Analytics.Status.NOT_RECEIVED);
			}
		}
	}
	
    private boolean isPushEnabled(String key) {
        return ConnectivityChecker.getInstance().isAvailable() ? 
                  !AbstractWelcomeActivity.PUSH_KEY_POP3_HOST.equals(key) && !AbstractWelcomeActivity.PUSH_KEY_POP3_DEFAULT.equals(key)
                  : !AbstractWelcomeActivity.PUSH_KEY_POP3_HOST_LIST.equals(key);
    }
    
    
	private LoggingAsyncTask.TaskRequest<?> buildRequest(String key, ServerResponse res) {
		try {
			if (AbstractWelcomeActivity.PUSH_KEY_CLOUD.equals(key)) {
				return new LoggingAsyncTask.TaskRequest<SMSPushCloudMailReceiverTask>(
					SMSPushCloudMailReceiverTask.class,SMSPushCloudMailReceiverTask.buildParams(
	                        ServerConfig.getPrimaryConfig(), res));
			} else if (AbstractWelcomeActivity.PUSH_KEY_POP3_PRIMARY.equals(key)) {
				return new LoggingAsyncTask.TaskRequest<SMSPushPop3MailReceiverTask>(
					SMSPushPop3MailReceiverTask.class,SMSPushPop3MailReceiverTask.buildParams(
	                        ServerConfig.getSecondaryConfig().getPrimaryConfig(), res));
			} else if (AbstractWelcomeActivity.PUSH_KEY_POP3_HOST.equals(key)) {
				return new LoggingAsyncTask.TaskRequest<SMSPushPop3MailReceiverTask>(
					SMSPushPop3MailReceiverTask.class,SMSPushPop3MailReceiverTask.buildParams(
	                        ServerConfig.getSecondaryConfig().getHostName(), res));
			} else if (AbstractWelcomeActivity.PUSH_KEY_POP3_HOST_LIST.equals(key)) {
				return new LoggingAsyncTask.TaskRequest<SMSPushPop3MailReceiverTask>(
					SMSPushPop3MailReceiverTask.class,SMSPushPop3MailReceiverTask.buildParams(
	                        ServerConfig.getSecondaryConfig().getHostList(), res));
			} else if (AbstractWelcomeActivity.PUSH_KEY_POP3_DEFAULT.equals(key)) {
				return new LoggingAsyncTask.TaskRequest<SMSPushPop3MailReceiverTask>(
					SMSPushPop3MailReceiverTask.class,SMSPushPop3MailReceiverTask.buildParams(
	                        ServerConfig.getSecondaryConfig().getDefaultName(), res));
			} else {
				return null;
			}
		} catch(ReceiverException2 e) {
			return null;
		}
	}

}
