/*
 * Holds the SQL run against COLLECTOR_INSTANCE (collectors with their host, port, pid and status),
 * COLLECTOR_CONFIG (input, filter and output settings keyed by collector_id) and HOSTS (keyed by
 * host_id). Each ? is bound by position, so callers pass values in the listed order;
 * UPDATE_CONFIG_INFO, for example, takes six settings and then collector_id as its seventh value.
 * Aliases such as collectorId give result rows camelCase keys. Collectors join hosts by host_name,
 * and hosts belong to a client through client_id. GET_LAST_INSERT_ID calls MySQL's per-connection
 * LAST_INSERT_ID(), so it must run on the connection that did the insert.
 */
package com.sk.bds.core.module.collector.utils;

/**
 * SQL Query의 문자열 상수
 */
public class SqlQueryString {
  /* Collector 상태 정보 조회 */
  public final static String GET_COLLECTOR_INFO = "SELECT   "
          + "collector_id         collectorId       ,"
          + "collector_name       collectorName     ,"
          + "collector_type       collectorType     ,"
          + "host_name            hostName          ,"
          + "port, "
          + "pid                  pid               ,"
          + "status               status            ,"
          + "last_operation_time  lastOperationTime  "
          + "FROM    COLLECTOR_INSTANCE "
          + "WHERE   collector_name = ? "
          + "AND     collector_type = ? "
          + "AND     host_name = ?";

  /* Collector 설정정보 및 상태 정보 조회 */
  public final static String GET_COLLECTOR_CONF_INFO =
      "  SELECT   A.collector_id        collectorId"
          + " ,A.collector_name      collectorName"
          + " ,A.collector_type      collectorType"
          + " ,A.host_name           hostName"
          + " ,A.pid                 pid"
          + " ,A.status              status"
          + " ,A.last_operation_time lastOperationTime"
          + " ,B.config_id           configId"
          + " ,B.file_name           fileName"
          + " ,B.input_type          inputType"
          + " ,B.input_parameters    inputParameters"
          + " ,B.filter_type         filterType"
          + " ,B.filter_parameters   filterParameters"
          + " ,B.output_type         outputType"
          + " ,B.output_parameters   outputParameters"
          + "  FROM    COLLECTOR_INSTANCE A, COLLECTOR_CONFIG B"
          + "    WHERE A.collector_id = ("
          +"     SELECT   collector_id "
          +"     FROM     COLLECTOR_INSTANCE"
          +"     WHERE     collector_name = ?"
          +"           AND collector_type = ?"
          +"           AND host_name =  ? "
          +") AND A.collector_id = B.collector_id";
  
  /* Collector의 상태 변경 */
  public final static String UPDATE_COLLECTOR_STATUS = "UPDATE COLLECTOR_INSTANCE "
          + "SET    status = ?, "
          + "       last_operation_time = NOW() "
          + "WHERE  collector_id = ? ";

  /* Collector의 상태 변경(COLLECTOR STATAUS, PID) */
  public final static String UPDATE_COLLECTOR_STATUS_PID = "UPDATE COLLECTOR_INSTANCE "
          + "SET    status = ?, "
          + "       last_operation_time = NOW(), "
          + "       pid = ? "
          + "WHERE  collector_id = ? ";

  /* Host의 정보 조회 */
  public final static String GET_HOST_INFO = "SELECT  "
          + "        host_id   hostId  , "
          + "        host_name hostName, "
          + "        user_name userName, "
          + "        password          , "
          + "        ssh_port   sshPort        , "
          + "        flume_home flumeHome      , "
          + "        logstash_home logstashHome "
          + "FROM    HOSTS "
          + "WHERE   host_name = ? ";

  /* Collector의 상태 정보 조회 */
  public final static String GET_COLLECTOR_INFO_BY_ID = "SELECT  collector_id collectorId, "
          + "        collector_name collectorName, "
          + "        collector_type collectorType, "
          + "        host_name hostName, "
          + "        port, "
          + "        pid, "
          + "        status, "
          + "        last_operation_time lastOperationTime "
          + "FROM    COLLECTOR_INSTANCE "
          + "WHERE   collector_id = ? ";

  /* Collector의 설정 정보 및 상태 정보 조회 */
  public final static String GET_COLLECTOR_INFO_CONF_BY_ID = "SELECT  A.collector_id        collectorId       , "
          + "        A.collector_name      collectorName     , "
          + "        A.collector_type      collectorType     , "
          + "        A.host_name           hostName          , "
          + "        A.pid                                   , "
          + "        A.status                                , "
          + "        A.last_operation_time lastOperationTime , "
          + "        B.input_type          inputType        , "
          + "        B.input_parameters    inputParameters    "
          + "FROM    COLLECTOR_INSTANCE A, COLLECTOR_CONFIG B "
          + "WHERE   A.collector_id = ? "
          + "  and   A.collector_id = B.collector_id";

  /* Collector 설정 정보 생성 */
  public final static String ADD_CONFIG = "INSERT INTO COLLECTOR_CONFIG ( "
          + "  collector_id,"
          + "  file_name,"
          + "  input_type,"
          + "  input_parameters,"
          + "  filter_type,"
          + "  filter_parameters,"
          + "  output_type,"
          + "  output_parameters"
          + ") "
          + "VALUES ( "
          + "  ?,"
          + "  ?,"
          + "  ?,"
          + "  ?,"
          + "  ?,"
          + "  ?,"
          + "  ?,"
          + "  ?"
          + ")";

  /* Collector 설정 정보 조회 */
  public final static String GET_CONFIG_INFO = "SELECT  * "
          + "FROM    COLLECTOR_CONFIG "
          + "WHERE   collector_id = ? ";

