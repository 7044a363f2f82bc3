#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs (copied to target/aar/<scope> by the dependency
# plugin) on the class path, compiles the app's and the libraries' resources with Debian's aapt against Debian's
# framework-res.apk, compiles the libraries' R classes, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/r"
mkdir -p "$t/aar-x" "$t/r" "$t/classes" "$t/test-classes/com/android/tools"
resources=(-S src/main/res)
packages=()
for aar in "$t"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  dir=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$scope" = test ] && continue
  if [ -d "$dir/res" ]; then
    # aapt1 takes ids only as <item type="id"> and knows no API 31 attribute android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
    resources+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" -I "$framework" \
  -J "$t/r" --extra-packages "$extra" -F "$t/resources.ap_"
# com.norrato.R stands in the sources with the ids that the table carries; only the libraries' R are compiled here.
rm -rf "$t/r/com/norrato"
find "$t/r" -name R.java > "$t/r/sources.txt"
javac -nowarn -d "$t/classes" @"$t/r/sources.txt"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.norrato
PROPS
