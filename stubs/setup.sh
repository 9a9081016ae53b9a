#!/usr/bin/env bash
# Sets up this machine as the collector service's database and collector host (run as root).
# - MariaDB: started if it is not running; database, user and schema of the service.
# - SSH: Debian's openssh-server on 127.0.0.1:$SSH_PORT with the login user $SSH_USER.
# - Flume home /opt/flume: the real agent's jars from Maven and the bin/flume-ng stand-in.
# - Logstash home /opt/logstash: the stand-ins of stubs/logstash.
# It can be run again: what is there already is kept.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
top=$(dirname "$here")
SSH_USER=${SSH_USER:-hdfs}
SSH_PASSWORD=${SSH_PASSWORD:-hdfs}
SSH_PORT=${SSH_PORT:-2202}
FLUME_HOME=/opt/flume
LOGSTASH_HOME=/opt/logstash

# MariaDB
if ! mariadb-admin ping >/dev/null 2>&1; then
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for _ in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot <<SQL
CREATE DATABASE IF NOT EXISTS collector;
CREATE USER IF NOT EXISTS 'collector'@'localhost' IDENTIFIED BY 'collector';
CREATE USER IF NOT EXISTS 'collector'@'127.0.0.1' IDENTIFIED BY 'collector';
GRANT ALL ON collector.* TO 'collector'@'localhost';
GRANT ALL ON collector.* TO 'collector'@'127.0.0.1';
SQL
mariadb -uroot collector < "$top/src/main/resources/collector-schema.sql"

# SSH server, netstat, login user
if [ ! -x /usr/sbin/sshd ] || ! command -v netstat >/dev/null; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q openssh-server net-tools
fi
id "$SSH_USER" >/dev/null 2>&1 || useradd -m -s /bin/bash "$SSH_USER"
echo "$SSH_USER:$SSH_PASSWORD" | chpasswd
mkdir -p /run/sshd
ssh-keygen -A >/dev/null
if ! netstat -tln | grep -q "127.0.0.1:$SSH_PORT "; then
  /usr/sbin/sshd -p "$SSH_PORT" -o ListenAddress=127.0.0.1 -o PasswordAuthentication=yes
fi

# Flume home
mkdir -p "$FLUME_HOME/bin" "$FLUME_HOME/conf" "$FLUME_HOME/lib"
if [ -z "$(ls "$FLUME_HOME/lib")" ]; then
  mvn -q -f "$here/flume/pom.xml" dependency:copy-dependencies -DoutputDirectory="$FLUME_HOME/lib"
fi
install -m 755 "$here/flume/flume-ng" "$FLUME_HOME/bin/flume-ng"
chown -R "$SSH_USER" "$FLUME_HOME"

# Logstash home
mkdir -p "$LOGSTASH_HOME/bin" "$LOGSTASH_HOME/conf" "$LOGSTASH_HOME/run"
install -m 755 "$here/logstash/logstash-ctl" "$here/logstash/logstash" "$LOGSTASH_HOME/bin/"
chown -R "$SSH_USER" "$LOGSTASH_HOME"
echo "collector host ready: ssh $SSH_USER@127.0.0.1 -p $SSH_PORT, Flume in $FLUME_HOME, Logstash in $LOGSTASH_HOME"
