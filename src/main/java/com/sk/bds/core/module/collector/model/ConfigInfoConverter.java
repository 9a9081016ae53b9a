/*
 * Maps ConfigInfo to and from a Vert.x JsonObject using keys equal to the field names.
 * ConfigInfo's JsonObject constructor calls fromJson and ConfigInfo.toJson calls toJson, so these
 * two methods fix the record's JSON form.
 */
package com.sk.bds.core.module.collector.model;

import io.vertx.core.json.JsonObject;

public class ConfigInfoConverter {

    /**
     * Each key is applied only when its value has the right type: Number for the two ids, cut with
     * intValue so 12.7 becomes 12, and String for the rest. Absent, null or mistyped values leave
     * the current field as it was, so calling this on an existing ConfigInfo acts as a partial
     * update.
     */
    public static void fromJson(JsonObject json, ConfigInfo obj) {
    if (json.getValue("collectorId") instanceof Number) {
      obj.setCollectorId(((Number)json.getValue("collectorId")).intValue());
    }
    if (json.getValue("configId") instanceof Number) {
      obj.setConfigId(((Number)json.getValue("configId")).intValue());
    }
    if (json.getValue("fileName") instanceof String) {
      obj.setFileName((String)json.getValue("fileName"));
    }
    if (json.getValue("filterParameters") instanceof String) {
      obj.setFilterParameters((String)json.getValue("filterParameters"));
    }
    if (json.getValue("filterType") instanceof String) {
      obj.setFilterType((String)json.getValue("filterType"));
    }
    if (json.getValue("inputParameters") instanceof String) {
      obj.setInputParameters((String)json.getValue("inputParameters"));
    }
    if (json.getValue("inputType") instanceof String) {
      obj.setInputType((String)json.getValue("inputType"));
    }
    if (json.getValue("outputParameters") instanceof String) {
      obj.setOutputParameters((String)json.getValue("outputParameters"));
    }
    if (json.getValue("outputType") instanceof String) {
      obj.setOutputType((String)json.getValue("outputType"));
    }
  }

    /**
     * collectorId and configId are written unconditionally, so an unset id appears as 0. String
     * fields are skipped when null, which gives no key rather than a JSON null, and passing the
     * output back through fromJson restores the same field values.
     */
    public static void toJson(ConfigInfo obj, JsonObject json) {
        json.put("collectorId", obj.getCollectorId());
        json.put("configId", obj.getConfigId());
        if (obj.getFileName() != null) {
            json.put("fileName", obj.getFileName());
        }
        if (obj.getFilterParameters() != null) {
            json.put("filterParameters", obj.getFilterParameters());
        }
        if (obj.getFilterType() != null) {
            json.put("filterType", obj.getFilterType());
        }
        if (obj.getInputParameters() != null) {
            json.put("inputParameters", obj.getInputParameters());
        }
        if (obj.getInputType() != null) {
            json.put("inputType", obj.getInputType());
        }
        if (obj.getOutputParameters() != null) {
            json.put("outputParameters", obj.getOutputParameters());
        }
        if (obj.getOutputType() != null) {
            json.put("outputType", obj.getOutputType());
        }
    }

}
