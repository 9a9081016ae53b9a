/*
 * Boots the collector REST module as a Vert.x verticle. init adds the JDBC settings from
 * PropertiesUtil to the verticle config. start then builds a service discovery on that config,
 * registers the flume, logstash and common services as event-bus proxies, mounts their routers
 * under /collector and starts the HTTP server. The start future completes only after the server
 * listens and the HTTP endpoint record is published, so a failure in either step fails deployment.
 */
package com.sk.bds.core.module.collector.verticle;

import com.sk.bds.core.module.collector.route.CollectorCommonRouter;
import com.sk.bds.core.module.collector.route.CollectorFlumeRouter;
import com.sk.bds.core.module.collector.route.CollectorLogstashRouter;
import com.sk.bds.core.module.collector.route.CollectorRouter;
import com.sk.bds.core.module.collector.service.CollectorCommonService;
import com.sk.bds.core.module.collector.service.CollectorFlumeService;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;
import com.sk.bds.core.module.collector.service.impl.CollectorCommonServiceImpl;
import com.sk.bds.core.module.collector.service.impl.CollectorFlumeServiceImpl;
import com.sk.bds.core.module.collector.service.impl.CollectorLogstashServiceImpl;
import com.sk.bds.core.module.collector.utils.PropertiesUtil;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Context;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.ext.web.Router;
import io.vertx.servicediscovery.Record;
import io.vertx.servicediscovery.ServiceDiscovery;
import io.vertx.servicediscovery.ServiceDiscoveryOptions;
import io.vertx.servicediscovery.types.EventBusService;
import io.vertx.servicediscovery.types.HttpEndpoint;
import io.vertx.serviceproxy.ProxyHelper;

public class CollectorApiVerticle extends AbstractVerticle {

    private static final Logger logger = LoggerFactory.getLogger(CollectorApiVerticle.class);
    protected ServiceDiscovery discovery;
    /**
     * Name under which the HTTP endpoint record is published in discovery.
     */
    private static final String SERVICE_NAME = "collector-rest-api";


    /**
     * super.init must run first because config() reads from the context it stores. An exception in
     * the put chain is only printed, so deployment goes on without the JDBC keys.
     */
    @Override
    public void init(Vertx vertx, Context context) {
        System.out.println("start init vertx");
        super.init(vertx, context);

        final JsonObject props = PropertiesUtil.getJsonProperties();

        try {
            config().put("url", props.getString("collector.jdbc.url"))
                    .put("driver_class", props.getString("collector.jdbc.driver.class"))
                    .put("user", props.getString("collector.jdbc.user"))
                    .put("password", props.getString("collector.jdbc.password"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("create collector service ");
    }

    /**
     * Order matters here: discovery must exist before publish and publishHttpEndpoint use it, and
     * the services are built before the routers that receive them.
     */
    @Override
    public void start(Future<Void> future) throws Exception {
        discovery = ServiceDiscovery.create(vertx, new ServiceDiscoveryOptions().setBackendConfiguration(config()));

        // Vert.x-wide handler for uncaught exceptions. The message is logged at error level, and
        // only stack frames from com.sk.bds.core classes are logged, at debug level.
        this.vertx.exceptionHandler(throwable -> {
            logger.error("SEVERE: " + throwable.toString());
            StackTraceElement[] elements = throwable.getStackTrace();
            for (StackTraceElement st : elements) {
                if (st.getClassName().startsWith("com.sk.bds.core")) {
                    logger.debug("Stack Trace: " + st.toString());
                }
            }
        });

        CollectorFlumeService flumeService = new CollectorFlumeServiceImpl(vertx, config());
        // Each service is bound to its own event-bus address so proxies can call it. The same
        // instances are also handed to the HTTP routers below.
        ProxyHelper.registerService(CollectorFlumeService.class, vertx, flumeService, "service.collector.flume");

        CollectorLogstashService lgService = new CollectorLogstashServiceImpl(vertx, config());
        ProxyHelper.registerService(CollectorLogstashService.class, vertx, lgService, "service.collector.logstash");

        CollectorCommonService commonService = new CollectorCommonServiceImpl(vertx, config());
        ProxyHelper.registerService(CollectorCommonService.class, vertx, commonService, "service.collector.common");

        System.out.println("publish eventBus service ");
        // Only the flume service gets a discovery record; the logstash and common addresses are
        // registered but not published. A publish failure here is only logged and does not fail
        // start.
        Record record = EventBusService.createRecord("collector-flume-service", "service.collector.flume", CollectorFlumeService.class);

        discovery.publish(record, ar -> {
            if (ar.succeeded()) {
                logger.info("collector service is published.");
            } else {
                logger.error("Failed to publish collecor service.");
            }
        });

        Router router = Router.router(vertx);
        // All four routers share the /collector prefix. If paths overlap, the router mounted
        // first handles the request.
        router.mountSubRouter("/collector", new CollectorFlumeRouter(vertx, flumeService).getRouter());
        router.mountSubRouter("/collector", new CollectorLogstashRouter(vertx, lgService).getRouter());
        router.mountSubRouter("/collector", new CollectorCommonRouter(vertx, commonService).getRouter());
        // CollectorRouter is given the flume service instance, not a service of its own.
        router.mountSubRouter("/collector", new CollectorRouter(vertx, flumeService).getRouter());


        // Get the HTTP host and port from configuration
        String httpHost = config().getString("http.host");
        // http.port is read as a string, so a missing or non-numeric value throws
        // NumberFormatException and start throws before any server exists. http.host only goes
        // into the discovery record, because listen gets just the port.
        int httpPort = Integer.parseInt(config().getString("http.port"));
        // compose publishes only after listen succeeds, and a failure in either step reaches
        // future through completer.
        createHttpServer(router, httpPort)
                .compose(serverCreated -> publishHttpEndpoint(SERVICE_NAME, httpHost, httpPort))
                .setHandler(future.completer());


    }

    /**
     * Sends every request to router and maps the HttpServer result to Void so it chains with
     * publishHttpEndpoint.
     */
    public Future<Void> createHttpServer(Router router, int port) {
        Future<HttpServer> httpServerFuture = Future.future();
        vertx.createHttpServer()
                .requestHandler(r -> router.accept(r))
                .listen(port, httpServerFuture.completer());

        return httpServerFuture.map(r -> null);
    }

    public Future<Void> publishHttpEndpoint(String name, String host, int port) {
        // The record points at the root path "/" and carries the metadata api.name=collector.
        Record record = HttpEndpoint.createRecord(name, host, port, "/", new JsonObject().put("api.name", "collector"));

        Future<Void> future = Future.future();
        // Unlike the flume record in start, a failure here fails the returned future, which start
        // passes on to deployment.
        discovery.publish(record, ar -> {
            if (ar.succeeded()) {
                logger.info("Service <" + ar.result().getName() + "> published");
                future.complete();
            } else {
                future.fail(ar.cause());
            }
        });

        return future;
    }
}
