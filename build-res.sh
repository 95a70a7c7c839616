#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path (target/classes), links the app's and the
# libraries' resources with Debian's aapt into target/spat4.ap_ (R classes of the libraries into
# target/generated-sources/r), checks that the committed R.java keeps aapt's ids, and tells
# Robolectric where the resource package is.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" && mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res_dirs=() packages=()
for aar in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  if [ -d "$d/res" ]; then
    # aapt v1 takes neither <id name=".."/> nor a format on an android: attr
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    res_dirs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets -J "$T/generated-sources/r" \
  -F "$T/spat4.ap_" --extra-packages "$extra"

# The committed R.java stays: every id it names must be the one aapt gave.
app_r=$T/generated-sources/r/jp/co/veldavan/spat4/R.java
ids() { tr -d '\n' < "$1" | grep -oE 'class [a-z_]+|int [A-Za-z0-9_]+ *= *0x[0-9a-f]+' | awk '
  /^class/ { c = $2; next } { gsub(/ /, ""); sub(/^int/, ""); print c "." $0 }' | sort; }
missing=$(comm -23 <(ids src/main/java/jp/co/veldavan/spat4/R.java) <(ids "$app_r"))
if [ -n "$missing" ]; then
  echo "R.java ids that aapt does not give:" >&2; echo "$missing" >&2; exit 1
fi
rm "$app_r"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/spat4.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=jp.co.veldavan.spat4
EOF
