/*
 * Holds one collector configuration record: its own id, the owning collector's id, a file name,
 * and a type plus parameter string for each of the input, filter and output sections. The JSON
 * constructor and toJson both delegate to ConfigInfoConverter, so that class defines the record's
 * JSON shape. The two field constructors fill everything except configId, which stays 0 until
 * setConfigId or JSON supplies it.
 */
package com.sk.bds.core.module.collector.model;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonObject;

/**
 * Marks this as a Vert.x codegen data object, which needs the JsonObject constructor below, and
 * generateConverter requests a ConfigInfoConverter class for the JSON mapping.
 */
@DataObject(generateConverter = true)
public class ConfigInfo {

  private int configId;
  private int collectorId;
  private String fileName;
  private String inputType;
  private String inputParameters;
  private String filterType;
  private String filterParameters;
  private String outputType;
  private String outputParameters;

  /**
   * Leaves both ids at 0 and every String field null, so toJson on a fresh instance emits only
   * collectorId and configId.
   */
  public ConfigInfo() {
  }

  /**
   * Fields whose JSON value is missing or wrongly typed keep their defaults: 0 for the ids and
   * null for the strings.
   */
  public ConfigInfo(JsonObject json) {
        ConfigInfoConverter.fromJson(json, this);
    }

    /**
     * A new JsonObject is built on each call, with null String fields omitted and both ids always
     * present.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        ConfigInfoConverter.toJson(this, json);
        return json;
    }

  /**
   * configId stays 0 and fileName null here, so toJson afterwards yields configId 0 and no
   * fileName key.
   */
  public ConfigInfo(int collectorId, String inputType, String inputParameters, String filterType, String filterParameters, String outputType, String outputParameters) {
    this.collectorId = collectorId;
    this.inputType = inputType;
    this.inputParameters = inputParameters;
    this.filterType = filterType;
    this.filterParameters = filterParameters;
    this.outputType = outputType;
    this.outputParameters = outputParameters;
  }

  /**
   * Takes the same arguments as the seven-argument form plus fileName, and configId is still left
   * at 0.
   */
  public ConfigInfo(int collectorId, String fileName, String inputType, String inputParameters, String filterType, String filterParameters, String outputType, String outputParameters) {
    this.collectorId = collectorId;
    this.fileName = fileName;
    this.inputType = inputType;
    this.inputParameters = inputParameters;
    this.filterType = filterType;
    this.filterParameters = filterParameters;
    this.outputType = outputType;
    this.outputParameters = outputParameters;
  }

  @Override
  public String toString() {
    // Lists every field in declaration order with String values in single quotes, so a null field
    // prints as 'null'.
    final StringBuilder sb = new StringBuilder("ConfigInfo{");
    sb.append("configId=").append(configId);
    sb.append(", collectorId=").append(collectorId);
    sb.append(", fileName='").append(fileName).append('\'');
    sb.append(", inputType='").append(inputType).append('\'');
    sb.append(", inputParameters='").append(inputParameters).append('\'');
    sb.append(", filterType='").append(filterType).append('\'');
    sb.append(", filterParameters='").append(filterParameters).append('\'');
    sb.append(", outputType='").append(outputType).append('\'');
    sb.append(", outputParameters='").append(outputParameters).append('\'');
    sb.append('}');
    return sb.toString();
  }

    public int getConfigId() {
    return this.configId;
  }

  public void setConfigId(int configId) {
    this.configId = configId;
  }

    public int getCollectorId() {
    return this.collectorId;
  }

  public void setCollectorId(int collectorId) {
    this.collectorId = collectorId;
  }

    public String getFileName() {
    return this.fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

    public String getInputType() {
    return this.inputType;
  }

  public void setInputType(String inputType) {
    this.inputType = inputType;
  }

    public String getInputParameters() {
    return this.inputParameters;
  }

  public void setInputParameters(String inputParameters) {
    this.inputParameters = inputParameters;
  }

    public String getFilterType() {
    return this.filterType;
  }

  public void setFilterType(String filterType) {
    this.filterType = filterType;
  }

    public String getFilterParameters() {
    return this.filterParameters;
  }

  public void setFilterParameters(String filterParameters) {
    this.filterParameters = filterParameters;
  }

  public String getOutputType() {
    return this.outputType;
  }

  public void setOutputType(String outputType) {
    this.outputType = outputType;
  }

  public String getOutputParameters() {
    return this.outputParameters;
  }

  public void setOutputParameters(String outputParameters) {
    this.outputParameters = outputParameters;
  }


}
