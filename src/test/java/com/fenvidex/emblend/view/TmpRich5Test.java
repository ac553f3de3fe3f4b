package com.fenvidex.emblend.view;

import jp.co.ixvano.carriermail.DefaultConnectionFactory;
import jp.co.ixvano.carriermail.MailSettings4;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TmpRich5Test {
    @Test
    public void roundTrips() {
        MailSettings4.getInstance().setConnectionFactory(new DefaultConnectionFactory());
        HtmlCompose c = new HtmlCompose(RuntimeEnvironment.getApplication());
        c.setText("aaaa bbbb cccc\ndddd");
        c.setSelection(0, 4); c.setAlignment(2);
        c.setSelection(5, 9); c.setBold(1);
        c.setSelection(10, 14); c.setIndentIfSelected(16384);
        c.setSelection(16); c.setMaxLength(512);
        System.out.println("RT dimens=" + java.util.Arrays.toString(jp.co.ixvano.carriermail.DimensionConfig.actualDimens));
        c.setSelection(2); System.out.println("RT size=" + c.getAlignment() + " blink=" + c.getBoldFlag() + " eff=" + c.getIndent() + " al=" + c.getMaxLength());
        c.setSelection(7); System.out.println("RT size=" + c.getAlignment() + " blink=" + c.getBoldFlag() + " eff=" + c.getIndent() + " al=" + c.getMaxLength());
        c.setSelection(12); System.out.println("RT size=" + c.getAlignment() + " blink=" + c.getBoldFlag() + " eff=" + c.getIndent() + " al=" + c.getMaxLength());
        c.setSelection(18); System.out.println("RT size=" + c.getAlignment() + " blink=" + c.getBoldFlag() + " eff=" + c.getIndent() + " al=" + c.getMaxLength());
        c.setSelection(5, 9); c.clearBold(); c.setSelection(7); System.out.println("RT cleared blink=" + c.getBoldFlag());
        System.out.println("RT html=" + c.getStyleHtml());
    }
}
