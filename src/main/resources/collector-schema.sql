-- Tables of the collector service (MariaDB). stubs/setup.sh loads this file.

CREATE TABLE IF NOT EXISTS HOSTS (
  host_id       INT AUTO_INCREMENT PRIMARY KEY,
  host_name     VARCHAR(255) NOT NULL UNIQUE,
  user_name     VARCHAR(255),
  password      VARCHAR(255),
  ssh_port      INT,
  flume_home    VARCHAR(255),
  logstash_home VARCHAR(255),
  client_id     VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS COLLECTOR_INSTANCE (
  collector_id        INT AUTO_INCREMENT PRIMARY KEY,
  collector_name      VARCHAR(255) NOT NULL,
  collector_type      VARCHAR(32)  NOT NULL,
  host_name           VARCHAR(255) NOT NULL,
  port                INT,
  pid                 INT,
  status              VARCHAR(32)  NOT NULL DEFAULT 'STOP',
  last_operation_time TIMESTAMP NULL
);

CREATE TABLE IF NOT EXISTS COLLECTOR_CONFIG (
  config_id         INT AUTO_INCREMENT PRIMARY KEY,
  collector_id      INT NOT NULL UNIQUE,
  file_name         VARCHAR(255),
  input_type        VARCHAR(255),
  input_parameters  TEXT,
  filter_type       VARCHAR(255),
  filter_parameters TEXT,
  output_type       VARCHAR(255),
  output_parameters TEXT
);
