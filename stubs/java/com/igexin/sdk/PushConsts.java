// Stand-in for the GeTui push SDK (com.igexin.sdk), which no package registry serves.
// The extras keys and command values of the broadcasts that PushManager's pushes arrive as.
package com.igexin.sdk;

public final class PushConsts {

    /** Extra (int) saying what a broadcast carries: GET_MSG_DATA or GET_CLIENTID. */
    public static final String CMD_ACTION = "action";
    /** A pushed message; its text is the "payload" extra, UTF-8 bytes. */
    public static final int GET_MSG_DATA = 10001;
    /** This install's client id, in the "clientid" extra. */
    public static final int GET_CLIENTID = 10002;

    private PushConsts() {
    }
}
