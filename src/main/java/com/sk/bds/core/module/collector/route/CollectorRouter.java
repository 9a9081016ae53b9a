/*
 * Builds a minimal router with a BodyHandler on every path and one route, GET /. That route lists
 * Flume instances through the same flume GetInstanceList handler that CollectorFlumeRouter mounts
 * at GET /flume.
 */
package com.sk.bds.core.module.collector.route;

import com.sk.bds.core.module.collector.handler.flume.GetInstanceList;
import com.sk.bds.core.module.collector.service.CollectorFlumeService;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

public class CollectorRouter {


    private Vertx      vertx;
    private final CollectorFlumeService service;

    public CollectorRouter(Vertx vertx,CollectorFlumeService service) {

        this.vertx     = vertx;
        this.service   = service;
    }

    public Router getRouter(){

        Router router = Router.router(vertx);

        /*Route Uri Path with the Event Bus Request Handler In Verticle.*/
        router.route().handler(BodyHandler.create());

        router.get("/").handler(new GetInstanceList(service));

        return router;
    }

}
