/*
 * Exposes Logstash collector operations behind the CollectorLogstashService interface by handing
 * each call, unchanged except where noted, to one JdbcCollectorLogstashServiceImpl built in the
 * constructor. Every method is asynchronous: the delegate completes the caller's resultHandler,
 * and this class never completes it itself. Only the two collector-writing calls reshape input,
 * tagging new collectors with the LOGSTASH type and pulling the id out of the request for updates.
 */
package com.sk.bds.core.module.collector.service.impl;

import com.sk.bds.core.module.collector.model.Collector;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectorLogstashServiceImpl implements CollectorLogstashService {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private JsonObject moduleConfig;
	private Vertx vertx;
	@SuppressWarnings("unused")
	private List<JsonObject> resultSet;
	/**
	 * Passed to the delegate and stamped into every new collector, so all rows this service writes
	 * carry the same type value.
	 */
	private static final String COLLECTOR_TYPE = "LOGSTASH";
	/**
	 * Sole delegate for every operation; it is built once per service instance and shared by all
	 * calls.
	 */
	private JdbcCollectorLogstashServiceImpl jdbc;

	public CollectorLogstashServiceImpl(Vertx vertx, JsonObject config) {
		this.vertx = vertx;
		this.moduleConfig = config;
		// The same config object is used both here and by the delegate to open its database
		// client.
		jdbc = new JdbcCollectorLogstashServiceImpl(vertx, config, COLLECTOR_TYPE);
	}

	@Override
	public void start(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
		jdbc.startLogstashInstance(param, resultHandler);

	}

	@Override
	public void stop(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {

		jdbc.stopLogstashInstance(param, resultHandler);
	}

	@Override
	public void addConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
		jdbc.insertConfig(param, resultHandler);
	}

	@Override
	public void updateConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {

		 jdbc.updateConfig(param, resultHandler);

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
		// Writes into the caller's JsonObject before the Collector is built from it, so the caller
		// also sees collectorType set afterwards.
		param.put("collectorType", COLLECTOR_TYPE);
		Collector collector = new Collector(param);
		jdbc.insertCollector(collector, resultHandler);
		
	}

	@Override
	public void getCollector(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
		jdbc.retrieveCollector(collectorId,resultHandler);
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
		// The cast requires collectorId to arrive as a numeric String such as "7", which parses to
		// 7; a JSON number throws ClassCastException and non-digits throw NumberFormatException,
		// both raised here rather than reported through resultHandler.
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
		jdbc.validateConfig(param,resultHandler);
	}
	
}
