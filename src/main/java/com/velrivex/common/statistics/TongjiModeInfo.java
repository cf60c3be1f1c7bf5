/*
 * Holds id strings for one statistics record plus add_time, the creation time in whole seconds as
 * text: 1700000000999 ms gives "1700000000". The no-argument constructor fills uid from the
 * logged-in user.
 */
package com.velrivex.common.statistics;

import com.garnefen.circle.Configure;

public class TongjiModeInfo {
    public String pid;
    public String mid;
    public String rmid;
    public String did;
    public String uid;
    public String vid;
    public String jid;
    public String rm;
    public String add_time;

    public TongjiModeInfo() {
        add_time = "" + System.currentTimeMillis() / 1000;

        uid = Configure.getLoginUid();
    }

    /**
     * Copies every field, uid included, but stamps a new add_time instead of copying it.
     */
    public TongjiModeInfo(TongjiModeInfo info) {
        pid = info.pid;
        mid = info.mid;
        rmid = info.rmid;
        did = info.did;
        uid = info.uid;
        vid = info.vid;
        jid = info.jid;
        rm = info.rm;
        add_time = "" + System.currentTimeMillis() / 1000;
    }
}
