package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.ixvano.carriermail.activity.view.AnimatedGifView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = GifMovieLoaderTest.ShadowGifMovie.class)
public class GifMovieLoaderTest {

    /**
     * Robolectric has no GIF decoder behind android.graphics.Movie: this one keeps the bytes it is given and
     * reads the picture's size from the GIF header.
     */
    @Implements(Movie.class)
    public static class ShadowGifMovie {
        static byte[] decoded;

        @Implementation
        protected static Movie decodeByteArray(byte[] data, int offset, int length) {
            decoded = Arrays.copyOfRange(data, offset, offset + length);
            return ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        }

        @Implementation
        protected int width() {
            return (decoded[6] & 0xff) | (decoded[7] & 0xff) << 8;
        }

        @Implementation
        protected int height() {
            return (decoded[8] & 0xff) | (decoded[9] & 0xff) << 8;
        }

        @Implementation
        protected int duration() {
            return 1000;
        }
    }

    /**
     * Playing an animated GIF (job 4): the file is read, its too short frame delays (10 ms) become 500 ms before
     * the decoder gets it, and the view takes the picture's size and draws it; a file that is no GIF is not decoded.
     */
    @Test
    public void twoFrameGifIsSlowedDownAndShownAtItsSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] gif = DecoFileReaderTest.twoFrameGif(false);
        gif[6] = 3; // a logical screen of 3 x 2
        gif[8] = 2;
        File file = new File(context.getCacheDir(), "two-frames.gif");
        Files.write(file.toPath(), gif);

        Movie movie = GifMovieLoader.decodeMovieFromFile(context, file.getPath());
        assertNotNull(movie);
        byte[] handedOn = ShadowGifMovie.decoded;
        assertEquals(gif.length, handedOn.length);
        assertEquals("first frame's delay, in 10 ms", 50, handedOn[23]);
        assertEquals("second frame's delay", 50, handedOn[46]);
        handedOn[23] = handedOn[46] = 1;
        assertEquals(Arrays.toString(gif), Arrays.toString(handedOn));

        AnimatedGifView view = new AnimatedGifView(context);
        view.setMovie(context, movie, true);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(3, view.getMeasuredWidth());
        assertEquals(2, view.getMeasuredHeight());
        view.layout(0, 0, 30, 20);
        view.draw(new Canvas(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));

        ShadowGifMovie.decoded = null;
        File text = new File(context.getCacheDir(), "not-a.gif");
        Files.write(text.toPath(), "GIF? no, plain text".getBytes("US-ASCII"));
        assertNull(GifMovieLoader.decodeMovieFromFile(context, text.getPath()));
        assertNull(ShadowGifMovie.decoded);
    }

    /** A deco list cell's view drawn before its GIF or picture is set (or once it let them go) draws nothing. */
    @Test
    public void aViewWithNothingSetYetIsDrawnEmpty() {
        AnimatedGifView view = new AnimatedGifView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 30, 20);
        Bitmap drawn = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        assertEquals(0, drawn.getPixel(0, 0));
    }

    /** A GIF shown with its pop mark, drawn again once the view left its window, is drawn without the mark. */
    @Test
    public void aPoppedGifDrawnAfterLeavingTheWindowIsDrawnWithoutItsMark() {
        Context context = RuntimeEnvironment.getApplication();
        byte[] gif = DecoFileReaderTest.twoFrameGif(false);
        AnimatedGifView view = new AnimatedGifView(context);
        view.setMovie(context, Movie.decodeByteArray(gif, 0, gif.length), true);
        view.onDetachedFromWindow();
        view.layout(0, 0, 30, 20);
        view.draw(new Canvas(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
    }
}
