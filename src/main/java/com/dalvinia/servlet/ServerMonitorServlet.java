/*
 * Serves a plain-text status report of host CPU load and memory usage. Each request writes a
 * version line, then one key=value line per metric, read from the system object that SystemFactory
 * supplies; each read is caught separately, so a failing metric still leaves the other line
 * written.
 */
package com.dalvinia.servlet;

import com.aldelix.trainer.server.SystemFactory;
import com.aldelix.util.iSystem;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerMonitorServlet extends HttpServlet
{
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // A POST gets the same report as a GET.
        doGet(request, response);
    }


    /**
     * Writes the CPU and memory usage as plain text; a value of -1 means it could not be read.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        response.setContentType("text/plain");

        PrintWriter outstream = response.getWriter();
        outstream.println("version=1");


        // The key is printed before the read so that a value, or -1 on failure, always completes
        // this line.
        outstream.print("CPU%=");
        iSystem system = SystemFactory.getInstance().getSystem();
        try
        {
            outstream.println(system.getLoad());
        }
        catch (Exception e)
        {
            outstream.println("-1");
        }

        outstream.print("memory%=");
        try
        {
            outstream.println(system.getHostMemoryUsage());
        }
        catch (Exception e)
        {
            outstream.println("-1");
        }
        // Closing the writer ends the response body.
        outstream.close();
    }


}
