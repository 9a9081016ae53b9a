/*
 * Keeps one SSH session and its SFTP channel between calls. connect opens both through
 * CommandUtil.openSession, upload needs connect to have succeeded first, and close disconnects
 * whichever of the two exists.
 */
package com.sk.bds.core.module.collector.utils;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;

/**
 * Uploads files to a collector host over SFTP: connect, upload as often as needed, close.
 */
public class CommandSftp {

  private Session session;
  private ChannelSftp channel;

  public void connect(String userName, String hostName, int port, String password) throws JSchException {
    session = CommandUtil.openSession(userName, hostName, port, password);
    channel = (ChannelSftp) session.openChannel("sftp");
    channel.connect();
  }

  /**
   * Writes the file into the remote directory under its own name, replacing a file of that name.
   */
  public void upload(String dir, File file) throws SftpException {
    channel.put(file.getAbsolutePath(), dir + "/" + file.getName());
  }

  public void close() {
    // The null checks let close run after a connect that failed part way, for example when the
    // session opened but the channel did not.
    if (channel != null) {
      channel.disconnect();
    }
    if (session != null) {
      session.disconnect();
    }
  }
}
