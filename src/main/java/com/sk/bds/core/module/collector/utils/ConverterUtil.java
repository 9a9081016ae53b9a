package com.sk.bds.core.module.collector.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.vertx.core.MultiMap;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 설명 : 자주 사용되는 객체 변환을 위한 공통 유틸리티 <p>
 */
public class ConverterUtil {
    private static Logger logger = LoggerFactory.getLogger(ConverterUtil.class);

  /** Json Factory */
  static JsonFactory jsonFactory = new JsonFactory();

  /** Json */
  static ObjectMapper mapper = new ObjectMapper();

  // class initiation
  static {
    // ignore unknown properties when deserializing
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * 설명 : MultiMap을 Map으로 변환<p>
   * 
   * @param multiMap MultiMap
   * @return Map
   */
  public static Map convertMultiMapToMap(MultiMap multiMap) {
    // Returns a view backed by the MultiMap. size, isEmpty, containsKey, get, put, clear and
    // keySet go straight to it. values, entrySet and toString use a snapshot that map() builds on
    // first use.
    return new Map<String, Object>() {
        
      Map<String, Object> map;

      @Override
      public int size() {
        return multiMap.size();
      }

      @Override
      public boolean isEmpty() {
        return multiMap.isEmpty();
      }

      @Override
      public boolean containsKey(Object key) {
        return multiMap.contains((CharSequence) key);
      }

      @Override
      public boolean containsValue(Object value) {
        return false;
      }

      @Override
      public String get(Object key) {
        // Gives only one value for a repeated name, while the snapshot keeps all of them. For
        // a=1&a=2, get("a") is a single string, but entrySet maps a to ["1","2"].
        return multiMap.get((CharSequence) key);
      }

      @Override
      public String put(String key, Object value) {
        // Appends a value instead of replacing it. The value is stored as its toString(), so a
        // null value throws NullPointerException. The snapshot is dropped, as in clear, so the
        // next values, entrySet or toString call shows the put.
        map = null;
        multiMap.add(key, value.toString());
        return null;
      }

      @Override
      public String remove(Object key) {
        return null;
      }

      @Override
      public void putAll(Map<? extends String, ? extends Object> m) {}

      @Override
      public void clear() {
        // Dropping the snapshot makes the next values, entrySet or toString call rebuild it from
        // the MultiMap.
        map = null;
        multiMap.clear();
        
      }

      @Override
      public Set<String> keySet() {
        return multiMap.names();
      }

      @Override
      public Collection<Object> values() {
        return map().values();
      }

      @Override
      public Set<Map.Entry<String, Object>> entrySet() {
        return map().entrySet();
      }

      @Override
      public String toString() {
        return map().toString();
      }
      
      // lazily builds a plain map; names with several values become a JsonArray
      private Map<String, Object> map(){
        if(map == null) {
          map = new HashMap<String, Object>(multiMap.size());
          for(String name : multiMap.names()) {
           List<String> all = multiMap.getAll(name);
           // A name with no values is left out of the snapshot.
           if(all.size() == 0) {
             continue;
           } else if(all.size() == 1) {
             map.put(name, all.get(0));
           } else if(all.size() > 1) {
             Iterator<String> iter = all.iterator();
             JsonArray values = new JsonArray();
             while(iter.hasNext()) {
               values.add(iter.next());
             }
             map.put(name, values);
           }
          }
        }
        
        return map;
      }
    };
  }

  public static JsonObject convertMultiMapToJsonObject(MultiMap multiMap){
    logger.trace("Converting MultiMap to JsonObject. \nMultiMap: {}", multiMap.toString());
      return new JsonObject(ConverterUtil.convertMultiMapToMap(multiMap));
  }

  /**
   * 설명 : JsonObject를 Object로 변환<p>
   *
   * @param <T> 변환하는 객체 타입
   * @param jsonObject JsonObject
   * @param clazz 변환할 클래스
   * @return 객체
   * @throws JsonParseException 변환 에러
   * @throws IOException 변환 에러
   */
  public static <T> T convertJsonObjectToObject(JsonObject jsonObject, Class<T> clazz)
          throws JsonParseException, IOException {
      logger.trace("Converting JsonObject to Object. \nJsonObject: {}, \nClass: {}", jsonObject.toString(), clazz.toString());
      // Goes through JSON text so the shared mapper's settings apply. Unknown properties are
      // ignored because FAIL_ON_UNKNOWN_PROPERTIES is off.
      JsonParser jsonParser = ConverterUtil.jsonFactory.createParser(jsonObject.toString());

      T obj = mapper.readValue(jsonParser, clazz);
      return obj;
  }

  /**
   * 설명 : Object를 JsonObject로 변환<p>
   *
   * @param object 객체
   * @return JsonObject
   * @throws JsonProcessingException 변환 에러
   */
  public static JsonObject convertObjectToJsonObject(Object object) throws JsonProcessingException {
      // Like the other converters, this logs the argument's toString() first, so a null argument
      // throws NullPointerException before any conversion.
      logger.trace("Converting Object to JsonObject. \nObject: {}", object.toString());

      return new JsonObject(mapper.writeValueAsString(object));
  }

  /**
   * 설명 : 단일 값을 JsonObject로 변환<p>
   *
   * @param value 단일 문자열
   * @return JsonObject
   * @throws JsonProcessingException 변환 에러
   */
  public static JsonObject convertValueToJsonObject(Object value) throws JsonProcessingException {
      logger.trace("Converting Single value to JsonObject. \nObject: {}", value.toString());
      // The value must be a String, or the cast throws ClassCastException. quoteAsString escapes
      // quotes and backslashes so the text stays valid JSON. For example, a"b becomes
      // {"result":"a\"b"}.
      String strVal = String.valueOf(JsonStringEncoder.getInstance().quoteAsString((String) value));
      return new JsonObject("{\"result\":\"" + strVal + "\"}");
  }

  /**
   * 설명 : 단일 값을 JsonObject로 변환<p>
   * 
   * @param key 키값
   * @param value 값
   * @return JsonObject
   * @throws JsonProcessingException 변환 에러
   */
  public static JsonObject convertValueToJsonObject(String key, Object value) throws JsonProcessingException {
      logger.trace("Converting Single value to JsonObject. \nObject: {}", value.toString());
      String strVal = "";
      if (value instanceof String) {
        // Strings are escaped, other values through their toString(), and the result is always
        // a JSON string, so 5 becomes {"k":"5"}.
        strVal = String.valueOf(JsonStringEncoder.getInstance().quoteAsString((String) value));
      } else {
        strVal = String.valueOf(JsonStringEncoder.getInstance().quoteAsString(value.toString()));
      }
      // The key is inserted as is. It must not contain a quote or backslash, or the JsonObject
      // constructor cannot parse the text.
      return new JsonObject("{\"" + key + "\":\"" + strVal + "\"}");
  }

  /**
   * 설명 : Map을 JsonObject로 변환<p>
   *
   * @param map Map
   * @return JsonObject
   * @throws JsonProcessingException 변환 에러
   */
  @SuppressWarnings({ "rawtypes"})
  public static JsonObject convertMapToJsonObject(Map map) throws JsonProcessingException {
      logger.trace("Converting Map to JsonObject. \nMap: {}", map.toString());
      return new JsonObject(mapper.writeValueAsString(map));
  }

  /**
   * 설명 : List를 JsonObject로 변환<p>
   *
   * @param list List
   * @return JsonObject
   * @throws JsonProcessingException 변환 에러
   */
  @SuppressWarnings( "rawtypes")
  public static JsonObject convertListToJsonObject(List list) throws JsonProcessingException {
      logger.trace("Converting List to JsonObject. \nList: {}", list.toString());
      // The list is stored as one JSON string under "list", not as an array. For example, [1,2]
      // becomes {"list":"[1,2]"}.
      return new JsonObject().put("list", mapper.writeValueAsString(list));
  }

  /**
   * 설명 : List를 JsonArray로 변환<p>
   *
   * @param list List
   * @return JsonArray
   * @throws JsonProcessingException 변환 에러
   */
  @SuppressWarnings( "rawtypes")
  public static JsonArray convertListToJsonArray(List list) throws JsonProcessingException {
      logger.trace("Converting List to JsonObject. \nList: {}", list.toString());
      return new JsonArray(mapper.writeValueAsString(list));
  }

  /**
   * 설명 : JsonArray를 List로 변환<p>
   *
   * @param jsonArray JsonArray
   * @return List
   * @throws JsonParseException 변환 에러
   * @throws JsonMappingException 변환 에러
   * @throws IOException 변환 에러
   */
  public static List convertJsonArrayToList(JsonArray jsonArray)
          throws JsonParseException, JsonMappingException, IOException {
      logger.trace("Converting List to JsonObject. \nList: {}", jsonArray.toString());
      // With no element type, Jackson picks its defaults, so JSON objects come back as maps and
      // numbers as Integer, Long or Double.
      return mapper.readValue(jsonArray.toString(), List.class);
  }

  /**
   * 설명 : JsonArray를 List로 변환<p>
   *
   * @param jsonArray JsonArray
   * @param elementType list element 타입
   * @return List
   * @throws JsonParseException 변환 에러
   * @throws JsonMappingException 변환 에러
   * @throws IOException 변환 에러
   */
  @SuppressWarnings( { "unchecked", "rawtypes" })
  public static List convertJsonArrayToList(JsonArray jsonArray, Class<?> elementType)
          throws JsonParseException, JsonMappingException, IOException {
      logger.trace("Converting List to JsonObject. \nList: {}, \nElementType: {}", jsonArray.toString(), elementType.getName());
      // Each element is bound to elementType, and unknown properties are ignored.
      return mapper.readValue(jsonArray.toString(),
              mapper.getTypeFactory().constructCollectionType(List.class, elementType));
  }
  
  /**
   * 설명 : 객체를 Json String 변환<p>
   *
   * @param object 객체
   * @return String Json 문자열
   * @throws JsonProcessingException Json 처리 에러
   */
  public static String convertObjectToString(Object object) throws JsonProcessingException {
      logger.trace("Converting Object to String. \nObject: {}", object.toString());
      return mapper.writeValueAsString(object);
  }
}
