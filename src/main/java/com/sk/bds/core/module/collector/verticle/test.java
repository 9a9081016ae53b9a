/*
 * Command-line check that runs ShellCommand.ACTIVE_PORT_CHECK on one host through
 * CommandUtil.exec. It scans the output lines for ports 34545 to 34644 and prints the lowest port
 * in that range that no line shows as taken.
 */
package com.sk.bds.core.module.collector.verticle;

import com.sk.bds.core.module.collector.model.HostInfo;
import com.sk.bds.core.module.collector.utils.CommandUtil;
import com.sk.bds.core.module.collector.utils.ShellCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class test {

    public static void main(String[] args) {

        List<String> cmds = new ArrayList<>();
        HostInfo hostInfo = new HostInfo();

        cmds.add(ShellCommand.ACTIVE_PORT_CHECK);
        hostInfo.setHostName("collector-host.example");
        hostInfo.setSshPort(2202);
        hostInfo.setPassword("<password>");
        hostInfo.setUserName("hdfs");
        ArrayList<String> logs = new ArrayList<>();
        ArrayList<Integer> port = new ArrayList<>();

        logs = CommandUtil.exec(cmds.toArray(new String[cmds.size()]), hostInfo);

        String def = "34545";
        int defInt = Integer.parseInt(def);
        System.out.println("list size " + logs );

        logs.forEach((line) ->{
            for (int j = 0 ; j <100 ; j++){
                if (line.contains(String.valueOf(34545 + j))){
                    System.out.println(line);
                }
            }
        });

        // A port counts as taken when a line contains ":" + port + " ", so 34545 does not match
        // ":345450 ". Ports are added in ascending order.
        for (int i = 0 ; i <100 ; i++ ){
            def = (defInt+i)+"";
            // a listening port ends the local address of a netstat line, e.g. ":::34545 "
            String taken = ":" + def + " ";
            if (logs.stream().anyMatch(line -> line.contains(taken))){
                port.add(defInt+i);
            }
        }
        System.out.println("PORT : "+ port);

        // Because port is ascending, this walks the run of taken ports from 34545. With 34545,
        // 34546 and 34548 taken, defInt goes from 34545 to 34546 to 34547, then stops at the gap
        // and prints 34547.
        for (int i = 0 ; i < port.size() ; i++){
            if (port.get(i).equals(defInt)){
                defInt = port.get(i)+1;
            }
        }

        System.out.println("result :"+ defInt);
        Collections.reverse(port);


    }
}
