#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: each into its own folder,
# its classes.jar into target/classes (test-only AARs into target/test-classes); then runs aapt
# over the app's resources and every AAR's resources, making R for each package and target/resources.ap_
# (which also holds the app's assets, where Robolectric reads them).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  out="$T/classes"
  case "$name" in androidx.test*) out="$T/test-classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$out" -x 'META-INF/*'; done
  case "$name" in androidx.test*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" >/dev/null
