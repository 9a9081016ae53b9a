/*
 * Builds the Vert.x Web router for Logstash collectors by mapping each REST path and verb to a
 * handler object, and all thirteen handlers share one CollectorLogstashService. A catch-all
 * BodyHandler is installed before the specific routes, so POST and PUT bodies are read before any
 * handler runs. Each getRouter call creates a fresh Router and fresh handler instances.
 */
package com.sk.bds.core.module.collector.route;

import com.sk.bds.core.module.collector.handler.logstash.AddLogstashConfig;
import com.sk.bds.core.module.collector.handler.logstash.AddLogstashInstance;
import com.sk.bds.core.module.collector.handler.logstash.DeleteLogstashConfig;
import com.sk.bds.core.module.collector.handler.logstash.DeleteLogstashInstance;
import com.sk.bds.core.module.collector.handler.logstash.GetInstanceList;
import com.sk.bds.core.module.collector.handler.logstash.GetLogstashConfig;
import com.sk.bds.core.module.collector.handler.logstash.GetLogstashInstance;
import com.sk.bds.core.module.collector.handler.logstash.StartLogstashInstance;
import com.sk.bds.core.module.collector.handler.logstash.StatusLogstashInstance;
import com.sk.bds.core.module.collector.handler.logstash.StopLogstashInstance;
import com.sk.bds.core.module.collector.handler.logstash.UpdateLogstashConfig;
import com.sk.bds.core.module.collector.handler.logstash.UpdateLogstashInstance;
import com.sk.bds.core.module.collector.handler.logstash.ValidateLogstashConfig;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

public class CollectorLogstashRouter {
    /**
     * vertx is used only to create the Router, and service is passed unchanged into every handler.
     */
    private Vertx      vertx;
    private final CollectorLogstashService service;

    public CollectorLogstashRouter(Vertx vertx,CollectorLogstashService service){
        this.vertx     = vertx;
        this.service   = service;
    }


    public Router getRouter(){
        Router router=Router.router(vertx);

        /*Route Uri Path with the Event Bus Request Handler In Verticle.*/

        router.route().handler(BodyHandler.create());

        /*Get the List of Logstash Instances*/
        router.get("/logstash").handler(new GetInstanceList(service));

        // Start and stop are collection-level POSTs with no collectorId in the path, unlike the
        // per-collector routes below.
        router.post("/logstash/start").handler(new StartLogstashInstance(service));

        router.post("/logstash/stop").handler(new StopLogstashInstance(service));

        router.post("/logstash").handler(new AddLogstashInstance(service));

        // A path parameter matches one segment only, so GET /logstash/config/7 reaches
        // GetLogstashConfig instead of this route, even though this route is registered earlier.
        router.get("/logstash/:collectorId").handler(new GetLogstashInstance(service));

        router.delete("/logstash/:collectorId").handler(new DeleteLogstashInstance(service));

        router.put("/logstash/:collectorId").handler(new UpdateLogstashInstance(service));

        router.post("/logstash/config/:collectorId").handler(new AddLogstashConfig(service));

        router.put("/logstash/config/:collectorId").handler(new UpdateLogstashConfig(service));

        router.get("/logstash/config/:collectorId").handler(new GetLogstashConfig(service));

        router.delete("/logstash/config/:collectorId").handler(new DeleteLogstashConfig(service));

        // The trailing validate segment keeps POST /logstash/config/7/validate apart from POST
        // /logstash/config/7, which adds a config.
        router.post("/logstash/config/:collectorId/validate").handler(new ValidateLogstashConfig(service));

        // The health check is kept under status/health, so its id never collides with the
        // per-collector routes.
        router.get("/logstash/status/health/:collectorId").handler(new StatusLogstashInstance(service));

        return router;

    }




}
