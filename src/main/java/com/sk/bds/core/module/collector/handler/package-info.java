/**
 * Registers the handler package with Vert.x codegen under the core-module-collector module name.
 */
@ModuleGen(groupPackage = "com.sk.bds.core.module.collector", name = "core-module-collector")
package com.sk.bds.core.module.collector.handler;

import io.vertx.codegen.annotations.ModuleGen;
