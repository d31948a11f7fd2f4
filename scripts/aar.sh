#!/bin/bash
# Unpacks the aars onto the classpath, builds R and the resource apk for Robolectric.
set -euo pipefail
t=$PWD/target x=$PWD/target/aar
rm -rf "$x" && mkdir -p "$x" "$t/classes" "$t/test-classes/com/android/tools" "$t/assets" "$t/generated-sources/r"
main=:$(cat "$t/aar-main.txt"): res=() pk=()
for a in $(tr : ' ' < "$t/aar-all.txt"); do
  d=$x/$(basename "$a" .aar) c=$t/test-classes
  [[ $main == *":$a:"* ]] && c=$t/classes
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] || continue
  unzip -qo "$d/classes.jar" -d "$c"
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  grep -aqF "${p//.//}/R\$" <(unzip -p "$d/classes.jar") && pk+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --custom-package com.payu.ui --extra-packages "$(IFS=:; echo "${pk[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.apk"
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$t/resources.apk" \
  "android_merged_assets=$t/assets" android_custom_package=com.payu.ui > "$t/test-classes/com/android/tools/test_config.properties"
