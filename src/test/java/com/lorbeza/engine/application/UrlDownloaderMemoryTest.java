/*
 * Runs the in-memory downloader against a local HTTP server and polls its state until it leaves
 * running. The server records each request's method, X-Game header and posted body, and replies
 * with a fixed large body. A second path holds its reply until the test ends. The tests cover a
 * GET with a header, a POST, cancelling a stalled transfer, a refused connection and a server that
 * accepts but never answers, each expecting one final state.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UrlDownloaderMemoryTest
{
    /**
     * Bytes follow (i * 31) cut to a byte, so a reordered or truncated copy fails the array
     * comparison.
     */
    private static final byte[] BODY = new byte[200000];
    static {
        for (int i = 0; i < BODY.length; ++i) BODY[i] = (byte) (i * 31);
    }

    private HttpServer m_server;
    /**
     * Guarded by its own lock because the server's handler thread appends while the test thread
     * reads.
     */
    private final List<String> m_requests = new ArrayList<String>();
    private final CountDownLatch m_release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception
    {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/body", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream posted = new ByteArrayOutputStream();
            in.transferTo(posted);
            synchronized (m_requests) {
                m_requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " " + posted);
            }
            reply(exchange, BODY);
        });
        m_server.createContext("/slow", exchange -> {
            // Blocks the reply until tearDown releases it, so a download of /slow stays unfinished
            // until cancelled.
            try { m_release.await(); } catch (InterruptedException e) { }
            reply(exchange, BODY);
        });
        m_server.start();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws java.io.IOException
    {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @After
    public void tearDown()
    {
        // Released before stop so any handler still waiting on /slow can finish.
        m_release.countDown();
        m_server.stop(0);
    }

    private String url(String path)
    {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + path;
    }

    private static int finalState(UrlDownloader downloader) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 5 ms for up to ten seconds; on timeout it returns RUNNING and the caller's
        // assert fails.
        while (downloader.getState() == UrlDownloader.STATE_RUNNING && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return downloader.getState();
    }

    @Test
    public void getWithHeadersReceivesABodyLargerThanOneRead() throws Exception
    {
        // Headers are given as name, value pairs; the empty GET body leaves a trailing space in
        // the recorded line.
        UrlDownloaderMemory downloader = new UrlDownloaderMemory(url("/body"), 5000, "GET", new String[] {"X-Game", "panda"}, null);
        assertEquals(UrlDownloader.STATE_DONE, finalState(downloader));
        assertEquals(BODY.length, downloader.getDataSize());
        assertArrayEquals(BODY, Arrays.copyOf(downloader.getData(), downloader.getDataSize()));
        assertEquals("[GET panda ]", m_requests.toString());
    }

    @Test
    public void postSendsItsBody() throws Exception
    {
        UrlDownloaderMemory downloader = new UrlDownloaderMemory(url("/body"), 5000, "POST", null, "score=12".getBytes("UTF-8"));
        assertEquals(UrlDownloader.STATE_DONE, finalState(downloader));
        // No headers were passed, so the header lookup gives null in the recorded line.
        assertEquals("[POST null score=12]", m_requests.toString());
    }

    @Test
    public void cancelEndsAsCancelledWithNoData() throws Exception
    {
        UrlDownloaderMemory downloader = new UrlDownloaderMemory(url("/slow"), 0, null, null, null);
        // The server holds its reply, so after 100 ms no data has arrived yet.
        Thread.sleep(100);
        assertNull(downloader.getData());
        downloader.cancel();
        assertEquals(UrlDownloader.STATE_CANCELLED, finalState(downloader));
        assertNull(downloader.getData());
    }

    @Test
    public void unreachablePortIsASocketError() throws Exception
    {
        int port;
        // Binding port 0 and then closing the socket yields a port with nothing listening, so
        // connecting is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        UrlDownloaderMemory downloader = new UrlDownloaderMemory("http://127.0.0.1:" + port + "/", 2000, null, null, null);
        assertEquals(UrlDownloader.STATE_SOCKETERROR, finalState(downloader));
    }

    @Test
    public void serverThatNeverAnswersTimesOut() throws Exception
    {
        try (ServerSocket silent = new ServerSocket(0)) {
            UrlDownloaderMemory downloader = new UrlDownloaderMemory("http://127.0.0.1:" + silent.getLocalPort() + "/", 300, null, null, null);
            // Accepting the connection but never replying lets the 300 ms timeout, not a refusal,
            // end the download.
            try (Socket accepted = silent.accept()) {
                assertEquals(UrlDownloader.STATE_TIMEDOUT, finalState(downloader));
            }
        }
    }
}
