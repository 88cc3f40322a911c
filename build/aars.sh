#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (target/aar-main, target/aar-all):
# classes.jar and libs/*.jar go to target/classes (main) or target/test-classes (test-only);
# the rest (res/, AndroidManifest.xml) stays in target/aar/<name>/ for res.sh.
set -euo pipefail
shopt -s nullglob
T=${1:-target}
mkdir -p "$T/classes" "$T/test-classes"
for aar in "$T"/aar-all/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar/$n
  if [ -f "$T/aar-main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$out"; done
done
