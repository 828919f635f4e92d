#!/usr/bin/env bash
# Android steps of the Maven build, run by exec-maven-plugin in phase generate-sources, after
# maven-dependency-plugin has copied every resolved AAR into target/android/aar/{main,test}:
#   1. unzip each AAR; put its classes.jar (and libs/*.jar) into target/classes (main AARs)
#      or target/test-classes (test-only AARs, e.g. androidx.test:monitor from Robolectric);
#   2. compile src/main/res merged with every AAR's res/ with Debian's aapt, generating R.java
#      for the app and for every library package, plus the resource apk target/android/resources.ap_;
#   3. write com/android/tools/test_config.properties, from which Robolectric takes the
#      manifest, the resource apk, the assets and the package.
# Needs the Debian packages aapt, android-framework-res and unzip (see setup script).
set -euo pipefail

BASEDIR=${1:?basedir}
BUILD=${2:?build directory}
CLASSES=${3:?output directory}
TEST_CLASSES=${4:?test output directory}

AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
AAR_DIR=$BUILD/android/aar
EXPLODED=$BUILD/android/exploded
GEN=$BUILD/generated-sources/aapt
APKLIB_SRC=$BUILD/generated-sources/apklib   # sources of apklib dependencies (compiled with the app)
APK=$BUILD/android/resources.ap_

for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null ||
    { echo "android-prepare: '$tool' not found; run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] ||
  { echo "android-prepare: $FRAMEWORK_RES missing; run: apt-get install -y android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

# Unzip an AAR into $EXPLODED/<file name> (once per AAR file) and print that directory.
explode() {
  local aar=$1 dir
  dir=$EXPLODED/$(basename "${aar%.*}")
  if [ ! -f "$dir/.exploded" ] || [ "$aar" -nt "$dir/.exploded" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qq -o "$aar" -d "$dir"
    touch "$dir/.exploded"
  fi
  printf '%s\n' "$dir"
}

# Copy an exploded AAR's classes.jar and libs/*.jar contents into a classes directory
# (unzip keeps the jar's old time stamps, so the compiler plugin sees no "changed dependency").
add_classes() {
  local dir=$1 dest=$2 jar
  mkdir -p "$dest"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$dest"; fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}

shopt -s nullglob
mkdir -p "$AAR_DIR/main" "$AAR_DIR/test"
APP_PACKAGE=$(manifest_package "$MANIFEST")
res_args=(-S "$RES")     # first -S wins: the app's resources override the libraries'
packages=()
rm -rf "$APKLIB_SRC" && mkdir -p "$APKLIB_SRC"
# AARs and apklibs Maven resolved
for aar in "$AAR_DIR"/main/*.aar "$AAR_DIR"/main/*.apklib; do
  dir=$(explode "$aar")
  add_classes "$dir" "$CLASSES"
  if [ "${aar##*.}" = apklib ] && [ -d "$dir/src" ]; then cp -rp "$dir/src/." "$APKLIB_SRC/"; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then   # aapt rejects a missing -S dir
    res_args+=(-S "$dir/res")
  fi
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then packages+=("$pkg"); fi
done
for aar in "$AAR_DIR"/test/*.aar; do
  add_classes "$(explode "$aar")" "$TEST_CLASSES"
done

# aapt, unless its output is newer than every input (keeps R.java unchanged => no recompile)
inputs=("$MANIFEST" "$RES" "$AAR_DIR/main" "${BASH_SOURCE[0]}")
asset_args=()
if [ -d "$ASSETS" ]; then asset_args=(-A "$ASSETS"); inputs+=("$ASSETS"); fi
if [ ! -f "$APK" ] || [ ! -d "$GEN" ] || [ -n "$(find "${inputs[@]}" -newer "$APK" -print -quit)" ]; then
  extra_packages=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
  rm -rf "$GEN" && mkdir -p "$GEN" "$(dirname "$APK")"
  echo "android-prepare: aapt package: $(( ${#res_args[@]} / 2 )) res dirs, extra packages $extra_packages"
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$MANIFEST" \
    "${res_args[@]}" \
    "${asset_args[@]}" \
    -I "$FRAMEWORK_RES" \
    -J "$GEN" \
    ${extra_packages:+--extra-packages "$extra_packages"} \
    -F "$APK"
fi

# Robolectric reads this from the test class path (the Android Gradle plugin writes the same file).
MERGED_ASSETS=$BUILD/android/assets
if [ -d "$ASSETS" ]; then MERGED_ASSETS=$ASSETS; fi
mkdir -p "$MERGED_ASSETS" "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$MERGED_ASSETS
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF
