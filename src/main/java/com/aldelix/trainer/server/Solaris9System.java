/*
 * Samples machine-wide CPU load on Solaris by running vmstat. It keeps only the last line of
 * output and turns its final idle column into a busy percentage for setLoad.
 */
package com.aldelix.trainer.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/** Implementation of iSystem for Solaris versions other than 5.7 and 5.8,
  * which reads the idle time of the whole machine from vmstat.
  */
public class Solaris9System extends SolarisSystem {

    /** Run the vmstat command and parse its output.
      * @throws IOException Probably shouldn't be thrown.
      */
    protected void updateValue() throws IOException {
        // "10 2" asks for two reports ten seconds apart; the last line covers the last interval.
        Process process = Runtime.getRuntime().exec("/usr/bin/vmstat 10 2");
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(process.getInputStream()));
        String last_line = null;
        // Each line overwrites the one before, so after the loop only the final report remains;
        // reading blocks until vmstat closes its output.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            last_line = line.trim();
        }
        reader.close();
        //The last column is id, the idle percent of the whole machine
        String idle_string = last_line.substring(last_line.lastIndexOf(' ')+1);
        // An idle value of 93 gives a load of 7.
        setLoad(100-Integer.parseInt(idle_string));
    }
}