  /* Collector 설정 정보 수정 */
  public final static String UPDATE_CONFIG_INFO = "UPDATE COLLECTOR_CONFIG "
          + "SET    input_type = ?, "
          + "       input_parameters = ?, "
          + "       filter_type = ?, "
          + "       filter_parameters = ? ,"
          + "       output_type = ?, "
          + "       output_parameters = ? "
          + "WHERE  collector_id = ? ";

  /* Changes Host information */
  public final static String UPDATE_HOST = "UPDATE HOSTS "
          + "SET    host_name = ?     , "
          + "       user_name = ?     , "
          + "       password  = ?     , "
          + "       ssh_port  = ?     , "
          + "       flume_home  = ?   ,  "
          + "       logstash_home  = ? ,  "
          + "       client_id  = ?   "
          + "WHERE  host_id   = ?   ";

  /* Delete Collector Config infotmation*/
  public final static String DELETE_CONFIG_INFO_BY_ID = "DELETE FROM COLLECTOR_CONFIG "
          + "WHERE collector_id = ? ";

  /* Retrieves the host information and Collector information by ID */
  public final static String GET_HOST_INFO_BY_COLLECTOR_ID = "SELECT  A.host_id hostId, "
          + "        A.host_name hostName, "
          + "        A.user_name userName, "
          + "        A.password, "
          + "        A.ssh_port sshPort, "
          + "        B.collector_name collectorName "
          + "FROM    HOSTS A, COLLECTOR_INSTANCE B "
          + "WHERE   A.host_name = B.host_name "
          + "AND     B.collector_id = ? ";

  /* Create COLLECTOR information */
  public final static String ADD_COLLECTOR = "INSERT INTO COLLECTOR_INSTANCE ( "
          + "  collector_name, "
          + "  collector_type, "
          + "  host_name, "
          + "  port "
          + ") "
          + "VALUES ( "
          + "  ?, "
          + "  ?, "
          + "  ?, "
          + "  ? "
          + ")";

  /* Create HOST information */
  public final static String ADD_HOST = "INSERT INTO HOSTS ( "
          + "  host_name      , "
          + "  user_name      , "
          + "  password       , "
          + "  ssh_port       , "
          + "  flume_home     , "
          + "  logstash_home  ,  "
          + "  client_id    "
          + ") "
          + "VALUES ( "
          + "  ?  ,"
          + "  ?  ,"
          + "  ?  ,"
          + "  ?  ,"
          + "  ?  ,"
          + "  ?  ,"
          + "  ? "
          + ")";

  /* Type별 collectr 정보를 조회 */
  public final static String GET_COLLECTOR_BY_TYPE = "SELECT "
          + "        collector_id         collectorId "
          + "      , collector_name       collectorName "
          + "      , collector_type       collectorType "
          + "      , host_name            hostName "
          + "      , pid                  pid "
          + "      , port                 port "
          + "      , status               status "
          + "      , last_operation_time  lastOperationTime "
          + "FROM    COLLECTOR_INSTANCE "
          + "WHERE   collector_type = ? ";

      /* Get Collector info. By client ID */
    public final static String GET_COLLECTOR_BY_TYPE_BY_CLIENT = "SELECT "
        + "        A.collector_id         collectorId "
        + "      , A.collector_name       collectorName "
        + "      , A.collector_type       collectorType "
        + "      , A.host_name            hostName "
        + "      , A.pid                  pid "
        + "      , A.port                 port "
        + "      , A.status               status "
        + "      , A.last_operation_time  lastOperationTime "
        + "FROM    COLLECTOR_INSTANCE A JOIN HOSTS B "
        + "WHERE   A.collector_type = ? "
        + "and     B.client_id = ? "
        + "and     A.host_name = B.host_name ";

  /* Changes Collector Information */
  public final static String UPDATE_COLLECTOR = "UPDATE COLLECTOR_INSTANCE "
          + "SET    collector_name = ? "
          + "     , host_name = ? "
          + "WHERE  collector_id = ? ";

  /* Delete Collector & HOST information */
  public final static String DELETE_COLLECTOR = "DELETE FROM "
          + "       COLLECTOR_INSTANCE "
          + "WHERE  collector_id = ? ";

  /**
   * Deletes the host with the given id whatever client owns it; DELETE_HOST_BY_CLIENT below is the
   * client-scoped form.
   */
  public final static String DELETE_HOST = "DELETE FROM "
          + "       HOSTS "
          + "WHERE  host_id = ? ";

      /**
       * Binds host_id first, then client_id; when the host belongs to another client no row
       * matches, so nothing is deleted and the update count is 0.
       */
      public final static String DELETE_HOST_BY_CLIENT = "DELETE FROM "
          + "       HOSTS "
          + "WHERE  host_id = ? "
          + " and client_id = ? ";

  /* Get insterted auto increment ID */
  public final static String GET_LAST_INSERT_ID = "SELECT LAST_INSERT_ID()";

      /* Get all hosts */
    public final static String GET_HOSTS = "SELECT "
        + "        host_id         hostId "
        + "      , host_name       hostName "
        + "      , user_name       userName "
        + "      , password        password "
        + "      , ssh_port        sshPort "
        + "      , flume_home      flumeHome "
        + "      , logstash_Home    logstashHome "
        + "FROM    HOSTS ";
        
      /* Get hosts by client ID */
    public final static String GET_HOSTS_BY_CLIENT = "SELECT "
        + "        host_id         hostId "
        + "      , host_name       hostName "
        + "      , user_name       userName "
        + "      , password        password "
        + "      , ssh_port        sshPort "
        + "      , flume_home      flumeHome "
        + "      , logstash_Home    logstashHome "
        + "FROM    HOSTS "
        + "WHERE   client_id = ? ";

}
