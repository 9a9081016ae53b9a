/*
 * Implements the Flume collector service. Lifecycle, collector and config storage, health checks
 * and monitoring are handed to a JDBC helper created with collector type "FLUME". Before a config
 * is stored or checked, the parameter objects from its input, filter and output arrays are
 * flattened into one property map and loaded into Flume's FlumeConfiguration. The first agent
 * found in the input keys must have sources, channels and sinks. addConfig and updateConfig use
 * checkFlumeConfigList, which only reports true or false. validateConfig uses checkConfig, which
 * replies with the error details. Failures go out through replyErrorMessage as ServiceException
 * results.
 */
package com.sk.bds.core.module.collector.service.impl;

import com.sk.bds.core.module.collector.model.Collector;
import com.sk.bds.core.module.collector.service.CollectorFlumeService;
import com.sk.bds.core.module.collector.utils.CollectorHttpStatus;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.serviceproxy.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.flume.conf.ConfigurationException;
import org.apache.flume.conf.FlumeConfiguration;
import org.apache.flume.conf.FlumeConfigurationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectorFlumeServiceImpl implements CollectorFlumeService {

  private Logger logger = LoggerFactory.getLogger(getClass());

  private JsonObject moduleConfig;
  private Vertx vertx;
  private List<JsonObject> resultSet;
  private static final String COLLECTOR_TYPE = "FLUME";
  private JdbcCollectorFlumeServiceImpl jdbc;


  public CollectorFlumeServiceImpl(Vertx vertx, JsonObject config) {

    this.vertx = vertx;
    this.moduleConfig = config;
    // The fixed collector type is handed to the helper once, at construction.
    this.jdbc = new JdbcCollectorFlumeServiceImpl(vertx, config, COLLECTOR_TYPE);
  }



  @Override
  public void start(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
    jdbc.startFlumeInstance(param, resultHandler);
  }

  @Override
  public void stop(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
    jdbc.stopFlumeInstance(param, resultHandler);

  }

  @Override
  public void addConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
    // The check only yields a boolean, so a rejected config is answered with a blank
    // exceptionMessage; detailed errors come only from validateConfig.
    if(!checkFlumeConfigList(param,resultHandler)) {
      logger.info("[FLUME] Config Invalid ");
      replyErrorMessage(CollectorHttpStatus.CONF_VALIDATE_FAILED, resultHandler, " ");
    }else {
      logger.info("[FLUME] Config valid");
      jdbc.insertConfig(param, resultHandler);
    }
  }

  @Override
  public void updateConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
    if(!checkFlumeConfigList(param,resultHandler)) {
      logger.info("[FLUME] Config Invalid ");
      replyErrorMessage(CollectorHttpStatus.CONF_VALIDATE_FAILED, resultHandler, " ");
    }else {
      logger.info("[FLUME] Config valid");
      jdbc.updateConfig(param, resultHandler);
    }
  }

  @Override
  public void deleteConfig(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
    jdbc.deleteConfig(collectorId, resultHandler);
  }

  @Override
  public void getConfig(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
    jdbc.retrieveConfig(collectorId, resultHandler);
  }

  @Override
  public void addCollector(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
    // This writes into the caller's param object, replacing any collectorType it sent, before the
    // Collector is built.
    param.put("collectorType", COLLECTOR_TYPE);
    Collector collector = new Collector(param);
    jdbc.insertCollector(collector, resultHandler);
  }

  @Override
  public void getCollector(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
    jdbc.retrieveCollector(collectorId, resultHandler);
  }

  @Override
  public void getCollectors(String clientId, Handler<AsyncResult<JsonObject>> resultHandler) {
	  jdbc.retrieveCollectors(clientId, resultHandler);
  }

  @Override
  public void deleteCollector(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
    jdbc.deleteCollectorInstance(collectorId, resultHandler);
  }

  @Override
  public void updateCollector(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
    Collector collector = new Collector(param);
    // The collectorId in param must be a JSON string such as "12"; a numeric value would fail the
    // String cast.
    collector.setCollectorId(Integer.parseInt((String) param.getValue("collectorId")));
    jdbc.updateCollectorInstance(collector, resultHandler);
  }

  @Override
  public void statusHealthCheck(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
  	jdbc.statusHealthCheck(collectorId,resultHandler);
  }
  
  @Override
  public void getCollecorMonitor(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
    jdbc.retrieveCollectorMonitor(collectorId, resultHandler);
  }

  @Override
  public void validateConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
    checkConfig(param, resultHandler);
  }

  private void checkConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {

    // Filled only on the error path, where it carries the status and the list of Flume errors.
    JsonObject resultObject = new JsonObject();
    // A missing array, or an empty input array with a non-empty filter or output, throws inside
    // the try block and is answered as CONF_VALIDATE_FAILED.
    try {
      // All three arrays must be present; if even one holds entries, checking goes on.
      if (param.getJsonArray("input").isEmpty() && param.getJsonArray("filter").isEmpty() && param.getJsonArray("output").isEmpty()) {
        replyErrorMessage(CollectorHttpStatus.CONF_VALIDATE_FAILED, resultHandler, " ");
        return;
      }

      // agent names are the first dot-separated segment of the input parameter keys
      final List<String> agentName = new ArrayList<>();
      // The agent name is the first dot-separated segment of the first input's keys, e.g.
      // "a1.sources.r1.type" gives "a1".
      JsonObject agent = param.getJsonArray("input").getJsonObject(0).getJsonObject("inputParameters");
      agent.forEach(entry -> {
        String[] name = entry.getKey().split("\\.");
        agentName.add(name[0]);
      });

      // The property map is built from all three arrays, while the agent name comes only from the
      // first input.
      Map<String, String> prop = convertJsonToMap(param);
      final FlumeConfiguration flumeConf = new FlumeConfiguration(prop);
      final List<FlumeConfigurationError> errors = flumeConf.getConfigurationErrors();
      // The first agent must have a source and a channel context, and either a sink context or a
      // sink config map. Any gap throws a bare Exception, whose null message becomes the
      // exceptionMessage.
      if (flumeConf.getConfigurationFor(agentName.get(0)).getSourceContext().isEmpty())
        throw new Exception();
      if (flumeConf.getConfigurationFor(agentName.get(0)).getChannelContext().isEmpty())
        throw new Exception();
      if (flumeConf.getConfigurationFor(agentName.get(0)).getSinkContext().isEmpty() && flumeConf.getConfigurationFor(agentName.get(0)).getSinkConfigMap().isEmpty())
        throw new Exception();
      // Errors and warnings reported by FlumeConfiguration count alike here; any entry makes the
      // config fail.
      if (errors.size() == 0) {
        JsonObject result = new JsonObject();
        JsonObject resultData = new JsonObject();
        resultData.put("message", CollectorHttpStatus.CONF_VALIDATED.getReasonPhrase());
        result.put("statusCode", 200);
        result.put("data", resultData);
        resultHandler.handle(Future.succeededFuture(result));
        return;
      } else {
        resultObject.put("statusCode", 400);
        List<JsonObject> errorObject = new ArrayList<JsonObject>();
        for (int i = 0; i < errors.size(); i++) {
          JsonObject errorList = new JsonObject();
          errorList.put("ComponentName", errors.get(i).getComponentName());
          errorList.put("Key", errors.get(i).getKey());
          errorList.put("error type", errors.get(i).getErrorType());
          errorList.put("error or warning", errors.get(i).getErrorOrWarning());
          errorObject.add(errorList);
        }
        // Each error is stored under its own indexed key; two errors give "data0" and "data1"
        // beside statusCode 400. The whole object is encoded as a string in exceptionMessage.
        for (int i = 0; i < errorObject.size(); i++) {
          resultObject.put("data" + i, errorObject.get(i));
        }
        replyErrorMessage(CollectorHttpStatus.CONF_VALIDATE_FAILED, resultHandler, resultObject.encode());
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
      replyErrorMessage(CollectorHttpStatus.CONF_VALIDATE_FAILED, resultHandler, e.getMessage());
      return;
    }
  }

  /**
   * Runs the same checks as checkConfig but returns false instead of replying, so the caller sends
   * one generic failure. The handler argument is not used.
   */
  private boolean checkFlumeConfigList(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
    Boolean result = false;
    try {
      final JsonArray input = param.getJsonArray("input");
      final JsonArray filter = param.getJsonArray("filter");
      final JsonArray output = param.getJsonArray("output");
      // A missing array makes this line throw NullPointerException, which the generic catch turns
      // into false.
      if (input.isEmpty() && filter.isEmpty() && output.isEmpty()) {
        return false;
      }

      final List<String> agentName = new ArrayList<>();
      JsonObject agent = param.getJsonArray("input").getJsonObject(0).getJsonObject("inputParameters");
      agent.forEach(entry -> {
        String[] name = entry.getKey().split("\\.");
        agentName.add(name[0]);
      });

      Map<String, String> prop = convertJsonToMap(param);
      final FlumeConfiguration flumeConf = new FlumeConfiguration(prop);

      final List<FlumeConfigurationError> errors = flumeConf.getConfigurationErrors();
      if (flumeConf.getConfigurationFor(agentName.get(0)).getSourceContext().isEmpty())
        throw new Exception();
      if (flumeConf.getConfigurationFor(agentName.get(0)).getChannelContext().isEmpty())
        throw new Exception();
      if (flumeConf.getConfigurationFor(agentName.get(0)).getSinkContext().isEmpty() && flumeConf.getConfigurationFor(agentName.get(0)).getSinkConfigMap().isEmpty())
        throw new Exception();
      // The result is true only when the three component checks pass and Flume reports no errors
      // at all.
      if (errors.size() == 0) {
        result = true;
      } else {
        result = false;
      }
    } catch (ConfigurationException e) {
      System.out.println("config Excetion");
      e.printStackTrace();
      return false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return result;
  }

  /**
   * Flattens every parameter object into one Flume property map. On duplicate keys, outputs
   * override filters, which override inputs. Numbers and booleans are written as their text.
   */
  private Map<String, String> convertJsonToMap(JsonObject param) throws Exception {

    Map<String, String> map = new HashMap<String, String>();
    // Optional.get throws NoSuchElementException when an array is absent. An element without its
    // parameters object throws NullPointerException in the loop.
    JsonArray inputs = Optional.ofNullable(param.getJsonArray("input")).get();
    JsonArray filters = Optional.ofNullable(param.getJsonArray("filter")).get();
    JsonArray outputs = Optional.ofNullable(param.getJsonArray("output")).get();
    for (int i = 0; i < inputs.size(); i++) {
      // The outer object of each element is skipped; only its nested parameters object supplies
      // keys.
      JsonObject data = inputs.getJsonObject(i).getJsonObject("inputParameters");
      data.forEach(entry -> {
        map.put(entry.getKey(), String.valueOf(entry.getValue()));
      });
    }
    for (int i = 0; i < filters.size(); i++) {
      JsonObject data = filters.getJsonObject(i).getJsonObject("filterParameters");
      data.forEach(entry -> {
        map.put(entry.getKey(), String.valueOf(entry.getValue()));
      });
    }
    for (int i = 0; i < outputs.size(); i++) {
      JsonObject data = outputs.getJsonObject(i).getJsonObject("outputParameters");
      data.forEach(entry -> {
        map.put(entry.getKey(), String.valueOf(entry.getValue()));
      });
    }
    return map;
  }

  public void replyErrorMessage(CollectorHttpStatus status,  Handler<AsyncResult<JsonObject>> resultHandler,String exceptionMessage) {
    JsonObject fail = new JsonObject();
    // status.value() is text. A five-character value is sent as subErrorCode with failure code
    // 500. Any other value is sent as statusCode and parsed as the failure code; for example,
    // "404" has length 3, so the failure code is 404.
    if (status.value().length() == 5) {
      fail.put("subErrorCode", status.value());
      fail.put("message", status.getReasonPhrase());
      fail.put("exceptionMessage", exceptionMessage);
      resultHandler.handle(ServiceException.fail(500, status.getReasonPhrase(), fail));
    } else {
      fail.put("statusCode", status.value());
      fail.put("message", status.getReasonPhrase());
      fail.put("exceptionMessage", exceptionMessage);
      resultHandler.handle(ServiceException.fail(Integer.parseInt(status.value()), status.getReasonPhrase(), fail));
    }
  }
}
