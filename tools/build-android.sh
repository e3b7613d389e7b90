#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes into target/classes,
# compiles and links the resources with Debian's aapt2 into target/resources.ap_ and R classes,
# writes Robolectric's test_config.properties and builds the native stand-ins of stubs/.
set -euo pipefail
java_home=${1:-$JAVA_HOME}
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t/classes" "$t/aar" "$t/res" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/native"

# AARs: classes into target/classes, resources compiled once per AAR
packages=()
flats=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$t/classes" && unzip -qo "$dir/classes.jar" -x "META-INF/*" || true)
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$t/classes" && unzip -qo "$j" -x "META-INF/*" || true); done
    case "$name" in com.android.support.*|android.arch.*|androidx.test.*) touch "$dir/.done"; continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$t/res/$name.zip"
    fi
    touch "$dir/.done"
  fi
  case "$name" in com.android.support.*|android.arch.*|androidx.test.*) continue ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -f "$t/res/$name.zip" ] && flats+=(-R "$t/res/$name.zip")
done

# The app's own resources, linked over the libraries'
rm -f "$t/res/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$t/res/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt2 link -o "$t/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay "${flats[@]}" -R "$t/res/app.zip" \
  --java "$t/generated-sources/r" --extra-packages "$extra"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=br.com.telbetix.leitor_manga
EOF

# Native stand-ins (stubs/): built for this machine's own architecture
for src in "$base"/stubs/native/*/; do
  [ -d "$src" ] || continue
  lib=$(basename "$src")
  gcc -shared -fPIC -O2 -o "$t/native/lib$lib.so" "$src"*.c -I"$java_home/include" -I"$java_home/include/linux" \
    $(cat "$src/LIBS" 2>/dev/null || true)
done
