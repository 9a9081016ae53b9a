/*
 * Builds the Vert.x Web router for host records: a BodyHandler on every route, then one handler
 * per HTTP verb on /hosts and /hosts/:hostId. Every handler is given the same
 * CollectorCommonService, the event bus service declared with @ProxyGen.
 */
package com.sk.bds.core.module.collector.route;

import com.sk.bds.core.module.collector.handler.common.AddHost;
import com.sk.bds.core.module.collector.handler.common.DeleteHost;
import com.sk.bds.core.module.collector.handler.common.GetHosts;
import com.sk.bds.core.module.collector.handler.common.UpdateHost;
import com.sk.bds.core.module.collector.service.CollectorCommonService;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

public class CollectorCommonRouter {

    private Vertx      vertx;
    private final CollectorCommonService service;

    public CollectorCommonRouter(Vertx vertx,CollectorCommonService service) {

        this.vertx     = vertx;
        this.service   = service;
    }

    public Router getRouter(){

        Router router = Router.router(vertx);

        /*Route Uri Path with the Event Bus Request Handler In Verticle.*/
        router.route().handler(BodyHandler.create());

        router.post("/hosts").handler(new AddHost(service));

        router.get("/hosts").handler(new GetHosts(service));


        // The :hostId segment is exposed to the update and delete handlers as a path parameter,
        // while GET and POST act on /hosts as a whole.
        router.put("/hosts/:hostId").handler(new UpdateHost(service));

        router.delete("/hosts/:hostId").handler(new DeleteHost(service));


        return router;

    }

}
