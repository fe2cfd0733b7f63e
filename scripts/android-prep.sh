#!/usr/bin/env bash
# Unpacks target/aar/*.aar (copied by maven-dependency-plugin), puts their classes on the
# classpath (target/classes), compiles app + library resources with Debian's aapt, and writes
# Robolectric's com/android/tools/test_config.properties.
# Usage: android-prep.sh MODULE_DIR BUILD_DIR APP_PACKAGE ASSETS_DIR
set -euo pipefail
BASE=${1:?basedir}; T=${2:?builddir}; PKG=${3:?app package}; ASSET_DIR=${4:-$BASE/src/main/assets}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
X=$T/aar-x; R=$T/aar-res; GEN=$T/generated-sources/r
rm -rf "$X" "$R" "$GEN"; mkdir -p "$X" "$R" "$GEN" "$T/classes"
S=(); PKGS=()
for f in $(ls "$T"/aar/*.aar | LC_ALL=C sort); do
  n=$(basename "$f" .aar); d=$X/$n; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*'
  done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    cp -r "$d/res" "$R/$n"
    # aapt 10 (aapt1) quirks: <id> tag, format= on android: attrs, forward @id/ refs
    find "$R/$n" -path '*/values*' -name '*.xml' -exec sed -i -E \
      's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    find "$R/$n" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S+=(-S "$R/$n")
    # R class only for libraries whose code has R references (R.txt missing or non-empty)
    [ -f "$d/R.txt" ] && [ ! -s "$d/R.txt" ] && continue
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$PKG" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$ASSET_DIR" ] && ASSETS=(-A "$ASSET_DIR")
RES=(); [ -d "$BASE/src/main/res" ] && RES=(-S "$BASE/src/main/res")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${S[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA" --output-text-symbols "$T" \
  -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
echo "android-prep: ${#S[@]} -S args, R for $PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages"
