#!/usr/bin/env bash
# Run by Maven (pom.xml) with the build folder as its argument, after the AARs are copied into
# <build>/aar. Unpacks each AAR and puts its classes on the class path (those that Robolectric
# brings on the test class path), compiles src/main/res with every AAR's res/ in one aapt run into
# the R classes and the resource apk, and tells Robolectric where the manifest, assets and apk are.
set -euo pipefail
build=$1
res=()
packages=()
for file in "$build"/aar/*.aar; do
  aar=${file%.aar}
  mkdir -p "$aar"
  (cd "$aar" && jar xf "$file")
  classes=$build/classes
  [[ $(basename "$aar") == androidx.test.* ]] && classes=$build/test-classes
  mkdir -p "$classes"
  (cd "$classes" && jar xf "$aar/classes.jar")
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$build/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$build/generated-sources/r" -F "$build/resources.ap_"
mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$build/resources.ap_
android_custom_package=com.mivorio.dev604137.app611144
EOF
