#!/usr/bin/env bash
# Makes com.garvefen.R (and each library's R) into target/sources (beside the copied code) and the resource
# APK that Robolectric loads, with Debian's aapt, from src/main/res and the AARs' res/ that
# build/prepare.sh unpacked; then writes the test_config.properties that points Robolectric at
# them and at the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $out/test-config/com/android/tools
libs=()
while read -r dir; do libs+=(-S "$dir"); done < $out/res-dirs.txt
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" -I $framework \
    --extra-packages "$(sort -u $out/packages.txt | paste -sd:)" \
    -J target/sources -F $out/resources.ap_
cat > $out/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.garvefen
PROPS
