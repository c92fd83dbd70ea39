#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs that copy-dependencies left in target/aar:
# their classes go to target/classes and their res folders are linked with the app's by Debian's
# aapt, which writes R.java for the app and each library, and target/app-resources.apk for
# Robolectric. androidx.test:monitor (target/test-aar) becomes target/monitor.jar for the tests.
set -eu
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  if [ -f "$d/classes.jar" ]; then (cd "$t/classes" && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
for aar in "$t"/test-aar/*.aar; do
  (cd "$t/test-aar" && jar xf "$aar" classes.jar && mv classes.jar "$t/monitor.jar")
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/app-resources.apk"
