#!/usr/bin/env bash
# Builds and starts the replacement server on loopback, runs the app's Maven build and tests
# against it, and stops the server. Usage: bash build-tools/test.sh [extra mvn args]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -q -f stubs/server/pom.xml package
mkdir -p target
java -jar stubs/server/target/llu-server.jar 18080 8888 > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
for _ in $(seq 1 60); do grep -q 'ready' target/server.log && break; sleep 0.5; done
grep -q 'ready' target/server.log || { cat target/server.log; exit 1; }
mvn -B -ntp test "$@"
