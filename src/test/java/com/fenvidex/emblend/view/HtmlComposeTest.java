package com.fenvidex.emblend.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.ixvano.carriermail.ClipboardFilter;
import jp.co.ixvano.carriermail.MailCallback2;
import jp.co.ixvano.carriermail.MailContent;
import jp.co.ixvano.carriermail.MailHandler;
import jp.co.ixvano.carriermail.MessagePacket;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.UpdateQueue;
import jp.co.ixvano.carriermail.activity.view.MailEditBodyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HtmlComposeTest {

    /**
     * Showing a mail (job 1) as the detail screen does: a new mail view in the activity is handed the received body
     * and shows it once the rebuild is posted back to the UI thread; the next mail replaces it. A deco-mail's HTML
     * part is picked by hidden content types (MailMessage2), so the bodies here are plain parts.
     */
    @Test
    public void receivedBodyIsShownInTheMailView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HtmlCompose view = new HtmlCompose(activity);
        view.showMessage(new MailContent("first mail"), null, false);
        ShadowLooper.idleMainLooper();
        assertTrue(view.getText().toString(), view.getText().toString().endsWith("first mail"));
        view.showMessage(new MailContent("second mail"), null, false);
        ShadowLooper.idleMainLooper();
        assertTrue(view.getText().toString(), view.getText().toString().endsWith("second mail"));
        assertFalse(view.getText().toString(), view.getText().toString().contains("first"));
    }

    /**
     * Writing a deco-mail (job 2): a word made bold with the editor's call and a coloured word come out of the
     * editor's HTML inside their tags, the plain word outside them. The tag texts are hidden strings, so the test
     * compares with the same stand-in calls that MailTextStyle writes them with.
     */
    @Test
    public void styledTextGivesItsMarkup() {
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        compose.setText("plain bold red");
        compose.setSelection(6, 10);
        compose.setStyleBits(0x20);
        compose.getText().setSpan(new ForegroundColorSpan(Color.RED), 11, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String html = compose.getStyleHtml();

        String boldOpen = StringResolver.valueOf("", 2301);
        String boldClose = StringDecoder.lastIndexOf(67, "");
        String fontOpen = StringResolver.valueOf("", 125);
        String fontClose = StringResolver.valueOf("", -72);
        assertTrue(html, html.contains(boldOpen + "bold" + boldClose));
        int red = html.indexOf("red");
        assertTrue(html, html.lastIndexOf(fontOpen, red) > html.indexOf("bold"));
        assertTrue(html, html.startsWith(fontClose, red + 3));
        assertTrue(html, html.indexOf("plain") < html.indexOf(boldOpen));
    }

    /** Italic on the middle of a bold word leaves the letters around it bold. */
    @Test
    public void italicInsideABoldWordKeepsTheBoldAroundIt() {
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        compose.setText("abcdef");
        compose.setSelection(0, 6);
        compose.setStyleBits(0x20);
        compose.setSelection(2, 4);
        compose.setStyleBits(0x40);
        for (int at : new int[] { 0, 5 }) {
            StyleSpan[] styles = compose.getText().getSpans(at, at + 1, StyleSpan.class);
            assertEquals(1, styles.length);
            assertEquals(Typeface.BOLD, styles[0].getStyle());
        }
    }

    /** Text typed into the editor passes its input filter, which applies the carrier's rules: a tab becomes a blank. */
    @Test
    public void typedTextPassesTheCarrierRules() {
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        compose.getText().append("a\tb");
        assertEquals("a b", compose.getText().toString());
    }

    /**
     * The deco palette's blink state at the cursor: text made to blink with the editor's blink call (the runs'
     * attribute 2, which MailTextStyle shows through NoColorAppearanceSpan) before the cursor reads as on (1), as it
     * does for a selection; plain text reads as off.
     */
    @Test
    public void blinkAtTheCursorReadsAsOn() {
        MailEditBodyView body = new MailEditBodyView(RuntimeEnvironment.getApplication());
        body.setText("plain blink");
        body.setSelection(6, 11);
        body.setBold(1);
        body.setSelection(11);
        assertEquals(1, body.toggleCursor());
        body.setSelection(3);
        assertEquals(0, body.toggleCursor());
    }

    /** An effect chosen with nothing selected leaves the effect of the text at the cursor as it is. */
    @Test
    public void effectWithNothingSelectedKeepsTheCursorsEffect() {
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        compose.setText("swing");
        compose.setSelection(0, 5);
        compose.setIndent(8192);
        compose.setSelection(3);
        compose.setIndentIfSelected(16384);
        assertEquals(8192, compose.getIndent());
    }

    /**
     * The cursor's state (MailSetting's DECORATION_ATTR_* bits): in plain text it is medium size, left-aligned, with
     * no style, and the mail stays plain; italic text at the cursor sets its bit and makes the mail a deco-mail.
     */
    @Test
    public void cursorInPlainTextLeavesTheMailPlain() {
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        final int[] state = new int[1];
        compose.setContextListener(new MailCallback2() {
            @Override
            public void handleMessage(int what, int[] hints, int widthBytes, Object[] params, int num) {
                state[0] = what == 16777248 ? hints[0] : state[0];
            }
        });
        compose.setText("plain italic");
        compose.setSelection(3);
        assertEquals(0x4 | 0x100 | 0x10 | 1, state[0]);
        assertFalse(compose.dirty2);
        compose.getText().setSpan(new StyleSpan(Typeface.ITALIC), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        compose.setSelection(12);
        assertEquals(0x4 | 0x40 | 0x100 | 0x10 | 1, state[0]);
        assertTrue(compose.dirty2);
    }

    /**
     * The editor's three text sizes (its normal size scaled by the carrier's large and small ratios) go to
     * DimensionConfig small first, as the runs read them: text made large with the palette's size call is shown
     * larger than the editor's text.
     */
    @Test
    public void largeTextIsShownLarger() {
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        ClipboardFilter ratios = compose.config.getConfig();
        ratios.scaleLarge = 3;
        ratios.scaleBase = 2;
        compose.setTextSize(20);
        compose.setText("plain large");
        compose.setSelection(6, 11);
        compose.setAlignment(2);
        TextAppearanceSpan[] shown = compose.getText().getSpans(6, 11, TextAppearanceSpan.class);
        assertTrue(shown[0].getTextSize() > compose.getTextSize());
    }

    /**
     * A picture that the editor refuses (the carrier allows no type here) is reported with the error bit 32 to the
     * edit listener, which hears every other commit of the editor's counts; the view listener hears nothing.
     */
    @Test
    public void refusedPictureIsReportedToTheEditListener() {
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        final int[] heard = new int[2];
        compose.setEditListener(new MailHandler() {
            @Override
            public void handleMessage(int what, int[] hints, int widthBytes, Object[] params, int num) {
                heard[0] = what == 0x04000001 ? hints[0] : heard[0];
            }
        });
        compose.setViewListener(new jp.co.ixvano.carriermail.MailListener4() {
            @Override
            public void handleMessage(int what, int[] hints, int widthBytes, Object[] params, int num) {
                heard[1] = what;
            }
        });
        assertEquals(32, compose.insertAttachment(4, new byte[] { 1, 2, 3 }, "image/x-none", "p.bin"));
        assertEquals(32, heard[0] & 32);
        assertEquals(0, heard[1]);
    }

    /**
     * Taking back a change of the mail's background part: the undo buffer hands the editor its entry of kind 14 (the
     * part's file name and markup, as commitPending writes it), and the editor holds that file again, which the HTML
     * reader and commitPending read; an entry without a name takes it away.
     */
    @Test
    public void undoneBackgroundPartIsHeldAgain() {
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        MessagePacket entry = new MessagePacket();
        entry.kind = 14;
        entry.value = "back.mid";
        entry.message = "markup";
        compose.onRecycle(entry);
        assertEquals("back.mid", HtmlCompose.getFontName(compose));
        assertTrue(compose.hasComposition);
        entry.value = null;
        compose.onRecycle(entry);
        assertEquals(null, HtmlCompose.getFontName(compose));
    }

    @Test
    public void entryQueuedWhileTheUpdateQueueRunsIsHandedOnToo() throws Exception {
        // While the queue's worker hands the view its entries, the UI thread queues another (showMessage while an
        // update is pending): it is handed on as well, before the run's end.
        final UpdateQueue queue = new UpdateQueue();
        final List<Integer> types = new CopyOnWriteArrayList<Integer>();
        queue.setListener((type, attachment, text) -> {
            types.add(type);
            if (type == 1) {
                Thread ui = new Thread(() -> queue.enqueue(2, null, "second"));
                ui.start();
                try {
                    ui.join();
                } catch (InterruptedException e) {
                }
            }
        });
        queue.enqueue(1, null, "first");
        queue.start(null);
        queue.worker.join(5000);
        assertEquals("[1, 2, -1]", types.toString());
    }
}
