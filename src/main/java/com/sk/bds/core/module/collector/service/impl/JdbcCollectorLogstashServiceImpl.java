/*
 * Manages collectors of one type that are recorded in a database, and the pipeline config that
 * each one runs on a remote host. Every public method takes its own connection from the JDBC
 * client, chains asynchronous queries in nested callbacks, and answers through the caller's
 * resultHandler. A success reply is a {statusCode: 200, data} object; a failure is a
 * ServiceException built by replyErrorMessage. Lifecycle and config operations first resolve a
 * collector row and its host row, act on the host through CommandUtil commands or an SFTP upload,
 * and then hand off to a second method that writes the database and sends the reply. Remote
 * command and path settings come from a properties file loaded once into a static field shared by
 * all instances.
 */
package com.sk.bds.core.module.collector.service.impl;

import com.sk.bds.core.module.collector.model.Collector;
import com.sk.bds.core.module.collector.model.ConfigInfo;
import com.sk.bds.core.module.collector.model.HostInfo;
import com.sk.bds.core.module.collector.utils.CollectorHttpStatus;
import com.sk.bds.core.module.collector.utils.CommandSftp;
import com.sk.bds.core.module.collector.utils.CommandUtil;
import com.sk.bds.core.module.collector.utils.ConverterUtil;
import com.sk.bds.core.module.collector.utils.SqlQueryString;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpClientResponse;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.jdbc.JDBCClient;
import io.vertx.ext.sql.ResultSet;
import io.vertx.ext.sql.SQLConnection;
import io.vertx.ext.sql.UpdateResult;
import io.vertx.serviceproxy.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.xmlbeans.impl.common.IOUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are built only from within this package, one per collector type; in the shown code the
 * type string is the only behaviour that differs between instances.
 */
public class JdbcCollectorLogstashServiceImpl{

    private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Used to create the HTTP client in statusHealthCheck and passed to CollectorMonitor.read; the
	 * JDBC client is built from it as well.
	 */
	private Vertx vertx;
	private JsonObject moduleConfig;

