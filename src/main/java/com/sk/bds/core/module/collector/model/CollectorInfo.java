/*
 * Holds a Collector together with its ConfigInfo as a plain pair, and both start null from the
 * no-argument constructor.
 */
package com.sk.bds.core.module.collector.model;

public class CollectorInfo {

  private Collector collector;
  private ConfigInfo config;

  public CollectorInfo() {

  }

  public Collector getCollector() {
    return this.collector;
  }

  public void setCollector(Collector collector) {
    this.collector = collector;
  }

  public ConfigInfo getConfigInfo() {
    return this.config;
  }

  public void setConfigInfo(ConfigInfo config) {
    this.config = config;
  }


}
