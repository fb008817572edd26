package com.aldelix.trainer.server;

import java.io.IOException;

/** Pseudo-implementation of iSystem for unknown OS.
  */
public class UnknownOSSystem extends AbstractSystem {
    /** This implementation always returns 5.
      * @return 5
      * @throws IOException Never thrown.
      */
    public int getLoad() throws IOException {
        // A fixed value; no measurement is taken.
        return 5;
    }

    public int getHostMemoryUsage() throws Exception {
        // 0 here, while the other systems return -1 when memory usage is unknown.
        return 0;
    }
}
