#!/usr/bin/env bash
# The start: builds, then runs the app on its host here, Robolectric, with the company server stand-in
# (src/test/java/com/example/ytqcwork/Start.java). Commands come from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile < /dev/null
# The device storage the app's paths point at is the host's part.
mkdir -p /storage/emulated/0 2>/dev/null || { sudo mkdir -p /storage/emulated/0 && sudo chown -R "$(id -u)" /storage; }
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  --add-opens java.base/java.io=ALL-UNNAMED com.example.ytqcwork.Start
