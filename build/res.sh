#!/usr/bin/env bash
# Builds target/android/resources.apk (+ R.java in target/android/r) with aapt2 from the main
# AARs' res/ and src/main/res, and the manifest Robolectric reads (target/android/AndroidManifest.xml).
set -euo pipefail
T=${1:-target}; P=com.fenmevex.farmmanager; A=$T/android
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$A/r" "$A/app" && mkdir -p "$A/lib" "$A/r" "$A/app" "$A/stub/res/values"
# Debian's framework-res is API 29: a stub "android" package adds the newer attrs the AARs use.
echo '<manifest package="android"/>' > "$A/stub/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$A/stub/res/values/attrs.xml"
aapt2 compile --dir "$A/stub/res" -o "$A/stub.zip"
aapt2 link --manifest "$A/stub/AndroidManifest.xml" -o "$A/stub.apk" "$A/stub.zip"
libs=(); pkgs=()
for aar in "$T"/aar-main/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar/$n
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  [ -f "$A/lib/$n.zip" ] || aapt2 compile --dir "$d/res" -o "$A/lib/$n.zip"
  libs+=(-R "$A/lib/$n.zip")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt2 compile --dir src/main/res -o "$A/app/res.zip"
# App manifest + ui-test-manifest's ComponentActivity (for createComposeRule), placeholders filled.
sed -e "s/\${applicationId}/$P/g; s/\${packageName}/$P/g" \
    -e "s#</application>#<activity android:name=\"androidx.activity.ComponentActivity\" android:exported=\"true\"/></application>#" \
    src/main/AndroidManifest.xml > "$A/AndroidManifest.xml"
grep -Eq '(^|[[:space:]])package="' "$A/AndroidManifest.xml" || sed -i "0,/<manifest\b/s//<manifest package=\"$P\"/" "$A/AndroidManifest.xml"
aapt2 link -I "$FW" -I "$A/stub.apk" --manifest "$A/AndroidManifest.xml" "${libs[@]}" -R "$A/app/res.zip" \
  --auto-add-overlay --min-sdk-version 24 --target-sdk-version 35 --non-final-ids --java "$A/r" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$P" | paste -sd:)" -o "$A/resources.apk"
