package jp.belsabex.android.mua.compat.view.util;

import android.text.Annotation;

/**
 * Reads the annotations that a deco-emoji input method puts on the text it commits.
 */
public final class AnnotationUtils {
	private AnnotationUtils() {
	}

	/**
	 * The location of the image that an annotation stands for (a file URI or a path, possibly
	 * followed by tab-separated fields), or null when it names none.
	 */
	public static String getImagePath(Annotation annotation) {
		if (annotation == null) {
			return null;
		}
		String value = annotation.getValue();
		return (value == null || value.length() == 0) ? null : value;
	}
}
