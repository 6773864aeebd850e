#!/usr/bin/env bash
# Starts the program: runs one scenario on the host stand-in and prints, one line each, what the
# host was asked to show or store. Usage: ./run.sh SCENARIO.json
set -euo pipefail
[ $# -eq 1 ] || { echo "usage: $0 SCENARIO.json" >&2; exit 2; }
scenario="$(cd "$(dirname "$1")" && pwd)/$(basename "$1")"
cd "$(dirname "$0")"
if ! build=$(mvn -B -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt 2>&1); then
    echo "$build" >&2
    exit 1
fi
exec java -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory -cp "target/classes:$(cat target/classpath.txt)" kd.bos.host.Runner "$scenario"
