/*
 * A parcelable message record whose kind decides which fields matter. toString renders a one-line
 * summary for each kind, and writeToParcel and readFromParcel move every field across a Parcel in
 * one fixed order. Nullable fields travel as a 1 or 0 presence marker, followed by the value only
 * when it is present. The reader must consume exactly the same sequence, so a field added to one
 * method must be added to the other at the same position. readFromParcel takes a CacheStorage so
 * the nested RichTextChain can be rebuilt, and clear releases that chain before resetting fields.
 */
package jp.co.ixvano.carriermail;

import android.os.Parcel;
import android.os.Parcelable;

public class MessagePacket implements Parcelable
{
	static public final int	TYPE_0					=	0;
	static public final int	TYPE_1					=	1;
	static public final int	TYPE_2					=	2;
	static public final int	TYPE_3					=	3;
	static public final int	TYPE_4					=	4;
	static public final int	TYPE_5					=	5;
	static public final int	TYPE_6					=	6;

	static public final int	TYPE_8					=	8;

	static public final int TYPE_9					=	9;
	static public final int TYPE_10					=	10;

	static public final int TYPE_11					=	11;

	static public final int	TYPE_12					=	12;
	static public final int	TYPE_13					=	13;
	static public final int	TYPE_14					=	14;
	static public final int	TYPE_15					=	15;
	static public final int	TYPE_16					=	16;
	static public final int	TYPE_17					=	17;
	static public final int	TYPE_18					=	18;

	public int	kind;

	public String	text		=	null;
	public int		code		=	-1;
	public int		subCode		=	-1;
	public int		extra		=	-1;
	/**
	 * Defaults to a boxed -1 rather than null, so a fresh or cleared packet still writes its value
	 * as present.
	 */
	public Object	value		=	-1;
	public String	message		=	null;
	public RichTextChain	subPacket;
	/**
	 * Distinct from the flags parameter of writeToParcel, which shadows this field there.
	 */
	public int		sequenceNo	=	0;
	public int		flags		=	0;

	public String toString()
	{
		try
		{
			// Every summary starts with the sequence number and a space; for example, sequence 7
			// of kind TYPE_6 with extra 3 gives 7, a space, then a label and 3.
			String result = sequenceNo + " ";
			switch (kind)
			{
			case TYPE_0:
				result += StringResolver.valueOf("", 127) + code + "" + subCode + StringResolver.valueOf("", 675) + "" +
						text + "";

				if (subPacket != null)
				{
					result += "" + subPacket.pickTextReversed() + "";
				}
				break;
			case TYPE_1:
				result += StringResolver.valueOf("", 71) + code + "" + subCode + StringResolver.valueOf("", 3127) + "" +
						text + "";

				if (subPacket != null)
				{
					result += "" + subPacket.pickTextReversed() + "";
				}
				break;
			case TYPE_2:
			// Kinds 2 and 18 share one format of code, subCode, extra and value.
			case TYPE_18:
				result += StringDecoder.lastIndexOf(4, "") + code + "" + subCode + StringDecoder.lastIndexOf(81, "") + extra + " " + value;
				break;
			case TYPE_3:
				result += StringResolver.valueOf("", 93) + code + "" + subCode + StringResolver.valueOf("", 5) + extra + " " + value;


				if (subPacket != null)
				{
					result += "" + subPacket.pickTextReversed() + "";
				}
				break;
			case TYPE_4:
				result += StringResolver.valueOf("", 87) + code + "" + subCode + StringResolver.valueOf("", 6) + extra + " " + value;
				break;
			case TYPE_5:
				result += StringResolver.valueOf("", 5) + code + "" + subCode + StringResolver.valueOf("", 94) + text + " " + value;
				break;
			case TYPE_11:
				if (value != null)
				{
					result += StringDecoder.lastIndexOf(40, "") + value.toString() + " ";
				}
				else
				{
					result += StringResolver.valueOf("", 27);
				}

				result += "" + code + "" + subCode + StringDecoder.lastIndexOf(5, "") + flags + StringDecoder.lastIndexOf(141, "") + text + StringDecoder.lastIndexOf(27, "");

				if (subPacket != null)
				{
					result += "" + subPacket.pickTextReversed() + "";
				}
				break;
			case TYPE_6:
				result += StringResolver.valueOf("", 6) + extra;
				break;
			case TYPE_8:
				result += StringDecoder.lastIndexOf(6, "") + text;
				break;
			case TYPE_12:
				result += StringResolver.valueOf("", -17) + code + "" + subCode + StringResolver.valueOf("", 651) + flags;

				break;
			case TYPE_9:
				result += StringResolver.valueOf("", 4) + code + "" + subCode + StringResolver.valueOf("", 216) +
						text;

				if (subPacket != null)
				{
					result += "" + subPacket.pickTextReversed() + "";
				}
				break;
			case TYPE_10:
				result += StringResolver.valueOf("", 5) + code + "" + subCode + StringResolver.valueOf("", 55) +
						text;

				if (subPacket != null)
				{
					result += "" + subPacket.pickTextReversed() + "";
				}
				break;
			case TYPE_16:
				result += StringDecoder.lastIndexOf(172, "") + code + "" + subCode + StringDecoder.lastIndexOf(3, "") + extra + " " + value;
				break;
			case TYPE_17:
				// This kind requires value to be an Object[] of at least two elements. Anything
				// else throws ClassCastException or ArrayIndexOutOfBoundsException out of
				// toString, since only ParcelException2 is caught.
				Object[]	m = (Object[])value;
				int		n = extra;
				Object	o = m[0];
				Object	p = m[1];
					result += StringResolver.valueOf("", -26) + code + "" + subCode +
							StringResolver.valueOf("", 17) + n + StringResolver.valueOf("", 33) + o + "" + p + "";
				break;
			// Kinds with no case, such as 7 and 13 to 15, fall here and show only the kind number
			// and message.
			default:
				result += StringDecoder.lastIndexOf(10, "") + kind + " " + message;
			}


			// Replacing newlines keeps each summary on a single line even when text or a chain
			// brings line breaks.
			result = result.replace("\n", StringResolver.valueOf("", 13));

			return result;
		}
		catch (ParcelException2	ex)
		{

		}

		// Reached only when ParcelException2 interrupts the switch, so callers can receive null.
		return null;
	}

