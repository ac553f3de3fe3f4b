package jp.co.ixvano.carriermail;

import android.content.Context;

import java.io.File;

/**
 * An interface for the storage of mail data in a SQLite database.
 */
public interface MailStorage {

    /**
     * Prepare the database for use.
     * @param context  the current context.
     * @param databaseName  the name of the database to be opened.
     */
    public void open (Context context, String databaseName);
    
    /**  
     * Release resources held by the storage. 
     */
    public void close();
    
    /**
     * Reset the storage.  
     */
    public void reset();

    /**
     * Clear the storage.
     */
    public void clear();
    
    /**
     * Find out where this storage's database is located.
     * 
     * @return  the directory in which the SQLite database is located.
     */
    public File getDirectory();
    
    /**
     * Get the database helper of this storage.
     * 
     * @return the database helper of this storage.
     */
    public CarrierMailDatabaseHelper getDatabase();

}
