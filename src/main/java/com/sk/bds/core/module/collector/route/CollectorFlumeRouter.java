/*
 * Builds the Vert.x Web router for Flume collectors by mapping each REST path and verb to a
 * handler object, and all thirteen handlers share one CollectorFlumeService. A catch-all
 * BodyHandler is installed before the specific routes, so request bodies are read before any
 * handler runs. Each getRouter call creates a fresh Router and fresh handler instances.
 */
package com.sk.bds.core.module.collector.route;

import com.sk.bds.core.module.collector.handler.flume.AddFlumeConfig;
import com.sk.bds.core.module.collector.handler.flume.AddFlumeInstance;
import com.sk.bds.core.module.collector.handler.flume.DeleteFlumeConfig;
import com.sk.bds.core.module.collector.handler.flume.DeleteFlumeInstance;
import com.sk.bds.core.module.collector.handler.flume.GetFlumeConfig;
import com.sk.bds.core.module.collector.handler.flume.GetFlumeInstance;
import com.sk.bds.core.module.collector.handler.flume.GetInstanceList;
import com.sk.bds.core.module.collector.handler.flume.StartFlumeInstance;
import com.sk.bds.core.module.collector.handler.flume.StatusFlumeInstance;
import com.sk.bds.core.module.collector.handler.flume.StopFlumeInstance;
import com.sk.bds.core.module.collector.handler.flume.UpdateFlumeConfig;
import com.sk.bds.core.module.collector.handler.flume.UpdateFlumeInstance;
import com.sk.bds.core.module.collector.handler.flume.ValidateFlumeConfig;
import com.sk.bds.core.module.collector.service.CollectorFlumeService;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

public class CollectorFlumeRouter {

    private Vertx      vertx;
    private final CollectorFlumeService service;

    public CollectorFlumeRouter(Vertx vertx,CollectorFlumeService service) {

        this.vertx     = vertx;
        this.service   = service;
    }

    public Router getRouter(){

        Router router = Router.router(vertx);

        /*Route Uri Path with the Event Bus Request Handler In Verticle.*/
        router.route().handler(BodyHandler.create());

        router.get("/flume").handler(new GetInstanceList(service));

        // Start and stop take no collectorId path parameter, unlike the per-collector routes
        // registered after them.
        router.post("/flume/start").handler(new StartFlumeInstance(service));

        router.post("/flume/stop").handler(new StopFlumeInstance(service));

        router.post("/flume").handler(new AddFlumeInstance(service));

        // A path parameter matches one segment only, so GET /flume/config/7 reaches GetFlumeConfig
        // rather than this route, even though /flume/:collectorId is registered first.
        router.get("/flume/:collectorId").handler(new GetFlumeInstance(service));

        router.delete("/flume/:collectorId").handler(new DeleteFlumeInstance(service));

        router.put("/flume/:collectorId").handler(new UpdateFlumeInstance(service));

        router.post("/flume/config/:collectorId").handler(new AddFlumeConfig(service));

        router.put("/flume/config/:collectorId").handler(new UpdateFlumeConfig(service));

        router.get("/flume/config/:collectorId").handler(new GetFlumeConfig(service));

        router.delete("/flume/config/:collectorId").handler(new DeleteFlumeConfig(service));

        // The fixed validate segment after the id keeps POST /flume/config/7/validate apart from
        // POST /flume/config/7.
        router.post("/flume/config/:collectorId/validate").handler(new ValidateFlumeConfig(service));

        // The health check sits under its own status/health prefix, so its id does not clash with
        // the /flume/:collectorId routes.
        router.get("/flume/status/health/:collectorId").handler(new StatusFlumeInstance(service));

        return router;

    }

}
