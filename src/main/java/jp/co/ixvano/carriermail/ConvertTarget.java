package jp.co.ixvano.carriermail;

import android.content.Context;

import java.io.File;

import jp.co.brinenia.android.hanclibrary.HancLibraryCommand;

/**
 * Where a hanc document is converted for showing (HancDocumentRenderer.convert): a folder of its own under the
 * renderer's temporary folder, the running command and the conversion's state. release() stops the command and
 * deletes the folder.
 */
public class ConvertTarget {
    public enum Status { PENDING, COMPLETED, FAILED, CANCELLED }

    private final String outDirectory;
    private HancLibraryCommand command;
    private volatile Status status = Status.PENDING;

    private final HancLibraryCommand.OnCompleteListner completeListener = new HancLibraryCommand.OnCompleteListner() {
        @Override
        public void onComplete(int retCode) {
            if (retCode == HancLibraryCommand.SUCCESS) {
                status = Status.COMPLETED;
            } else if (retCode == HancLibraryCommand.CANCEL) {
                status = Status.CANCELLED;
            } else {
                status = Status.FAILED;
            }
        }
    };

    public ConvertTarget(Context context) {
        outDirectory = HancDocumentRenderer.nextTempFilePath(context) + File.separator;
    }

    public HancLibraryCommand.OnCompleteListner getCompleteListener() {
        return completeListener;
    }

    public String getOutDirectory() {
        return outDirectory;
    }

    public void setCommand(HancLibraryCommand command) {
        this.command = command;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void release() {
        if (command != null) {
            command.CancelComposeEml();
        }
        command = null;
        HancDocumentRenderer.deleteRecursively(outDirectory);
    }
}
