#!/usr/bin/env bash
# What Maven does not do for an Android app: puts the AARs' classes on the class path (in
# target/classes, and target/test-classes for test AARs), links the app's and the AARs' resources
# with Debian's aapt into target/app.ap_ and R.java, writes Robolectric's test_config.properties
# and builds the engine stand-in, target/native/libgl2jni.so. Maven's generate-sources runs it.
set -euo pipefail
java_home=$1
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/native"

for aar in "$t"/aar/test/*.aar; do unzip -qo "$aar" classes.jar -d "${aar%.aar}" && unzip -qo "${aar%.aar}/classes.jar" -d "$t/test-classes"; done
res=(-S src/main/res)
packages=()
for aar in "$t"/aar/compile/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # aapt 1 does not know <id name="x"/>
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/app.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.pelreza.app
CONFIG

gcc -shared -fPIC -Wall -I"$java_home/include" -I"$java_home/include/linux" stubs/gl2jni.c -o "$t/native/libgl2jni.so"
