/*
 * Opens a fresh SSH session for each call. openSession connects with the given password, and exec
 * runs one command on an exec channel, reads its output line by line and disconnects the session
 * in every case. CommandSftp reuses openSession for its own session.
 */
package com.sk.bds.core.module.collector.utils;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.sk.bds.core.module.collector.model.HostInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs shell commands on a collector host over SSH.
 */
public class CommandUtil {
  private static Logger logger = LoggerFactory.getLogger(CommandUtil.class);

  /**
   * Joins the words with spaces, runs them as one command line in the host user's shell, and
   * returns the lines the command wrote to standard output (an ArrayList). A connection failure is
   * logged and gives the lines read so far.
   */
  public static ArrayList<String> exec(String[] cmds, HostInfo hostInfo) {
    String command = String.join(" ", cmds);
    ArrayList<String> lines = new ArrayList<>();
    Session session = null;
    try {
      session = openSession(hostInfo.getUserName(), hostInfo.getHostName(), hostInfo.getSshPort(),
          hostInfo.getPassword());
      ChannelExec channel = (ChannelExec) session.openChannel("exec");
      channel.setCommand(command);
      // No standard input is given to the remote command.
      channel.setInputStream(null);
      // Remote standard error is copied to this process's System.err; the true flag keeps
      // System.err open when the channel closes.
      channel.setErrStream(System.err, true);
      // The output stream is taken before connect, so none of the command's output is missed.
      BufferedReader reader = new BufferedReader(new InputStreamReader(channel.getInputStream(), StandardCharsets.UTF_8));
      channel.connect();
      String line;
      // Reading stops at end of stream, when the remote command closes its output.
      while ((line = reader.readLine()) != null) {
        lines.add(line);
      }
      channel.disconnect();
    } catch (JSchException | IOException e) {
      logger.error("Command failed on " + hostInfo.getHostName() + ": " + command, e);
    } finally {
      if (session != null) {
        session.disconnect();
      }
    }
    // An empty list means either no output or a failure before any line was read; callers cannot
    // tell the two apart from the result.
    return lines;
  }

  static Session openSession(String userName, String hostName, int port, String password) throws JSchException {
    Session session = new JSch().getSession(userName, hostName, port);
    session.setPassword(password);
    session.setConfig("StrictHostKeyChecking", "no");
    // Waits up to 30000 ms, that is 30 s, for the connection.
    session.connect(30000);
    return session;
  }
}
