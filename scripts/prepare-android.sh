#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), links their resources with the app's own through Debian's aapt into R.java
# and target/resources.ap_ (loaded by Robolectric), builds the native library stand-in
# (stubs/native) and the replacement server's key store.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/native $T/test-classes/com/android/tools
RES_ARGS=()
PACKAGES=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null; done
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  # The old support library is only needed for its classes (Glide 3 checks for its FragmentActivity).
  case "$name" in com.android.support.*|android.arch.*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -A src/main/assets -I $FRAMEWORK --auto-add-overlay --extra-packages "$EXTRA" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ralsadex.pustaka
PROPS
JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/ecbook.c -o $T/native/libecbook.so
if [ ! -f $T/stub-server.jks ]; then
  SAN=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=$SAN" -keystore $T/stub-server.jks -storepass changeit -keypass changeit -noprompt >/dev/null 2>&1
fi
