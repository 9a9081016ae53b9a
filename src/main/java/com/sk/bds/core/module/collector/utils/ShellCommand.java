package com.sk.bds.core.module.collector.utils;

public class ShellCommand
{
    /*
     * browser 에서 flume 시작하기 위한 command ex) ps -ef | awk '$3 ~ /^1120$/ {print $2}' 위
     * 커맨드를 실행 한 결과로 자식pid가 나오면, flume 프로세스가 잘 실행된 것 그렇지 않으면 flume 프로세스 실행 X
     */
    public static final String FLUME_START = "PATH" + "/bin/flume-ng agent " + "--conf conf " + "--conf-file PATH/conf/instance.conf "
            + "--name instance " + "-Dflume.root.logger=DEBUG " + "-Dflume.monitoring.type=http "
            + "-Dflume.monitoring.port=port_number ";

    /**
     * Prints the PID of each process whose parent PID (the third column of ps -ef) equals the text
     * between ^ and $ exactly. The anchors stop 1120 from also matching 11200.
     */
    public static final String FLUME_CHILD_PROCESS = "ps -ef | awk \'$3 ~ /^" + "REP" + "$/ {print $2}\'";

    /*
     * 현재 켜져있는 flume 프로세스 체크하는 커맨드
     */
    public static final String PROCESS_CHECK = "ps";

    /*
     * 현재 실행중인 포트를 체크하는 커맨드
     */
    public static final String ACTIVE_PORT_CHECK = "netstat" + " -tulpn" + " | grep" + " LISTEN" + " | grep" + " tcp";

}
