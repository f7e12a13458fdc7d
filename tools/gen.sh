#!/usr/bin/env bash
# Regenerates the game's binary resources (placeholder art, animations, data tables, maps) into
# src/main/resources. Run from the project root: bash tools/gen.sh
set -e
cd "$(dirname "$0")/.."
out=$(mktemp -d)
javac -encoding UTF-8 -d "$out" tools/gen/*.java
for gen in GenArt GenAi GenMaps; do
  java -cp "$out" "$gen"
done
rm -rf "$out"
