#!/usr/bin/env bash
# PostgreSQL for the datasets service (003_hcl) and its tests, from Debian's packages: a cluster on
# 127.0.0.1:5432 with the role and database "datasets" (password "datasets"). Safe to run again.
set -euo pipefail
command -v pg_ctlcluster >/dev/null || { apt-get update -qq && apt-get install -y -qq postgresql; }
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$ver main " || pg_createcluster "$ver" main
pg_ctlcluster "$ver" main status >/dev/null || pg_ctlcluster "$ver" main start
until pg_isready -q -h 127.0.0.1 -p 5432; do sleep 1; done
psql() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -tAq "$@"; }
[ "$(psql -c "SELECT 1 FROM pg_roles WHERE rolname = 'datasets'")" = 1 ] || psql -c "CREATE ROLE datasets LOGIN PASSWORD 'datasets'"
[ "$(psql -c "SELECT 1 FROM pg_database WHERE datname = 'datasets'")" = 1 ] || psql -c "CREATE DATABASE datasets OWNER datasets"
# the JDBC driver's example (README)
[ "$(psql -c "SELECT 1 FROM pg_roles WHERE rolname = 'jdbcexample'")" = 1 ] || psql -c "CREATE ROLE jdbcexample LOGIN PASSWORD 'jdbcexample'"
[ "$(psql -c "SELECT 1 FROM pg_database WHERE datname = 'jdbcexample'")" = 1 ] || psql -c "CREATE DATABASE jdbcexample OWNER jdbcexample"
