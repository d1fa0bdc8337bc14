#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs' classes, links res/ with
# Debian's aapt2 under the ids of the committed R.java, writes Robolectric's test_config.properties
# and builds native-lib. Usage: android.sh FRAMEWORK_RES_APK JAVA_HOME
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1 java_home=$2
t=$PWD/target
gen=$t/generated-sources/aapt
rm -rf "$t/aapt" "$gen"
mkdir -p "$t/aapt" "$gen" "$t/classes" "$t/test-classes/com/android/tools" "$t/native"

# Robolectric's own AARs (androidx.test) only onto the test class path.
for file in "$t"/aar-test/*.aar; do
  unzip -p "$file" classes.jar > "$t/aapt/classes.jar" && unzip -qo "$t/aapt/classes.jar" -d "$t/test-classes"
done
# The app's AARs: classes onto the class path, res to link.
overlays=() packages=()
for file in "$t"/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$t/aar/$name
  rm -rf "$aar" && unzip -qo "$file" classes.jar 'res/*' AndroidManifest.xml -d "$aar" 2>/dev/null || true
  [[ -f $aar/classes.jar ]] && unzip -qo "$aar/classes.jar" -d "$t/classes"
  if [[ -d $aar/res ]] && [[ -n $(ls -A "$aar/res") ]]; then
    aapt2 compile --dir "$aar/res" -o "$t/aapt/$name.zip"
    overlays+=(-R "$t/aapt/$name.zip")
  fi
  package=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | cut -d'"' -f2)
  packages+=("$package")
done

# The committed R.java keeps its ids: one stable-id line per field.
awk '/static final class/ {type = $5} /static final int/ {split($5, f, "="); sub(/;/, "", f[2]);
     print "com.example.ytqcwork:" type "/" f[1] " = " f[2]}' \
  src/main/java/com/example/ytqcwork/R.java > "$t/aapt/stable-ids.txt"

aapt2 compile --dir src/main/res -o "$t/aapt/app.zip"
aapt2 link -o "$t/aapt/res.apk" -I "$framework" --manifest src/main/AndroidManifest.xml \
  "${overlays[@]}" -R "$t/aapt/app.zip" --auto-add-overlay --java "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids "$t/aapt/stable-ids.txt"
rm "$gen/com/example/ytqcwork/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/aapt/res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.ytqcwork
PROPS

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$t/native/libnative-lib.so" src/main/cpp/native-lib.c
