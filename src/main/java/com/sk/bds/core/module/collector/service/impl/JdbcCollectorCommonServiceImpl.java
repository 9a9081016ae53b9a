/*
 * Stores, lists, updates and deletes host records in a SQL database and reports every outcome
 * through a Vert.x AsyncResult handler. Each method borrows one connection from the shared JDBC
 * client, runs a single statement (plus a LAST_INSERT_ID lookup after an insert), completes the
 * handler and then closes the connection. Successes are wrapped as {statusCode: 200, data: ...}.
 * Failures all go through replyErrorMessage, which maps a CollectorHttpStatus to a
 * ServiceException. A null clientId is treated as an empty string wherever a client id is written
 * or used for filtering.
 */
package com.sk.bds.core.module.collector.service.impl;

import com.sk.bds.core.module.collector.model.HostInfo;
import com.sk.bds.core.module.collector.utils.CollectorHttpStatus;
import com.sk.bds.core.module.collector.utils.SqlQueryString;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.jdbc.JDBCClient;
import io.vertx.ext.sql.ResultSet;
import io.vertx.ext.sql.SQLConnection;
import io.vertx.ext.sql.UpdateResult;
import io.vertx.serviceproxy.ServiceException;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcCollectorCommonServiceImpl {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private Vertx vertx;
	@SuppressWarnings("unused")
	private JsonObject moduleConfig;

	/**
	 * Protected so subclasses run their queries on the same pool; all methods here draw
	 * connections from it.
	 */
	protected final JDBCClient client;

	JdbcCollectorCommonServiceImpl(Vertx vertx, JsonObject config) {
		this.vertx = vertx;
		this.moduleConfig = config;
		// createNonShared gives this instance its own pool, built from the module config's JDBC
		// settings.
		client = JDBCClient.createNonShared(vertx, config);

	}

	
	
	public void retrieveHosts(String clientId, Handler<AsyncResult<JsonObject>> resultHandler) {

		// With no client id, every host row is returned; otherwise only rows matching that client
		// id are returned.
		if (clientId == null) {
			System.out.println("client IS Null ");
			client.getConnection(connResult -> {
				if (connResult.succeeded()) {
					SQLConnection conn = connResult.result();
					conn.query(SqlQueryString.GET_HOSTS, rs -> {
						if (rs.succeeded()) {
							JsonObject result = new JsonObject();
							result.put("data", rs.result().getRows());
							result.put("statusCode", 200);

							resultHandler.handle(Future.succeededFuture(result));
							conn.close();
						} else {
							// A failed query is reported as HOST_NOT_EXISTS with a blank exception
							// message, so the database error text is not passed on.
							replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler," ");
							conn.close();
						}
					});
				} else {
					// No connection was obtained, so there is nothing to close on this path.
					replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, connResult.cause().getMessage());
				}
			});
		} else {

			client.getConnection(connResult -> {
				if (connResult.succeeded()) {
					SQLConnection conn = connResult.result();
					conn.queryWithParams(SqlQueryString.GET_HOSTS_BY_CLIENT, new JsonArray().add(clientId), rs -> {
						if (rs.succeeded()) {
							JsonObject result = new JsonObject();
							result.put("data", rs.result().getRows());
							result.put("statusCode", 200);

							resultHandler.handle(Future.succeededFuture(result));
							conn.close();
						} else {
							replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler," ");
							conn.close();
						}
					});
				} else {
					replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, connResult.cause().getMessage());
				}
			});
		}

	}

	
	
	public void insertHost(String clientId,HostInfo host, Handler<AsyncResult<JsonObject>> resultHandler) {

		// A null client id is stored as an empty string; deleteHost then treats such hosts as
		// having no owner.
		String ssoId ;

		if (clientId == null)
			ssoId="";
		else
			ssoId = clientId;
		
		client.getConnection(connResult -> {
			if (connResult.succeeded()) {
				SQLConnection conn = connResult.result();
				// The parameter order must match the placeholders in ADD_HOST: name, user,
				// password, port, flume home, logstash home, owner.
				conn.updateWithParams(SqlQueryString.ADD_HOST, new JsonArray().add(host.getHostName())
						.add(host.getUserName()).add(host.getPassword())
						.add(Optional.ofNullable(host.getSshPort()).orElse(0))
						.add(host.getFlumeHome())
						.add(host.getLogstashHome())
						.add(ssoId), update -> {
					if (update.succeeded()) {

						int rows = update.result().getUpdated();

						if (rows > 0) {
							// The id is read on the same connection straight after the insert,
							// because LAST_INSERT_ID is scoped to the connection that performed
							// the insert.
							conn.query(SqlQueryString.GET_LAST_INSERT_ID, rs -> {
								if (rs.failed()) {
									replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, rs.cause().getMessage());
									conn.close();
									return;
								}

								// The row key is the literal text of the selected expression, so
								// it depends on GET_LAST_INSERT_ID selecting LAST_INSERT_ID()
								// without an alias.
								int id = rs.result().getRows().get(0).getInteger("LAST_INSERT_ID()");

								JsonObject result = new JsonObject();
								JsonObject resultData = new JsonObject();
								resultData.put("id", id);
								resultData.put("message", CollectorHttpStatus.HOST_INSERTED.getReasonPhrase());
								result.put("statusCode", 200);

								result.put("data", resultData);
								resultHandler.handle(Future.succeededFuture(result));
								conn.close();
							});
						}
					} else {
						logger.info(update.cause().getMessage());
						// A uniqueness clash is detected only by this substring in the driver's
						// message; any other failure becomes DB_QUERYING_FAILED with the raw
						// message.
						if (update.cause().getMessage().contains("Duplicate entry")) {
							update.cause().printStackTrace();
							logger.info("host is already Exists");
							replyErrorMessage(CollectorHttpStatus.HOST_EXISTS, resultHandler," ");
							conn.close();
						} else {
							update.cause().printStackTrace();
							replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,
									update.cause().getMessage());
							conn.close();
						}
					}
				});
			} else {
				connResult.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, connResult.cause().getMessage());
			}
		});

	}

	
	
	public void updateHost(String clientId, int hostId, HostInfo host, Handler<AsyncResult<JsonObject>> resultHandler) {

		String ssoId;
		if (clientId == null)
			ssoId = "";
		else
			ssoId = clientId;
		
		client.getConnection(connResult -> {
			if (connResult.succeeded()) {
				SQLConnection conn = connResult.result();
				// UPDATE_HOST takes the same six fields as ADD_HOST, then the owner, then hostId
				// last for its WHERE clause.
				conn.updateWithParams(SqlQueryString.UPDATE_HOST, new JsonArray().add(host.getHostName())
						.add(host.getUserName()).add(host.getPassword())
						.add(Optional.ofNullable(host.getSshPort()).orElse(0))
						.add(host.getFlumeHome())
						.add(host.getLogstashHome())
						.add(ssoId)
						.add(hostId),
						update -> {
					if (update.succeeded()) {

						int rows = update.result().getUpdated();

						// Zero updated rows means no host had that id, which is reported as
						// HOST_NOT_EXISTS rather than success.
						if (rows > 0) {
							JsonObject result = new JsonObject();
							JsonObject resultData = new JsonObject();
							// count is the number of rows the driver says were changed; for one
							// matching id this is normally 1.
							resultData.put("count", rows);
							resultData.put("message", CollectorHttpStatus.HOST_UPDATED.getReasonPhrase());
							result.put("statusCode", 200);
							result.put("data", resultData);

							resultHandler.handle(Future.succeededFuture(result));
							conn.close();
						} else {
							replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler," ");
							conn.close();
						}

					}

					else {
						replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler, update.cause().getMessage());
						conn.close();
					}
				});
			} else {
				connResult.cause().printStackTrace();
				replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, connResult.cause().getMessage());
			}
		});

	}

	
	public void deleteHost(String clientId,  int hostId, Handler<AsyncResult<JsonObject>> resultHandler) {

		String ssoId;
		if (clientId == null)
			ssoId = "";
		else
			ssoId = clientId;

		// A non-empty client id restricts deletion to a host owned by that client; a null or empty
		// id deletes by hostId alone. A host that exists under another client therefore yields
		// HOST_NOT_EXISTS.
		if(!ssoId.equals("")) {
			client.getConnection(connResult -> {
				if (connResult.succeeded()) {
					SQLConnection conn = connResult.result();
					conn.updateWithParams(SqlQueryString.DELETE_HOST_BY_CLIENT,  new JsonArray().add(hostId).add(ssoId), update -> {
						if (update.succeeded()) {
	
							int rows = update.result().getUpdated();
	
							if (rows > 0) {
								JsonObject result = new JsonObject();
								JsonObject resultData = new JsonObject();
								resultData.put("count", rows);
								resultData.put("message", CollectorHttpStatus.HOST_DELETED.getReasonPhrase());
								result.put("statusCode", 200);
								result.put("data", resultData);
	
								resultHandler.handle(Future.succeededFuture(result));
								conn.close();
							} else {
								replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler,"");
								conn.close();
							}
	
						}
	
						else {
							// Unlike the other methods, the database error text is dropped here
							// and an empty exception message is sent.
							replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,"");
							conn.close();
						}
					});
				} else {
					connResult.cause().printStackTrace();
					replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, connResult.cause().getMessage());
				}
			});
		}else {
			
			client.getConnection(connResult -> {
				if (connResult.succeeded()) {
					SQLConnection conn = connResult.result();
					conn.updateWithParams(SqlQueryString.DELETE_HOST,  new JsonArray().add(hostId), update -> {
						if (update.succeeded()) {
	
							int rows = update.result().getUpdated();
	
							if (rows > 0) {
								JsonObject result = new JsonObject();
								JsonObject resultData = new JsonObject();
								resultData.put("count", rows);
								resultData.put("message", CollectorHttpStatus.HOST_DELETED.getReasonPhrase());
								result.put("statusCode", 200);
								result.put("data", resultData);
	
								resultHandler.handle(Future.succeededFuture(result));
								conn.close();
							} else {
								replyErrorMessage(CollectorHttpStatus.HOST_NOT_EXISTS, resultHandler,"");
								conn.close();
							}
	
						}
	
						else {
							replyErrorMessage(CollectorHttpStatus.DB_QUERYING_FAILED, resultHandler,"");
							conn.close();
						}
					});
				} else {
					connResult.cause().printStackTrace();
					replyErrorMessage(CollectorHttpStatus.DB_CONNECTION_FAILED, resultHandler, connResult.cause().getMessage());
				}
			});
		}

	}


	/**
	 * Converts a status into a failed ServiceException carrying a JSON body with message and
	 * exceptionMessage. A five-character status value is treated as a sub-error code and always
	 * sent with HTTP 500. Any other value must parse as an int and becomes the failure code
	 * itself; for example, "404" fails with 404 and puts "404" under statusCode.
	 */
	public void replyErrorMessage(CollectorHttpStatus status, Handler<AsyncResult<JsonObject>> resultHandler,
			String exceptionMessage) {
		JsonObject fail = new JsonObject();

		if (status.value().length() == 5) {
			fail.put("subErrorCode", status.value());

			fail.put("message", status.getReasonPhrase());
			fail.put("exceptionMessage", exceptionMessage);
			resultHandler.handle(ServiceException.fail(500, status.getReasonPhrase(), fail));
		} else {
			fail.put("statusCode", status.value());

			fail.put("message", status.getReasonPhrase());
			fail.put("exceptionMessage", exceptionMessage);
			// A non-numeric value of any length other than five throws NumberFormatException here,
			// and the handler is then never completed.
			resultHandler.handle(ServiceException.fail(Integer.parseInt(status.value()), status.getReasonPhrase(), fail));
		}

	}
}
