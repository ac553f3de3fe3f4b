/*
 * Supplies FolderLoader instances, either one for a given task id or a default one.
 */
package jp.co.ixvano.carriermail;

public interface TaskFactory {
	public FolderLoader getFolderLoaderFor(int taskId);
	public FolderLoader getFolderLoader();
}
