/*
 * Declares three static native methods, each taking an Android Context and returning its result in
 * a Bundle.
 */
package jp.co.ixvano.authmodule;

import android.content.Context;
import android.os.Bundle;

final class Dk {
	static native Bundle comm(Context context, String filename, String databaseFile, String scheme, int offset, String uri);
	static native Bundle delete(Context context);
	static native Bundle read(Context context, String filename, int offset);
}
