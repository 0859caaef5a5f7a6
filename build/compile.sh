#!/usr/bin/env bash
# Developer aid: compiles the app into a build folder of its own and prints the errors with paths
# under src/main/java. Usage: build/compile.sh <name>
set -u
cd "$(dirname "$0")/.."
dir=/tmp/build-$1
mvn -q -o compile -pl build/app -Dapp.build.dir="$dir" 2>&1 \
  | sed -e "s#file://##; s#$dir/staged-src/#src/main/java/#g; s#$PWD/##g" \
  | sed -e "s/\x1b\[[0-9;]*m//g" | grep -E "\.(java|kt)" | sed "s/^\[ERROR\] //" | sort -u
