/**
 * Marks this package as the Vert.x code-generation module named "core-module-collector".
 */
@ModuleGen(groupPackage = "com.sk.bds.core.module.collector", name = "core-module-collector")
package com.sk.bds.core.module.collector.service;

import io.vertx.codegen.annotations.ModuleGen;
