/*
 * Tests UserLogin's phone-and-code dialog: the width it is laid out with, and the full login
 * exchange with a StubServer. waitFor polls a condition and idles the main looper between tries,
 * so the callbacks that the network replies post can run. The login test points ydls.server at the
 * stub and undoes this in finally, so a failed assert still stops the server and clears the
 * property.
 */
package com.xz.ydls.domain.biz;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.xz.ydls.R;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.domain.entity.User;
import com.xz.ydls.stub.StubServer;
import com.xz.ydls.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    /**
     * Up to 500 tries 20 ms apart, about 10 s; the closing assert reports a condition that never
     * became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theDialogKeepsTheWidthItsLayoutDeclares() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is shown here with a null item, since only its layout is checked.
        new UserLogin(activity, null).showDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View code = ShadowDialog.getLatestDialog().findViewById(R.id.et_login_code);
        // The code field's grandparent must be 290 dp converted to pixels: 290 px at density 1.0,
        // or 435 px at 1.5. The field itself must also have been laid out with a positive width.
        assertEquals(Math.round(290 * activity.getResources().getDisplayMetrics().density),
                ((View) code.getParent().getParent()).getWidth());
        assertTrue(code.getWidth() > 0);
    }

    @Test
    public void logsInWithTheSentCode() throws Exception {
        StubServer server = new StubServer(0);
        server.start();
        System.setProperty("ydls.server", server.getBaseUrl());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RingItem item = new RingItem();
            List<RingItem> called = new ArrayList<RingItem>();
            UserLogin login = new UserLogin(activity, item);
            login.setOnRefreshListener((a, b, c) -> called.add(c));
            login.showDialog();
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText code = (EditText) dialog.findViewById(R.id.et_login_code);

            dialog.findViewById(R.id.btn_login_get_code).performClick();
            // Asking for a code while the phone field is empty only shows the prompt toast.
            assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(R.id.et_login_phone)).setText("13800000000");
            dialog.findViewById(R.id.btn_login_get_code).performClick();
            // the reply, not only the stored code: else its toast may come after the next one
            waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

            // A wrong code must produce the error toast and leave no user stored.
            code.setText("wrong");
            dialog.findViewById(R.id.btn_login).performClick();
            waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(SharePreferenceUtil.getInstance(activity).getUser());

            // The code the stub issued for this number is read back from the stub and typed in.
            code.setText(server.getLoginCode("13800000000"));
            dialog.findViewById(R.id.btn_login).performClick();
            // The refresh listener is called on success, and its third argument must be the very
            // item passed to the constructor.
            waitFor(() -> !called.isEmpty());
            assertSame(item, called.get(0));
            // The stored user must carry the phone number and a non-empty id from the server, and
            // the dialog must have closed.
            User user = SharePreferenceUtil.getInstance(activity).getUser();
            assertEquals("13800000000", user.getPhone());
            assertFalse(user.getId().isEmpty());
            assertFalse(dialog.isShowing());
        } finally {
            server.stop();
            System.clearProperty("ydls.server");
        }
    }
}
