package jp.co.ixvano.carriermail;

public interface TaskFactory {
	public MailboxManager getManager(int taskId);
	public MailboxManager getCurrentManager();
}
