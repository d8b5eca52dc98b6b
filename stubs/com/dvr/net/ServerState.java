package com.dvr.net;

/**
 * Stand-in for the recorder SDK: connection state of one of the recorder's platform servers.
 */
public class ServerState {
    /** 1 when the server is enabled. */
    public int nE;
    /** Above 0 while connected. */
    public int nCS;
    /** Network module: 0 wired, 1 Wi-Fi, 2 3G, 3 4G, 4 adaptive. */
    public int nM;
    /** Protocol: 0 N9M, 1 ZHIDA, 2 808, 3 maintenance platform, 4 IC card, 17 905. */
    public int nCPT;
    /** "host:port". */
    public String addr;

    public ServerState() {
    }

    public ServerState(int nE, int nCS, int nM, int nCPT, String addr) {
        this.nE = nE;
        this.nCS = nCS;
        this.nM = nM;
        this.nCPT = nCPT;
        this.addr = addr;
    }
}
