/*
 * Handles host records for a client. It hands the storage work to a JdbcCollectorCommonServiceImpl
 * built from the same Vertx and config. Before add and update reach that helper, the sshPort
 * string is turned into an integer and missing home paths are filled in. Add and update answer
 * conversion or construction failures through the helper's error reply.
 */
package com.sk.bds.core.module.collector.service.impl;

import com.sk.bds.core.module.collector.model.HostInfo;
import com.sk.bds.core.module.collector.service.CollectorCommonService;
import com.sk.bds.core.module.collector.utils.CollectorHttpStatus;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectorCommonServiceImpl implements CollectorCommonService {

  private Logger logger = LoggerFactory.getLogger(getClass());

  private JsonObject moduleConfig;
  private Vertx vertx;
  private JdbcCollectorCommonServiceImpl jdbc;

  public CollectorCommonServiceImpl(Vertx vertx, JsonObject config) {

    this.vertx = vertx;
    this.moduleConfig = config;
    this.jdbc = new JdbcCollectorCommonServiceImpl(vertx, config);
  }



  @Override
  public void getHosts(String clientId,Handler<AsyncResult<JsonObject>> resultHandler) {
    // Passes the client id and handler straight through; the helper alone produces the reply.
    jdbc.retrieveHosts(clientId,resultHandler);
  }

  @Override
  public void addHost(String clientId,JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
    // Any exception here, including a missing or non-numeric sshPort, is answered as
    // UNEXPECTED_TYPE.
    try {
      // sshPort arrives as a string and is stored as a number
      int port = Integer.parseInt(param.getString("sshPort"));
      param.remove("sshPort");
      param.put("sshPort", port);
      HostInfo host = new HostInfo(param);
      // Null or empty Flume and Logstash homes are both stored as an empty string, so the host
      // never carries null for either.
      if(host.getFlumeHome()==null || host.getFlumeHome().equals("")) {
        host.setFlumeHome("");
      }
      if(host.getLogstashHome()==null || host.getLogstashHome().equals("")) {
        host.setLogstashHome("");
      }
      logger.info("Host : "+host);
      jdbc.insertHost(clientId,host,resultHandler);
    } catch (Exception e) {
      e.printStackTrace();
      jdbc.replyErrorMessage(CollectorHttpStatus.UNEXPECTED_TYPE, resultHandler, e.getMessage());
    }

  }

  @Override
  public void updateHost(String clientId,int hostId, JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
    try {
      // The same conversion as in addHost: the sshPort string is replaced by its int value, and a
      // missing or non-numeric port falls into the catch block as UNEXPECTED_TYPE.
      int port = Integer.parseInt(param.getString("sshPort"));
      param.remove("sshPort");
      param.put("sshPort", port);
      HostInfo host = new HostInfo(param);
      if(host.getFlumeHome()==null || host.getFlumeHome().equals("")) {
        host.setFlumeHome("");
      }
      if(host.getLogstashHome()==null || host.getLogstashHome().equals("")) {
        host.setLogstashHome("");
      }
      logger.info("Host : "+host);
      jdbc.updateHost(clientId,hostId,host,resultHandler);
    } catch (Exception e) {
      e.printStackTrace();
      jdbc.replyErrorMessage(CollectorHttpStatus.UNEXPECTED_TYPE, resultHandler, e.getMessage());
    }

  }

  @Override
  public void deleteHost(String clientId,int hostId, Handler<AsyncResult<JsonObject>> resultHandler) {
    try {
      // Only exceptions thrown while making this call are caught, and they are only printed; the
      // helper is responsible for the reply.
      jdbc.deleteHost(clientId,hostId,resultHandler);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
