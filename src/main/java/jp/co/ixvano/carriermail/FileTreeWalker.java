package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;

/**
 * Walker class for walking a file tree.
 * 
 * Subclasses override the callback methods to handle directories and files.
 * 
 * This class is not thread-safe.
 */
public abstract class FileTreeWalker {
  
	public static class WalkCancelledException extends IOException {

		private static final long serialVersionUID = 1347339620135041008L;
		
		private File file;
		private int depth = -1;
		
		public WalkCancelledException(String detailMessage, File file, int depth) {
			super(detailMessage);
			this.file = file;
			this.depth = depth;
		}
		
		public WalkCancelledException(File file, int depth) {
			this(StringDecoder.lastIndexOf(1239, ""), file, depth);
		}
		
		public File getFile() {
			return file;
		}
		
		public int getDepth() {
			return depth;
		}
	}
	
  public FileTreeWalker() {
  	this(null, -1);
  }
  
  /**
   * 
   * @param filter
   * @param maxDepth
   */
  public FileTreeWalker(FileFilter filter, int maxDepth) {
  	this.filter = filter;
  	this.maxDepth = maxDepth;
  }
  
  /**
   * 
   * @param directoryFilter
   * @param fileFilter
   * @param maxDepth
   */
  public FileTreeWalker(PathFilter directoryFilter, PathFilter fileFilter, int maxDepth) {
  	if (directoryFilter == null && fileFilter == null) {
  		this.filter = null;
  	} else {
  		if (directoryFilter == null) {
  			directoryFilter = AcceptAllFilter.INSTANCE;
  		}
  		if (fileFilter == null) {
  			fileFilter = AcceptAllFilter.INSTANCE;
  		}
  		this.filter = PathFilters.combine(PathFilters.directoryOnly(directoryFilter), PathFilters.fileOnly(fileFilter));
  	}
  	this.maxDepth = maxDepth;
  }
  
  /**
   * Walk the whole tree defined by the given root directory.
   * 
   * @param root The root directory to start walking
   * @param results
   * @throws NullPointerException When root is null.
   * @throws IOException 
   */
  public final void walk(File root, Collection results) throws IOException {
    if (root == null) {
      throw new NullPointerException(StringResolver.valueOf("", 19));
    }
    try {
      onStart(root, results);
      walkDirectory(root, 0, results);
      onFinished(results);
    } catch (WalkCancelledException e) {
      onCancelled(root, results, e);
    }
  }
  
  /**
   * Walks the given directory and its children recursively.
   * 
   * @param directory
   * @param depth
   * @param results
   * @throws IOException
   */
  private final void walkDirectory(File directory, int depth, Collection results) throws IOException {
  	
  	cancelIfRequested(directory, depth, results);
    if (shouldDescend(directory, depth, results)) {
    	onDirectoryEntered(directory, depth, results);
      int childDepth = depth + 1;
      if (maxDepth < 0 || childDepth <= maxDepth) {
      	cancelIfRequested(directory, depth, results);
      	File[] files = filter == null ? directory.listFiles() : directory.listFiles(filter);
      	if (files != null) {
    			for (int i = 0; i < files.length; i++) {
    				File f = files[i];
    				if (f.isDirectory()) {
    	  			walkDirectory(f, childDepth, results);
    	  		} else {
    	  			cancelIfRequested(f, childDepth, results);
    	  			onFile(f, childDepth, results);
    	  			cancelIfRequested(f, childDepth, results);
    	  		}
      		}
      	} else {
      		onListFailed(directory, childDepth, results);
      	}
      }
      onDirectoryLeft(directory, depth, results);
    }
    cancelIfRequested(directory, depth, results);
  }
  
  public final void cancelIfRequested(File f, int depth, Collection results) throws IOException {
  	try {
  		if (shouldCancel(f, depth, results)) {
    		throw new WalkCancelledException(f, depth);
    	}	
  	} catch (WalkStopException e) {
		// nothing
	}
  }
  
  /**
   * Use this to cancel this walk in the middle.
   * 
   * @return true if you want to stop this walk totally.
   */
  public boolean shouldCancel(File f, int depth, Collection results) throws IOException {
  	return false;
  }
  
  /**
   * call back method called when this walk is cancelled.
   * 
   * The default implementation simply rethrow the specified exception.
   * 
   * @param start
   * @param cancel
   * @throws IOException
   */
  public void onCancelled(File start, Collection results, WalkCancelledException cancel) throws IOException {
	  throw cancel;  
  }
  
  /**
   * This method is called when starting walking.
   * 
   * The default implementation does nothing.
   * 
   * @throws IOException
   */
  public void onStart(File start, Collection results) throws IOException {
  	// does nothing.
  }
  
  /**
   * This method is called to determine the next directory should looking into is needed.
   * 
   * The default implementation return true.
   * 
   * @return directory should be looking into.
   * @throws IOException
   */
  public boolean shouldDescend(File next, int depth, Collection results) throws IOException {
    return true;
  }
  
  /**
   * This method is called when entering to 'directory'.
   * 
   * @param directory the directory this walker is to go in to
   * @throws IOException
   */
  public void onDirectoryEntered(File directory, int depth, Collection results) throws IOException {
    // does nothing.
  }
  
  /**
   * This method is called when a file is found.
   * 
   * The default implementation does nothing.
   * 
   * @param f
   * @throws IOException
   */
  public void onFile(File f, int depth, Collection results) throws IOException {
    // does nothing.
  }
  
  /**
   * This method is called when error encountered during file listing.
   * 
   * The default implementation does nothing.
   * 
   * @param path
   * @param depth
   * @param results
   * @throws IOException
   */
  public void onListFailed(File path, int depth, Collection results) throws IOException {
  	// does nothing.
  }
  
  /**
   * This method is called when leaving from 'directory'.
   * 
   * @param directory
   * @throws IOException
   */
  public void onDirectoryLeft(File directory, int depth, Collection results) throws IOException  {
    // does nothing.
  }
  
  public void onFinished(Collection results) throws IOException {
  	// does nothing.
  }
  
  /**
   * maxDepth value. A negative value means no limit is set.
   */
  private final int maxDepth;
  
  /**
   * FileFilter used when listing directory contents.
   */
  private final FileFilter filter;
  
}
