#!/usr/bin/env bash
# app, generate-sources (exec-maven-plugin). Runs Debian's aapt once over the app's $MAIN_DIR/res and
# every AAR's res/ (unpacked by android-libs into $AARS_DIR) and makes
#  - R.java for the app package and for every AAR package (same ids)  -> $BUILD_DIR/generated-sources/r
#  - a resource apk with the app manifest and assets                  -> $BUILD_DIR/android/resources.ap_
#  - com/android/tools/test_config.properties for Robolectric          -> $BUILD_DIR/test-classes
set -euo pipefail
: "${APP_PACKAGE:?}" "${MAIN_DIR:?}" "${BUILD_DIR:?}" "${AARS_DIR:?}"
HERE=$(cd "$(dirname "$0")" && pwd)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
OUT=$BUILD_DIR/android
RDIR=$BUILD_DIR/generated-sources/r
TESTCFG=$BUILD_DIR/test-classes/com/android/tools

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$RDIR" "$OUT"; mkdir -p "$RDIR" "$OUT/assets" "$TESTCFG"

# app res first: aapt takes the first match, left to right
res_args=(-S "$MAIN_DIR/res")
scan=("scan:$MAIN_DIR/res")
pkgs=()
# the packages of the project's own R classes beside the app's (same ids)
IFS=: read -ra own <<< "${EXTRA_PACKAGES:-}"; pkgs+=("${own[@]}")
for d in "$AARS_DIR"/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); scan+=("scan:$d/res"); fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/assets/"
  # an R class only for AARs whose R.txt lists resources (the others' code references no R)
  [ -s "$d/R.txt" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ]; then pkgs+=("$p"); fi
done
[ -d "$MAIN_DIR/assets" ] && cp -r "$MAIN_DIR/assets/." "$OUT/assets/"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# every "@+id/x" declared up front (aapt v1 rejects the forward "@id/x" references AAPT2 accepts)
java "$HERE/AarResFix.java" "$OUT/ids-res/values/ids.xml" "${scan[@]}"
res_args+=(-S "$OUT/ids-res")

cp "$MAIN_DIR/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  -A "$OUT/assets" \
  -J "$RDIR" \
  -F "$OUT/resources.ap_" \
  --extra-packages "$extra"

# BuildConfig, as the Android build generates it (release values)
mkdir -p "$RDIR/${APP_PACKAGE//.//}"
cat > "$RDIR/${APP_PACKAGE//.//}/BuildConfig.java" <<JAVA
package $APP_PACKAGE;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "$APP_PACKAGE";
  public static final int VERSION_CODE = 1;
}
JAVA

cat > "$TESTCFG/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res: R for $APP_PACKAGE + $(echo "$extra" | tr ':' '\n' | wc -l) AAR packages, $((${#res_args[@]} / 2)) res dirs"
