#!/usr/bin/env bash
# Runs one of the project's programs, in the current folder, through the web stand-in of stubs/:
# starts the stand-in on port $STANDIN_PORT (18080 when unset) when nothing listens there yet,
# then runs the main class from the built classes with the JVM's proxy settings pointed at it.
# Build first: mvn -B -DskipTests package
# Usage: bash run.sh MAIN_CLASS [ARGS...]
# STANDIN_UPDATES names an updates folder for a stand-in that this script starts.
set -euo pipefail
root=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
port=${STANDIN_PORT:-18080}
classes="$root/001_bayes/target/classes:$root/002_search/target/classes:$root/stubs/target/classes"

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }

if ! listening; then
    nohup java -cp "$root/stubs/target/classes" standin.WebStandIn "$port" ${STANDIN_UPDATES:+"$STANDIN_UPDATES"} \
        > "${TMPDIR:-/tmp}/web-stand-in-$port.log" 2>&1 &
    for _ in $(seq 50); do listening && break; sleep 0.2; done
fi

exec java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$classes" "$@"
