/*
 * Runs the real IBizInterface from BizInterfaceFactory against a StubServer. It covers saving,
 * listing and deleting works, file upload, log saving, login, and failure cases. setUp starts the
 * server and sets ydls.server to its base URL before asking the factory for the interface.
 * tearDown stops the server and clears the property.
 */
package com.xz.ydls.access.impls;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.xz.ydls.access.interfaces.IBizInterface;
import com.xz.ydls.access.model.req.SaveLogReq;
import com.xz.ydls.access.model.resp.LoginResp;
import com.xz.ydls.access.model.resp.QueryWorkListResp;
import com.xz.ydls.access.model.resp.SyncUploadResp;
import com.xz.ydls.domain.entity.RingItem;
import com.xz.ydls.stub.StubServer;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BizInterfaceImplTest {

    private StubServer mServer;
    private IBizInterface mBiz;

    @Before
    public void setUp() throws Exception {
        // Port 0 leaves the choice of port to the stub, and getBaseUrl then gives the address it
        // actually bound.
        mServer = new StubServer(0);
        mServer.start();
        System.setProperty("ydls.server", mServer.getBaseUrl());
        mBiz = BizInterfaceFactory.getBizInterface(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("ydls.server");
    }

    @Test
    public void roundTrips() throws Exception {
        // saveWork, then the list holds the work (newest first); deleteWork removes both ids
        assertTrue(mBiz.saveWork("u1", "w1", "clip one", "http://x/1.mp3", "m1").isFlag());
        assertTrue(mBiz.saveWork("u1", "w2", "clip two", "http://x/2.mp3", "m2").isFlag());
        QueryWorkListResp list = mBiz.queryWorkList("u1", 1);
        assertTrue(list.isFlag());
        assertEquals(2, list.getRecord_count());
        RingItem newest = list.getList().get(0);
        assertEquals("clip two", newest.getName());
        assertEquals("http://x/2.mp3", newest.getPlay_url());
        // Works are kept per user, so u2 sees none of u1's.
        assertEquals(0, mBiz.queryWorkList("u2", 1).getList().size());
        // deleteWork takes both ids as one comma-separated string.
        String ids = newest.getId() + "," + list.getList().get(1).getId();
        assertTrue(mBiz.deleteWork("u1", ids).isFlag());
        assertEquals(0, mBiz.queryWorkList("u1", 1).getList().size());

        // uploadRing answers a file_url serving the same bytes
        File file = File.createTempFile("ring", ".mp3");
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) {
            // The cast wraps every 256 bytes, giving varied content whose every position is
            // compared after the round trip.
            bytes[i] = (byte) i;
        }
        Files.write(file.toPath(), bytes);
        final List<String> replies = new ArrayList<String>();
        mBiz.uploadRing(file.getAbsolutePath(), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                replies.add(s);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                replies.add("failure " + strMsg);
            }
        });
        // The callback is delivered through the main looper, so the loop idles it and sleeps,
        // giving up after 250 rounds of 20 ms, about five seconds; if no reply came, get(0) below
        // fails.
        for (int i = 0; i < 250 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        SyncUploadResp upload = JSON.parseObject(replies.get(0), SyncUploadResp.class);
        assertTrue(upload.isFlag());
        // The returned file_url is fetched directly and must serve the uploaded bytes unchanged.
        try (InputStream in = new URL(upload.getFile_url()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        file.delete();

        // saveLog is kept by the stub
        SaveLogReq log = new SaveLogReq();
        log.setResource_id("r9");
        assertTrue(mBiz.saveLog(log).isFlag());
        // getLogs exposes what the stub received, so the saved request's resource_id can be read
        // back.
        assertEquals("r9", mServer.getLogs().get(0).getString("resource_id"));

        // sign in with the code the stub made
        assertTrue(mBiz.sendLoginCode("13800000000").isFlag());
        // The stub records the code it issued for each phone number, and the test reads that code
        // back instead of receiving a message.
        LoginResp login = mBiz.login("13800000000", mServer.getLoginCode("13800000000"));
        assertTrue(login.isFlag());
        assertEquals("13800000000", login.getUser().getPhone());
        assertNotNull(login.getUser().getId());
    }

    @Test
    public void failures() {
        // a wrong code fails
        mBiz.sendLoginCode("13900000000");
        String code = mServer.getLoginCode("13900000000");
        // Picks whichever of two fixed codes differs from the issued one, so the login always uses
        // a wrong code.
        LoginResp login = mBiz.login("13900000000", code.equals("000000") ? "111111" : "000000");
        assertFalse(login.isFlag());
        assertEquals(null, login.getUser());

        // with the server stopped, the request throws
        mServer.stop();
        try {
            // With nothing listening, the call surfaces as a RuntimeException rather than as a
            // failed response.
            mBiz.queryWorkList("u1", 1);
            fail("no server, no list");
        } catch (RuntimeException expected) {
        }
    }
}
