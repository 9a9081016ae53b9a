/*
 * Exposes the database and remote-host operations behind one type of Flume collector, where every
 * public method takes a Vert.x result handler and answers it once with either a JSON body holding
 * statusCode 200 and data, or a ServiceException built by replyErrorMessage. Each call borrows its
 * own connection from the non-shared JDBC client and chains further queries inside the callbacks
 * of earlier ones. Config writes go in a fixed order: read the collector row, read its host row,
 * render the agent properties text, upload it over SFTP, then record the split form in the
 * database. Start, stop and health checks first resolve the host and collector rows, then run
 * shell commands on that host through CommandUtil and keep the status and pid columns in step with
 * what was run. checkConfigParam and retrieveConfig convert between the per-item request form and
 * the comma-joined form stored in the database.
 */
package com.sk.bds.core.module.collector.service.impl;

import com.sk.bds.core.module.collector.model.Collector;
import com.sk.bds.core.module.collector.model.CollectorInfo;
import com.sk.bds.core.module.collector.model.ConfigInfo;
import com.sk.bds.core.module.collector.model.HostInfo;
import com.sk.bds.core.module.collector.utils.CollectorHttpStatus;
import com.sk.bds.core.module.collector.utils.CollectorProperties;
import com.sk.bds.core.module.collector.utils.CommandSftp;
import com.sk.bds.core.module.collector.utils.CommandUtil;
import com.sk.bds.core.module.collector.utils.ConverterUtil;
import com.sk.bds.core.module.collector.utils.ShellCommand;
import com.sk.bds.core.module.collector.utils.SqlQueryString;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.jdbc.JDBCClient;
import io.vertx.ext.sql.SQLConnection;
import io.vertx.serviceproxy.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.xmlbeans.impl.common.IOUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcCollectorFlumeServiceImpl {
	private Logger logger = LoggerFactory.getLogger(getClass());
	private Vertx vertx;
	private JsonObject moduleConfig;
	/**
	 * Built with createNonShared, so this object has its own pool, and every method takes a
	 * separate connection from it rather than sharing one between calls.
	 */
	protected final JDBCClient client;
	/**
	 * Bound as a query parameter wherever collectors are listed or looked up by name, so each
	 * instance only sees rows of its own collector type.
	 */
	private final String COLLECTOR_TYPE;

	private static final String FLUME_HOME_DIR = CollectorProperties.getValue("flume.home.path");
	/**
	 * Format pattern with one %s slot; deleteConfig fills it with the shell-quoted collector name
	 * to build the remote path passed to rm.
	 */
	private static final String REMOTE_CONF_FILE = CollectorProperties.getValue("flume.conf.file");
	private static final String REMOTE_CONF_DIR = CollectorProperties.getValue("flume.conf.path");
	private static final String CMD_RM = "rm";
	/**
	 * Default monitoring port, the lower end of the range that checkActivePortNumber scans, and
	 * the fixed port that retrieveCollectorMonitor reads from.
	 */
	private static final String MONITOR_PORT = "34545";

	/**
	 * The same config object supplies both the JDBC client settings and moduleConfig; type fixes
	 * the collector type for the whole life of the instance.
	 */
	JdbcCollectorFlumeServiceImpl(Vertx vertx, JsonObject config, String type) {
		this.vertx = vertx;
		this.moduleConfig = config;
		this.client = JDBCClient.createNonShared(vertx, config);
		this.COLLECTOR_TYPE = type;
	}

	/**
	 * With a null clientId every collector of this type is listed; otherwise the list is also
	 * filtered by client. An empty result still replies 200 with an empty data array, and any
	 * query failure is reported as INSTANCE_NOT_EXISTS rather than as a query error.
	 */
	public void retrieveCollectors(String clientId, Handler<AsyncResult<JsonObject>> resultHandler) {
		if (clientId == null) {

			client.getConnection(res -> {
				if (res.succeeded()) {
					SQLConnection conn = res.result();

					// Only COLLECTOR_TYPE is bound here, so the query has exactly one placeholder.
					conn.queryWithParams(SqlQueryString.GET_COLLECTOR_BY_TYPE, new JsonArray().add(COLLECTOR_TYPE), rs -> {
						if (rs.succeeded()) {
							JsonObject result = new JsonObject();
							result.put("data", rs.result().getRows());
							result.put("statusCode", 200);// for Http status
							resultHandler.handle(Future.succeededFuture(result));
							conn.close();
						} else {
							replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, "");
							conn.close();
						}

					});
				} else {
					replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());
				}
			});

		} else {
			client.getConnection(res -> {
				if (res.succeeded()) {
					SQLConnection conn = res.result();

					// The parameter order type, then clientId must match the placeholder order of
					// GET_COLLECTOR_BY_TYPE_BY_CLIENT.
					conn.queryWithParams(SqlQueryString.GET_COLLECTOR_BY_TYPE_BY_CLIENT,
							new JsonArray().add(COLLECTOR_TYPE).add(clientId), rs -> {
								if (rs.succeeded()) {
									JsonObject result = new JsonObject();
									result.put("data", rs.result().getRows());
									result.put("statusCode", 200);// for Http status
									resultHandler.handle(Future.succeededFuture(result));
									conn.close();
								} else {
									replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, "");
									conn.close();
								}

							});
				} else {
					replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());
				}
			});

		}

	}

	/**
	 * Inserts one collector row and replies with its new id, which is read through a second query
	 * on the same connection. A failed insert replies DB_QUERYING_FAILED.
	 */
	public void insertCollector(Collector collector, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				// A missing port is stored as 0 rather than null, so the port column always
				// receives a number.
				conn.updateWithParams(SqlQueryString.ADD_COLLECTOR, new JsonArray().add(collector.getCollectorName())
						.add(collector.getCollectorType()).add(collector.getHostName())
						.add(Optional.ofNullable(collector.getPort()).orElse(0)), update -> {

							if (update.succeeded()) {
								int rows = update.result().getUpdated();
								if (rows > 0) {
									// This runs on the connection that did the insert, which
									// matters because LAST_INSERT_ID() is kept per connection; on
									// another pooled connection it would not return this row's id.
									conn.query(SqlQueryString.GET_LAST_INSERT_ID, rs->{
										if (rs.failed()) {
											replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, rs.cause().getMessage());
											conn.close();
											return;
										}
										// The query's single column comes back under the key
										// "LAST_INSERT_ID()", so the value is read by that exact
										// key from the first row.
										int id = rs.result().getRows().get(0). getInteger("LAST_INSERT_ID()");
										JsonObject result = new JsonObject();
										JsonObject resultData = new JsonObject();
										resultData.put("id", id);
										resultData.put("message",CollectorHttpStatus.INSERTED.getReasonPhrase());
										result.put("statusCode", 200);
										result.put("data", resultData);
										resultHandler.handle(Future.succeededFuture(result));
										conn.close();
									});
								}
							} else {
								// Failed!
								replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,
										update.cause().getMessage());
								conn.close();
							}
						});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());
			}
		});

	}

	/**
	 * Replies with the matching rows as a list under data, even though at most one collector is
	 * expected per id; zero rows gives INSTANCE_NOT_EXISTS.
	 */
	public void retrieveCollector(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {

		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO_BY_ID, new JsonArray().add(collectorId), rs -> {
					if (rs.succeeded()) {
						// Only the row count decides the branch; the rows themselves go back
						// unchanged.
						int rows = rs.result().getRows().size();
						if (rows > 0) {
							JsonObject result = new JsonObject();
							result.put("statusCode", 200);// for Http status
							result.put("data", rs.result().getRows());
							resultHandler.handle(Future.succeededFuture(result));
							conn.close();
						} else {
							// replaying No Instance Found
							replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, " ");
							conn.close();
						}
					} else {
						rs.cause().printStackTrace();
						// Failed!
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,
								rs.cause().getMessage());
						conn.close();
					}
					conn.close();
				});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());

			}

		});
	}

	/**
	 * The affected row count is what tells success apart from a missing id: 0 deleted rows replies
	 * INSTANCE_NOT_EXISTS, and any positive count goes back under data.count.
	 */
	public void deleteCollectorInstance(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				conn.updateWithParams(SqlQueryString.DELETE_COLLECTOR, new JsonArray().add(collectorId), update -> {
					if (update.succeeded()) {
						int rows = update.result().getUpdated();
						if (rows > 0) {
							JsonObject result = new JsonObject();
							JsonObject resultData = new JsonObject();
							resultData.put("count", rows);
							resultData.put("message", CollectorHttpStatus.DELETED.getReasonPhrase());
							result.put("statusCode", 200);
							result.put("data", resultData);
							resultHandler.handle(Future.succeededFuture(result));
							conn.close();
						} else {
							// replaying No Instance Found
							replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, " ");
							conn.close();
						}
					} else {
						// Failed!
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,
								update.cause().getMessage());
						conn.close();
					}
				});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());
			}
		});
	}

	/**
	 * Only the name and host name are written, matched on collectorId; type and port stay as
	 * stored, and 0 updated rows means no collector had that id.
	 */
	public void updateCollectorInstance(Collector collector, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				System.out.println("inside " + collector);

				// The parameter order is name, host name, then id, the id being the WHERE key.
				conn.updateWithParams(SqlQueryString.UPDATE_COLLECTOR, new JsonArray().add(collector.getCollectorName())
						.add(collector.getHostName()).add(collector.getCollectorId()), update -> {

							if (update.succeeded()) {
								int rows = update.result().getUpdated();
								System.out.println("ROWS " + rows);
								if (rows > 0) {
									JsonObject result = new JsonObject();
									JsonObject resultData = new JsonObject();
									resultData.put("count", rows);
									resultData.put("message", CollectorHttpStatus.UPDATED.getReasonPhrase());
									result.put("statusCode", 200);
									result.put("data", resultData);
									resultHandler.handle(Future.succeededFuture(result));
									conn.close();
								} else {
									// replaying No Instance Found
									replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, " ");
									conn.close();
								}
							} else {
								// Failed!
								replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,
										update.cause().getMessage());
								conn.close();
							}
						});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());
			}

		});
	}

	/**
	 * Rebuilds the per-item form that checkConfigParam flattened. The stored type columns are
	 * comma-joined names and the parameter columns are JSON array text, so each parameter object
	 * is paired with every type name that appears anywhere in its pretty-printed JSON.
	 */
	public void retrieveConfig(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				conn.queryWithParams(SqlQueryString.GET_CONFIG_INFO, new JsonArray().add(collectorId), rs -> {

					if (rs.succeeded()) {
						if (rs.result().getRows().isEmpty()) {
							// replaying No Instance Found
							replyErrorMessage(CollectorHttpStatus.CONF_NOT_EXISTS, resultHandler, " ");
							conn.close();
						} else {
							// Only the first row is used; the config is expected to be keyed by
							// collector id.
							List<JsonObject> resList = rs.result().getRows();
							JsonObject resJson = Optional.ofNullable(resList.get(0)).get();
							logger.debug("fetched data: {}", resJson.encodePrettily());
							JsonArray input = new JsonArray();
							JsonArray filter = new JsonArray();
							JsonArray output = new JsonArray();
							// A column that is null makes getString return null, so split throws
							// here; the config row is expected to have all three type and
							// parameter columns filled.
							String[] inputs_type = resJson.getString("input_type").split(",");
							String[] filters_type = resJson.getString("filter_type").split(",");
							String[] outputs_type = resJson.getString("output_type").split(",");
							JsonArray inputs_parameters = new JsonArray(resJson.getString("input_parameters"));
							JsonArray filters_parameters = new JsonArray(resJson.getString("filter_parameters"));
							JsonArray outputs_parameters = new JsonArray(resJson.getString("output_parameters"));

							// Worked example: input_type "exec,syslog" with parameters
							// [{"a.type":"exec"}] gives one entry {inputType:"exec",
							// inputParameters:{"a.type":"exec"}}. An object whose text holds no
							// type name is dropped, and one that holds two names is emitted twice.
							for (int i = 0; i < inputs_parameters.size(); i++) {
								for (int j = 0; j < inputs_type.length; j++) {
									// This is a substring test on the whole encoded object, keys
									// and values alike, so a short type name can match inside a
									// longer word.
									if (inputs_parameters.getJsonObject(i).encodePrettily().contains(inputs_type[j])) {
										JsonObject obj = new JsonObject();
										obj.put("inputType", inputs_type[j]);
										obj.put("inputParameters", inputs_parameters.getValue(i));
										input.add(obj);
									}
								}
							}
							for (int i = 0; i < filters_parameters.size(); i++) {
								for (int j = 0; j < filters_type.length; j++) {
									if (filters_parameters.getJsonObject(i).encodePrettily()
											.contains(filters_type[j])) {
										JsonObject obj = new JsonObject();
										obj.put("filterType", filters_type[j]);
										obj.put("filterParameters", filters_parameters.getValue(i));
										filter.add(obj);
									}
								}
							}
							for (int i = 0; i < outputs_parameters.size(); i++) {
								for (int j = 0; j < outputs_type.length; j++) {
									if (outputs_parameters.getJsonObject(i).encodePrettily()
											.contains(outputs_type[j])) {
										JsonObject obj = new JsonObject();
										obj.put("outputType", outputs_type[j]);
										obj.put("outputParameters", outputs_parameters.getValue(i));
										output.add(obj);
									}
								}
							}

							// Each section is a list of {type, parameters} pairs, which is the
							// same shape that checkConfigParam takes as input.
							JsonObject resultData = new JsonObject();
							resultData.put("input", input);
							resultData.put("filter", filter);
							resultData.put("output", output);

							JsonObject result = new JsonObject();
							result.put("statusCode", 200);// for Http status
							result.put("data", resultData);
							resultHandler.handle(Future.succeededFuture(result));
							conn.close();
						}
					} else {
						// Failed!
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,
								rs.cause().getMessage());
						conn.close();
					}
					conn.close();

				});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, res.cause().getMessage());

			}
		});
	}

	/**
	 * Flattens a request holding input, filter and output arrays of {xType, xParameters} items
	 * into one object per section: the type names joined by commas and the parameter objects
	 * collected in order. Example: input [{inputType:"a",…},{inputType:"b",…}] gives inputType
	 * "a,b" and an inputParameters array of two objects.
	 */
	private JsonObject checkConfigParam(JsonObject param) {

		JsonObject result;
		JsonObject inputObject = new JsonObject();
		JsonObject filterObject = new JsonObject();
		JsonObject outputObject = new JsonObject();
		String inputIndex = "";
		String filterIndex = "";
		String outputIndex = "";
		JsonArray inputArray = new JsonArray();
		JsonArray filterArray = new JsonArray();
		JsonArray outputArray = new JsonArray();

		// If a section is absent, getJsonArray returns null and the size() call in the loop below
		// throws NullPointerException, so all three arrays must be present, even if empty.
		JsonArray input = param.getJsonArray("input");
		JsonArray filter = param.getJsonArray("filter");
		JsonArray output = param.getJsonArray("output");

		// The comma is added only before the second and later names, so one item gives just its
		// name and an empty array gives "".
		for (int i = 0; i < input.size(); i++) {
			if (i == 0) {
				inputIndex = new StringBuffer().append(inputIndex).append(input.getJsonObject(i).getString("inputType"))
						.toString();
			} else {
				inputIndex = new StringBuffer().append(inputIndex).append(",")
						.append(input.getJsonObject(i).getString("inputType")).toString();
			}

			inputArray.add(input.getJsonObject(i).getJsonObject("inputParameters"));
		}
		for (int i = 0; i < filter.size(); i++) {
			if (i == 0) {
				filterIndex = new StringBuffer().append(filterIndex)
						.append(filter.getJsonObject(i).getString("filterType")).toString();
			} else {
				filterIndex = new StringBuffer().append(filterIndex).append(",")
						.append(filter.getJsonObject(i).getString("filterType")).toString();
			}

			filterArray.add(filter.getJsonObject(i).getJsonObject("filterParameters"));
		}
		for (int i = 0; i < output.size(); i++) {
			if (i == 0) {
				outputIndex = new StringBuffer().append(outputIndex)
						.append(output.getJsonObject(i).getString("outputType")).toString();
			} else {
				outputIndex = new StringBuffer().append(outputIndex).append(",")
						.append(output.getJsonObject(i).getString("outputType")).toString();
			}

			outputArray.add(output.getJsonObject(i).getJsonObject("outputParameters"));

		}

		// Type strings and parameter arrays keep the same order, so position n in the joined
		// string belongs to element n of the array.
		inputObject.put("inputType", inputIndex);
		inputObject.put("inputParameters", inputArray);

		filterObject.put("filterType", filterIndex);
		filterObject.put("filterParameters", filterArray);

		outputObject.put("outputType", outputIndex);
		outputObject.put("outputParameters", outputArray);

		result = new JsonObject();
		result.put("input", inputObject);
		result.put("filter", filterObject);
		result.put("output", outputObject);

		return result;
	}

	/**
	 * Uploads a newly rendered config file to the collector's host and then inserts its database
	 * row. The upload comes first, so a failed upload leaves no row, and a row that is later
	 * rejected (for example CONF_EXISTS) still leaves the uploaded file on the host.
	 */
	public void insertConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
		// collectorId arrives as a string. If it is missing, Optional.get throws
		// NoSuchElementException, and if it is not numeric, Integer.valueOf throws; both happen
		// before any connection is taken, and no reply is sent to the handler.
		int collectorId = Integer.valueOf(Optional.ofNullable(param.getString("collectorId")).get());

		// params holds the flattened form; it is used both for rendering the file and for the
		// stored type and parameter strings.
		JsonObject params = checkConfigParam(param);

		JsonObject inputs = Optional.ofNullable(params.getJsonObject("input")).get();
		JsonObject filter = Optional.ofNullable(params.getJsonObject("filter")).get();
		JsonObject outputs = Optional.ofNullable(params.getJsonObject("output")).get();

		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				// The collector row supplies the host name and the collector name; the collector
				// name becomes the remote file name.
				conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO_BY_ID, new JsonArray().add(collectorId),
						rsCollector -> {
							if (rsCollector.succeeded()) {
								List<JsonObject> resList = rsCollector.result().getRows();
								if (rsCollector.result().getRows().isEmpty()) {
									// replaying No Instance Found
									replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, " ");
									conn.close();
									return;
								}
								JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();
								try {
									// The row is mapped to Collector by ConverterUtil; if the
									// mapping throws, the catch below replies UNEXPECTED_ERROR.
									Collector collector = ConverterUtil.convertJsonObjectToObject(jsonObject,
											Collector.class);
									// Hosts are looked up by name, so the collector's hostName
									// must equal a stored host name exactly.
									conn.queryWithParams(SqlQueryString.GET_HOST_INFO,
											new JsonArray().add(collector.getHostName()), rsHost -> {
												if (rsHost.succeeded()) {
													if (rsHost.result().getRows().isEmpty()) {
														replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler, " ");
														conn.close();
														return;
													}
													List<JsonObject> resCollector = rsHost.result().getRows();
													JsonObject hostJson = Optional.ofNullable(resCollector.get(0))
															.get();
													HostInfo hostInfo = new HostInfo(hostJson);
													System.out.println(hostInfo);

													// The file holds only the key = value lines from all
													// parameter objects; the type names are not written
													// into it.
													String config = convertJsonToConf(params);

													// execution upload flume conf file
													try {
														InputStream is = new ByteArrayInputStream(config.getBytes());
														// The text is written to a temporary file first and
														// then renamed to "<collectorName>.conf" in the same
														// temp directory, so the uploaded file carries the
														// name the agent is started with.
														File uploadfile = File.createTempFile("P11", ".tmp");
														IOUtil.copyCompletely(is,
																new FileOutputStream(uploadfile));
														// Wrapping the name in new File(...).getName() keeps
														// only its last path component, so a collector name
														// with slashes cannot place the local file outside
														// the temp directory.
														File newfile = new File(uploadfile.getParent(),
																new File(collector.getCollectorName() + ".conf").getName());
														boolean isMoved = uploadfile.renameTo(newfile);
														System.out.println("is moved :" + isMoved);
														CommandSftp commandSftp = new CommandSftp();
														commandSftp.connect(hostInfo.getUserName(),
																hostInfo.getHostName(), hostInfo.getSshPort(),
																hostInfo.getPassword());
														// The remote directory is the host's flumeHome plus
														// "/conf", read from the host row rather than from
														// the FLUME_HOME_DIR property.
														commandSftp.upload(hostInfo.getFlumeHome() + "/conf",
																newfile);
														commandSftp.close();

														if (newfile.delete()) {
															System.out.println("succeed local-conf file delete");
														} else {
															System.out.println("failed local-conf file delete");
														}
													} catch (Exception e) {
														e.printStackTrace();
														replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler,
																e.getMessage());
														conn.close();
														return;
													}

													// The stored parameter columns are the
													// pretty-printed JSON arrays, which is the text
													// retrieveConfig parses back with new
													// JsonArray(...).
													ConfigInfo configInfo = new ConfigInfo(collectorId,
															collector.getCollectorName() + ".conf",
															inputs.getString("inputType"),
															inputs.getJsonArray("inputParameters").encodePrettily(),
															filter.getString("filterType"),
															filter.getJsonArray("filterParameters").encodePrettily(),
															outputs.getString("outputType"),
															outputs.getJsonArray("outputParameters").encodePrettily());

													// insertConfigToDb takes its own connection and
													// sends the final reply, so the connection here is
													// closed without waiting for it.
													insertConfigToDb(configInfo, resultHandler);

													conn.close();
												} else {
													// Failed!Collector Info
													replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED,
															resultHandler, rsHost.cause().getMessage());
													conn.close();
												}
											});

								} catch (Exception e) {
									e.printStackTrace();
									replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler,
											e.getMessage());
									conn.close();
								}
							} else {
								replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,
										rsCollector.cause().getMessage());
								conn.close();
							}
						});

			} else {
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());
			}
		});

	}

	/**
	 * Inserts one config row and replies with the updated count. A failure whose message contains
	 * "Duplicate entry" is reported as CONF_EXISTS; any other failure is reported as
	 * DB_QUERYING_FAILED.
	 */
	public void insertConfigToDb(ConfigInfo configInfo, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				// The eight parameters follow the column order that ADD_CONFIG expects: id, file
				// name, then type and parameters for input, filter and output.
				conn.updateWithParams(SqlQueryString.ADD_CONFIG, new JsonArray().add(configInfo.getCollectorId())
						.add(configInfo.getFileName()).add(configInfo.getInputType())
						.add(configInfo.getInputParameters()).add(configInfo.getFilterType())
						.add(configInfo.getFilterParameters()).add(configInfo.getOutputType())
						.add(configInfo.getOutputParameters()), rs -> {

							if (rs.succeeded()) {
								int rows = rs.result().getUpdated();

								JsonObject result = new JsonObject();
								JsonObject resultData = new JsonObject();
								resultData.put("count", rows);
								resultData.put("message", CollectorHttpStatus.CONF_INSERTED.getReasonPhrase());
								result.put("statusCode", 200);
								result.put("data", resultData);
								resultHandler.handle(Future.succeededFuture(result));
								conn.close();

							} else {
								logger.info(rs.cause().getMessage());
								// The duplicate case is recognised only from the text of the
								// driver's error message, so a driver that words it differently
								// falls through to DB_QUERYING_FAILED.
								if (rs.cause().getMessage().contains("Duplicate entry")) {
									rs.cause().printStackTrace();
									// Config Instance  Already Exists
									replyErrorMessage(CollectorHttpStatus.CONF_EXISTS, resultHandler, " ");
									conn.close();
								} else {
									rs.cause().printStackTrace();
									// Failed!
									replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,
											rs.cause().getMessage());
									conn.close();
								}
							}
							conn.close();
						});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());

			}
		});
	}

	/**
	 * Deletes the agent's config file on its host and then its database row. The host row is found
	 * through the collector id, the rm command runs before deleteConfigToDb, and deleteConfigToDb
	 * sends the reply.
	 */
	public void deleteConfig(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				// This row is passed straight to new HostInfo, so it must carry both the host
				// fields and the collector name used to build the file path.
				conn.queryWithParams(SqlQueryString.GET_HOST_INFO_BY_COLLECTOR_ID, new JsonArray().add(collectorId),
						rs -> {
							if (rs.succeeded()) {
								if (rs.result().getRows().isEmpty()) {
									// replaying No Instance Found
									replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, " ");
									conn.close();
									return;
								} else {
									List<JsonObject> resList = rs.result().getRows();
									JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();

									HostInfo hostInfo = new HostInfo(jsonObject);
									// An empty host name throws from inside the query callback, so
									// neither the rm command nor the database delete runs.
									if (hostInfo.getHostName().isEmpty()) {
										throw new IllegalArgumentException("인자에 해당하는 호스트 정보가 존재 하지 않습니다.");
									}
									// The name is passed through shellQuote before it is put into
									// the path, so spaces or shell symbols in a collector name
									// stay part of a single rm argument.
									String[] cmds = { CMD_RM,
											String.format(REMOTE_CONF_FILE, shellQuote(hostInfo.getCollectorName())) };
									CommandUtil.exec(cmds, hostInfo);

									// The database delete is started only after CommandUtil.exec
									// returns, so the remote removal is always attempted first.
									deleteConfigToDb(collectorId, resultHandler);
									conn.close();
								}

							} else {
								rs.cause().printStackTrace();
								// Failed!Collector Info
								replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,
										rs.cause().getMessage());
								conn.close();
							}
							conn.close();
						});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());

			}
		});
	}

	/**
	 * Deletes the config row by collector id and always replies success when the statement runs,
	 * even when no row matched; in that case count is 0.
	 */
	public void deleteConfigToDb(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {

		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				conn.updateWithParams(SqlQueryString.DELETE_CONFIG_INFO_BY_ID, new JsonArray().add(collectorId), rs -> {
					if (rs.succeeded()) {
						// Unlike deleteCollectorInstance, a zero count is not turned into
						// INSTANCE_NOT_EXISTS.
						int rows = rs.result().getUpdated();

						JsonObject result = new JsonObject();
						JsonObject resultData = new JsonObject();
						resultData.put("count", rows);
						resultData.put("message", CollectorHttpStatus.CONF_DELETED.getReasonPhrase());
						result.put("statusCode", 200);
						result.put("data", resultData);

						resultHandler.handle(Future.succeededFuture(result));
						conn.close();

					} else {
						rs.cause().printStackTrace();
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, rs.cause().getMessage());
						conn.close();
					}
					conn.close();
				});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());
			}
		});
	}

	/**
	 * Follows the same path as insertConfig (collector row, host row, render, temp file, SFTP
	 * upload, delete local copy) but ends in updateConfigJdbc instead of an insert. The same
	 * missing or non-numeric collectorId rule applies, and it is checked before any connection is
	 * taken.
	 */
	public void updateConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
		int collectorId = Integer.valueOf(Optional.ofNullable(param.getString("collectorId")).get());
		JsonObject params = checkConfigParam(param);
		JsonObject inputs = Optional.ofNullable(params.getJsonObject("input")).get();
		JsonObject filter = Optional.ofNullable(params.getJsonObject("filter")).get();
		JsonObject outputs = Optional.ofNullable(params.getJsonObject("output")).get();

		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO_BY_ID, new JsonArray().add(collectorId),
						rsCollector -> {
							if (rsCollector.succeeded()) {
								if (rsCollector.result().getRows().isEmpty()) {
									// replaying No Instance Found
									replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, " ");
									conn.close();
									return;
								}
								List<JsonObject> resList = rsCollector.result().getRows();
								JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();

								try {
									Collector collector = ConverterUtil.convertJsonObjectToObject(jsonObject,
											Collector.class);

									// The nested query reuses this connection, so the connection
									// must stay open until this callback has run.
									conn.queryWithParams(SqlQueryString.GET_HOST_INFO,
											new JsonArray().add(collector.getHostName()), rsHost -> {
												if (rsHost.succeeded()) {
													if (rsHost.result().getRows().isEmpty()) {
														replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler, " ");
														conn.close();
														return;
													}
													List<JsonObject> resCollector = rsHost.result().getRows();
													JsonObject collectorJson = Optional.ofNullable(resCollector.get(0))
															.get();

													try {
														// Here the host row is mapped through ConverterUtil,
														// so a mapping failure is caught below and replied
														// as UNEXPECTED_ERROR.
														HostInfo hostInfo = ConverterUtil
																.convertJsonObjectToObject(collectorJson,
																		HostInfo.class);

														String config = convertJsonToConf(params);
														System.out.println("Config file");
														System.out.println(config);

														InputStream is = new ByteArrayInputStream(config.getBytes());
														File uploadfile = File.createTempFile("P11", ".tmp");
														IOUtil.copyCompletely(is,
																new FileOutputStream(uploadfile));
														File newfile = new File(uploadfile.getParent(),
																new File(collector.getCollectorName() + ".conf").getName());
														uploadfile.renameTo(newfile);

														CommandSftp commandSftp = new CommandSftp();
														commandSftp
																.connect(hostInfo.getUserName(), hostInfo.getHostName(),
																		hostInfo.getSshPort(), hostInfo.getPassword());
														commandSftp.upload(hostInfo.getFlumeHome() + "/conf",
																newfile);
														logger.info("[Flume] flume config is uploaded ");
														commandSftp.close();

														if (newfile.delete()) {
															System.out.println("succeed local-conf file delete");
														} else {
															System.out.println("failed local-conf file delete");
														}

														// The file name is rebuilt from the current
														// collector name, but updateConfigJdbc does not
														// write the file name column, so only the type and
														// parameter columns change in the database.
														ConfigInfo configInfo = new ConfigInfo(collectorId,
																collector.getCollectorName() + ".conf",
																inputs.getString("inputType"),
																inputs.getJsonArray("inputParameters").encodePrettily(),
																filter.getString("filterType"),
																filter.getJsonArray("filterParameters")
																		.encodePrettily(),
																outputs.getString("outputType"),
																outputs.getJsonArray("outputParameters")
																		.encodePrettily());

														// config file 정보 DB 수정
														updateConfigJdbc(configInfo, resultHandler);
														conn.close();

													} catch (Exception e) {
														e.printStackTrace();
														replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR,
																resultHandler, e.getMessage());
														conn.close();
													}

												} else {
													// Failed!Collector Info
													replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED,
															resultHandler, rsHost.cause().getMessage());
													conn.close();
												}
												conn.close();
											});

								} catch (Exception e) {
									e.printStackTrace();
									// Failed!Rs Error
									replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler,
											e.getMessage());
								}
							} else {
								replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,
										rsCollector.cause().getMessage());
								conn.close();
							}
						});

			} else {
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());
			}
		});
	}

	/**
	 * Overwrites the three type and parameter pairs of the config row matching collectorId and
	 * replies with the updated count; 0 matched rows still counts as success.
	 */
	public void updateConfigJdbc(ConfigInfo configInfo, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				// The collector id comes last because it is the WHERE key after the six SET
				// values.
				conn.updateWithParams(SqlQueryString.UPDATE_CONFIG_INFO,
						new JsonArray().add(configInfo.getInputType()).add(configInfo.getInputParameters())
								.add(configInfo.getFilterType()).add(configInfo.getFilterParameters())
								.add(configInfo.getOutputType()).add(configInfo.getOutputParameters())
								.add(configInfo.getCollectorId()),

						update -> {
							if (update.succeeded()) {
								int rows = update.result().getUpdated();

								JsonObject result = new JsonObject();
								JsonObject resultData = new JsonObject();
								resultData.put("count", rows);
								resultData.put("message", CollectorHttpStatus.CONF_UPDATED.getReasonPhrase());
								result.put("statusCode", 200);
								result.put("data", resultData);
								resultHandler.handle(Future.succeededFuture(result));
								conn.close();

							} else {
								// Failed!
								replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,
										update.cause().getMessage());
								conn.close();
							}
							conn.close();
						});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());

			}
		});
	}

	/**
	 * Starts one agent on the named host. It resolves the host, then the joined collector and
	 * config row, refuses when the status is already STARTED, picks a free monitoring port,
	 * launches the agent in the background, reads the echoed PID and stores status STARTED with
	 * that pid. hostName and collectorName must be present, otherwise Optional.get throws before
	 * any connection is taken.
	 */
	public void startFlumeInstance(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
		String hostName = Optional.ofNullable(param.getString("hostName")).get();
		String collectorName = Optional.ofNullable(param.getString("collectorName")).get();
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				conn.queryWithParams(SqlQueryString.GET_HOST_INFO, new JsonArray().add(hostName), rsHost -> {
					if (rsHost.succeeded()) {

						List<JsonObject> resList = rsHost.result().getRows();
						System.out.println("RSHost : " + rsHost.result().getRows());
						if (resList.isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler, " ");
							conn.close();
							return;
						}
						JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();
						System.out.println("JSON value :  " + jsonObject.getString("hostName"));
						try {
							HostInfo hostInfo = ConverterUtil.convertJsonObjectToObject(jsonObject, HostInfo.class);
							System.out.println(hostInfo);
							if (jsonObject.getString("hostName").isEmpty()) {
								replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler, " ");
								conn.close();
								throw new IllegalArgumentException("인자에 해당하는 호스트 정보가 존재 하지 않습니다.");
							}
							// The parameter order is name, type, then host; the joined row has
							// both collector and config columns, which separateJson splits apart.
							conn.queryWithParams(SqlQueryString.GET_COLLECTOR_CONF_INFO,
									new JsonArray().add(collectorName).add(COLLECTOR_TYPE).add(hostName), rsCollector -> {

										if (rsCollector.succeeded()) {
											List<JsonObject> resCollector = rsCollector.result().getRows();
											JsonObject rsJson = new JsonObject();

											if (resCollector.isEmpty()) {
												replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler,
														" ");
												conn.close();
												return;
											} else {
												rsJson = Optional.ofNullable(resCollector.get(0)).get();
											}
											try {
												// separateJson copies only the keys that match a
												// field of Collector or ConfigInfo, so the joined
												// row must use those field names as its column
												// labels.
												CollectorInfo collectorInfo = separateJson(rsJson);
												Collector collector = collectorInfo.getCollector();

												if (collector.getCollectorName().isEmpty()) {
													replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS,
															resultHandler, " ");
													conn.close();
													return;
												}
												// Is Flume Started?
												if (collector.getStatus().equals("STARTED")) {
													replyErrorMessage(CollectorHttpStatus.ALREADY_STARTED, resultHandler,
															" ");
													conn.close();
													return;
												}
												ConfigInfo config = collectorInfo.getConfigInfo();
												List<String> cmds = new ArrayList<String>();
												ArrayList<String> logs = new ArrayList<>();

												// 01. Check Current Monitoring Port

												cmds.add(ShellCommand.ACTIVE_PORT_CHECK);
												// The output lines of the port check are what
												// checkActivePortNumber searches for ":<port> "
												// patterns.
												logs = CommandUtil
														.exec(cmds.toArray(new String[cmds.size()]), hostInfo);

												String monitorPortNumber = checkActivePortNumber(logs);

												// 02. Replace flume.start/flume-monitor.start:
												// conf,instance,port
												// Flume Instance Execution
												String cmd = ShellCommand.FLUME_START.replace("PATH",
														hostInfo.getFlumeHome())
														.replace("instance", shellQuote(collector.getCollectorName()))
														.replace("port_number", monitorPortNumber);
												// cmd is the FLUME_START template with every "PATH"
												// replaced by the host's flume home, every
												// "instance" by the quoted collector name and every
												// "port_number" by the chosen port; replace acts on
												// all occurrences, and the tokens are
												// case-sensitive.
												System.out.println(cmd);

												// nohup, the redirection to log.log with a trailing
												// & and "echo PID $!" make the agent keep running in
												// the background, while the last line prints the
												// background job's pid so it can be read from the
												// output.
												cmds.clear();
												cmds.add("nohup");
												cmds.add(cmd);
												cmds.add(" > log.log 2>&1 &");
												cmds.add("echo PID $!");

												// 03. Start Flume Instance
												logs.clear();
												logs = CommandUtil
														.exec(cmds.toArray(new String[cmds.size()]), hostInfo);

												// 04. Get Flume PID
												System.out.println("04. Get Flume PID");
												// Each output line containing "PID" has that text
												// removed and the rest parsed as an int, so with
												// several such lines the last one wins. A line that
												// is not a number after trimming throws and is
												// caught below as UNEXPECTED_ERROR. The pid and
												// STARTED are then stored by the int overload of
												// updateCollectorStatus, which sends the final
												// reply.
												for (String log : logs) {
													System.out.println("LOGS : " + log);
													if (log.contains("PID")) {
														collector.setPid(Integer.parseInt(log.replace("PID", "").trim()));
													}
												}

												// Update Collector STATUS, PID
												updateCollectorStatus(collector.getCollectorId(), collector.getPid(),
														resultHandler, CollectorHttpStatus.STARTED);
												conn.close();

											} catch (Exception e) {
												e.printStackTrace();
												replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler,
														e.getMessage());
												conn.close();
											}
										}
									});

						} catch (Exception e) {
							e.printStackTrace();
							conn.close();
						}
					}
				});

			}
		});

	}

	/**
	 * The monitor is always read on MONITOR_PORT, whatever port checkActivePortNumber chose when
	 * the collector was started. Failures go through replyErrorMessage, and success goes straight
	 * to resultHandler.
	 */
	public void retrieveCollectorMonitor(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
		// metrics from the agent's HTTP monitoring, on the port that startFlumeInstance gives the
		// first agent on a host
		CollectorMonitor.read(vertx, client, collectorId, collector -> Integer.parseInt(MONITOR_PORT), "/metrics",
				(status, message) -> replyErrorMessage(status, resultHandler, message), resultHandler);
	}

	/**
	 * Picks the lowest free port starting at MONITOR_PORT by looking for ":<port> " in the joined
	 * command output. Within 100 ports it walks the busy ports in ascending order and moves past
	 * each one that equals the current candidate.
	 */
	private String checkActivePortNumber(ArrayList<String> result) {
		String def = MONITOR_PORT;
		int defInt = Integer.parseInt(MONITOR_PORT);
		ArrayList<Integer> port = new ArrayList<>();
		// netstat lines show a listening port at the end of the local address, e.g. ":::34545 "
		String listening = String.join("\n", result);

		System.out.println(" result  :" + result);
		// Fast path: when the default port is not listed, it is returned unchanged.
		if (!listening.contains(":" + def + " ")) {
			System.out.println(" final is 34545  ");
			return def;
		} else {
			// The scan checks MONITOR_PORT up to MONITOR_PORT+99 in ascending order, so the list
			// of busy ports is sorted.
			for (int i = 0; i < 100; i++) {
				def = (defInt + i) + "";
				if (listening.contains(":" + def + " ")) {
					port.add(defInt + i);
				}
			}
			System.out.println("PORT : " + port);
			// Trace: busy ports 34545 and 34546 move the candidate from 34545 to 34546 and then to
			// 34547, which is returned. Busy ports 34545 and 34547 stop at 34546, because 34547 no
			// longer equals the candidate. If all 100 ports are busy, the result is 34645, just
			// outside the scanned range.
			for (int i = 0; i < port.size(); i++) {
				if (port.get(i).equals(defInt)) {
					defInt = port.get(i) + 1;
				}
			}
			return defInt + "";
		}
	}

	/**
	 * Stops a running agent by its stored pid. It kills any processes listed by the
	 * FLUME_CHILD_PROCESS check, then the pid itself, then records status "STOP". As in
	 * startFlumeInstance, hostName and collectorName must be present in param.
	 */
	public void stopFlumeInstance(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
		String hostName = Optional.ofNullable(param.getString("hostName")).get();
		String collectorName = Optional.ofNullable(param.getString("collectorName")).get();

		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				conn.queryWithParams(SqlQueryString.GET_HOST_INFO, new JsonArray().add(hostName), rsHost -> {
					if (rsHost.succeeded()) {
						List<JsonObject> resList = rsHost.result().getRows();
						if (resList.isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler, " ");
							conn.close();
							return;
						}

						JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();
						try {
							HostInfo hostInfo = ConverterUtil.convertJsonObjectToObject(jsonObject, HostInfo.class);
							// The empty host check throws after the error reply has been sent; the
							// outer catch only logs and closes, so the handler is answered exactly
							// once.
							if (jsonObject.getString("hostName").isEmpty()) {
								replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler, " ");
								conn.close();
								throw new IllegalArgumentException("인자에 해당하는 호스트 정보가 존재 하지 않습니다.");
							}
							// This uses GET_COLLECTOR_INFO rather than the joined config query,
							// because stopping only needs the collector's status and pid.
							conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO,
									new JsonArray().add(collectorName).add(COLLECTOR_TYPE).add(hostName),
									rsCollector -> {
										if (rsCollector.succeeded()) {
											List<JsonObject> resCollector = rsCollector.result().getRows();
											if (resCollector.isEmpty()) {
												replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, " ");
												conn.close();
												return;
											}
											JsonObject collectorJson = Optional.ofNullable(resCollector.get(0)).get();

											try {
												Collector collector = ConverterUtil.convertJsonObjectToObject(
														collectorJson, Collector.class);
												if (collector.getCollectorName().isEmpty()) {
													replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS,
															resultHandler, " ");
													conn.close();
													throw new IllegalArgumentException(
															"인자에 해당하는 CollectorService 정보가 존재 하지 않습니다.");
												}
												// Is Flume already stopped?
												if (collector.getStatus().equals("STOP")) {
													replyErrorMessage(CollectorHttpStatus.ALREADY_STOPPED, resultHandler,
															" ");
													conn.close();
													logger.info("flume Instanace Already Stopped ");
													throw new IllegalStateException("CollectorService 가 실행중이지 않습니다.");
												}

												// Stop Collector Service
												String pid = Integer.toString(collector.getPid());

												// "REP" in the template is replaced by the stored
												// parent pid; each output line is then treated as a
												// child pid to kill.
												String processCheck = ShellCommand.FLUME_CHILD_PROCESS.replace("REP",
														pid);
												ArrayList<String> logs = new ArrayList<>();
												List<String> cmds = new ArrayList<String>();
												cmds.add(processCheck);
												logs = CommandUtil
														.exec(cmds.toArray(new String[cmds.size()]), hostInfo);
												logs.forEach(entry -> {
													System.out.println("Entry : " + entry);
												});
												String killCmd = "kill -9";

												// With no child lines only the stored pid is killed;
												// otherwise each child is killed first and the
												// parent last. kill -9 is sent without checking the
												// result.
												if (logs.isEmpty()) {
													cmds.clear();
													cmds.add(killCmd);
													cmds.add(pid);
													CommandUtil.exec(cmds.toArray(new String[cmds.size()]), hostInfo);
												} else {
													// cmds is reused for each child: it is cleared and
													// refilled before every exec, so each call sends
													// exactly "kill -9 <pid>".
													logs.forEach(entry -> {
														cmds.clear();
														cmds.add(killCmd);
														cmds.add(entry);
														CommandUtil.exec(cmds.toArray(new String[cmds.size()]),
																hostInfo);
													});

													// kill parent
													cmds.clear();
													cmds.add(killCmd);
													cmds.add(pid);
													CommandUtil.exec(cmds.toArray(new String[cmds.size()]), hostInfo);
												}

												// The status is set to "STOP" even if a kill command
												// did not take effect, since the exec output is not
												// checked.
												updateCollectorStatus(collector.getCollectorId(),
														"STOP", resultHandler, CollectorHttpStatus.STOPPED);

												conn.close();

											} catch (Exception e) {
												e.printStackTrace();
												conn.close();
											}
										}
									});

						} catch (Exception e) {
							e.printStackTrace();
							conn.close();
						}
					}
				});

			}
		});

	}

	/**
	 * Reports whether a collector's process is alive. A stored status of "STOP" replies 200 with
	 * the ALREADY_STOPPED message instead of an error. For an EXEC input the first child of the
	 * stored pid and the pid itself are both checked; for other inputs only the pid is checked.
	 */
	public void statusHealthCheck(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
		System.out.println("start health check");

		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();

				conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO_CONF_BY_ID, new JsonArray().add(collectorId),
						rsCollector -> {
							if (rsCollector.succeeded()) {
								if (rsCollector.result().getRows().isEmpty()) {
									// replaying No Instance Found
									replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, " ");
									conn.close();
									return;
								}

								List<JsonObject> resList = rsCollector.result().getRows();
								JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();
								// remove unused data
								String inputType = (String) jsonObject.remove("inputType");
								// inputType is held in a local variable to choose the check below,
								// and both config keys are taken out of the joined row so that
								// only the collector's columns are mapped to Collector.
								jsonObject.remove("inputParameters");

								try {
									Collector collector = ConverterUtil.convertJsonObjectToObject(jsonObject,
											Collector.class);

									conn.queryWithParams(SqlQueryString.GET_HOST_INFO,
											new JsonArray().add(collector.getHostName()), rsHost -> {
												if (rsHost.succeeded()) {
													if (rsHost.result().getRows().isEmpty()) {
														replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler, " ");
														conn.close();
														return;
													}
													List<JsonObject> resCollector = rsHost.result().getRows();
													JsonObject hostJson = Optional.ofNullable(resCollector.get(0))
															.get();

													HostInfo hostInfo = new HostInfo(hostJson);
													// This check only reads the stored status; no
													// command is run on the host for a stopped
													// collector.
													if (collector.getStatus().equals("STOP")) {
														JsonObject result = new JsonObject();
														JsonObject resultData = new JsonObject();
														resultData.put("message",
																CollectorHttpStatus.ALREADY_STOPPED.getReasonPhrase());
														result.put("statusCode", 200);
														result.put("data", resultData);
														resultHandler.handle(Future.succeededFuture(result));
														conn.close();

													} else {
														ArrayList<String> resultStrings = new ArrayList<>();
														String pid = Integer.toString(collector.getPid());
														List<String> cmds = new ArrayList<String>();
														String checkCmd = ShellCommand.PROCESS_CHECK;

														// The input type is compared without regard to case,
														// so "exec" and "EXEC" both take the child-process
														// path.
														if (inputType.toUpperCase().equals("EXEC")) {
															String processCheck = ShellCommand.FLUME_CHILD_PROCESS
																	.replace("REP", pid);

															cmds.add(processCheck);
															resultStrings = CommandUtil
																	.exec(cmds.toArray(new String[cmds.size()]), hostInfo);

															// No child listed under the stored pid is reported
															// as STATUS_STOP, an error reply, not as unhealthy.
															if (resultStrings.isEmpty()) {
																replyErrorMessage(CollectorHttpStatus.STATUS_STOP,
																		resultHandler, " ");
																conn.close();
															}

															else {

																// Only the first listed child is checked, even if
																// the check returned several.
																String childPid = resultStrings.get(0);
																ArrayList<String> child = new ArrayList<>();
																ArrayList<String> parent = new ArrayList<>();

																cmds.clear();
																cmds.add(checkCmd);
																cmds.add(childPid);
																child = CommandUtil.exec(
																		cmds.toArray(new String[cmds.size()]), hostInfo);

																cmds.clear();
																cmds.add(checkCmd);
																cmds.add(pid);
																parent = CommandUtil.exec(
																		cmds.toArray(new String[cmds.size()]), hostInfo);

																// Exactly one output line from PROCESS_CHECK, for
																// either the child or the parent, counts as
																// unhealthy; any other line count for both counts as
																// healthy.
																if (child.size() == 1 || parent.size() == 1) {
																	replyErrorMessage(CollectorHttpStatus.STATUS_UNHEALTHY,
																			resultHandler, " ");
																	conn.close();
																} else {
																	JsonObject result = new JsonObject();
																	JsonObject resultData = new JsonObject();
																	resultData.put("message",
																			CollectorHttpStatus.STATUS_HEALTHY
																					.getReasonPhrase());
																	result.put("statusCode", 200);
																	result.put("data", resultData);
																	resultHandler
																			.handle(Future.succeededFuture(result));
																	conn.close();
																}
															}
														} else { 
															// cmds is still empty on this path; clearing it
															// keeps the command to just PROCESS_CHECK and the
															// pid.
															cmds.clear();
															cmds.add(checkCmd);
															cmds.add(pid);
															resultStrings = CommandUtil.exec(
																	cmds.toArray(new String[cmds.size()]), hostInfo);
															// The same one-line rule applies to the parent
															// alone: one line means unhealthy, any other count
															// means healthy.
															if (resultStrings.size() == 1) {
																replyErrorMessage(CollectorHttpStatus.STATUS_UNHEALTHY,
																		resultHandler, " ");
																conn.close();
															} else {
																JsonObject result = new JsonObject();
																JsonObject resultData = new JsonObject();
																resultData.put("message",
																		CollectorHttpStatus.STATUS_HEALTHY
																				.getReasonPhrase());
																result.put("statusCode", 200);
																result.put("data", resultData);
																resultHandler.handle(Future.succeededFuture(result));
																conn.close();
															}
														}
													}
												}
											});

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

			}
		});
	}

	/**
	 * Stores a status constant together with a pid; startFlumeInstance calls this with STARTED and
	 * the parsed pid, and status also supplies the reply message.
	 */
	public void updateCollectorStatus(int collectorId, int pid, Handler<AsyncResult<JsonObject>> resultHandler,
			CollectorHttpStatus status) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				// The parameter order is status, pid, then collector id, with the id as the WHERE
				// key.
				conn.updateWithParams(SqlQueryString.UPDATE_COLLECTOR_STATUS_PID,
						new JsonArray().add(status).add(pid).add(collectorId), update -> {
							if (update.succeeded()) {
								JsonObject result = new JsonObject();
								JsonObject resultData = new JsonObject();
								resultData.put("message", status.getReasonPhrase());
								result.put("statusCode", 200);
								result.put("data", resultData);
								resultHandler.handle(Future.succeededFuture(result));
								conn.close();
							} else {
								// Failed!
								update.cause().printStackTrace();
								// A failed update is reported with the DB_CONNECTION_FAILED code,
								// the same as a failed connection, not as DB_QUERYING_FAILED.
								replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler,
										update.cause().getMessage());
								conn.close();
							}
							conn.close();
						});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());

			}
		});
	}

	/**
	 * Writes a plain status string, for example "STOP" from stopFlumeInstance, leaving the pid
	 * column as it is; the status argument only decides the reply message.
	 */
	public void updateCollectorStatus(int collectorId, String operation, Handler<AsyncResult<JsonObject>> resultHandler,
			CollectorHttpStatus status) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				// The parameter order is the status text, then the collector id.
				conn.updateWithParams(SqlQueryString.UPDATE_COLLECTOR_STATUS,
						new JsonArray().add(operation).add(collectorId), update -> {
							if (update.succeeded()) {

								JsonObject result = new JsonObject();
								JsonObject resultData = new JsonObject();
								resultData.put("message", status.getReasonPhrase());
								result.put("statusCode", 200);
								result.put("data", resultData);
								resultHandler.handle(Future.succeededFuture(result));
								conn.close();
							} else {
								// Failed!
								update.cause().printStackTrace();
								replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler,
										update.cause().getMessage());
								conn.close();
							}
							conn.close();
						});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());

			}
		});
	}

	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen), so the shell sees the whole value as one literal word. Example: O'Neil
	 * becomes 'O'\''Neil'. A null value throws NullPointerException.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Renders the agent properties text from the flattened params. Every key of every parameter
	 * object becomes one "key = value" line: inputs first, then filters, then outputs, each in the
	 * object's own key order.
	 */
	private String convertJsonToConf(JsonObject param) {
		JsonObject inputs = Optional.ofNullable(param.getJsonObject("input")).get();
		JsonObject filter = Optional.ofNullable(param.getJsonObject("filter")).get();
		JsonObject outputs = Optional.ofNullable(param.getJsonObject("output")).get();

		ArrayList<String> result = new ArrayList<>();

		// The type strings are skipped; only the parameter keys become properties, so each key
		// must already be a full property name.
		for (int i = 0; i < inputs.getJsonArray("inputParameters").size(); i++) {
			inputs.getJsonArray("inputParameters").getJsonObject(i).forEach(entry -> {
				String key = entry.getKey();
				String value = String.valueOf(entry.getValue());
				result.add(key + " = " + value);
			});
		}

		for (int i = 0; i < filter.getJsonArray("filterParameters").size(); i++) {
			filter.getJsonArray("filterParameters").getJsonObject(i).forEach(entry -> {
				String key = entry.getKey();
				String value = String.valueOf(entry.getValue());
				result.add(key + " = " + value);
			});
		}

		for (int i = 0; i < outputs.getJsonArray("outputParameters").size(); i++) {
			outputs.getJsonArray("outputParameters").getJsonObject(i).forEach(entry -> {
				String key = entry.getKey();
				String value = String.valueOf(entry.getValue());
				result.add(key + " = " + value);
			});
		}

		// Lines are joined with "\n" and no newline follows the last one; with no parameters at
		// all the result is an empty string.
		return result.stream().collect(Collectors.joining("\n"));
	}

	/**
	 * Splits one joined query row into a Collector and a ConfigInfo by matching row keys against
	 * the declared field names of each class. A key is copied into every class that has a field
	 * with exactly that name, and keys matching neither are dropped.
	 */
	private CollectorInfo separateJson(JsonObject rsJson) {

		CollectorInfo ci = new CollectorInfo();
		ArrayList<String> listCollector = new ArrayList<>();
		ArrayList<String> listConfig = new ArrayList<>();
		// getDeclaredFields lists the fields of that class itself only, not inherited ones, so a
		// column meant for an inherited field is not copied.
		Field[] fieldsOfCollector = Collector.class.getDeclaredFields();
		Field[] fieldsOfConfig = ConfigInfo.class.getDeclaredFields();

		for (Field field : fieldsOfCollector) {
			listCollector.add(field.getName());
		}
		for (Field field : fieldsOfConfig) {
			listConfig.add(field.getName());
		}

		JsonObject collector = new JsonObject();
		JsonObject config = new JsonObject();

		// Matching is exact and case-sensitive, so a column named collector_name would not fill a
		// collectorName field.
		rsJson.forEach(item -> {
			for (String name : listCollector) {
				if (item.getKey().equals(name)) {
					collector.put(item.getKey(), item.getValue());
				}
			}
		});

		rsJson.forEach(item -> {
			for (String name : listConfig) {
				if (item.getKey().equals(name)) {
					config.put(item.getKey(), item.getValue());
				}
			}
		});

		// Each part is then built through its JsonObject constructor, so any field with no
		// matching column is left to that constructor's default handling.
		ci.setCollector(new Collector(collector));
		ci.setConfigInfo(new ConfigInfo(config));

		return ci;
	}

	/**
	 * Sends a failed result carrying a JSON body with the status code, message and the given
	 * exception text. The code is read from status.value(): a three-digit value such as 404 is
	 * parsed and used as the failure code, while a five-character value goes under subErrorCode
	 * and the failure code is always 500.
	 */
	public void replyErrorMessage(CollectorHttpStatus status, Handler<AsyncResult<JsonObject>> resultHandler,
			String exceptionMessage) {
		JsonObject fail = new JsonObject();
		// Only the length of the value decides the branch, so a value that is neither five
		// characters long nor a parsable integer makes parseInt throw below.
		if (status.value().length() == 5) {
			fail.put("subErrorCode", status.value());
			fail.put("message", status.getReasonPhrase());
			fail.put("exceptionMessage", exceptionMessage);
			resultHandler.handle(ServiceException.fail(500, status.getReasonPhrase(), fail));
		} else {
			fail.put("statusCode", status.value());// for Http status
			fail.put("message", status.getReasonPhrase());
			fail.put("exceptionMessage", exceptionMessage);
			// parseInt throws NumberFormatException when the value is not numeric, and in that
			// case the handler is never called.
			resultHandler.handle(ServiceException.fail(Integer.parseInt(status.value()), status.getReasonPhrase(), fail));
		}
	}

}
