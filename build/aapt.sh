#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes where
# the compile (main) and test class paths see them, and packages src/main/res with every AAR's res
# through aapt: R sources for the app and each AAR package, a resource apk and Robolectric's config.
set -euo pipefail
out=target
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res)
packages=()
for scope in main test; do
  classes=$out/classes; [ $scope = test ] && classes=$out/test-classes
  mkdir -p "$classes"
  for aar in "$out"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$out/aar/$name
    [ $scope = test ] && [ -e "$out/aars/main/$name.aar" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
mkdir -p $out/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$extra" -I $framework -J $out/generated-sources/r -F $out/resources.ap_
mkdir -p $out/test-classes/com/android/tools
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_merged_assets=src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.evdatix.musicplayer
PROPS
