#!/usr/bin/env bash
# Starts the app as a tap on its icon would, under Robolectric (standin.AppStart), with the stand-ins it
# talks to on 127.0.0.1: Debian's mosquitto (1883), the cloud server (8083) and the purifier.
# Prints the screen that opens and its texts. Extra arguments go to Maven, e.g. -Dstart.user=13800000000
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
CP="target/classes:$(cat target/cp.txt)"
pids=()
trap 'for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done' EXIT
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  mosquitto -c tools/mosquitto.conf & pids+=($!)
fi
for server in standin.cloud.CloudServer standin.purifier.Purifier; do
  if [ -e "target/classes/${server//.//}.class" ]; then
    java -Dservice.ip=127.0.0.1 -Dlan.broadcast=127.0.0.1 -cp "$CP" "$server" & pids+=($!)
  fi
done
sleep 2
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
