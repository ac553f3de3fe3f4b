/*
 * Holds shared display settings as static state: constant codes, flags and colors, three size
 * selections, and a table of base dimensions scaled by a density factor. applyScale stores the
 * density and recomputes actualDimens from BASE_DIMENS. applyDimens swaps in new base values and
 * recomputes with the last stored density, so the two can be called in either order. Before any
 * scale is set the density is 1, so actualDimens equal the base values. The Context variants only
 * fetch Resources and delegate.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DimensionConfig
{
	/**
	 * Single-bit values, so several can be combined with bitwise OR and tested with AND.
	 */
	static public final int	FLAG_2					=	2;
	static public final int	FLAG_4					=	4;
	static public final int	FLAG_8					=	8;
	static public final int	FLAG_16					=	16;
	static public final int	FLAG_32					=	32;
	static public final int	FLAG_64					=	64;
	static public final int	FLAG_128				=	128;
	static public final int	FLAG_256				=	256;
	static public final int	FLAG_512				=	512;
	static public final int	FLAG_1024				=	1024;
	static public final int	FLAG_4096				=	4096;
	static public final int	FLAG_8192				=	8192;
	static public final int	FLAG_16384				=	16384;
	static public final int	FLAG_32768				=	32768;
	static public final int	FLAG_16777216			=	16777216;
	/** A horizontal rule's default height (as HTML's hr size 2) and the room above and below it, in pixels. */
	static public final int	SIZE_BASED_SMALL		=	2;
	static public final int	SIZE_BASED_MEDIUM		=	4;
	static public final int	SIZE_BASED_LARGE		=	8;

	static public final int	CODE_0					=	0;
	static public final int	CODE_1					=	1;
	static public final int	CODE_2					=	2;
	static public final int	CODE_3					=	3;
	static public final int	CODE_4					=	4;
	static public final int	CODE_5					=	5;
	static public final int	CODE_6					=	6;
	static public final int	CODE_7					=	7;
	static public final int	CODE_8					=	8;
	static public final int	CODE_9					=	9;
	static public final int	CODE_10					=	10;

	static public final int	VALUE_100				=	100;
	static public final int	VALUE_500				=	500;
	static public final int	DEFAULT_100				=	100;
	static public final int	DEFAULT_4				=	4;

	//	Opaque black and opaque blue as ARGB
	static public final int	COLOR_BLACK				=	-16777216;
	static public final int	COLOR_BLUE				=	-16776961;

	static public final int	DEFAULT_0				=	0;
	static public final int	INITIAL_0				=	0;
	static public final int	STATE_0					=	0;
	static public final int	STATE_1					=	1;

	/**
	 * Matches the ten entries of DIMEN_LABELS.
	 */
	static public final int	LABEL_COUNT				=	10;

	/**
	 * A reordering of the indices 0 to 5 that puts 2 through 5 ahead of 0 and 1.
	 */
	static public final int[]	ORDER_INDICES				=	{ 2, 3, 4, 5, 0, 1 };
	static public final int[]	ROW_INDICES					=	{ 6, 7};

	/**
	 * All three selections start at CODE_2 and change only through setSizes, which stores them
	 * without checking them.
	 */
	static public int			sizeMode						=	CODE_2;
	static public int			sizeUnit						=	CODE_2;
	static public int			sizeScale						=	CODE_2;

	static private float	densityScale					=	1f;

	/**
	 * Unscaled sizes. applyDimens replaces this reference with the caller's array rather than
	 * copying it, so later changes to that array feed the next recomputation.
	 */
	static private int[]	BASE_DIMENS						= new int[]{ 16, 22, 30 };
	/**
	 * Scaled results, rewritten in place by applyScale; their fixed length of three drives every
	 * loop here.
	 */
	static public int[]	actualDimens					= new int[]{ 16, 22, 30 };

	static public final String	DIMEN_LABELS[]			=	new String[]{ StringResolver.valueOf("", 3), StringResolver.valueOf("", 3), StringResolver.valueOf("", 1551),
																			StringDecoder.lastIndexOf(104, ""), StringResolver.valueOf("", 3),
																			StringResolver.valueOf("", -81), StringDecoder.lastIndexOf(43, ""), StringResolver.valueOf("", 3021), StringDecoder.lastIndexOf(6, ""),
																		StringDecoder.lastIndexOf(105, "")
																		};

	static public void setSizes(Context context, int mode, int unit, int scale)
	{
		context.getResources();

		sizeMode = mode;
		sizeUnit = unit;
		sizeScale = scale;
	}

	static public void setScale(Context context, float density)
	{
		applyScale(context.getResources(),
					density);
	}

	static public void applyScale(Resources res, float density)
	{
		densityScale = density;

		for (int i = 0; i < actualDimens.length; ++i)
		{
			// With COMPLEX_UNIT_PX the display metrics leave the value unchanged, so each entry is
			// base times density truncated toward zero. At density 1.5, the values 16, 22 and 30
			// become 24, 33 and 45; at 1.33, 16 becomes 21.
			actualDimens[i] = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
															BASE_DIMENS[i] * density,
															res.getDisplayMetrics());
		}
	}

	static public void setDimens(Context res, int[] baseDimens)
	{
		applyDimens(res.getResources(), baseDimens);
	}

	static public void applyDimens(Resources res, int[] baseDimens)
	{
		// baseDimens needs at least three entries, since the loop runs over actualDimens. A
		// shorter array throws ArrayIndexOutOfBoundsException, and extra entries are ignored.
		BASE_DIMENS = baseDimens;

		applyScale(res, densityScale);
	}

	/**
	 * Returns a new array with one string per scaled dimension, in the order of actualDimens, each
	 * value wrapped between the same prefix and suffix.
	 */
	static public String[] formatDimens()
	{
		String	result[] =	new String[actualDimens.length];

		for (int i = 0; i < actualDimens.length; ++i)
		{
			result[i] = StringDecoder.lastIndexOf(20, "") + actualDimens[i] + StringDecoder.lastIndexOf(212, "");
		}

		return result;
	}

}
