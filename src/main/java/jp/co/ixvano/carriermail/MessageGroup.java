/*
 * Holds one numbered group of message entries, each fixed at construction with id, type, status
 * and text; MailDbHelper builds these groups and orders them.
 */
package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MessageGroup
{
	public static class MessageEntry
	{
		private int id;
		private int type;
		private int status;
		private String text;
		
		public MessageEntry(int id, int type, int status, String text)
		{
			this.id =id;
			this.type = type;
			this.status = status;
			this.text = text;
		}
		
		public int getId()
		{
			return id;
		}
		
		public int getType()
		{
			return type;
		}
		
		public int getStatus()
		{
			return status;
		}
		
		public String getText()
		{
			return text;
		}
	}

	
	private int groupId;
	
	private ArrayList<MessageEntry> entries;
	
	public static final int TYPE_FIRST = 1;
	public static final int TYPE_SECOND = 2;
	public static final int TYPE_THIRD = 3;

	private MessageGroup() { }
	
	public int getGroupId()
	{
		return groupId;
	}
	
	public MessageGroup(int groupId)
	{
		// Negative ids are rejected with IllegalArgumentException; 0 is allowed.
		if (groupId < 0)
			throw new IllegalArgumentException();
		
		this.groupId = groupId;
		
		this.entries = new ArrayList<MessageEntry>();
	}
	
	public void addEntry(MessageEntry entry)
	{
		try {
			// A null entry throws IllegalArgumentException, which escapes because the catch only
			// handles MailRuntimeException6.
			if (entry == null)
				throw new IllegalArgumentException();
			
			this.entries.add(entry);
			
		} catch (MailRuntimeException6 e) {
			// ignore
		}
	}
	
	/**
	 * Returns the internal list itself, so the caller's changes change the group.
	 */
	public List<MessageEntry> getEntries()
	{
		return this.entries;
	}
	
	/**
	 * Orders groups by ascending id; ids are never negative, so the subtraction cannot overflow.
	 */
	public static final Comparator<MessageGroup> ID_COMPARATOR = new Comparator<MessageGroup>() {
		
		@Override
		public int compare(MessageGroup lhs, MessageGroup rhs)
		{
			int rc = 0;
			
			try {
				rc = compareGroups(lhs, rhs);				
			} catch (MailRuntimeException6 e) {
				// ignore
			}
			return rc;
		}

		public int compareGroups(MessageGroup lhs, MessageGroup rhs) {
			int rc = 0;
			
			try {
				rc = lhs.getGroupId() - rhs.getGroupId(); 				
			} catch (MailRuntimeException6 e) {
				// ignore
			}
			
			return rc;
		}
		
	};
	
}
