#!/usr/bin/env bash
# Prepares the filter database that ECIConstants names: installs MariaDB when it is missing,
# starts it, and creates the database eci and its user eci with its grant.
set -e
if [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS eci;
  CREATE USER IF NOT EXISTS 'eci'@'localhost' IDENTIFIED BY 'eci';
  GRANT ALL PRIVILEGES ON eci.* TO 'eci'@'localhost';"
