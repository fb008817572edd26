/*
 * Starts an embedded Jetty server on a free port with the web application from src/main/webapp and
 * waits for the monitor's first sample. It then checks that GET and POST on /ServerMonitor each
 * return three plain-text lines: a version, a CPU percentage and a memory percentage. The server
 * is stopped in finally even when an assertion fails.
 */
package com.dalvinia.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * The web application, mapped by its own web.xml, answers GET and POST with the three lines.
 */
public class ServerMonitorServletTest
{
    @Test
    public void answersGetAndPostWithVersionCpuAndMemory() throws Exception
    {
        // Port 0 asks for any free port; the actual port is read from the first connector after
        // start.
        Server server = new Server(0);
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        try
        {
            String url = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort()
                + "/ServerMonitor";
            // Until the monitoring thread's first sample, memory is reported as -1.
            long deadline = System.currentTimeMillis() + 15000L;
            // Each poll is a full request, so its status and content type are checked too. The
            // 15-second deadline keeps a slow first sample from hanging the test.
            while (request(url, "GET").get(2).equals("memory%=-1") && System.currentTimeMillis() < deadline)
            {
                Thread.sleep(200L);
            }
            for (String method : new String[] {"GET", "POST"})
            {
                List<String> lines = request(url, method);
                assertEquals(3, lines.size());
                assertEquals("version=1", lines.get(0));
                // Negative values are accepted for both figures.
                assertTrue(lines.get(1), lines.get(1).matches("CPU%=-?\\d+"));
                assertTrue(lines.get(2), lines.get(2).matches("memory%=-?\\d+"));
            }
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * Sends one request with the given method and returns the body lines; it fails the test unless
     * the status is 200 and the type is text/plain.
     */
    private static List<String> request(String url, String method) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setRequestMethod(method);
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/plain"));
        List<String> lines = new ArrayList<String>();
        // The body is decoded as UTF-8, and readLine drops line endings, so only line contents are
        // compared.
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
            lines.add(line);
        }
        in.close();
        return lines;
    }
}
