#!/usr/bin/env bash
# Build step run by Maven (maven-antrun-plugin) with the paths of the AARs it resolved:
# unpacks each AAR, puts its classes on the compile and test class paths, and runs Debian's aapt
# once over the app's and every library's resources, which gives the R classes and the resource
# apk that Robolectric loads (target/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${ANDROID_OUT:-$base/target}
aars=$out/aar
gen=$out/generated-sources/r
ids=$out/generated-res
rm -rf "$aars" "$gen" "$ids"
mkdir -p "$aars" "$gen" "$ids/values" "$out/classes" "$out/test-classes/com/android/tools"

res=()
packages=()
for aar in "$@"; do
  dir=$aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  # Robolectric's own AARs (androidx.test) serve the tests only.
  case "$aar" in */androidx/test/*) classes=$out/test-classes ;; *) classes=$out/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" 
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on an android: attr of a declare-styleable.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/\(<attr name="android:[^"]*"\)[[:space:]]*format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*"[[:space:]]*\(name="android:\)/<attr \1/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# Every id is declared up front, since aapt v1 refuses an @id/x that comes before its @+id/x.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$base/src/main/res" "$aars"/*/res 2>/dev/null \
    | sed 's/.*id\///' | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$ids/values/ids.xml"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$ids" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$gen" -F "$out/resources.apk"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_custom_package=com.solravan.sendmessage
PROPS
