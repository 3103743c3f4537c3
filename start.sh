#!/usr/bin/env bash
# Starts the game under Robolectric (its host here) and plays the engine's calls given as arguments,
# for example: bash start.sh 'NativePlatformBridge.afterInitMRGS()' 'Device.getCountry()'
set -euo pipefail
cd "$(dirname "$0")"
B=${BUILD_DIR:-$PWD/target}
mvn -q -Dbuild.dir="$B" test-compile
mvn -q -Dbuild.dir="$B" dependency:build-classpath -Dmdep.outputFile="$B/cp.txt" -Dmdep.includeScope=test
# The device's logcat (stubs/bin) prints the app's log, which Robolectric writes to this file.
export PATH="$PWD/stubs/bin:$PATH" ROBOLECTRIC_LOG="$B/logcat.txt"
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging="$B/logcat.txt" -Djava.library.path="$B/native" \
  -cp "$B/test-classes:$B/classes:$(cat "$B/cp.txt")" start.Start "$@"
