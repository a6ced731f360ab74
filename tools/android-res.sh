#!/usr/bin/env bash
# Build step run by the pom (maven-antrun-plugin): unpacks each androidx aar that
# maven-dependency-plugin copied to target/aars (classes.jar into target/classes, res/ for aapt),
# and the classes of the test-only aars into target/test-classes,
# then runs Debian's aapt over the app's and the aars' resources. It writes R for the app package,
# com.transsion.gamead and each aar's package, the resource apk, and Robolectric's test_config.
set -euo pipefail
base=$1
target=$2
unpacked=$target/aars-unpacked
gen=$target/generated-sources/aapt
tools=$target/test-classes/com/android/tools
mkdir -p "$unpacked" "$gen" "$target/classes" "$tools"

res=(-S "$base/src/main/res")
packages=com.transsion.gamead
for aar in "$target"/aars/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 rejects <id name="x"/>
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
  fi
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done

# aars that only the tests use (Robolectric's): their classes go to the test classpath
for aar in "$target"/aars-test/*.aar; do
  if [ ! -f "$target/aars/$(basename "$aar")" ]; then
    unzip -q -o "$aar" classes.jar -d "$unpacked/test"
    unzip -q -o "$unpacked/test/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" "${assets[@]}" \
  --extra-packages "$packages" \
  -J "$gen" -F "$target/resources.ap_"

cat > "$tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.seldetor.popstar
PROPS
