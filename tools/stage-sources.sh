#!/usr/bin/env bash
# Copies src/main/java into target/src-build, leaving out the files listed in
# tools/excluded-sources.txt (one path under src/main/java a line; # starts a comment).
set -euo pipefail
base="$1"; out="$base/target/src-build"
rm -rf "$out"; mkdir -p "$out"
cp -a "$base/src/main/java/." "$out/"
sed 's/#.*//; s/[[:space:]]*$//; /^$/d' "$base/tools/excluded-sources.txt" | while IFS= read -r f; do rm -f "$out/$f"; done