    /**
     * This instance owns the pool. Every operation opens a fresh connection with getConnection and
     * closes it in each reply branch. The follow-up helpers open a second connection of their own
     * rather than reusing the caller's.
     */
    protected final JDBCClient client;
	/**
	 * Loaded once at class initialisation from config-collector.properties and shared by all
	 * instances. If loading fails, only the stack trace is printed and the field stays null, so
	 * the first props.getString call in any command or upload path throws a NullPointerException.
	 * The keys read are logstash.cmd, logstash.cmd.bin, logstash.conf.path and logstash.conf.file.
	 */
	protected static Configuration props;
	static {
		try {
			props = new PropertiesConfiguration("config-collector.properties");
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Program name that deleteConfig passes to CommandUtil.exec to remove the remote config file.
	 */
	private final String CMD_RM = "rm";
	/**
	 * Bound into every type-filtered query: the collector lookup by name and host, and both
	 * listing queries. Instances built with different types therefore see different collector
	 * rows.
	 */
	private final String COLLECTOR_TYPE;

	/**
	 * createNonShared gives this object a pool that other clients built from the same config do
	 * not reuse.
	 */
	JdbcCollectorLogstashServiceImpl(Vertx vertx, JsonObject config, String type) {
	    this.vertx = vertx;
        this.moduleConfig = config;
        this.client = JDBCClient.createNonShared(vertx, config);
        this.COLLECTOR_TYPE = type;
    }

	public void startLogstashInstance(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
		// Both names are required. A missing key makes Optional.get throw NoSuchElementException
		// here, synchronously, before any connection is taken and without calling resultHandler.
		String hostName = Optional.ofNullable(param.getString("hostName")).get();
		String collectorName = Optional.ofNullable(param.getString("collectorName")).get();

        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				// The host is looked up first because its row supplies the connection details that
				// CommandUtil.exec needs later. An empty result and a row with an empty host name
				// both reply HOST_NOT_EXISTS.
				conn.queryWithParams(SqlQueryString.GET_HOST_INFO, new JsonArray().add(hostName), rsHost -> {
					if (rsHost.succeeded()) {
						if (rsHost.result().getRows().isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler," ");
							conn.close();
							return;
						}
						List<JsonObject> resList = rsHost.result().getRows();
						JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();
						HostInfo hostInfo = new HostInfo(jsonObject);
						if (hostInfo.getHostName().isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler," ");
							conn.close();
							return;
						}
						// The lookup binds name, this instance's type and the host name, in that
						// order. A collector registered under another host or type is therefore
						// reported as INSTANCE_NOT_EXISTS.
						conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO, new JsonArray().add(collectorName).add(COLLECTOR_TYPE).add(hostName), rsCollector -> {
							if (rsCollector.succeeded()) {
								if (rsCollector.result().getRows().isEmpty()) {
									replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler," ");
									conn.close();
									return;
								}
								List<JsonObject> resCollector = rsCollector.result().getRows();
								JsonObject collectorJson = Optional.ofNullable(resCollector.get(0)).get();
								Collector collector = new Collector(collectorJson);
								if (collector.getCollectorName().isEmpty()) {
									replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler," ");
									conn.close();
									return;
								}
								// Compares against the strings that updateCollectorStatus writes:
								// "STARTED" here, "STOP" in stopLogstashInstance. Any other stored
								// value lets the start go ahead.
								if (collector.getStatus().equals("STARTED")) {
									replyErrorMessage(CollectorHttpStatus.ALREADY_STARTED, resultHandler," ");
									conn.close();
									return;
								}
								// The command is the logstash.cmd property followed by flags. For
								// a collector named c1 on port 9600 it becomes [<logstash.cmd>,
								// -n, c1, -p, 9600, start].
								String[] cmds = {props.getString("logstash.cmd"), "-n", collector.getCollectorName(), "-p", String.valueOf(collector.getPort()), "start"};
								// The output list that exec returns is not inspected, so the row
								// is marked STARTED whatever the remote command printed.
								CommandUtil.exec(cmds, hostInfo);
								// The caller's reply comes from updateCollectorStatus on its own
								// connection; this connection is closed straight after the
								// hand-off.
								updateCollectorStatus(collector.getCollectorId(), "STARTED", CollectorHttpStatus.STARTED, resultHandler);
								conn.close();
							} else {
								replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,rsCollector.cause().getMessage());
								conn.close();
							}
							conn.close();
						});
					} else {
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,rsHost.cause().getMessage());
						conn.close();
					}
				});
			} else {
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler,res.cause().getMessage());
			}
		});
	}

	/**
	 * Follows the same lookups and error codes as startLogstashInstance, but with the opposite
	 * status check and a stop command.
	 */
	public void stopLogstashInstance(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
		String hostName = Optional.ofNullable(param.getString("hostName")).get();
		String collectorName = Optional.ofNullable(param.getString("collectorName")).get();
		logger.debug("Logstash - stop()");
        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				conn.queryWithParams(SqlQueryString.GET_HOST_INFO, new JsonArray().add(hostName), rsHost -> {
					if (rsHost.succeeded()) {
						if (rsHost.result().getRows().isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler," ");
							conn.close();
							return;
						}
						List<JsonObject> resList = rsHost.result().getRows();
						JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();
						HostInfo hostInfo = new HostInfo(jsonObject);
						if (hostInfo.getHostName().isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler," ");
							conn.close();
							return;
						}
						conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO, new JsonArray().add(collectorName).add(COLLECTOR_TYPE).add(hostName), rsCollector -> {
							if (rsCollector.succeeded()) {
								if (rsCollector.result().getRows().isEmpty()) {
									replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler," ");
									conn.close();
									return;
								}
								List<JsonObject> resCollector = rsCollector.result().getRows();
								JsonObject collectorJson = Optional.ofNullable(resCollector.get(0)).get();
								Collector collector = new Collector(collectorJson);
								if (collector.getCollectorName().isEmpty()) {
									replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler," ");
									conn.close();
									return;
								}
								// Compares with "STOP", the exact value this method writes below,
								// so a second stop replies ALREADY_STOPPED without running any
								// command.
								if (collector.getStatus().equals("STOP")) {
									replyErrorMessage(CollectorHttpStatus.ALREADY_STOPPED, resultHandler," ");
									conn.close();
									return;
								}
								// Unlike start, the name is passed positionally with no -n or -p
								// flag: for c1 the command is [<logstash.cmd>, c1, stop].
								String[] cmds = {props.getString("logstash.cmd"), collector.getCollectorName(), "stop"};
								CommandUtil.exec(cmds, hostInfo);
								// Writes "STOP", the value that the early return above and
								// statusHealthCheck both test for.
								updateCollectorStatus(collector.getCollectorId(), "STOP", CollectorHttpStatus.STOPPED, resultHandler);
								conn.close();
							} else {
                                replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,rsCollector.cause().getMessage());
								conn.close();
							}
							conn.close();
						});
					} else {
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, rsHost.cause().getMessage());
						conn.close();
					}
				});
			} else {
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());
			}
		});
	}

	/**
	 * Writes the status string for one collector id and replies success with the given status's
	 * reason phrase as the message. The updated-row count is never read, so an unknown id still
	 * gets a 200 reply.
	 */
	public void updateCollectorStatus(int collectorId, String operation, CollectorHttpStatus status, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				// Bound with the status first and the id second; the statement's placeholders must
				// follow this order.
				conn.updateWithParams(SqlQueryString.UPDATE_COLLECTOR_STATUS, new JsonArray().add(operation).add(collectorId), update -> {
					if (update.succeeded()) {
						JsonObject result = new JsonObject();
						JsonObject resultData = new JsonObject();
						resultData.put("message", status.getReasonPhrase());
						result.put("statusCode", 200);
						result.put("data", resultData);
						resultHandler.handle(Future.succeededFuture(result));
						conn.close();
					} else {
						update.cause().printStackTrace();
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, update.cause().getMessage());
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
	 * Inserts a collector row and replies with the new row's id, which a second query on the same
	 * connection reads back.
	 */
	public void insertCollector(Collector collector, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				// Bound in the order name, type, host, port. A null port is stored as 0 through
				// Optional.orElse.
				conn.updateWithParams(SqlQueryString.ADD_COLLECTOR, new JsonArray().add(collector.getCollectorName()).add(collector.getCollectorType()).add(collector.getHostName()).add(Optional.ofNullable(collector.getPort()).orElse(0)), update -> {
					if (update.succeeded()) {
						int rows = update.result().getUpdated();
						if (rows > 0) {
							// Runs on the same connection as the insert because LAST_INSERT_ID()
							// is tracked per database session. A different pooled connection would
							// not see the id generated by this insert.
							conn.query(SqlQueryString.GET_LAST_INSERT_ID, rs -> {
								if (rs.failed()) {
									replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, rs.cause().getMessage());
									conn.close();
									return;
								}
								// The result column is named after the expression itself, so the
								// key is the literal text LAST_INSERT_ID(), parentheses included.
								int id = rs.result().getRows().get(0).getInteger("LAST_INSERT_ID()");
								JsonObject result = new JsonObject();
								JsonObject resultData = new JsonObject();
								resultData.put("id", id);
								resultData.put("message", CollectorHttpStatus.INSERTED.getReasonPhrase());
								result.put("statusCode", 200);
								result.put("data", resultData);
								resultHandler.handle(Future.succeededFuture(result));
								conn.close();
							});
						}
					} else {
                        replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, update.cause().getMessage());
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
	 * Deletes one collector row by id. The reply's count is the number of rows that the delete
	 * removed.
	 */
	public void deleteCollectorInstance(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				conn.updateWithParams(SqlQueryString.DELETE_COLLECTOR, new JsonArray().add(collectorId), update -> {
					if (update.succeeded()) {
						int rows = update.result().getUpdated();
						// Zero affected rows is reported as INSTANCE_NOT_EXISTS rather than as
						// success, so deleting the same id twice fails the second time.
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
							replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler," ");
							conn.close();
						}
					} else {
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, update.cause().getMessage());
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
	 * Binds only the name, the host name and the id, so no other column is set by this call. Zero
	 * affected rows replies INSTANCE_NOT_EXISTS, as in deleteCollectorInstance.
	 */
	public void updateCollectorInstance(Collector collector, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				System.out.println("inside " + collector);
				conn.updateWithParams(SqlQueryString.UPDATE_COLLECTOR, new JsonArray().add(collector.getCollectorName()).add(collector.getHostName()).add(collector.getCollectorId()), update -> {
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
							replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler," ");
							conn.close();
						}
					} else {
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, update.cause().getMessage());
						conn.close();
					}
				});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());
			}
		});
	}

	public void retrieveCollector(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO_BY_ID, new JsonArray().add(collectorId), rs -> {
					if (rs.succeeded()) {
						int rows = rs.result().getRows().size();
						if (rows > 0) {
							JsonObject result = new JsonObject();
							result.put("statusCode", 200);
							// data is the query's whole row list, so the caller receives an array
							// rather than the single wrapped object that most other replies carry.
							result.put("data", rs.result().getRows());
							resultHandler.handle(Future.succeededFuture(result));
							conn.close();
						} else {
							replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler," ");
							conn.close();
						}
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
	 * Lists collectors of this instance's type, narrowed to one client id when one is given.
	 */
	public void retrieveCollectors(String clientId, Handler<AsyncResult<JsonObject>> resultHandler) {
		System.out.println("clientId  is : "+ clientId);
		// Only null selects the unfiltered listing. Any non-null value, even an empty string, goes
		// to the per-client query.
		if (clientId == null) {
            client.getConnection(res -> {
				if (res.succeeded()) {
					SQLConnection conn = res.result();
					conn.queryWithParams(SqlQueryString.GET_COLLECTOR_BY_TYPE, new JsonArray().add(COLLECTOR_TYPE), rs -> {
						if (rs.succeeded()) {
							JsonObject result = new JsonObject();
							result.put("data", rs.result().getRows());
							result.put("statusCode", 200);
							resultHandler.handle(Future.succeededFuture(result));
							conn.close();
						} else {
							// An empty result is still a 200 with an empty data array. Only a
							// failed query lands here, and it is reported as INSTANCE_NOT_EXISTS
							// with an empty exception message rather than as DB_QUERYING_FAILED.
							replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, "" );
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
					conn.queryWithParams(SqlQueryString.GET_COLLECTOR_BY_TYPE_BY_CLIENT, new JsonArray().add(COLLECTOR_TYPE).add(clientId), rs -> {
						if (rs.succeeded()) {
							JsonObject result = new JsonObject();
							result.put("data", rs.result().getRows());
							result.put("statusCode", 200);
							resultHandler.handle(Future.succeededFuture(result));
							conn.close();
						} else {
							replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler, "" );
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
	 * Tests a proposed input/output config on the collector's host. It renders the config with
	 * convertJsonToRuby, uploads it as valid_<name>.conf into logstash.conf.path, and runs the
	 * logstash.cmd.bin binary on it with -t. Nothing is written to the database.
	 */
	public void validateConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
		// collectorId arrives as a string. A missing key throws NoSuchElementException and a
		// non-numeric value throws NumberFormatException, both before any connection is opened.
		int collectorId = Integer.valueOf(Optional.ofNullable(param.getString("collectorId")).get());

        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO_BY_ID, new JsonArray().add(collectorId), rsCollector -> {
					if (rsCollector.succeeded()) {
						if (rsCollector.result().getRows().isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler," ");
							conn.close();
							return;
						}
						List<JsonObject> resList = rsCollector.result().getRows();
						JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();
						try {
							Collector collector = new Collector(jsonObject);
							// The host is found through the host name stored on the collector row,
							// not through any name in the request.
							conn.queryWithParams(SqlQueryString.GET_HOST_INFO, new JsonArray().add(collector.getHostName()), rsHost -> {
								if (rsHost.succeeded()) {
									if (rsHost.result().getRows().isEmpty()) {
										replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler," ");
										conn.close();
										return;
									}
									List<JsonObject> resHost = rsHost.result().getRows();
									JsonObject hostJson = Optional.ofNullable(resHost.get(0)).get();
									HostInfo hostInfo = new HostInfo(hostJson);

									// This check has to come before convertJsonToRuby. That method
									// calls Optional.get on both keys, and without the check it
									// would throw inside this callback instead of replying
									// CONF_VALIDATE_FAILED.
									if (!param.containsKey("input") || !param.containsKey("output")) {
										replyErrorMessage(CollectorHttpStatus.CONF_VALIDATE_FAILED, resultHandler, " ");
										conn.close();
										return;
									}
									String config = convertJsonToRuby(param);
									try {
										InputStream is = new ByteArrayInputStream(config.getBytes());
										// The temp file only holds the rendered bytes; it is then
										// renamed so that its local name is valid_<name>.conf.
										File uploadfile = File.createTempFile("P15", ".tmp");
										IOUtil.copyCompletely(is, new FileOutputStream(uploadfile));
										// new File(...).getName() keeps only the last path segment
										// of the built name, so the renamed file always stays in
										// the temp file's directory.
										File newfile = new File(uploadfile.getParent(), new File("valid_" + collector.getCollectorName() + ".conf").getName());
										uploadfile.renameTo(newfile);

										// Opens one SFTP session per call with the host row's
										// user, host name, SSH port and password. Any failure here
										// or in the file steps above replies UNEXPECTED_ERROR and
										// returns before the test run.
										CommandSftp commandSftp = new CommandSftp();
										commandSftp.connect(hostInfo.getUserName(), hostInfo.getHostName(), hostInfo.getSshPort(), hostInfo.getPassword());
										commandSftp.upload(props.getString("logstash.conf.path"), newfile);
										commandSftp.close();

										// Removing the local copy only logs the outcome; a failed
										// delete does not change the reply.
										if (newfile.delete()) {
											System.out.println("succeed local-conf file delete");
										} else {
											System.out.println("failed local-conf file delete");
										}
									} catch (Exception e) {
										e.printStackTrace();
										replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler, e.getMessage());
										conn.close();
										return;
									}

									// Run logstash in config-test mode against the uploaded file
									String[] cmds = {props.getString("logstash.cmd.bin"), "-f",
											String.format(props.getString("logstash.conf.file"), "valid_" + collector.getCollectorName()), "-t"};
									// logstash.conf.file is a format string whose %s receives a
									// base name, here valid_<name>. The test therefore reads the
									// validation copy, not the <name>.conf that insertConfig and
									// updateConfig upload.
									List<String> execLogs = CommandUtil.exec(cmds, hostInfo);
									String logs = execLogs.stream().collect(Collectors.joining("\n"));
									// Validation is judged on text alone: if any output line
									// contains ERROR, the config is rejected. Nothing else from
									// the command is consulted.
									if (logs.contains("ERROR")) {
										replyErrorMessage(CollectorHttpStatus.CONF_VALIDATE_FAILED, resultHandler," ");
										conn.close();
										return;
									}
									JsonObject result = new JsonObject();
									JsonObject resultData = new JsonObject();
									resultData.put("message",CollectorHttpStatus.CONF_VALIDATED.getReasonPhrase());
									result.put("statusCode", 200);
									result.put("data", resultData);
									resultHandler.handle(Future.succeededFuture(result));
									conn.close();
								} else {
									replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,rsHost.cause().getMessage());
									conn.close();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
                            replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler, e.getMessage());
							conn.close();
						}
					} else {
						rsCollector.cause().printStackTrace();
                        replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler, rsCollector.cause().getMessage());
						conn.close();
					}
					conn.close();
				});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler,res.cause().getMessage());
			}
		});
	}

	/**
	 * Reports whether a collector answers over HTTP. A stored "STOP" replies ALREADY_STOPPED
	 * without any network call. Otherwise a GET to / on the collector's host and port decides the
	 * result: 200 is healthy, any other status replies UNEXPECTED_ERROR with the HTTP status
	 * message, and a connection-level error replies STATUS_STOP.
	 */
	public void statusHealthCheck(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
		client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO_BY_ID, new JsonArray().add(collectorId), rs -> {
					if (rs.failed()) {
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, rs.cause().getMessage());
						conn.close();
						return;
					}
					if (rs.result().getRows().isEmpty()) {
						replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler," ");
						conn.close();
						return;
					}
					List<JsonObject> resList = rs.result().getRows();
					Collector collector = new Collector(Optional.ofNullable(resList.get(0)).get());
					// With the literal on the left, a row without a status counts as not stopped
					// and goes on to the probe.
					if ("STOP".equals(collector.getStatus())) {
						replyErrorMessage(CollectorHttpStatus.ALREADY_STOPPED, resultHandler," ");
						conn.close();
						return;
					}
					// Creates a new HttpClient for each check and closes it on every outcome
					// before replying. The database connection stays open until the probe
					// finishes.
					HttpClient http = vertx.createHttpClient();
					// Host and port come from the collector row itself, so no host-table lookup is
					// needed here.
					http.get(collector.getPort(), collector.getHostName(), "/", resp -> {
						if (resp.statusCode() == 200) {
							http.close();
							JsonObject result = new JsonObject();
							JsonObject resultData = new JsonObject();
							resultData.put("message",CollectorHttpStatus.STATUS_HEALTHY.getReasonPhrase());
							result.put("statusCode", 200);
							result.put("data", resultData);
							resultHandler.handle(Future.succeededFuture(result));
							conn.close();
						} else {
							// For a non-200 answer, the body is awaited before the client is
							// closed and the error is sent.
							resp.bodyHandler(body -> {
								http.close();
								replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler,resp.statusMessage());
								conn.close();
							});
						}
					}).exceptionHandler(e -> {
						// Reached when the request cannot complete, for example when nothing
						// listens on the port. This is reported as STATUS_STOP even if the row
						// says STARTED.
						http.close();
						replyErrorMessage(CollectorHttpStatus.STATUS_STOP, resultHandler, e.getMessage());
						conn.close();
					}).end();
				});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler,res.cause().getMessage());
			}
		});
	}

	/**
	 * Hands the work to CollectorMonitor.read, using the collector's port as the target and the
	 * node stats path. Error outcomes are routed back through replyErrorMessage, so failures have
	 * the same shape as in the other methods.
	 */
	public void retrieveCollectorMonitor(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
		// node stats from the collector's HTTP API on its port
		CollectorMonitor.read(vertx, client, collectorId, Collector::getPort, "/_node/stats",
				(status, message) -> replyErrorMessage(status, resultHandler, message), resultHandler);
	}

	/**
	 * Stores a new pipeline config. The rendered file is uploaded as <name>.conf to the
	 * collector's host, and insertConfigToDb then inserts the config row and sends the reply.
	 */
	public void insertConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
		// All three inputs are required up front; a missing key throws before any connection is
		// taken.
		int collectorId = Integer.valueOf(Optional.ofNullable(param.getString("collectorId")).get());
		JsonObject inputs = Optional.ofNullable(param.getJsonObject("input")).get();
		JsonObject outputs = Optional.ofNullable(param.getJsonObject("output")).get();

        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO_BY_ID, new JsonArray().add(collectorId), rsCollector -> {
					if (rsCollector.succeeded()) {
						if (rsCollector.result().getRows().isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.INSTANCE_NOT_EXISTS, resultHandler," ");
							conn.close();
							return;
						}
						List<JsonObject> resList = rsCollector.result().getRows();
						JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();
						try {
							Collector collector = ConverterUtil.convertJsonObjectToObject(jsonObject, Collector.class);
							conn.queryWithParams(SqlQueryString.GET_HOST_INFO, new JsonArray().add(collector.getHostName()), rsHost -> {
								if (rsHost.succeeded()) {
									if (rsHost.result().getRows().isEmpty()) {
										replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler," ");
										conn.close();
										return;
									}
									List<JsonObject> resCollector = rsHost.result().getRows();
									JsonObject hostJson = Optional.ofNullable(resCollector.get(0)).get();

									HostInfo hostInfo = new HostInfo(hostJson);
									// input and output are already known to be present from the
									// extraction at the top of the method.
									String config = convertJsonToRuby(param);
									try {
										InputStream is = new ByteArrayInputStream(config.getBytes());
										File uploadfile = File.createTempFile("P13", ".tmp");
										IOUtil.copyCompletely(is, new FileOutputStream(uploadfile));
										File newfile = new File(uploadfile.getParent(), new File(collector.getCollectorName() + ".conf").getName());
										uploadfile.renameTo(newfile);

										CommandSftp commandSftp = new CommandSftp();
										commandSftp.connect(hostInfo.getUserName(), hostInfo.getHostName(), hostInfo.getSshPort(), hostInfo.getPassword());
										commandSftp.upload(props.getString("logstash.conf.path"), newfile);
										commandSftp.close();

										if (newfile.delete()) {
											System.out.println("succeed local-conf file delete");
										} else {
											System.out.println("failed local-conf file delete");
										}
									} catch (Exception e) {
										e.printStackTrace();
										replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler, e.getMessage());
										conn.close();
										return;
									}
									// The filter is stored as an empty type with "{}" parameters.
									// The file name is <name>.conf, and both parameter objects are
									// kept as pretty-printed JSON text, which retrieveConfig
									// parses back.
									ConfigInfo configInfo = new ConfigInfo(collectorId,
											collector.getCollectorName() + ".conf",
											inputs.getString("inputType"),
											inputs.getJsonObject("inputParameters").encodePrettily(),
                                            "",
											"{}",
											outputs.getString("outputType"),
											outputs.getJsonObject("outputParameters").encodePrettily());
									// The upload has already happened at this point, so a
									// CONF_EXISTS reply from insertConfigToDb arrives after the
									// remote file was sent.
									insertConfigToDb(configInfo, resultHandler);
									conn.close();
								} else {
									rsHost.cause().printStackTrace();
									replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,rsHost.cause().getMessage());
									conn.close();
								}
								conn.close();
							});
						} catch (Exception e) {
							e.printStackTrace();
							replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler,e.getMessage());
							conn.close();
						}
					} else {
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED,resultHandler, rsCollector.cause().getMessage());
						conn.close();
					}
				});
			} else {
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED,resultHandler, res.cause().getMessage());
			}
		});
	}

	/**
	 * Inserts one config row and replies CONF_INSERTED with the affected-row count.
	 */
	public void insertConfigToDb(ConfigInfo configInfo, Handler<AsyncResult<JsonObject>> resultHandler) {
        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				// Bound in the ConfigInfo constructor's order: collectorId, file name, input type
				// and parameters, filter type and parameters, output type and parameters.
				conn.updateWithParams(SqlQueryString.ADD_CONFIG, new JsonArray().add(configInfo.getCollectorId())
						.add(configInfo.getFileName()).add(configInfo.getInputType()).add(configInfo.getInputParameters())
						.add(configInfo.getFilterType()).add(configInfo.getFilterParameters())
						.add(configInfo.getOutputType()).add(configInfo.getOutputParameters()), rs -> {
					if (rs.succeeded()) {
						int rows = rs.result().getUpdated();
						JsonObject result = new JsonObject();
						JsonObject resultData = new JsonObject();
						resultData.put("count", rows);
						resultData.put("message",CollectorHttpStatus.CONF_INSERTED.getReasonPhrase());
						result.put("statusCode", 200);
						result.put("data", resultData);
						resultHandler.handle(Future.succeededFuture(result));
						conn.close();
					} else {
						logger.info(rs.cause().getMessage());
						// A uniqueness clash is recognised only by the driver message containing
						// "Duplicate entry" and is mapped to CONF_EXISTS. Any other failure
						// replies DB_QUERYING_FAILED with the raw message.
						if (rs.cause().getMessage().contains("Duplicate entry")) {
							rs.cause().printStackTrace();
							replyErrorMessage(CollectorHttpStatus.CONF_EXISTS, resultHandler," ");
							conn.close();
						} else {
							rs.cause().printStackTrace();
							replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,rs.cause().getMessage());
							conn.close();
						}
					}
					conn.close();
				});
			} else {
				res.cause().printStackTrace();
                replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED,resultHandler, res.cause().getMessage());
			}
		});
	}

	/**
	 * Removes a collector's config file on its host, then deletes its config row through
	 * deleteConfigToDb, which sends the reply.
	 */
	public void deleteConfig(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				// The row returned carries both the host's connection fields and the collector
				// name. An empty result replies CONF_NOT_EXISTS.
				conn.queryWithParams(SqlQueryString.GET_HOST_INFO_BY_COLLECTOR_ID, new JsonArray().add(collectorId), rs -> {
					if (rs.succeeded()) {
						if (rs.result().getRows().isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.CONF_NOT_EXISTS,resultHandler, " ");
							conn.close();
							return;
						}
						List<JsonObject> resList = rs.result().getRows();
						JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();
						HostInfo hostInfo = new HostInfo(jsonObject);
						if (hostInfo.getHostName().isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS,resultHandler, " ");
							conn.close();
							return;
						}
						// The remote path is logstash.conf.file with its %s filled by the
						// collector name; for a collector named c1, %s becomes c1.
						String[] cmds = {CMD_RM, String.format(props.getString("logstash.conf.file"), hostInfo.getCollectorName())};
						CommandUtil.exec(cmds, hostInfo);
						// The output of rm is ignored, so the row is deleted and success is
						// reported even when the file was already absent.
						deleteConfigToDb(collectorId, resultHandler);
						conn.close();
					} else {
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,rs.cause().getMessage());
						conn.close();
					}
					conn.close();
				});
			} else {
				res.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED,resultHandler, res.cause().getMessage());
			}
		});
	}

	/**
	 * Runs the config delete and discards its count, then calls deleteConfigToDb, which runs the
	 * same statement on a new connection and sends the reply. The count in the reply is therefore
	 * the one from that second run.
	 */
	public void deleteConfigJdbc(int collectorId, CollectorHttpStatus status, Handler<AsyncResult<JsonObject>> resultHandler) {
        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				conn.updateWithParams(SqlQueryString.DELETE_CONFIG_INFO_BY_ID, new JsonArray().add(collectorId), rs -> {
					if (rs.succeeded()) {
						rs.result().getUpdated();
						deleteConfigToDb(collectorId, resultHandler);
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
	 * Deletes every config row for the collector id and replies CONF_DELETED with the affected
	 * count. Zero rows is still a success here, unlike in deleteCollectorInstance.
	 */
	public void deleteConfigToDb(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {
        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				conn.updateWithParams(SqlQueryString.DELETE_CONFIG_INFO_BY_ID, new JsonArray().add(collectorId), rs -> {
					if (rs.succeeded()) {
						int rows = rs.result().getUpdated();
						JsonObject result = new JsonObject();
						JsonObject resultData = new JsonObject();
						resultData.put("count", rows);
						resultData.put("message",CollectorHttpStatus.CONF_DELETED.getReasonPhrase());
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
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED,resultHandler, res.cause().getMessage());
			}
		});
	}

	/**
	 * Replaces a collector's config. It renders and uploads <name>.conf as insertConfig does, then
	 * updates the existing row through updateConfigToDb, which sends the reply. An unknown
	 * collector id replies CONF_NOT_EXISTS here rather than INSTANCE_NOT_EXISTS.
	 */
	public void updateConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler) {
		int collectorId = Integer.valueOf(Optional.ofNullable(param.getString("collectorId")).get());
		JsonObject inputs = Optional.ofNullable(param.getJsonObject("input")).get();
		JsonObject outputs = Optional.ofNullable(param.getJsonObject("output")).get();

        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO_BY_ID, new JsonArray().add(collectorId), rsCollector -> {
					if (rsCollector.succeeded()) {
						if (rsCollector.result().getRows().isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.CONF_NOT_EXISTS,resultHandler, " ");
							conn.close();
							return;
						}
						List<JsonObject> resList = rsCollector.result().getRows();
						JsonObject jsonObject = Optional.ofNullable(resList.get(0)).get();
						try {
							Collector collector = ConverterUtil.convertJsonObjectToObject(jsonObject, Collector.class);
							conn.queryWithParams(SqlQueryString.GET_HOST_INFO, new JsonArray().add(collector.getHostName()), rsHost -> {
								if (rsHost.succeeded()) {
									if (rsHost.result().getRows().isEmpty()) {
										replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler," ");
										conn.close();
										return;
									}
									List<JsonObject> resCollector = rsHost.result().getRows();
									JsonObject collectorJson = Optional.ofNullable(resCollector.get(0)).get();
									try {
										// The host row is mapped through ConverterUtil here, while
										// the other methods use the HostInfo(JsonObject)
										// constructor; both paths feed the same getters to
										// CommandSftp.
										HostInfo hostInfo = ConverterUtil.convertJsonObjectToObject(collectorJson, HostInfo.class);
										String config = convertJsonToRuby(param);
										try {
											InputStream is = new ByteArrayInputStream(config.getBytes());
											File uploadfile = File.createTempFile("P14", ".tmp");
											IOUtil.copyCompletely(is, new FileOutputStream(uploadfile));
											File newfile = new File(uploadfile.getParent(), new File(collector.getCollectorName() + ".conf").getName());
											boolean isMoved = uploadfile.renameTo(newfile);
											System.out.println("is moved :" + isMoved);
											CommandSftp commandSftp = new CommandSftp();
											commandSftp.connect(hostInfo.getUserName(), hostInfo.getHostName(), hostInfo.getSshPort(), hostInfo.getPassword());
											commandSftp.upload(props.getString("logstash.conf.path"), newfile);
											commandSftp.close();
											if (newfile.delete()) {
												System.out.println("succeed local-conf file delete");
											} else {
												System.out.println("failed local-conf file delete");
											}
										} catch (Exception e) {
											e.printStackTrace();
											replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler, e.getMessage());
											conn.close();
											return;
										}
										// Filter parameters are stored as "" here but as "{}" in
										// insertConfig. retrieveConfig maps an empty string to an
										// empty object, so both read back the same. The file name
										// is built, but updateConfigToDb does not bind it.
										ConfigInfo configInfo = new ConfigInfo(collectorId,
												collector.getCollectorName() + ".conf",
												inputs.getString("inputType"),
												inputs.getJsonObject("inputParameters").encodePrettily(),
												"",
												"",
												outputs.getString("outputType"),
												outputs.getJsonObject("outputParameters").encodePrettily());
										// The update is keyed only by collectorId.
										// updateConfigToDb does not test the row count, so a
										// collector with no config row still gets a 200 reply with
										// count 0.
										updateConfigToDb(configInfo, resultHandler);
										conn.close();
									} catch (Exception e) {
										e.printStackTrace();
										replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler, e.getMessage());
										conn.close();
									}
								} else {
									replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,rsHost.cause().getMessage());
									conn.close();
								}
								conn.close();
							});
						} catch (Exception e) {
							e.printStackTrace();
							replyErrorMessage(CollectorHttpStatus.UNEXPECTED_ERROR, resultHandler,e.getMessage());
						}
					} else {
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, rsCollector.cause().getMessage());
						conn.close();
					}
				});
			} else {
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, res.cause().getMessage());
			}
		});
	}

	public void updateConfigToDb(ConfigInfo configInfo, Handler<AsyncResult<JsonObject>> resultHandler) {
        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				// Bound as input type and parameters, filter type and parameters, then output type
				// and parameters, with collectorId last as the key.
				conn.updateWithParams(SqlQueryString.UPDATE_CONFIG_INFO, new JsonArray().add(configInfo.getInputType())
						.add(configInfo.getInputParameters()).add(configInfo.getFilterType()).add(configInfo.getFilterParameters())
						.add(configInfo.getOutputType()).add(configInfo.getOutputParameters()).add(configInfo.getCollectorId()), update -> {
					if (update.succeeded()) {
						int rows = update.result().getUpdated();
						JsonObject result = new JsonObject();
						JsonObject resultData = new JsonObject();
						resultData.put("count", rows);
						resultData.put("message",CollectorHttpStatus.CONF_UPDATED.getReasonPhrase());
						result.put("statusCode", 200);
						result.put("data", resultData);
						resultHandler.handle(Future.succeededFuture(result));
						conn.close();
					} else {
                        replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, update.cause().getMessage());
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
	 * Reads the stored config for a collector and rebuilds the request shape that insertConfig and
	 * updateConfig accept, with a filter section added.
	 */
	public void retrieveConfig(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler) {

        client.getConnection(res -> {
			if (res.succeeded()) {
				SQLConnection conn = res.result();
				conn.queryWithParams(SqlQueryString.GET_CONFIG_INFO, new JsonArray().add(collectorId), rs -> {
					if (rs.succeeded()) {
						if (rs.result().getRows().isEmpty()) {
							replyErrorMessage(CollectorHttpStatus.CONF_NOT_EXISTS, resultHandler, " ");
							conn.close();
							return;
						}
						List<JsonObject> resList = rs.result().getRows();
						// If the query returns several rows, only the first one is used.
						JsonObject resJson = Optional.ofNullable(resList.get(0)).get();
						logger.debug("fetched data: {}", resJson.encodePrettily());

						JsonObject input = new JsonObject();
						input.put("inputType", resJson.getString("input_type"));
						// The parameter columns hold JSON text written by encodePrettily. An empty
						// string becomes {}, so a filter stored as "" reads back the same as one
						// stored as "{}".
						if (resJson.getString("input_parameters").isEmpty()) {
							input.put("inputParameters", new JsonObject());
						} else {
							input.put("inputParameters", new JsonObject(resJson.getString("input_parameters")));
						}

						JsonObject filter = new JsonObject();
						filter.put("filterType", resJson.getString("filter_type"));
						if (resJson.getString("filter_parameters").isEmpty()) {
							filter.put("filterParameters", new JsonObject());
						} else {
							filter.put("filterParameters", new JsonObject(resJson.getString("filter_parameters")));
						}

						JsonObject output = new JsonObject();
						output.put("outputType", resJson.getString("output_type"));
						if (resJson.getString("output_parameters").isEmpty()) {
							output.put("outputParameters", new JsonObject());
						} else {
							output.put("outputParameters", new JsonObject(resJson.getString("output_parameters")));
						}

						// Reply shape: data.input {inputType, inputParameters}, data.filter
						// {filterType, filterParameters} and data.output {outputType,
						// outputParameters}.
						JsonObject result = new JsonObject();
						JsonObject resultData = new JsonObject();
						resultData.put("input", input);
						resultData.put("filter", filter);
						resultData.put("output", output);

						result.put("statusCode", 200);
						result.put("data", resultData);
						resultHandler.handle(Future.succeededFuture(result));
						conn.close();
					} else {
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

	// Turns the pretty-printed JSON config into Logstash "key => value" syntax
	private String convertJsonToRuby(JsonObject jsonObject) {
		// Both sections are required; a missing one makes Optional.get throw
		// NoSuchElementException to the caller.
		JsonObject inputs = Optional.ofNullable(jsonObject.getJsonObject("input")).get();
		JsonObject outputs = Optional.ofNullable(jsonObject.getJsonObject("output")).get();

		// The root is rebuilt so the rendered text always has input, filter and output blocks in
		// that order. Each plugin name becomes its block's key, and the filter block is always
		// empty.
		JsonObject configRoot = new JsonObject();
		configRoot.put("input", new JsonObject().put(inputs.getString("inputType"), inputs.getJsonObject("inputParameters")));
		configRoot.put("filter", new JsonObject());
		configRoot.put("output", new JsonObject().put(outputs.getString("outputType"), outputs.getJsonObject("outputParameters")));
		// Works line by line on the pretty-printed JSON. The root braces are dropped, since only
		// they start at column 0. Key lines lose the quotes around the key, a trailing comma is
		// stripped, and two spaces of indent are cut. For example, "a" : "b" inside a plugin
		// becomes a => "b" with the value's quotes kept, and "input" : { becomes input  {.
		return Arrays.asList(configRoot.encodePrettily().split("\\n")).stream()
				.filter(i -> !i.startsWith("{") && !i.startsWith("}"))
				.map(i -> {
					// Any line holding both ":" and "{" is treated as a block header, and its
					// colon is removed rather than replaced, giving the name { form. Splitting
					// with limit 2 leaves later colons, such as those in a URL value, untouched.
					if (i.contains(":") && i.contains("{")) {
						String[] arr = i.split(":", 2);
						return arr[0].replaceAll("\"", "") + arr[1];
					} else if (i.contains(":")) {
						String[] arr = i.split(":", 2);
						return arr[0].replaceAll("\"", "") + "=>" + arr[1];
					} else {
						// Closing braces and lines without a colon pass through unchanged, apart
						// from the comma and indent steps.
						return i;
					}
				})
				.map(i -> i.replaceAll(",$", ""))
				.map(i -> i.substring(2))
				.collect(Collectors.joining("\n"));
	}

    /**
     * Sends every failure as a ServiceException whose debug JSON carries the status code, the
     * status's reason phrase and exceptionMessage.
     */
    public void replyErrorMessage(CollectorHttpStatus status, Handler<AsyncResult<JsonObject>> resultHandler, String exceptionMessage) {
		JsonObject fail = new JsonObject();
		// A five-character status value goes out as subErrorCode under failure code 500. Any other
		// value is itself the failure code and must parse as an integer: "404" gives code 404 and
		// a statusCode field holding the string "404". A non-numeric value of any other length
		// throws NumberFormatException.
		if (status.value().length() == 5) {
			fail.put("subErrorCode", status.value());
			fail.put("message", status.getReasonPhrase());
			fail.put("exceptionMessage",exceptionMessage);
			resultHandler.handle(ServiceException.fail(500, status.getReasonPhrase(), fail));
		} else {
			fail.put("statusCode", status.value());
			fail.put("message", status.getReasonPhrase());
			fail.put("exceptionMessage",exceptionMessage);
			resultHandler.handle(ServiceException.fail(Integer.parseInt(status.value()), status.getReasonPhrase(), fail));
		}
	}

}
