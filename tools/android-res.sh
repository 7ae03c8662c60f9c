#!/usr/bin/env bash
# Build step for the Android resources (called by Maven in generate-sources):
# unpacks the AARs, merges their classes, runs Debian's aapt over the app's and the AARs' res/
# to generate R, and tells Robolectric where the packaged resources are.
set -euo pipefail
base="$1"; pkg="$2"
t="$base/target"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
resargs=(); extra=()
for aar in "$t"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); d="$t/aar-x/$name"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      grep -rl '<id name=' "$d/res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' || true
    fi
  fi
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resargs+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && extra+=("$p")
  fi
done
extras=$(IFS=:; echo "${extra[*]}")
assets=(); [ -d "$base/assets" ] && assets=(-A "$base/assets")
aapt package -f -m --auto-add-overlay -M "$base/AndroidManifest.xml" -S "$base/res" "${resargs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$extras" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_custom_package=%s\n' "$t/resources.ap_" "$pkg" \
  > "$t/test-classes/com/android/tools/test_config.properties"
