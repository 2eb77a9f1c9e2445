package com.renriza.im;

import com.sysalor.cxs.util.ByteBuffer;

import java.util.StringTokenizer;

/**
 * Receives the commands that the broker pushes over the CXNET connection.
 */
public interface CommandListener {

    /**
     * @param prefix   the command name, e.g. "status"
     * @param srcAlias the alias the command comes from
     * @param tokens   the command's arguments (the prefix is already taken)
     * @param message  the whole command text
     */
    void parseCmdData(String prefix, String srcAlias, StringTokenizer tokens, String message);

    void parseBinaryData(ByteBuffer data);
}