	@Override
	public int describeContents()
	{

		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}

	public void clear()
	{
		// The chain is released and its marker disposed before the reference is dropped. kind is
		// left unchanged by clear.
		if (subPacket != null)
		{
			subPacket.release();

			SpanMarkerUtil.disposeMarker(subPacket);
			subPacket = null;
		}

		text		=	null;
		code		=	-1;
		subCode		=	-1;
		extra		=	-1;
		value		=	-1;
		message		=	null;
		sequenceNo	=	0;
		flags		=	0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		try
		{

		out.writeInt(kind);
		out.writeInt(code);
		out.writeInt(subCode);
		out.writeInt(extra);

		if (value != null)
		{
			out.writeInt(1);
			out.writeValue(value);
		}
		else
		{
			out.writeInt(0);
		}

		if (message != null)
		{
			out.writeInt(1);
			out.writeString(message);
		}
		else
		{
			out.writeInt(0);
		}

		if (text != null)
		{
			out.writeInt(1);
			out.writeString(text);
		}
		else
		{
			out.writeInt(0);
		}

		if (subPacket != null)
		{
			out.writeInt(1);
			// Here flags is the parcel-writing parameter, passed through to the chain.
			subPacket.writeChain(out, flags);
		}
		else
		{
			out.writeInt(0);
		}

		out.writeInt(sequenceNo);
		// this.flags is the packet's own field, written last to match the final read in
		// readFromParcel.
		out.writeInt(this.flags);
		}
		catch (ParcelException2	ex)
		{

		}
	}

	public void readFromParcel(CacheStorage storage, Parcel in)
	{
		try
		{

		kind = in.readInt();
		code = in.readInt();
		subCode = in.readInt();
		extra = in.readInt();

		int	n = in.readInt();
		// Only a marker of exactly 1 reads a value; any other number leaves the field null, and
		// the same holds for the three checks below.
		if (n == 1)
		{
			value = in.readValue(null);
		}
		else
		{
			value = null;
		}

		n = in.readInt();
		if (n == 1)
		{
			message = in.readString();
		}
		else
		{
			message = null;
		}

		n = in.readInt();
		if (n == 1)
		{
			text = in.readString();
		}
		else
		{
			text = null;
		}

		n = in.readInt();
		if (n == 1)
		{
			// The chain is rebuilt with the supplied storage. It must consume exactly what
			// writeChain wrote, or the two trailing ints will be misread.
			subPacket = RichTextChain.readChain(storage, in);
		}
		else
		{
			subPacket = null;
		}

		sequenceNo = in.readInt();
		flags = in.readInt();
		}
		catch (ParcelException2	ex)
		{

		}
	}

}
